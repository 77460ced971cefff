/*
 * Opens the settings, station list and station form screens from MainActivity's toolbar menu and
 * checks what they show, preview and save. fromMenu launches the main screen once per test and
 * reuses it, turning each started intent into a live activity with open(). Spinner, list and
 * dialog helpers then read and drive those screens. Stations are added with addLocalStation so
 * that their URLs point at a local test address, and stored rows are read back through
 * AlarmDatabaseHelper.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 17 to 19: settings, the station list and the station form, from the main menu. */
public class SettingsRadioTest extends AppTestBase {

    MainActivity main;
    AlarmDatabaseHelper db;

    <T extends android.app.Activity> T fromMenu(Class<T> screen, int item) {
        // The main screen and helper are created on first use only, so repeated calls in one test
        // reuse the same activity and database.
        if (main == null) {
            main = launch();
            db = new AlarmDatabaseHelper(app);
        }
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The menu action only records an intent, and open turns it into the screen under test.
        return open(screen, shadowOf(main).getNextStartedActivity());
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object at = spinner.getItemAtPosition(i);
            // Station spinners hold cursor rows while the others hold plain strings, so cursors
            // are matched on their radio_name column.
            String label = at instanceof Cursor ? ((Cursor) at).getString(((Cursor) at).getColumnIndex("radio_name")) : (String) at;
            if (item.equals(label)) {
                spinner.setSelection(i);
                // Idling lets the selection listener run before the caller continues.
                idle(10);
                return;
            }
        }
        // Fails the test instead of silently keeping the old selection when the item is missing.
        throw new AssertionError(item + " not offered");
    }

    static String selected(Spinner spinner) {
        // Relies on toString of the selected item, so it only suits spinners that hold strings.
        return spinner.getSelectedItem().toString();
    }

    static List<String> stations(My_radio_online screen) {
        return listed((ListView) screen.findViewById(R.id.listView1), "radio_name");
    }

    static void contextMenu(My_radio_online screen, String station, String item) {
        // Finds the station's row position by its listed name before opening that row's context
        // menu.
        contextMenu((ListView) screen.findViewById(R.id.listView1), stations(screen).indexOf(station), item);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void settingsShowTheStoredRowAndSaveTheChangedOne() {
        My_setting setting = fromMenu(My_setting.class, R.id.action_settings);
        // The station is added after this screen opened, so the first checks only cover seeded
        // values.
        String local = addLocalStation("Local FM");
        assertEquals("bell before.mp3", selected(setting.findViewById(R.id.sp_bell_b)));
        assertEquals("bell after.mp3", selected(setting.findViewById(R.id.sp_bell_a)));
        assertEquals("Time is", ((EditText) setting.findViewById(R.id.et_text_sound)).getText().toString());
        assertEquals("funny.mp3", selected(setting.findViewById(R.id.sp_mic_b)));
        assertEquals("Random", selected(setting.findViewById(R.id.sp_music_random)));
        assertEquals("5 second", selected(setting.findViewById(R.id.sp_delay)));

        // Reopening settings makes the newly added station appear in the radio spinner.
        setting = fromMenu(My_setting.class, R.id.action_settings);
        select(setting.findViewById(R.id.sp_bell_b), "funny.mp3");
        ((EditText) setting.findViewById(R.id.et_text_sound)).setText("It is now");
        select(setting.findViewById(R.id.sp_music_random), "Normal");
        select(setting.findViewById(R.id.sp_radio_url), "Local FM");
        select(setting.findViewById(R.id.sp_delay), "8 second");
        // In this layout the save button uses the b_30day id.
        setting.findViewById(R.id.b_30day).performClick();

        assertEquals("Setting Save Success", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        // Setting row columns read here: 0 is the before-bell, 2 the text, 5 the music mode, 6 the
        // station and 7 the delay.
        String[] row = db.getSettingRow();
        assertEquals("funny.mp3", row[0]);
        assertEquals("It is now", row[2]);
        assertEquals("Normal", row[5]);
        // The station is saved as the value addLocalStation returned, not as its name.
        assertEquals(local, row[6]);
        assertEquals("8 second", row[7]);
    }

    @Test
    public void settingsPreviewTheBellsTheMicCuesTheStationAndTheText() {
        main = launch();
        db = new AlarmDatabaseHelper(app);
        // The station is chosen before settings open, so the radio preview plays it.
        chooseStation(addLocalStation("Local FM"));
        My_setting setting = fromMenu(My_setting.class, R.id.action_settings);
        setting.findViewById(R.id.img_bell_a).performClick();
        // Each preview icon replaces the clip in the shared static My_setting.mp.
        assertEquals(storage("Bell/bell after.mp3").getPath(), source(My_setting.mp));
        assertTrue(My_setting.mp.isPlaying());
        setting.findViewById(R.id.img_mic_b).performClick();
        assertEquals(storage("Bell/funny.mp3").getPath(), source(My_setting.mp));

        setting.findViewById(R.id.img_radio_online).performClick();
        assertEquals("http://127.0.0.1:8000/Local FM", source(My_setting.mp));
        idle(300);
        assertTrue(My_setting.mp.isPlaying());

        setting.findViewById(R.id.img_tv_text_time).performClick();
        TextToSpeech tts = speechReady();
        // The text preview releases the player and speaks the stored text; a second click shuts
        // the speech engine down.
        assertNull(My_setting.mp);
        assertEquals("Time is", shadowOf(tts).getLastSpokenText());
        setting.findViewById(R.id.img_tv_text_time).performClick();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void radioListShowsStationsAndTestsEditsAndAddsThem() {
        My_radio_online list = fromMenu(My_radio_online.class, R.id.action_add_fm);
        addLocalStation("Local FM");
        list.loadRadios();
        List<String> names = stations(list);
        // The seeded stations plus the added one give 8 names, and none of them may be empty.
        assertEquals(8, names.size());
        assertFalse(names.contains(""));

        contextMenu(list, "Local FM", "Test");
        idle(300);
        // Testing from the list plays through the list screen's own static player.
        assertEquals("http://127.0.0.1:8000/Local FM", source(My_radio_online.mediaPlayer));
        idle(300);
        assertTrue(My_radio_online.mediaPlayer.isPlaying());

        contextMenu(list, "Local FM", "Edit");
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit intent carries the title "Edit Radio Online" under the radio extra.
        assertEquals("Edit Radio Online", edit.getStringExtra("radio"));
        My_add_radio_online form = open(My_add_radio_online.class, edit);
        assertEquals("Local FM", ((EditText) form.findViewById(R.id.et_radio_name)).getText().toString());

        list = fromMenu(My_radio_online.class, R.id.action_add_fm);
        list.findViewById(R.id.fab).performClick();
        // The add button opens the same form, titled "Add Radio Online".
        assertEquals("Add Radio Online", shadowOf(list).getNextStartedActivity().getStringExtra("radio"));
    }

    @Test
    public void deleteRemovesAStationButNotOneInUse() {
        My_radio_online list = fromMenu(My_radio_online.class, R.id.action_add_fm);
        String byTime = addLocalStation("Used by a time");
        addLocalStation("Unused");
        // A time row that refers to the station by id marks it as in use.
        db.insertSettingDay(today(), "07:00", "", "", "No text sound", "No voice select", "Radio Online", byTime, "1");
        list.loadRadios();

        // A preset station is refused in the same way as one referenced by a time row.
        contextMenu(list, "[US] WBFO 88.7 FM", "Delete");
        assertEquals("Radio is used can not delete", dialogMessage());
        contextMenu(list, "Used by a time", "Delete");
        assertEquals("Radio is used can not delete", dialogMessage());

        contextMenu(list, "Unused", "Delete");
        assertEquals("Are you sure want to delete?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(stations(list).contains("Unused"));
        // 7 seeded stations plus 2 added minus 1 deleted leaves 8.
        assertEquals(8, stations(list).size());
    }

    @Test
    public void formAddsAndEditsStationsAndRefusesEmptyOrDuplicateNames() {
        My_radio_online list = fromMenu(My_radio_online.class, R.id.action_add_fm);
        list.findViewById(R.id.fab).performClick();
        My_add_radio_online add = open(My_add_radio_online.class, shadowOf(list).getNextStartedActivity());
        EditText name = add.findViewById(R.id.et_radio_name);
        EditText url = add.findViewById(R.id.et_radio_url);
        add.findViewById(R.id.b_sw_off).performClick();
        // Saving with both fields empty asks for both.
        assertEquals("Please Input Radio name, Radio url", dialogMessage());
        name.setText("[UK] BBC World Service");
        url.setText("http://127.0.0.1:8000/bbc");
        add.findViewById(R.id.b_sw_off).performClick();
        // A name already in the list is refused even when the URL is new.
        assertEquals("Duplicate Radio Please set a new radio name.", dialogMessage());
        name.setText("School FM");
        add.findViewById(R.id.b_sw_off).performClick();
        assertEquals("Radio Add School FM", ShadowToast.getTextOfLatestToast());

        String id = null;
        // The new row's id is not returned, so ids 1 to 9 are scanned; 7 seeded stations plus 1
        // added fit in that range.
        for (int i = 1; i <= 9; i++) {
            String[] station = db.getRadioOnline(String.valueOf(i));
            if ("School FM".equals(station[0])) id = String.valueOf(i);
        }
        assertEquals("http://127.0.0.1:8000/bbc", db.getRadioOnline(id)[1]);
        Intent edit = new Intent(app, My_add_radio_online.class);
        edit.putExtra("radio", "Edit Radio Online");
        edit.putExtra("radio_id", id);
        My_add_radio_online form = open(My_add_radio_online.class, edit);
        ((EditText) form.findViewById(R.id.et_radio_url)).setText("http://127.0.0.1:8000/school");
        form.findViewById(R.id.b_sw_off).performClick();
        // Editing keeps the id and overwrites the URL.
        assertEquals("Radio Save School FM", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:8000/school", db.getRadioOnline(id)[1]);

        form = open(My_add_radio_online.class, edit);
        ((EditText) form.findViewById(R.id.et_radio_name)).setText("[UK] BBC World Service");
        form.findViewById(R.id.b_sw_off).performClick();
        // Renaming a station to another station's name is refused too, and the row keeps its old
        // name.
        assertEquals("Duplicate Radio Please set a new radio name.", dialogMessage());
        assertEquals("School FM", db.getRadioOnline(id)[0]);
    }

    @Test
    public void formTestTogglesTheStream() {
        My_radio_online list = fromMenu(My_radio_online.class, R.id.action_add_fm);
        list.findViewById(R.id.fab).performClick();
        My_add_radio_online add = open(My_add_radio_online.class, shadowOf(list).getNextStartedActivity());
        add.findViewById(R.id.b_sw_on).performClick();
        // Testing with no URL asks for the URL before anything plays.
        assertEquals("Please Input  Radio url", dialogMessage());

        ((EditText) add.findViewById(R.id.et_radio_name)).setText("Test FM");
        ((EditText) add.findViewById(R.id.et_radio_url)).setText("http://127.0.0.1:8000/test");
        // Marks this URL as playable so that the test press starts a stream and switches the
        // button to Stop.
        streamPlayable("http://127.0.0.1:8000/test");
        add.findViewById(R.id.b_sw_on).performClick();
        idle(300);
        assertEquals(" Stop ", text(add, R.id.b_sw_on));
        assertTrue(My_add_radio_online.mediaPlayer.isPlaying());
        add.findViewById(R.id.b_sw_on).performClick();
        // A second press stops the stream and names the station in a toast.
        assertFalse(My_add_radio_online.mediaPlayer.isPlaying());
        assertEquals("Stop : Test FM", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_radio_url)).setText("http://127.0.0.1:8000/none");
        add.findViewById(R.id.b_sw_on).performClick();
        // A URL that was not marked playable is reported as not found, and the button goes back to
        // Test.
        assertEquals("Radio Test FM not found", ShadowToast.getTextOfLatestToast());
        assertEquals(" Test ", text(add, R.id.b_sw_on));
    }
}

/*
 * Checks the day screen My_select_day and the time screen My_setting_day, which together list,
 * add, edit, copy, test and delete the alarm times stored for one weekday. openToday launches the
 * app, keeps the main screen and a database helper in fields, and opens today's list from the day
 * label. Every test calls it first, because addTime and the assertions use those fields. Rows are
 * often inserted straight into the database, and the screen is then reopened from the label so it
 * reads them. Saves and deletes are checked by the toast or dialog shown, by the rows stored and
 * by how many foreground-service alarms AlarmManager holds.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 10 to 16: a day's times, reached from the main screen's day label. */
public class DayScreenTest extends AppTestBase {

    /**
     * Set by openToday and null until it has run, as is main.
     */
    AlarmDatabaseHelper db;
    MainActivity main;

    My_select_day openToday() {
        main = launch();
        db = new AlarmDatabaseHelper(app);
        main.findViewById(R.id.tv_day).performClick();
        return open(My_select_day.class, shadowOf(main).getNextStartedActivity());
    }

    void addTime(String day, String hhMm) {
        // Every row inserted here has the same bell, text, Voice file and Music choice; only day
        // and time vary.
        db.insertSettingDay(day, hhMm, "Bell", "Time", "No text sound", "US national anthem.mp3", "Music", "1", "1");
    }

    static List<String> listed(My_select_day screen) {
        // The list's cursors carry the time in column hh_mm.
        return listed((ListView) screen.findViewById(R.id.listView1), "hh_mm");
    }

    static void contextMenu(My_select_day screen, int row, String item) {
        contextMenu((ListView) screen.findViewById(R.id.listView1), row, item);
    }

    static void yes() {
        // Presses the positive button of the newest AlertDialog, then lets the main thread handle
        // the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }


    @Test
    public void demoListsTheFirstFourTimesAndLicensedListsAll() {
        openToday();
        // Inserted out of order and after the first screen opened, so the screen is opened again
        // below to read them.
        for (String hhMm : new String[]{"09:00", "07:00", "11:00", "08:00", "10:00"}) {
            addTime(today(), hhMm);
        }
        main.findViewById(R.id.tv_day).performClick();
        My_select_day demo = open(My_select_day.class, shadowOf(main).getNextStartedActivity());
        assertEquals(today(), text(demo, R.id.tv_setting));
        // The demo lists four times in ascending order, leaving out 11:00, the latest.
        assertEquals(java.util.Arrays.asList("07:00", "08:00", "09:00", "10:00"), listed(demo));

        // After buying the 365-day product, the same day lists all five rows.
        buy(main, "alarm_clock_school_365", R.id.b_365day);
        main.findViewById(R.id.tv_day).performClick();
        My_select_day licensed = open(My_select_day.class, shadowOf(main).getNextStartedActivity());
        assertEquals(5, listed(licensed).size());
    }

    @Test
    public void addTimeThroughTheTimeScreen() {
        My_select_day day = openToday();
        day.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(day).getNextStartedActivity();
        // The fab opens the time screen in "add" mode and closes the day screen.
        assertEquals("add", add.getStringExtra("edit"));
        assertTrue(day.isFinishing());
        My_setting_day time = open(My_setting_day.class, add);
        assertEquals("ADD TIME", text(time, R.id.b_sw_off));

        time.findViewById(R.id.tv_hh_mm).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's 6 and 5 are shown zero-padded as "06:05".
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", text(time, R.id.tv_hh_mm));
        ((CheckBox) time.findViewById(R.id.cb_bell)).setChecked(true);
        ((EditText) time.findViewById(R.id.et_text_sound)).setText("Class starts");
        Spinner voice = time.findViewById(R.id.sp_sub_mp3);
        for (int i = 0; i < voice.getCount(); i++) {
            // The voice is chosen by file name rather than by spinner position.
            if ("colonel bogey march.mp3".equals(voice.getItemAtPosition(i))) voice.setSelection(i);
        }
        ((Spinner) time.findViewById(R.id.sp_music_fm)).setSelection(1);
        idle(10);
        // The day is enabled before saving, so the save also schedules one alarm for the new time.
        db.updateEnableDay(today(), "Enable");
        time.findViewById(R.id.b_sw_off).performClick();

        assertEquals("Time inserted [06:05]", ShadowToast.getTextOfLatestToast());
        String[] row = db.getSettingDayRow(today(), "06:05");
        assertEquals("Bell", row[2]);
        assertEquals("", row[3]);
        assertEquals("Class starts", row[4]);
        assertEquals("colonel bogey march.mp3", row[5]);
        assertEquals("Music", row[6]);
        assertEquals(1, playerAlarms());
        // After saving, the time screen goes back to the day list for the same day.
        assertEquals(today(), shadowOf(time).getNextStartedActivity().getStringExtra("day"));
    }

    @Test
    public void demoRefusesAFifthTimeAndOffersThePurchase() {
        openToday();
        // Four times fill the demo limit, so the fab refuses a fifth.
        for (String hhMm : new String[]{"07:00", "08:00", "09:00", "10:00"}) {
            addTime(today(), hhMm);
        }
        main.findViewById(R.id.tv_day).performClick();
        My_select_day day = open(My_select_day.class, shadowOf(main).getNextStartedActivity());
        day.findViewById(R.id.fab).performClick();
        AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo program", shadowOf(demo).getTitle().toString());
        // Accepting the demo dialog opens the purchase screen.
        yes();
        assertEquals(My_buy_more_time.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void duplicateTimesAreRefusedExceptTheEditedRowItself() {
        My_select_day day = openToday();
        addTime(today(), "07:00");
        addTime(today(), "08:00");
        day.findViewById(R.id.fab).performClick();
        My_setting_day add = open(My_setting_day.class, shadowOf(day).getNextStartedActivity());
        ((android.widget.TextView) add.findViewById(R.id.tv_hh_mm)).setText("07:00");
        add.findViewById(R.id.b_sw_off).performClick();
        assertEquals("Duplicate time : [07:00]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent edit = new Intent(app, My_setting_day.class);
        edit.putExtra("day", today());
        edit.putExtra("edit", "edit");
        // As the label checked below confirms, id 1 is the 07:00 row.
        edit.putExtra("id_", "1");
        My_setting_day same = open(My_setting_day.class, edit);
        assertEquals("SAVE TIME", text(same, R.id.b_sw_off));
        assertEquals("07:00", text(same, R.id.tv_hh_mm));
        same.findViewById(R.id.b_sw_off).performClick();
        // Saving an edited row under its own time is not a duplicate.
        assertEquals("Save Time [07:00]", ShadowToast.getTextOfLatestToast());

        My_setting_day moved = open(My_setting_day.class, edit);
        ((android.widget.TextView) moved.findViewById(R.id.tv_hh_mm)).setText("08:00");
        // Moving it onto another row's time is a duplicate.
        moved.findViewById(R.id.b_sw_off).performClick();
        assertEquals("Duplicate time : [08:00]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSlotWithNothingToPlayAsksFirst() {
        My_select_day day = openToday();
        day.findViewById(R.id.fab).performClick();
        My_setting_day add = open(My_setting_day.class, shadowOf(day).getNextStartedActivity());
        // The add screen's default time is read back so the dialog title can be matched.
        String time = text(add, R.id.tv_hh_mm);
        add.findViewById(R.id.b_sw_off).performClick();
        assertEquals("Empty data time : [" + time + "]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing is saved while the dialog is open; accepting it saves the time with nothing to
        // play.
        assertEquals("no", db.hasSettingDay(today(), time, ""));
        yes();
        assertEquals("yes", db.hasSettingDay(today(), time, ""));
    }

    @Test
    public void timeScreenSpeaksTheTextAndGoesBack() {
        My_select_day day = openToday();
        day.findViewById(R.id.fab).performClick();
        My_setting_day add = open(My_setting_day.class, shadowOf(day).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_text_sound)).setText("Lunch break");
        add.findViewById(R.id.img_tv_text_time).performClick();
        // The engine is made when the speak icon is tapped, so speechReady must come after the
        // click; the text is spoken once init reports success.
        TextToSpeech tts = speechReady();
        assertEquals("Lunch break", shadowOf(tts).getLastSpokenText());

        // b_disconnect returns to the day list and finishes the time screen.
        add.findViewById(R.id.b_disconnect).performClick();
        assertEquals(My_select_day.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void testMenuPlaysBellSpeechBellVoiceThenMusic() {
        openToday();
        addTime(today(), "07:30");
        main.findViewById(R.id.tv_day).performClick();
        My_select_day day = open(My_select_day.class, shadowOf(main).getNextStartedActivity());
        // Test plays the row's sounds one after another on My_select_day.player, each starting
        // when the one before it ends.
        contextMenu(day, 0, "Test");
        assertEquals(storage("Bell/bell before.mp3").getPath(), source(My_select_day.player));
        // After SOUND_MS the first bell ends and the time is spoken once the engine is ready.
        idle(SOUND_MS);
        TextToSpeech tts = speechReady();
        assertEquals("Time is : 07:30", shadowOf(tts).getLastSpokenText());
        // A short idle after speaking starts the closing bell.
        idle(10);
        assertEquals(storage("Bell/bell after.mp3").getPath(), source(My_select_day.player));
        idle(SOUND_MS);
        assertEquals(storage("Voice/US national anthem.mp3").getPath(), source(My_select_day.player));
        idle(SOUND_MS);
        // A file under Music comes last; which one is not fixed, so only the folder is checked.
        assertTrue(source(My_select_day.player).contains("/AlarmSchool/Music/"));
        assertTrue(My_select_day.player.isPlaying());
    }

    @Test
    public void editDeleteAndDeleteAllChangeTheTimesAndTheAlarms() {
        openToday();
        db.updateEnableDay(today(), "Enable");
        addTime(today(), "07:30");
        addTime(today(), "23:50");
        main.findViewById(R.id.tv_day).performClick();
        My_select_day day = open(My_select_day.class, shadowOf(main).getNextStartedActivity());
        // Row 0 is 07:30, the earlier of the two times.
        contextMenu(day, 0, "Edit");
        Intent edit = shadowOf(day).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("edit"));
        My_setting_day time = open(My_setting_day.class, edit);
        assertTrue(((CheckBox) time.findViewById(R.id.cb_bell)).isChecked());
        ((android.widget.TextView) time.findViewById(R.id.tv_hh_mm)).setText("07:45");
        time.findViewById(R.id.b_sw_off).performClick();
        assertEquals("yes", db.hasSettingDay(today(), "07:45", ""));
        // Editing moves the row rather than adding one: 07:45 exists and 07:30 is gone.
        assertEquals("no", db.hasSettingDay(today(), "07:30", ""));

        day = open(My_select_day.class, shadowOf(time).getNextStartedActivity());
        // With the day enabled both times have an alarm, and deleting one of them leaves one
        // alarm.
        assertEquals(2, playerAlarms());
        contextMenu(day, 0, "Delete");
        yes();
        assertEquals(java.util.Arrays.asList("23:50"), listed(day));
        assertEquals(1, playerAlarms());

        addTime(today(), "09:00");
        // 09:00 was added without the screen knowing, so the list is refreshed before the menu is
        // used. In sorted order, row 1 is then 23:50.
        day.refreshList();
        // Delete All removes every time of the day, whichever row the menu was opened on.
        contextMenu(day, 1, "Delete All");
        yes();
        assertEquals(0, listed(day).size());
        assertEquals("no", db.hasSettingDay(today(), "09:00", ""));
    }

    @Test
    public void copyReplacesTheTargetDaysTimes() {
        My_select_day day = openToday();
        // The target is Monday unless today is Monday, so it always differs from the source day.
        String other = today().equals("Monday") ? "Tuesday" : "Monday";
        addTime(today(), "07:00");
        addTime(today(), "12:00");
        addTime(other, "15:00");
        day.findViewById(R.id.b_go).performClick();
        // Go with no target chosen shows a message and copies nothing.
        assertEquals("Please Select Day Copy To.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Spinner target = day.findViewById(R.id.sp_day);
        for (int i = 0; i < target.getCount(); i++) {
            if (other.equals(target.getItemAtPosition(i))) target.setSelection(i);
        }
        day.findViewById(R.id.b_go).performClick();
        assertEquals("Copy To " + other + " Success.", ShadowToast.getTextOfLatestToast());
        assertEquals("yes", db.hasSettingDay(other, "07:00", ""));
        assertEquals("yes", db.hasSettingDay(other, "12:00", ""));
        // Copying replaces the target's times, so its own 15:00 is gone, while the source keeps
        // its rows.
        assertEquals("no", db.hasSettingDay(other, "15:00", ""));
        assertEquals("yes", db.hasSettingDay(today(), "07:00", ""));
    }

    @Test
    public void enableSwitchStoresTheDayAndReschedules() {
        My_select_day day = openToday();
        db.updateEnableDay(today(), "Disable");
        addTime(today(), "23:58");
        Switch enable = day.findViewById(R.id.sw_enable_day);
        // The listener fires only when the checked state changes. Flipping first means one of
        // these two calls fires it with checked true, whatever the switch showed.
        enable.setChecked(!enable.isChecked());
        enable.setChecked(true);
        assertEquals("Enable", db.getEnableDay(today()));
        assertEquals(today() + " Enable", ShadowToast.getTextOfLatestToast());
        // Enabling schedules an alarm for the day's one time, and disabling below removes it.
        assertEquals(1, playerAlarms());

        enable.setChecked(false);
        assertEquals("Disable", db.getEnableDay(today()));
        assertEquals(0, playerAlarms());
    }
}

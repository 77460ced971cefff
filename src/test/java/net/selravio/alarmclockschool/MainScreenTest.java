/*
 * Drives MainActivity through Robolectric as the launcher would start it, and checks each
 * main-screen job: storage seeding and the permission path, the clock and day labels, the TIME,
 * MUSIC, RADIO, microphone and STOP buttons, and navigation to the day, settings and purchase
 * screens. Each test starts from launch() and then advances the scheduler with idle() so that
 * timed playback and countdowns actually run. Assertions read MainActivity's static mediaPlayer,
 * delaySeconds and pressCount, so the order of steps within a test matters. When a test needs a
 * setting that the UI would otherwise supply, it writes the stored row directly through
 * AlarmDatabaseHelper.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Jobs 1 to 9: the main screen as the launcher opens it. */
public class MainScreenTest extends AppTestBase {

    /**
     * Passes the main screen's static player to the two-argument overload, so it only sees sound
     * started from MainActivity; the path is relative to the seeded storage folders.
     */
    static void assertPlaying(String path) {
        assertPlaying(MainActivity.mediaPlayer, path);
    }

    /**
     * Writes one column of the row with id 1, the only row these tests change, through a helper
     * opened on the app context rather than through MainActivity.dbHelper.
     */
    void updateRow(String table, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        new AlarmDatabaseHelper(app).getWritableDatabase().update(table, v, "id = 1", null);
    }

    /**
     * Pops the next recorded activity intent, so successive calls return successive launches and a
     * call with nothing started returns null.
     */
    static Intent nextActivity(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startSeedsStorageAndShowsDemoTodayAndItsState() {
        MainActivity main = launch();

        assertEquals("Demo", text(main, R.id.tv_label).trim());
        assertEquals(today(), text(main, R.id.tv_day));
        // Saturday and Sunday start out disabled and the other days enabled, so the expected label
        // depends on the weekday the test runs.
        boolean weekend = today().equals("Saturday") || today().equals("Sunday");
        assertEquals(weekend ? "Disable" : "Enable", text(main, R.id.tv_enable));
        // Index 0 of the setting row is the bell played before the time; index 0 of the bluetooth
        // row is the device name that the bluetooth screen later receives.
        assertEquals("bell before.mp3", MainActivity.dbHelper.getSettingRow()[0]);
        assertEquals("BT04-A", MainActivity.dbHelper.getBluetoothRow()[0]);
        // One file from each of the Bell, Music and Voice folders shows that all three were copied
        // on first start.
        assertTrue(storage("Bell/no select.mp3").isFile());
        assertTrue(storage("Music/canon in d.mp3").isFile());
        assertTrue(storage("Voice/US national anthem.mp3").isFile());
        // The shadow returns services in start order, so this is read before any other step can
        // start a service.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storageIsFilledOnceTheUserAllows() {
        // Builds the activity directly from the launcher intent with the write permission not yet
        // granted, so the request path runs.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Nothing is copied while the permission is still pending.
        assertFalse(storage("Bell").exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Copying happens after the grant, and 1500 ms of scheduler time lets it finish and the
        // music count refresh.
        idle(1500);

        assertTrue(storage("Bell/bell after.mp3").isFile());
        // Three tracks are seeded into Music, and a nonzero count is what makes the MUSIC button
        // clickable.
        assertEquals(3, main.musicCount);
        assertTrue(main.findViewById(R.id.b_music).isClickable());
    }

    @Test
    public void clockShowsBuddhistDateTimeAndTheDayState() {
        MainActivity main = launch();
        Calendar now = Calendar.getInstance();
        // The date is dd/MM/ followed by the calendar year plus 543; the clock text must be that
        // date, then " @ ", then a two-digit hour, minute and second.
        String date = new SimpleDateFormat("dd/MM/", Locale.US).format(now.getTime()) + (now.get(Calendar.YEAR) + 543);
        // The actual clock text is passed as the failure message so a mismatch shows what was
        // displayed.
        assertTrue(text(main, R.id.tv_time), text(main, R.id.tv_time).matches(date + " @ \\d\\d:\\d\\d:\\d\\d"));

        MainActivity.dbHelper.updateEnableDay(today(), "Disable");
        // Only the stored row changes; the clock tick picks it up within a second, so no relaunch
        // is needed.
        idle(1000);
        assertEquals("Disable", text(main, R.id.tv_enable));
    }

    @Test
    public void timePlaysBellThenSpeaksTextAndTimeThenSecondBell() {
        MainActivity main = launch();
        // TIME plays the before-bell, then speaks the text and the current time, then plays the
        // after-bell, each step starting when the previous one completes.
        main.findViewById(R.id.b_time).performClick();
        idle(10);
        assertPlaying("Bell/bell before.mp3");

        // SOUND_MS of scheduler time lets the bell complete, which hands control to speech.
        idle(SOUND_MS);
        TextToSpeech tts = speechReady();
        // alarmLabel holds the spoken time as HH:mm.
        assertTrue(main.alarmLabel.matches("\\d\\d:\\d\\d"));
        // The spoken line is the stored prefix "Time is", a " : " separator and the time.
        assertEquals("Time is : " + main.alarmLabel, shadowOf(tts).getLastSpokenText());

        idle(10);
        assertPlaying("Bell/bell after.mp3");
        idle(SOUND_MS);
        // After the second bell completes, the player stays in place but is no longer playing.
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void countdownLastsTheStoredDelayWhenBluetoothIsOn() {
        MainActivity main = launch();
        // A delay only applies when bluetooth is enabled and an address is stored, so both are set
        // before the loop.
        updateRow("bluetooth", "bt_status", "Enable");
        updateRow("bluetooth", "bt_address", "00:11:22:33:44:55");
        Button time = main.findViewById(R.id.b_time);
        // Each stored delay string must map to the whole seconds at the same index, so "5 second"
        // becomes 5.
        String[] delays = {"0 second", "3 second", "5 second", "8 second"};
        int[] seconds = {0, 3, 5, 8};
        for (int i = 0; i < delays.length; i++) {
            updateRow("setting_", "delay", delays[i]);
            // STOP before each press resets the state, because only the first press after a stop
            // waits.
            main.findViewById(R.id.b_stop).performClick();
            idle(10);
            time.performClick();
            assertEquals(delays[i], seconds[i], MainActivity.delaySeconds);
            if (seconds[i] > 0) {
                // Half a second before the delay ends, the button still shows its TIME( countdown
                // and no player exists; for 3 seconds this checks at 2500 ms.
                idle(seconds[i] * 1000L - 500);
                assertTrue(time.getText().toString().startsWith("TIME("));
                assertNull(MainActivity.mediaPlayer);
            }
            // 600 ms more crosses the end of the delay (2500 + 600 = 3100 ms for 3 seconds); for a
            // 0-second delay it only lets the bell start.
            idle(600);
            assertPlaying("Bell/bell before.mp3");
        }
        // Only the first press after a stop waits for the relay.
        time.performClick();
        assertEquals(0, MainActivity.delaySeconds);
    }

    @Test
    public void musicPlaysEveryTrackOfTheFolderOneAfterAnother() {
        MainActivity main = launch();
        main.findViewById(R.id.b_music).performClick();
        idle(10);
        List<String> played = new ArrayList<>();
        // Four rounds over three tracks: each track announces itself in a toast, and the fourth
        // must wrap back to the first one played.
        for (int i = 0; i < 4; i++) {
            assertTrue(MainActivity.mediaPlayer.isPlaying());
            played.add(new File(source(MainActivity.mediaPlayer)).getName());
            assertEquals("Music : " + played.get(i), ShadowToast.getTextOfLatestToast());
            // Letting a track complete advances playback to the next one.
            idle(SOUND_MS);
        }
        // Comparing sets checks that the first three are each track exactly once, whatever order
        // was chosen.
        assertEquals(new HashSet<>(main.musicFiles), new HashSet<>(played.subList(0, 3)));
        assertEquals(played.get(0), played.get(3));
    }

    @Test
    public void musicWithAnEmptyFolderIsNotClickable() {
        launch();
        // Empties the Music folder that the first launch seeded; the second launch rescans it and
        // finds nothing.
        for (File f : storage("Music").listFiles()) {
            assertTrue(f.delete());
        }
        MainActivity again = launch();
        assertEquals(0, again.musicCount);
        assertFalse(again.findViewById(R.id.b_music).isClickable());
    }

    @Test
    public void randomOrderIsAPermutationOfAllTracks() {
        MainActivity main = launch();
        // Random mode makes scanMusicFiles shuffle, and 20 runs give many chances for a repeated
        // or dropped index to show.
        updateRow("setting_", "music_mode", "Random");
        for (int run = 0; run < 20; run++) {
            main.scanMusicFiles();
            // musicOrder is comma-separated indexes with a trailing comma, which split drops;
            // sorting turns any permutation into 0, 1, 2.
            String[] order = main.musicOrder.split(",");
            Arrays.sort(order);
            assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(order));
        }
        updateRow("setting_", "music_mode", "Normal");
        main.scanMusicFiles();
        // Normal mode keeps folder order, including the trailing comma.
        assertEquals("0,1,2,", main.musicOrder);
    }

    @Test
    public void radioStreamsTheStationChosenInSettings() {
        MainActivity main = launch();
        // Adds a station whose URL is a local test address and makes it the setting's radio
        // choice.
        chooseStation(addLocalStation("Local FM"));
        main.findViewById(R.id.b_radio).performClick();
        idle(10);
        // The stream URL is the station's stored address, and the toast names the station.
        assertEquals("http://127.0.0.1:8000/Local FM", source(MainActivity.mediaPlayer));
        assertEquals("Radio Online : Local FM", ShadowToast.getTextOfLatestToast());
        // Preparing a stream is asynchronous, so isPlaying is only true after some scheduler time.
        idle(300);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void radioWithoutNetworkSaysSoAndPlaysNothing() {
        MainActivity main = launch();
        chooseStation(addLocalStation("Local FM"));
        // Clearing the active network makes the connectivity check fail before any player is
        // created.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.b_radio).performClick();
        idle(300);
        assertEquals("Not connected to the internet", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.mediaPlayer);
    }

    @Test
    public void microphoneLocksTheButtonsUntilItsSecondPress() {
        MainActivity main = launch();
        // mic_a is pointed at the after-bell so that the off cue can be told apart from the on
        // cue, funny.mp3.
        updateRow("setting_", "mic_a", "bell after.mp3");
        main.findViewById(R.id.b_microphone).performClick();
        idle(10);
        assertEquals("Microphone : ON", ShadowToast.getTextOfLatestToast());
        assertPlaying("Bell/funny.mp3");
        // While the microphone is on, TIME, MUSIC, RADIO and STOP all ignore clicks.
        for (int id : new int[]{R.id.b_time, R.id.b_music, R.id.b_radio, R.id.b_stop}) {
            assertFalse(main.findViewById(id).isClickable());
        }

        // The on cue is allowed to finish before the second press.
        idle(SOUND_MS);
        main.findViewById(R.id.b_microphone).performClick();
        idle(10);
        assertEquals("Microphone : OFF", ShadowToast.getTextOfLatestToast());
        assertPlaying("Bell/bell after.mp3");
        for (int id : new int[]{R.id.b_time, R.id.b_music, R.id.b_radio, R.id.b_stop}) {
            assertTrue(main.findViewById(id).isClickable());
        }
    }

    @Test
    public void stopSilencesResetsTheButtonsAndStopsTheAlarmService() {
        MainActivity main = launch();
        main.findViewById(R.id.b_music).performClick();
        idle(10);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // Drops the ForegroundService start from launch, so the next started service read below is
        // the stop request.
        shadowOf(app).clearStartedServices();

        main.findViewById(R.id.b_stop).performClick();
        idle(10);
        assertNull(MainActivity.mediaPlayer);
        assertEquals("Stop Sound", ShadowToast.getTextOfLatestToast());
        // The MUSIC button text returns to its idle label, and pressCount returns to 0.
        assertEquals("MUSIC", ((Button) main.findViewById(R.id.b_music)).getText().toString());
        assertEquals(0, MainActivity.pressCount);
        // STOP also sends PlayerService an intent whose stopservice extra holds the same word.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stopservice", stop.getStringExtra("stopservice"));
    }

    @Test
    public void dayLabelsAndDayMenuOpenTheDayScreen() {
        MainActivity main = launch();
        // Tapping either the day name or its state opens My_select_day for today.
        main.findViewById(R.id.tv_day).performClick();
        Intent day = nextActivity(main);
        assertEquals(My_select_day.class.getName(), day.getComponent().getClassName());
        assertEquals(today(), day.getStringExtra("day"));
        main.findViewById(R.id.tv_enable).performClick();
        assertEquals(today(), nextActivity(main).getStringExtra("day"));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Menu items and day names are parallel arrays: item i must open the day at index i.
        int[] items = {R.id.action_mon, R.id.action_tue, R.id.action_wed, R.id.action_thu, R.id.action_fri, R.id.action_sat, R.id.action_sun};
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            Intent opened = nextActivity(main);
            assertEquals(My_select_day.class.getName(), opened.getComponent().getClassName());
            assertEquals(days[i], opened.getStringExtra("day"));
        }
    }

    @Test
    public void menuOpensRadioSettingsBluetoothAndSpeechScreens() {
        MainActivity main = launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_fm, 0);
        assertEquals(My_radio_online.class.getName(), nextActivity(main).getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(My_setting.class.getName(), nextActivity(main).getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_bluetooth, 0);
        Intent bluetooth = nextActivity(main);
        assertEquals(Bluetooth_test.class.getName(), bluetooth.getComponent().getClassName());
        // The bluetooth screen receives a send_main marker and the device name from the bluetooth
        // row.
        assertEquals("send_main", bluetooth.getStringExtra("EXTRA_SEND_MAIN"));
        assertEquals("BT04-A", bluetooth.getStringExtra("EXTRA_INFO_MAIN"));

        // The install item asks before acting; confirming opens an ACTION_VIEW store link that
        // ends with the speech engine's package id.
        toolbar.getMenu().performIdentifierAction(R.id.action_install_google_tts, 0);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You want to install the Google Text-to-Speech ?", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent store = nextActivity(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.google.android.tts"));

        toolbar.getMenu().performIdentifierAction(R.id.action_tts_setting, 0);
        // The speech settings item opens the system TTS settings action.
        assertEquals("com.android.settings.TTS_SETTINGS", nextActivity(main).getAction());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = launch();
        // Back only shows a confirmation, and the activity finishes only after the positive button
        // is pressed.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to exit?", shadowOf(ask).getMessage().toString());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void demoLabelOpensThePurchaseScreen() {
        MainActivity main = launch();
        // Both the demo label and its image open My_buy_more_time.
        main.findViewById(R.id.tv_label).performClick();
        assertEquals(My_buy_more_time.class.getName(), nextActivity(main).getComponent().getClassName());
        main.findViewById(R.id.img_label).performClick();
        assertEquals(My_buy_more_time.class.getName(), nextActivity(main).getComponent().getClassName());
    }
}

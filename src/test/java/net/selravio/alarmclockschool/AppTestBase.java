/*
 * Gives every test the same starting device: resetProcess runs before each test and puts the app's
 * static fields back to their defaults, and launch grants storage permission, starts the main
 * screen from the launcher intent and lets it run for a second and a half. The other helpers then
 * drive that device. idle advances the main looper, and the media helpers register files and
 * streams with Robolectric's shadow player so it will prepare them. The list, menu, purchase and
 * database helpers act as a user or the app's own database would. soundsPlayable only finds files
 * once launch has let the app write them.
 */
package net.selravio.alarmclockschool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import app.alarm.helpers.AlarmDatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * What every test starts from: the app launched as a device's launcher does, with the storage
 * permission its user allowed, and a device that can play the files the app writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Length of every sound file and stream, as a device would report it. */
    static final int SOUND_MS = 1000;

    /**
     * Set anew before each test by resetProcess; instance helpers such as playerAlarms,
     * addLocalStation and chooseStation use it as their Context.
     */
    Application app;

    @Before
    public void resetProcess() {
        app = RuntimeEnvironment.getApplication();
        // The app keeps its state in statics; a new process starts with them at their defaults.
        PlayerService.alarmState = "off";
        // Cleared rather than reassigned, so the collection the app already holds loses any
        // entries an earlier test scheduled.
        ReceiverAlarm.scheduledIntents.clear();
        ReceiverBluetooth.socket = null;
        ReceiverBluetooth.connectResult = "";
        tts_startup_Service.tts = null;
        MainActivity.micCount = 0;
        MainActivity.pressCount = 0;
        MainActivity.playMode = "";
        MainActivity.playState = "";
        MainActivity.lastButton = "";
        My_buy_more_time.selectedProduct = "";
    }

    MainActivity launch() {
        // Granted before the activity is built, so the main screen's startup already sees both
        // storage permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launcher intent the package manager reports, so the main screen starts with the same
        // intent a home screen would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The 1500 ms idle lets the work the main screen posted during startup run. soundsPlayable
        // comes after it because it can only register files that already exist on storage.
        idle(1500);
        soundsPlayable();
        return main;
    }

    /** Lets the main thread run for the given time, as the device's clock would. */
    static void idle(long ms) {
        // Runs every main-looper task due within ms of shadow clock time and moves the clock on by
        // that much, so a delayed post such as a sound ending after SOUND_MS fires only when a
        // test idles at least that long.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static File storage(String path) {
        // Paths are relative to the AlarmSchool folder on external storage, e.g.
        // storage("Bell/bell before.mp3").
        return new File(Environment.getExternalStorageDirectory(), "AlarmSchool/" + path);
    }

    /** Every file under AlarmSchool plays for SOUND_MS, as on a device. */
    static void soundsPlayable() {
        for (String folder : new String[]{"Bell", "Music", "Voice"}) {
            File[] files = storage(folder).listFiles();
            // listFiles gives null for a folder that does not exist, and that folder is skipped
            // rather than failing.
            if (files == null) continue;
            for (File f : files) {
                // The shadow player prepares only data sources registered like this. Each file
                // gets a length of SOUND_MS and no preparation delay, keyed by its full path so it
                // matches what the app passes to setDataSource.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                        new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
            }
        }
    }

    /** The path or URL a player was given. */
    static String source(android.media.MediaPlayer player) {
        // Reads the private dataSource string out of the shadow's DataSource object by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    static void streamPlayable(String url) {
        // A stream lasts 60000 ms and takes 200 ms to prepare, so a test must idle past 200 ms
        // before the stream can be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 200));
    }

    static void assertPlaying(android.media.MediaPlayer player, String path) {
        org.junit.Assert.assertNotNull("nothing plays", player);
        // Compares full paths, so path is given relative to AlarmSchool, as in storage.
        org.junit.Assert.assertEquals(storage(path).getPath(), source(player));
        org.junit.Assert.assertTrue(player.isPlaying());
    }

    /** One column of every row a screen's list shows. */
    static java.util.List<String> listed(android.widget.ListView list, String column) {
        java.util.List<String> values = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(i);
            // Each adapter item must be a Cursor on its row. A column the cursor lacks gives
            // getColumnIndex -1, and getString then fails.
            values.add(row.getString(row.getColumnIndex(column)));
        }
        return values;
    }

    /** How many PlayerService alarms AlarmManager holds. */
    int playerAlarms() {
        int count = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
                app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Counts every scheduled alarm whose PendingIntent starts a foreground service,
            // whatever service that is.
            if (shadowOf(a.operation).isForegroundService()) count++;
        }
        return count;
    }

    /** The speech engine finishes starting up, as the device's engine reports it. */
    static TextToSpeech speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the listener the app registered, passing SUCCESS as the engine would once ready.
        // The app must already have created an engine, or there is no instance to take it from.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static String today() {
        // The full English name of the current weekday, e.g. "Monday", which the tests use as the
        // day key for rows and labels.
        return new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds a station on this machine and returns its id. */
    String addLocalStation(String name) {
        String url = "http://127.0.0.1:8000/" + name;
        new AlarmDatabaseHelper(app).saveRadioOnline(name, url);
        SQLiteDatabase db = new AlarmDatabaseHelper(app).getReadableDatabase();
        // Reads the new id back by name; if two stations share a name, moveToFirst takes whichever
        // row the query returns first.
        android.database.Cursor c = db.rawQuery("SELECT id FROM radio_online WHERE radio_name = ?", new String[]{name});
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        // Registered so a player given this station's URL can prepare it like a real stream.
        streamPlayable(url);
        return id;
    }

    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when the intent names a different screen, so a wrong navigation shows up as
        // an assertion rather than as a wrongly built activity.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(10);
        return activity;
    }

    /** Long-presses a row of the list and picks an item of its context menu. */
    static void contextMenu(android.widget.ListView list, int row, String item) {
        // Lays the adapter's rows out as child views; without this, getChildAt can return null for
        // a list that has never been drawn.
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Titles are compared by content and every matching item is clicked. A name with no
            // match clicks nothing, and the test fails later instead.
            if (item.contentEquals(((android.view.MenuItem) items.getItem(i)).getTitle())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle(10);
    }

    /** Buys product with the purchase screen's button, the billing service reporting it paid. */
    My_buy_more_time buy(MainActivity main, String product, int button) {
        // Opens the purchase screen through the main screen's label, then builds that screen from
        // the intent the tap started.
        main.findViewById(net.selravio.alarmclockschook.R.id.tv_label).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        My_buy_more_time screen = Robolectric.buildActivity(My_buy_more_time.class, open).setup().get();
        idle(10);
        screen.billingProcessor.e.b.put(product, new b.b.a.a.a.h());
        // The button is clicked only after the line above has run, and the screen is returned so
        // tests can check what the purchase changed.
        screen.findViewById(button).performClick();
        idle(10);
        return screen;
    }

    /** Points setting_'s station at the given radio_online id. */
    void chooseStation(String id) {
        ContentValues v = new ContentValues();
        v.put("url_fm", id);
        // Changes only the row whose id is 1; url_fm holds a radio_online id here, not a URL.
        new AlarmDatabaseHelper(app).getWritableDatabase().update("setting_", v, "id = 1", null);
    }
}

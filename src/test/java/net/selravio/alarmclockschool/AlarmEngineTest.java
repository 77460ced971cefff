/*
 * Robolectric tests for the alarm path: rows go in through AlarmDatabaseHelper,
 * ReceiverAlarm.scheduleAlarms turns them into AlarmManager entries, and the shadow AlarmManager
 * fires those entries. PlayerService, Cancel_Service and the other services then start with the
 * intents they would get on a device. Static fields such as PlayerService.mediaPlayer,
 * PlayerService.alarmState and ReceiverAlarm.scheduledIntents carry over between calls, so tests
 * read them directly and clear them where a new process is meant. Times come from the wall clock,
 * so the helpers wait out a minute's last seconds, and one test skips a case just after midnight.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs 20 to 23: the alarms scheduleAlarms sets, fired as Android fires them. */
public class AlarmEngineTest extends AppTestBase {

    /**
     * Set by start(). Tests that call launch() directly leave it null.
     */
    AlarmDatabaseHelper db;

    MainActivity start() {
        MainActivity main = launch();
        db = new AlarmDatabaseHelper(app);
        // Today must be enabled before scheduleAlarms sets any player alarm. The disabled-day part
        // of the demo test shows that none are set otherwise.
        db.updateEnableDay(today(), "Enable");
        return main;
    }

    /**
     * Arguments go to insertSettingDay in this order, with "1" appended to every row.
     */
    void addTime(String day, String hhMm, String bell, String time, String text, String voice, String source, String station) {
        db.insertSettingDay(day, hhMm, bell, time, text, voice, source, station, "1");
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Alarms are told apart only by the class their saved intent names. A target with no alarms
     * yields an empty list.
     */
    List<ScheduledAlarm> alarmsFor(Class<?> target) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /**
     * Builds the trigger time for an "HH:mm" string, moving it to tomorrow once it has passed: at
     * 09:00, at("08:30") is tomorrow 08:30 and at("10:00") is today 10:00. The triggerAtTime
     * checks pass only if scheduleAlarms rolls over in the same way.
     */
    static long at(String hhMm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhMm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhMm.substring(3)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.before(Calendar.getInstance())) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    /** The current minute, waiting out its last seconds so the alarm fires within it. */
    static String thisMinute(int minutesFromNow) throws InterruptedException {
        // At second 57 or later, sleeping 3.5 s moves into the next minute so the returned minute
        // still has time left: at 10:15:58 it returns "10:16".
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            Thread.sleep(3500);
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        // Locale.US keeps the digits ASCII. Near midnight, minutesFromNow -2 gives yesterday's
        // time, which the caller guards against.
        return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
    }

    /** Fires the player alarm and lets Android start PlayerService with its intent. */
    ServiceController<PlayerService> fire(ScheduledAlarm alarm) {
        // Clearing first makes getNextStartedService return the service this alarm started, not
        // one left over from launch.
        shadowOf(app).clearStartedServices();
        alarms().fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // A new controller is built from that intent, as the system would create the service;
        // startId 1 marks the first start.
        return Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
    }

    static void assertServicePlaying(String path) {
        // Reads the static mediaPlayer, so it checks whichever player the service stored last.
        assertPlaying(PlayerService.mediaPlayer, path);
    }

    @Test
    public void eachTimeGetsRelayConnectRelayOnAndPlayerAlarmsPlusTheMidnightAlarm() {
        start();
        // The times are inserted out of order, and each player alarm is found by its hh_mm_ extra
        // rather than by position.
        addTime(today(), "08:30", "Bell", "", "No text sound", "No voice select", "Music", "1");
        addTime(today(), "07:00", "Bell", "", "No text sound", "No voice select", "Music", "1");
        new ReceiverAlarm().scheduleAlarms(app);

        List<ScheduledAlarm> players = alarmsFor(PlayerService.class);
        assertEquals(2, players.size());
        for (String hhMm : new String[]{"07:00", "08:30"}) {
            ScheduledAlarm player = null;
            for (ScheduledAlarm p : players) {
                if (hhMm.equals(shadowOf(p.operation).getSavedIntent().getStringExtra("hh_mm_"))) player = p;
            }
            assertNotNull(hhMm, player);
            assertEquals(at(hhMm), player.triggerAtTime);
            assertTrue(shadowOf(player.operation).isForegroundService());
            assertEquals(today(), shadowOf(player.operation).getSavedIntent().getStringExtra("day_"));
            int code = shadowOf(player.operation).getRequestCode();
            boolean connect = false, on = false;
            for (ScheduledAlarm a : alarmsFor(ReceiverStartBluetooth.class)) {
                // The connect alarm shares the player's request code and fires 20000 ms earlier:
                // for 07:00, at 06:59:40.
                connect |= shadowOf(a.operation).getRequestCode() == code && a.triggerAtTime == at(hhMm) - 20000;
            }
            for (ScheduledAlarm a : alarmsFor(ReceiverOnBluetooth.class)) {
                // The on alarm fires 5000 ms before the player, at 06:59:55 for 07:00.
                on |= shadowOf(a.operation).getRequestCode() == code && a.triggerAtTime == at(hhMm) - 5000;
            }
            assertTrue("relay connect 15 s + delay before " + hhMm, connect);
            assertTrue("relay on delay before " + hhMm, on);
        }
        // One ReceiverStartDay alarm is expected for the whole day, at 23:59:33.
        List<ScheduledAlarm> midnight = alarmsFor(ReceiverStartDay.class);
        assertEquals(1, midnight.size());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight.get(0).triggerAtTime);
        assertEquals("23:59:33", new SimpleDateFormat("HH:mm:ss", Locale.US).format(c.getTime()));
    }

    @Test
    public void demoSchedulesTheFirstFourTimesAndADisabledDayNone() {
        start();
        // 12:00 is inserted first, yet only the four earliest times, 07:00 to 10:00, get player
        // alarms when nothing has been bought.
        for (String hhMm : new String[]{"12:00", "07:00", "09:00", "11:00", "08:00", "10:00"}) {
            addTime(today(), hhMm, "Bell", "", "No text sound", "No voice select", "Music", "1");
        }
        new ReceiverAlarm().scheduleAlarms(app);
        List<String> times = new ArrayList<>();
        for (ScheduledAlarm a : alarmsFor(PlayerService.class)) {
            times.add(shadowOf(a.operation).getSavedIntent().getStringExtra("hh_mm_"));
        }
        // Sorting makes the check independent of the order in which getScheduledAlarms returns the
        // alarms.
        java.util.Collections.sort(times);
        assertEquals(java.util.Arrays.asList("07:00", "08:00", "09:00", "10:00"), times);

        // A new process starts with an empty list of scheduled intents.
        ReceiverAlarm.scheduledIntents.clear();
        // A disabled day gets no player or relay-on alarms, but the midnight alarm is still set,
        // so the next day still gets scheduled.
        db.updateEnableDay(today(), "Disable");
        new ReceiverAlarm().scheduleAlarms(app);
        assertEquals(0, alarmsFor(PlayerService.class).size());
        assertEquals(0, alarmsFor(ReceiverOnBluetooth.class).size());
        assertEquals(1, alarmsFor(ReceiverStartDay.class).size());
    }

    @Test
    public void playerAlarmShowsStopAlarmThenPlaysBellSpeechBellVoiceAndMusic() throws Exception {
        start();
        String now = thisMinute(0);
        // One row with every part set drives the full chain: bell before, speech, bell after, the
        // voice file, then a song from the Music folder.
        addTime(today(), now, "Bell", "Time", "Good morning", "US national anthem.mp3", "Music", "1");
        new ReceiverAlarm().scheduleAlarms(app);

        ServiceController<PlayerService> service = fire(alarmsFor(PlayerService.class).get(0));
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Stop Alarm", shown.actions[0].title.toString());
        assertEquals("on", PlayerService.alarmState);
        assertServicePlaying("Bell/bell before.mp3");

        idle(SOUND_MS);
        TextToSpeech tts = speechReady();
        // With now at "10:15", the engine must have been given "Time is : 10:15.Good morning".
        assertEquals("Time is : " + now + ".Good morning", shadowOf(tts).getLastSpokenText());
        idle(10);
        assertServicePlaying("Bell/bell after.mp3");
        idle(SOUND_MS);
        assertServicePlaying("Voice/US national anthem.mp3");
        idle(SOUND_MS);
        // Only the folder is checked, because the test does not fix which song is picked.
        assertTrue(source(PlayerService.mediaPlayer).contains("/AlarmSchool/Music/"));
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void playerAlarmStreamsTheStationOfItsTime() throws Exception {
        start();
        String station = addLocalStation("Morning FM");
        addTime(today(), thisMinute(0), "", "", "No text sound", "No voice select", "Radio Online", station);
        new ReceiverAlarm().scheduleAlarms(app);

        fire(alarmsFor(PlayerService.class).get(0));
        assertEquals("http://127.0.0.1:8000/Morning FM", source(PlayerService.mediaPlayer));
        idle(300);
        assertTrue(PlayerService.mediaPlayer.isPlaying());

        db.saveRadioOnline("Gone FM", "http://127.0.0.1:8000/gone");
        // The new station's id is read back by name. An alarm for it must end with the service
        // stopping itself and the "Radio online not found" toast.
        String gone = android.database.DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT id FROM radio_online WHERE radio_name = ?", new String[]{"Gone FM"});
        assertTrue(shadowOf(alarmNow("Radio Online", gone).get()).isStoppedBySelf());
        assertEquals("Radio online not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** PlayerService started as its alarm starts it, for a time of this minute. */
    ServiceController<PlayerService> alarmNow(String source, String station) throws InterruptedException {
        // Deleting every setting_day row first leaves this minute's row as the only one. The
        // intent is built by hand with the day_ and hh_mm_ extras the scheduled alarms carry, so
        // scheduleAlarms is skipped.
        String now = thisMinute(0);
        db.getWritableDatabase().delete("setting_day", null, null);
        addTime(today(), now, "", "", "No text sound", "No voice select", source, station);
        Intent alarm = new Intent(app, PlayerService.class);
        alarm.putExtra("day_", today());
        alarm.putExtra("hh_mm_", now);
        return Robolectric.buildService(PlayerService.class, alarm).create().startCommand(0, 1);
    }

    @Test
    public void musicSkipsSongsThatFailAndStopsWhenNoneCanPlay() throws Exception {
        start();
        // The Music folder must already hold at least one file, since songs[0] is copied below.
        File[] songs = storage("Music").listFiles();
        for (File song : songs) {
            // Every existing song is set to throw IOException as a data source, so only a file at
            // a new path can play.
            ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new IOException("corrupt"));
        }
        File good = storage("Music/good.mp3");
        Files.copy(songs[0].toPath(), good.toPath());
        soundsPlayable();
        alarmNow("Music", "1");
        assertServicePlaying("Music/good.mp3");

        // Once the copy fails too, no playable song is left and the service must stop itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(good.getPath()), new IOException("corrupt"));
        assertTrue(shadowOf(alarmNow("Music", "1").get()).isStoppedBySelf());

        // An empty folder must end the same way.
        for (File song : storage("Music").listFiles()) {
            assertTrue(song.delete());
        }
        assertTrue(shadowOf(alarmNow("Music", "1").get()).isStoppedBySelf());
    }

    @Test
    public void playerStopsOutsideItsMinuteOrDayOrWithNothingToPlay() throws Exception {
        start();
        Calendar clock = Calendar.getInstance();
        // Two minutes back is still today except in the day's first two minutes.
        if (clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE) >= 2) {
            String late = thisMinute(-2);
            addTime(today(), late, "Bell", "", "No text sound", "No voice select", "Music", "1");
            new ReceiverAlarm().scheduleAlarms(app);
            // Fired two minutes after its hh_mm_, the alarm must leave alarmState "off", no
            // player, and the service stopped.
            ServiceController<PlayerService> service = fire(alarmsFor(PlayerService.class).get(0));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals("off", PlayerService.alarmState);
            assertNull(PlayerService.mediaPlayer);
        }

        Intent otherDay = new Intent(app, PlayerService.class);
        // The day extra is always a day other than today: Tuesday when today is Monday, otherwise
        // Monday.
        otherDay.putExtra("day_", today().equals("Monday") ? "Tuesday" : "Monday");
        otherDay.putExtra("hh_mm_", thisMinute(0));
        assertTrue(shadowOf(Robolectric.buildService(PlayerService.class, otherDay).create().startCommand(0, 1).get()).isStoppedBySelf());

        String now = thisMinute(0);
        // No bell, no text, no voice and "No Music / Radio Online" leave nothing to play, so the
        // service must stop itself.
        addTime(today(), now, "", "", "No text sound", "No voice select", "No Music / Radio Online", "1");
        Intent silent = new Intent(app, PlayerService.class);
        silent.putExtra("day_", today());
        silent.putExtra("hh_mm_", now);
        assertTrue(shadowOf(Robolectric.buildService(PlayerService.class, silent).create().startCommand(0, 1).get()).isStoppedBySelf());

        // A sticky restart after the system killed the service brings no intent.
        PlayerService restarted = Robolectric.buildService(PlayerService.class).create().get();
        // Calling onStartCommand directly with null mirrors that restart without going through the
        // controller.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void stopAlarmActionStopsThePlayingAlarmAndReschedules() throws Exception {
        start();
        addTime(today(), thisMinute(0), "Bell", "", "No text sound", "No voice select", "Music", "1");
        new ReceiverAlarm().scheduleAlarms(app);
        ServiceController<PlayerService> service = fire(alarmsFor(PlayerService.class).get(0));
        assertTrue(PlayerService.mediaPlayer.isPlaying());

        // Clearing started services first makes the next recorded start the Cancel_Service start
        // from the notification action.
        shadowOf(app).clearStartedServices();
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(Cancel_Service.class.getName(), cancel.getComponent().getClassName());
        Robolectric.buildService(Cancel_Service.class, cancel).create().startCommand(0, 1);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stopservice", stop.getStringExtra("stopservice"));
        // The stop intent reaches the same service instance as a second start, with startId 2.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Scheduled alarms are cleared before destroy, so the counts below show only what the
        // service schedules as it shuts down: one player alarm and one midnight alarm.
        alarms().getScheduledAlarms().clear();
        service.destroy();

        assertEquals("off", PlayerService.alarmState);
        assertNull(PlayerService.mediaPlayer);
        assertEquals(1, alarmsFor(PlayerService.class).size());
        assertEquals(1, alarmsFor(ReceiverStartDay.class).size());
    }

    @Test
    public void midnightAlarmSchedulesTheNextDay() {
        start();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // The day name must match the form held in day_, which the assertion below compares
        // against.
        String tomorrow = new SimpleDateFormat("EEEE", Locale.US).format(c.getTime());
        db.updateEnableDay(tomorrow, "Enable");
        addTime(tomorrow, "06:45", "Bell", "", "No text sound", "No voice select", "Music", "1");
        new ReceiverAlarm().scheduleAlarms(app);
        // Today has no rows, so before midnight no player alarm exists.
        assertEquals(0, alarmsFor(PlayerService.class).size());

        // Firing the midnight alarm must schedule tomorrow's 06:45 row.
        alarms().fireAlarm(alarmsFor(ReceiverStartDay.class).get(0));
        idle(10);
        List<ScheduledAlarm> players = alarmsFor(PlayerService.class);
        assertEquals(1, players.size());
        assertEquals(tomorrow, shadowOf(players.get(0).operation).getSavedIntent().getStringExtra("day_"));
        assertEquals("06:45", shadowOf(players.get(0).operation).getSavedIntent().getStringExtra("hh_mm_"));
    }

    @Test
    public void foregroundServiceRunsInTheForegroundAndSpeechIsReadied() {
        launch();
        Intent started = null;
        // Drains every service the launch started and keeps the last ForegroundService intent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ForegroundService.class.getName())) started = i;
        }
        assertNotNull(started);
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(foreground).getLastForegroundNotification());

        // The static tts must be the last TextToSpeech instance created, so the service made the
        // engine itself on start.
        Robolectric.buildService(tts_startup_Service.class).create().startCommand(0, 1);
        assertNotNull(tts_startup_Service.tts);
        assertEquals(tts_startup_Service.tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void newDayStepsTheCounterDownAndARunOutCounterIsDemo() {
        MainActivity main = start();
        buy(main, "alarm_clock_school_30", R.id.b_30day);
        assertEquals("Limit 30", MainActivity.labelText.getText().toString());

        ContentValues yesterday = new ContentValues();
        yesterday.put("day", "Someday");
        // A serial day that differs from today makes the next scheduleAlarms count a new day: 30
        // becomes 29, and a second call on the same day leaves 29.
        db.getWritableDatabase().update("serial", yesterday, "id = 1", null);
        new ReceiverAlarm().scheduleAlarms(app);
        assertEquals("Limit 29", MainActivity.labelText.getText().toString());
        new ReceiverAlarm().scheduleAlarms(app);
        assertEquals("Limit 29", MainActivity.labelText.getText().toString());

        String limit = db.getSerialRow()[2];
        ContentValues lastDay = new ContentValues();
        lastDay.put("day", "Someday");
        // The limits value is rewritten with "1" spliced in. After the next day change, the label
        // must read Demo and the stored limits must become "1".
        lastDay.put("limits", limit.substring(0, 69) + "1" + limit.substring(limit.length() - 25));
        db.getWritableDatabase().update("serial", lastDay, "id = 1", null);
        new ReceiverAlarm().scheduleAlarms(app);
        // trim lets the Demo label carry surrounding whitespace.
        assertEquals("Demo", MainActivity.labelText.getText().toString().trim());
        assertEquals("1", db.getSerialRow()[2]);
    }

    @Test
    public void noLimitNeverStepsDown() {
        MainActivity main = start();
        buy(main, "no_limit", R.id.b_all_day);
        ContentValues yesterday = new ContentValues();
        yesterday.put("day", "Someday");
        // A day change must leave "No Limit" as it was.
        db.getWritableDatabase().update("serial", yesterday, "id = 1", null);
        new ReceiverAlarm().scheduleAlarms(app);
        assertEquals("No Limit", MainActivity.labelText.getText().toString());
    }
}

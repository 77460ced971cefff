/*
 * Drives the main screen's live clock: each tick rebuilds the date, time and weekday labels on
 * MainActivity and refreshes the fields other code reads. Before formatting it re-runs the storage
 * check if any of the four folders is gone, and rescans music while the count is zero. All three
 * formats share one Calendar snapshot, so they agree within a tick. When the countdown ends it
 * hands the activity to MainActivity.startCountdown.
 */
package app.alarm.helpers;

import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.selravio.alarmclockschool.MainActivity;

public class ClockTimer extends CountDownTimer {
    private final MainActivity activity;

    public ClockTimer(MainActivity activity, long millisInFuture, long step) {
        super(millisInFuture, step);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        MainActivity.startCountdown(activity);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Any exception in a tick is swallowed, so one failed refresh leaves the labels stale but
        // does not stop later ticks.
        try {
            // One missing folder out of the four is enough to rerun the whole storage check.
            if (!activity.newFolder.exists() || !activity.newFolder_bell.exists()
                    || !activity.newFolder_music.exists() || !activity.newFolder_voice.exists()) {
                activity.checkStorageAndFiles();
            }

            if (activity.musicCount == 0) {
                activity.scanMusicFiles();
            }

            Calendar calendar = Calendar.getInstance();
            // Thai Buddhist calendar year
            int thaiYear = calendar.get(Calendar.YEAR) + 543;
            // The year is left out of the pattern so the Buddhist year can be put in its place;
            // the label reads day/month/year @ HH:mm:ss.
            String now1 = new SimpleDateFormat("dd/MM/", Locale.US).format(calendar.getTime());
            String now2 = new SimpleDateFormat("HH:mm:ss", Locale.US).format(calendar.getTime());
            String headerText = now1 + thaiYear + " @ " + now2;
            activity.timeLabel.setText(headerText);

            // Keeps the time with seconds, while alarmLabel below keeps only hours and minutes.
            activity.pendingLabel = now2;

            // Locale.US gives English weekday names such as "Monday", and that name is the key
            // passed to getEnableDay.
            MainActivity.today = new SimpleDateFormat("EEEE", Locale.US).format(calendar.getTime());
            activity.dayLabel.setText(MainActivity.today);
            activity.enableLabel.setText(
                    MainActivity.dbHelper.getEnableDay(MainActivity.today));

            activity.alarmLabel = new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
        } catch (Exception ignored) {
        }
    }
}

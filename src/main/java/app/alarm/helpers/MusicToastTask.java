/*
 * A Runnable that shows a long toast "Music : " plus the given text. It uses the application
 * context, not the activity itself.
 */
package app.alarm.helpers;

import android.widget.Toast;

import net.selravio.alarmclockschool.My_select_day;

public class MusicToastTask implements Runnable {
    private final My_select_day dayActivity;
    private final String text;

    public MusicToastTask(My_select_day dayActivity, String text) {
        this.dayActivity = dayActivity;
        // The text is fixed when the task is built.
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(
                dayActivity.getApplicationContext(),
                "Music : " + text,
                Toast.LENGTH_LONG
        ).show();
    }
}

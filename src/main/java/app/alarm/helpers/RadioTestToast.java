/*
 * A Runnable that shows "Test : " plus the URL field in a long toast.
 */
package app.alarm.helpers;

import android.widget.Toast;

import net.selravio.alarmclockschool.My_add_radio_online;

public class RadioTestToast implements Runnable {
    private final My_add_radio_online radioActivity;

    public RadioTestToast(My_add_radio_online radioActivity) {
        this.radioActivity = radioActivity;
    }

    @Override
    public void run() {
        // The field is read when the task runs, not when it is built, so later edits appear.
        Toast.makeText(
                radioActivity,
                "Test : " + radioActivity.urlInput.getText(),
                Toast.LENGTH_LONG
        ).show();
    }
}

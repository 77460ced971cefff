/*
 * Stores the radio station picked in the day-setting spinner as selectedRadio, read from the radio
 * cursor. When radioUrlActive is "non" it stores "1" without touching the cursor.
 */
package app.alarm.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.selravio.alarmclockschool.My_setting_day;

public class DaySpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    private final My_setting_day activity;

    public DaySpinnerSelectListener(My_setting_day activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Returning early keeps the cursor unread when no radio list is active.
        if ("non".equals(activity.radioUrlActive)) {
            activity.selectedRadio = "1";
            return;
        }

        // The id comes from the selected row of the cursor.
        activity.cRadioList.moveToPosition(position);
        // Spinner positions are taken to match cursor rows one for one, so the value at this row
        // becomes the selected id.
        activity.selectedRadio = activity.cRadioList.getString(
                activity.cRadioList.getColumnIndex("id"));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(activity, "Your Selected : -", Toast.LENGTH_SHORT).show();
    }
}

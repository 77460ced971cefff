/*
 * Writes the time chosen in the picker dialog into the screen's label as zero-padded 24-hour
 * "HH:mm", the format the save handler reads back.
 */
package app.alarm.helpers;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import net.selravio.alarmclockschool.My_setting_day;

public class DayTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final My_setting_day activity;

    public DayTimeSetListener(My_setting_day activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The label changes only while the picker is shown.
        if (timePicker.isShown()) {
            // Pads single digits, so hour 7 and minute 5 give "07:05".
            String hourText = hour < 10 ? "0" + hour : String.valueOf(hour);
            String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
            String selectedTime = hourText + ":" + minuteText;
            activity.tvAlarmTimeSet.setText(selectedTime);
        }
    }
}

/*
 * Handles the 23:59:33 rollover alarm. It cancels the current time alarms, then broadcasts to
 * ReceiverAlarm with the next day's name in "day_X" so that day's times get scheduled.
 */
package net.selravio.alarmclockschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReceiverStartDay extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverAlarm.cancelAlarms(context);
        Intent dayIntent = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        String today = sdf.format(calendar.getTime());
        // Locale.US keeps the formatted name in English, so it can match these comparisons. Sunday
        // yields Monday, for example, and a name that matches none gives "".
        String day = "Monday".equals(today) ? "Tuesday" : "";
        day = "Tuesday".equals(today) ? "Wednesday" : day;
        day = "Wednesday".equals(today) ? "Thursday" : day;
        day = "Thursday".equals(today) ? "Friday" : day;
        day = "Friday".equals(today) ? "Saturday" : day;
        day = "Saturday".equals(today) ? "Sunday" : day;
        day = "Sunday".equals(today) ? "Monday" : day;
        dayIntent = new Intent(context, ReceiverAlarm.class);
        dayIntent.putExtra("day_X", day);
        context.sendBroadcast(dayIntent);
    }
}

/*
 * Captures one My_select_day when built, so every later run hands that same instance to
 * runPlayRingTimeRpt, whenever the task is posted.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Wraps My_select_day.runPlayRingTimeRpt so it can be posted as a Runnable.
 */
public class DaySelectRepeatBellTask implements Runnable {
    public final My_select_day selectDay;

    public DaySelectRepeatBellTask(My_select_day selectDay) {
        this.selectDay = selectDay;
    }

    @Override
    public void run() {
        My_select_day.runPlayRingTimeRpt(selectDay);
    }
}

/*
 * Defers the day screen's bell playback: run passes the held My_select_day to the static
 * runPlayRingTime and does nothing else.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Wraps My_select_day.runPlayRingTime so it can be posted as a Runnable.
 */
public class DaySelectBellTask implements Runnable {
    public final My_select_day selectDay;

    public DaySelectBellTask(My_select_day selectDay) {
        this.selectDay = selectDay;
    }

    @Override
    public void run() {
        My_select_day.runPlayRingTime(selectDay);
    }
}

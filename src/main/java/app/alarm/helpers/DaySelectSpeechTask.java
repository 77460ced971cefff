/*
 * Holds the day screen in a public final field so that a later run can pass that exact instance to
 * startTextToSpeech.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Wraps My_select_day.startTextToSpeech so it can be posted as a Runnable.
 */
public class DaySelectSpeechTask implements Runnable {
    public final My_select_day selectDay;

    public DaySelectSpeechTask(My_select_day selectDay) {
        this.selectDay = selectDay;
    }

    @Override
    public void run() {
        My_select_day.startTextToSpeech(selectDay);
    }
}

/*
 * Captures a My_select_day at construction. Each run, whenever it is posted, passes that same
 * instance to the static runPlaySupSound and does nothing more.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Runnable that calls My_select_day.runPlaySupSound for the given activity.
 */
public class DaySelectVoiceTask implements Runnable {
    private final My_select_day dayActivity;

    public DaySelectVoiceTask(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void run() {
        My_select_day.runPlaySupSound(dayActivity);
    }
}

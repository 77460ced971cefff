/*
 * Lets runPlayMusicFolder be posted for later. The activity is captured when the task is built, so
 * run always acts on that same instance, whenever it fires.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Runnable that calls My_select_day.runPlayMusicFolder for the given activity.
 */
public class DaySelectMusicTask implements Runnable {
    private final My_select_day dayActivity;

    public DaySelectMusicTask(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void run() {
        My_select_day.runPlayMusicFolder(dayActivity);
    }
}

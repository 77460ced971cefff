/*
 * When a track ends on the day screen, this releases that player and calls
 * My_select_day.runPlayMusic with the activity.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Frees the finished player, then hands control to My_select_day.runPlayMusic.
 */
public class DaySelectCompletionListener implements MediaPlayer.OnCompletionListener {
    private final My_select_day dayActivity;

    public DaySelectCompletionListener(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // After release the finished player must not be used again.
            mediaPlayer.release();
        }

        My_select_day.runPlayMusic(dayActivity);
    }
}

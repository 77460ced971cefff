package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;

/**
 * Once a clip ends, this frees the player and hands control to MainActivity.continueMusic.
 */
public class MainResetListener implements MediaPlayer.OnCompletionListener {
    private final MainActivity activity;

    public MainResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        MainActivity.continueMusic(activity);
    }
}

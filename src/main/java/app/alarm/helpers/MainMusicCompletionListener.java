/*
 * Completion callback for main-screen music: the finished player is released first, and
 * MainActivity.continueMusic then runs with the held activity, even when the callback brings a
 * null player.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;

/**
 * Once a clip ends, this frees the player and hands control to MainActivity.continueMusic.
 */
public class MainMusicCompletionListener implements MediaPlayer.OnCompletionListener {
    private final MainActivity activity;

    public MainMusicCompletionListener(MainActivity activity) {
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

package app.alarm.helpers;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Starts playback once the player is prepared. The constructor argument, the screen that streams
 * (the radio list, the settings or a day's test), is not kept.
 */
public class OnlineRadioPreparedListener implements MediaPlayer.OnPreparedListener {

    public OnlineRadioPreparedListener(Context activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}

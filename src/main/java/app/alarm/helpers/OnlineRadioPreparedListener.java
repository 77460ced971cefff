package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.My_radio_online;

/**
 * Starts playback once the player is prepared. The constructor argument is not kept.
 */
public class OnlineRadioPreparedListener implements MediaPlayer.OnPreparedListener {

    public OnlineRadioPreparedListener(My_radio_online activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}

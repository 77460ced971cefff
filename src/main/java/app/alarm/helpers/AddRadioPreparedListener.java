/*
 * Starts any MediaPlayer as soon as it reports prepared. The listener holds no state, so one
 * instance can serve several players.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.My_add_radio_online;

/**
 * Starts playback as soon as the player is prepared. The constructor argument is not kept.
 */
public class AddRadioPreparedListener implements MediaPlayer.OnPreparedListener {

    public AddRadioPreparedListener(My_add_radio_online activity) {
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}

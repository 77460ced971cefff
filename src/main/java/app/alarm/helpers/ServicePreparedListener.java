/*
 * Starts a prepared service player, first highlighting the "radio" button on the main screen.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;
import net.selravio.alarmclockschool.PlayerService;

public class ServicePreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * The service argument is not kept.
     */
    public ServicePreparedListener(PlayerService service) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A failed highlight is ignored so that playback still starts.
        try {
            MainActivity.highlightButton("radio");
        } catch (Exception ignored) {
        }

        mediaPlayer.start();
    }
}

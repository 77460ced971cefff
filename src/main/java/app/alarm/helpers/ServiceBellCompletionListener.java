/*
 * Completion callback for the service's bell clip. Because release comes first, runTts must not
 * use this player, and runTts is called even when the callback delivers a null player.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.PlayerService;

/**
 * Frees the finished player, then hands control to PlayerService.runTts.
 */
public class ServiceBellCompletionListener implements MediaPlayer.OnCompletionListener {
    private final PlayerService service;

    public ServiceBellCompletionListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        PlayerService.runTts(service);
    }
}

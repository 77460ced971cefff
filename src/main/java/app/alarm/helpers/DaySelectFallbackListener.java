/*
 * When a player on the day screen finishes, this releases it and moves on to the next configured
 * sound. The order is the supplementary voice, then the music folder, then online radio. Each
 * chosen step resets playback, sets music_alarm to "off" and starts that sound. If none is set,
 * the stored Bluetooth off command is sent, and only under three conditions.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;
import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.PlayerService;
import net.selravio.alarmclockschool.ReceiverBluetooth;

public class DaySelectFallbackListener implements MediaPlayer.OnCompletionListener {
    private final My_select_day dayActivity;

    public DaySelectFallbackListener(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Any value other than "No voice select" means a voice is set, and the return skips the
        // music and radio checks.
        if (!"No voice select".equals(dayActivity.supSoundSetText)) {
            MainActivity.resetPlayback();
            dayActivity.music_alarm = "off";
            dayActivity.playSupSound();
            return;
        }

        if ("Music".equals(dayActivity.musicFmSetText)) {
            MainActivity.resetPlayback();
            dayActivity.music_alarm = "off";
            dayActivity.playMusicFolder();
            return;
        }

        if ("Radio Online".equals(dayActivity.musicFmSetText)) {
            MainActivity.resetPlayback();
            dayActivity.music_alarm = "off";
            dayActivity.playRadioOnline();
            return;
        }

        // Reached only when no further sound starts; music_alarm must be "off", Bluetooth "Enable"
        // and the service alarm state "off".
        if ("off".equals(dayActivity.music_alarm)
                && "Enable".equals(My_select_day.bluetooth)
                && "off".equals(PlayerService.alarmState)) {
            ReceiverBluetooth.sendStoredOff(dayActivity);
        }
    }
}

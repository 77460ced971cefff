package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.My_setting;
import net.selravio.alarmclockschool.PlayerService;
import net.selravio.alarmclockschool.ReceiverBluetooth;

/**
 * Frees the finished player. The Bluetooth stop command is sent only when blue_state is
 * "Enable" and the service alarm state is "off".
 */
public class SettingCompletionListener implements MediaPlayer.OnCompletionListener {
    private final My_setting settings;

    public SettingCompletionListener(My_setting settings) {
        this.settings = settings;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if ("Enable".equals(My_setting.blue_state)
                && "off".equals(PlayerService.alarmState)) {
            ReceiverBluetooth.sendStoredOff(settings);
        }
    }
}

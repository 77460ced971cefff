/*
 * Runs when the first sound of a day test ends. The player is released, then the bell and text
 * settings decide whether speech comes next. With a time announcement or text set, playback resets
 * and My_select_day.startTextToSpeech runs. Otherwise the chain goes bell repeat, voice, music,
 * then radio. Each step resets playback, sets music_alarm to "off" and starts its sound.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;
import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.PlayerService;
import net.selravio.alarmclockschool.ReceiverBluetooth;

public class DaySelectPlaybackListener implements MediaPlayer.OnCompletionListener {
    private final My_select_day dayActivity;

    public DaySelectPlaybackListener(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Speech is skipped only when the time option is blank and the text is the "No text sound"
        // placeholder.
        if ("".equals(dayActivity.timeSetText) && "No text sound".equals(dayActivity.txtSoundSetText)) {
            // A non-empty bell value has top priority; each return stops the later checks.
            if (!"".equals(dayActivity.bellSetText)) {
                MainActivity.resetPlayback();
                dayActivity.music_alarm = "off";
                dayActivity.playRingTimeRpt();
                return;
            }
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
            // With nothing left to play, the Bluetooth off command needs music_alarm "off",
            // Bluetooth "Enable" and the service state "off".
            if ("off".equals(dayActivity.music_alarm)
                    && My_select_day.bluetooth.equals("Enable")
                    && "off".equals(PlayerService.alarmState)) {
                ReceiverBluetooth.sendStoredOff(dayActivity);
            }
            // Returning here keeps the speech step below from running when no text or time was
            // set.
            return;
        }

        // Reached when a time announcement or a text is set, so speech follows the first sound.
        MainActivity.resetPlayback();
        dayActivity.music_alarm = "off";
        My_select_day.startTextToSpeech(dayActivity);
    }
}

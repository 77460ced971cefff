/*
 * Completion callback for main-screen playback that chains to the next source. It reads and writes
 * MainActivity's static playState, playMode and pressCount along with fields of the activity. The
 * outcome depends on that shared state when the clip ends: a next song, a radio stream, a
 * Bluetooth off command, or nothing.
 */
package app.alarm.helpers;

import android.media.MediaPlayer;

import net.selravio.alarmclockschool.MainActivity;
import net.selravio.alarmclockschool.PlayerService;
import net.selravio.alarmclockschool.ReceiverBluetooth;

/**
 * Completion handler for playback started from the main screen. It releases the finished player
 * and then decides what, if anything, plays next.
 */
public class MainSecondSoundListener implements MediaPlayer.OnCompletionListener {
    private final MainActivity activity;

    public MainSecondSoundListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // The finished player is released before the next source starts, so the next clip
            // never reuses it.
            mediaPlayer.release();
        }
        // This runs on every completion before any branch, so stop is highlighted even when
        // another source starts next.
        MainActivity.highlightButton("stop");
        // While playState is "on", playMode chooses the follow-up. Otherwise radioMode chooses it,
        // after the state is reset to "off" and the mode is cleared.
        if ("on".equals(MainActivity.playState)) {
            // playMode is compared in lower case ("music", "fm"), while radioMode below uses
            // "Music" and "Radio Online". equals is case-sensitive.
            if ("music".equals(MainActivity.playMode)) {
                // When no music files are known, playback stops here.
                if (activity.musicCount == 0) {
                    return;
                }
                activity.playNextMusic();
                return;
            }
            // Any other playMode, including null or empty, falls into this Bluetooth path.
            if (!"fm".equals(MainActivity.playMode)) {
                MainActivity.pressCount = 0;
                // The condition also copies PlayerService.alarmState into serviceState. The stop
                // command goes out only when Bluetooth is "Enable" and the service alarm state is
                // "off".
                if (!"Enable".equals(MainActivity.btEnabled)
                        || !"off".equals(activity.serviceState = PlayerService.alarmState)) {
                    return;
                }
                ReceiverBluetooth.sendStoredOff(activity);
                return;
            }
            // Because of trim, a URL of only spaces counts as blank, so nothing plays and no off
            // command is sent.
            if (activity.fmUrl.trim().length() <= 0) {
                return;
            }
            activity.playRadio(activity.fmUrl);
            return;
        }
        // The resets happen only on this branch. While playState stays "on", each completion keeps
        // chaining by playMode.
        MainActivity.playState = "off";
        MainActivity.playMode = "";
        if ("Music".equals(activity.radioMode)) {
            if (activity.musicCount == 0) {
                return;
            }
            activity.playNextMusic();
            return;
        }
        if ("Radio Online".equals(activity.radioMode)) {
            activity.playRadio(activity.radioUrl);
            return;
        }
        // Reached when radioMode is neither "Music" nor "Radio Online", null included. This path
        // highlights stop a second time.
        MainActivity.highlightButton("stop");
        MainActivity.pressCount = 0;
        if (!"Enable".equals(MainActivity.btEnabled)
                || !"off".equals(activity.serviceState = PlayerService.alarmState)) {
            return;
        }
        ReceiverBluetooth.sendStoredOff(activity);
    }
}

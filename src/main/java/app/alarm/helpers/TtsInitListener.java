/*
 * Runs when the activity's TextToSpeech engine reports its init result, and does nothing if init
 * failed. On success with a non-empty speechText, it speaks displayText, flushing any queued
 * speech, under utterance id "55". With an empty speechText, it plays secondSound straight away
 * and stops the engine. It then registers a progress listener so that a finished or failed
 * utterance also plays secondSound and stops the engine.
 */
package app.alarm.helpers;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

import net.selravio.alarmclockschool.MainActivity;

public class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (!"".equals(activity.speechText)) {
                // Lollipop added the four-argument speak that takes the utterance id directly.
                // Older versions pass it in a HashMap. Progress callbacks only fire for utterances
                // that carry an id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.tts.speak(activity.displayText, TextToSpeech.QUEUE_FLUSH, null, "55");
                } else {
                    HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                    activity.tts.speak(activity.displayText, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
            } else {
                MainActivity.playSelected(activity, activity.secondSound);
                activity.tts.stop();
            }

            activity.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }

                @Override
                public void onDone(String s) {
                    MainActivity.playSelected(activity, activity.secondSound);
                    activity.tts.stop();
                }

                @Override
                public void onError(String s) {
                    MainActivity.playSelected(activity, activity.secondSound);
                    activity.tts.stop();
                }
            });
        }
    }
}

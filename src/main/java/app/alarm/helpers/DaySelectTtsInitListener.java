/*
 * Reacts to the day screen's TextToSpeech engine becoming ready. It reads timeSetText,
 * txtSoundSetText, setting_[2] and alarmTime from the held activity and speaks one text with
 * QUEUE_FLUSH under the ID "55". It then registers a progress listener that resumes the ring
 * sequence through playRingTimeRpt. Every call goes through activity.tts, so that field must hold
 * this engine by the time onInit runs.
 */
package app.alarm.helpers;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

import net.selravio.alarmclockschool.My_select_day;

/**
 * Init callback for the speech engine of My_select_day. It picks what to say from timeSetText and
 * txtSoundSetText, then hands control back to playRingTimeRpt once speech ends.
 */
public class DaySelectTtsInitListener implements TextToSpeech.OnInitListener {

    public final My_select_day activity;


    /**
     * The string tests call equals on the constants, so a null field never throws here: a null
     * timeSetText counts as non-empty, and a null txtSoundSetText counts as text to speak.
     */
    @Override
    public void onInit(int status) {
        // On failure nothing is spoken and no progress listener is set, so playRingTimeRpt is
        // never reached from this callback.
        if (status == TextToSpeech.SUCCESS) {

            // Three of the four combinations speak. An empty timeSetText together with "No text
            // sound" speaks nothing, so no utterance callback follows.
            if ("".equals(activity.timeSetText) && !"No text sound".equals(activity.txtSoundSetText)) {
                // The four-argument speak exists from API 21. Older versions take the utterance ID
                // in a params map. Either way the ID "55" is needed, because progress callbacks
                // fire only for utterances that carry an ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Example: timeSetText "" and txtSoundSetText "Good morning" speak just "Good
                    // morning". QUEUE_FLUSH drops anything the engine still had queued.
                    activity.tts.speak(activity.txtSoundSetText, TextToSpeech.QUEUE_FLUSH, null, "55");
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                    activity.tts.speak(activity.txtSoundSetText, TextToSpeech.QUEUE_FLUSH, map);
                }

            } else if (!"".equals(activity.timeSetText) && "No text sound".equals(activity.txtSoundSetText)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                    // With alarmTime "07:30" the spoken text ends in " : 07:30", after
                    // setting_[2].
                    activity.tts.speak(
                            activity.setting_[2] + " : " + activity.alarmTime
                            , TextToSpeech.QUEUE_FLUSH, map);
                } else {
                    activity.tts.speak(
                            activity.setting_[2] + " : " + activity.alarmTime
                            , TextToSpeech.QUEUE_FLUSH, null, "55");
                }

            } else if (!"".equals(activity.timeSetText) && !"No text sound".equals(activity.txtSoundSetText)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                    // With alarmTime "07:30" and txtSoundSetText "Good morning", the text ends in
                    // " : 07:30 : Good morning".
                    activity.tts.speak(
                            activity.setting_[2] + " : " + activity.alarmTime + " : " + activity.txtSoundSetText
                            , TextToSpeech.QUEUE_FLUSH, map);

                } else {
                    activity.tts.speak(
                            activity.setting_[2] + " : " + activity.alarmTime + " : " + activity.txtSoundSetText
                            , TextToSpeech.QUEUE_FLUSH, null, "55");
                }
            }
            // onDone and onError both clear txtSoundSetText and call playRingTimeRpt, so the next step
            // runs whether speech finished or failed. These callbacks run off the UI thread.
            activity.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    // Clearing the text first means that a later init on this activity no longer
                    // takes the "No text sound" path and speaks with an empty text part.
                    activity.txtSoundSetText = "";
                    activity.playRingTimeRpt();
                    // stop runs only after playRingTimeRpt returns, so any speech that call queues
                    // on this same engine is discarded here.
                    activity.tts.stop();
                }

                @Override
                public void onError(String utteranceId) {
                    activity.txtSoundSetText = "";
                    activity.playRingTimeRpt();
                    activity.tts.stop();
                }

                @Override
                public void onStart(String utteranceId) {
                }
            });
        } else {
            // A failed init only stops the engine.
            activity.tts.stop();
        }
    }

    public DaySelectTtsInitListener(My_select_day activity) {
        this.activity = activity;
    }
}

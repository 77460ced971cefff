/*
 * Creates one shared TextToSpeech engine on the first start and frees it when the service is
 * destroyed. The public static field lets other classes reach the engine without binding. The init
 * listener ignores its status, so a failed init goes unreported.
 */
package net.selravio.alarmclockschool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

/**
 * Readies the speech engine before an alarm needs it: the first start binds a TextToSpeech engine
 * and keeps it, so the engine is up when PlayerService or the screens speak.
 */
public class tts_startup_Service extends Service {

    public static TextToSpeech tts;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts skip creation, so the engine is built only once until onDestroy nulls it.
        if (tts == null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.shutdown();
            // Nulling after shutdown lets a later start create a new engine.
            tts = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

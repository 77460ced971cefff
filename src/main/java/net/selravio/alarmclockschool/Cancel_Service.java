/*
 * Each start hands off at once and then stops itself. START_NOT_STICKY keeps the system from
 * restarting it after a kill, and because onBind returns null it cannot be bound.
 */
package net.selravio.alarmclockschool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the "Stop Alarm" action of PlayerService's notification. It sends PlayerService its
 * "stopservice" start, as the main screen's STOP does, then stops itself.
 */
public class Cancel_Service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent stop = new Intent(this, PlayerService.class);
        stop.putExtra("stopservice", "stopservice");
        startService(stop);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

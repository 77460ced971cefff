/*
 * Each start posts one ongoing notification and promotes the service to the foreground; tapping
 * the notification opens MainActivity. The intent is never read, so repeated starts and sticky
 * restarts, which bring a null intent, behave alike.
 */
package net.selravio.alarmclockschool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import net.selravio.alarmclockschook.R;

/**
 * Keeps the app's process running in the foreground, so the scheduled alarms and the clock keep
 * working after the main screen is gone. MainActivity and PlayerService start it.
 */
public class ForegroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pending = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        // Notification channels exist from API 26. Creating one that already exists is harmless,
        // so every start can create it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1338", "Alarm Clock School Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // The builder must name the same ID the channel was created with.
            builder = new Notification.Builder(this, "1338");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle("Alarm Clock School");
        builder.setContentText("Alarm Clock is waiting for the next alarm");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pending);
        // Because the ID 10 is fixed, a repeat start replaces this one notification instead of
        // adding another.
        startForeground(10, builder.build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Fired fifteen seconds before the code-send alarm. It starts the text-to-speech service and, when
 * Bluetooth is enabled, calls ReceiverBluetooth.connect on a new thread.
 */
package net.selravio.alarmclockschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.helpers.AlarmDatabaseHelper;

public class ReceiverStartBluetooth extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent startTTSservice = new Intent(context, tts_startup_Service.class);
        context.startService(startTTSservice);
        String[] bluetoothRowValues = new AlarmDatabaseHelper(context).getBluetoothRow();
        // A null row counts as disabled.
        String status = bluetoothRowValues != null ? bluetoothRowValues[2] : "Disable";
        if ("Enable".equals(status)) {
            // The socket connect blocks until the relay answers, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReceiverBluetooth.connect(context);
                }
            }).start();
        }
    }
}

package net.selravio.alarmclockschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.helpers.AlarmDatabaseHelper;

public class ReceiverStartBluetooth extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startTTSservice = new Intent(context, tts_startup_Service.class);
        context.startService(startTTSservice);
        String[] bluetoothRowValues = new AlarmDatabaseHelper(context).getBluetoothRow();
        String status = bluetoothRowValues != null ? bluetoothRowValues[2] : "Disable";
        if ("Enable".equals(status)) {
            ReceiverBluetooth.connect(context);
        }
    }
}

/*
 * Dialog button handler that only cancels its own dialog; the activity passed to the constructor
 * is not kept.
 */
package app.alarm.helpers;

import android.content.DialogInterface;

import net.selravio.alarmclockschool.Bluetooth_test;

public class BluetoothCancelListener implements DialogInterface.OnClickListener {
    public BluetoothCancelListener(Bluetooth_test activity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

/*
 * A Runnable that calls ReceiverBluetooth.connect for the radio screen, then sends the stored "on"
 * command.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_add_radio_online;
import net.selravio.alarmclockschool.ReceiverBluetooth;

public class RadioAddBluetoothTask implements Runnable {
    private final My_add_radio_online radioActivity;

    public RadioAddBluetoothTask(My_add_radio_online radioActivity) {
        this.radioActivity = radioActivity;
    }

    @Override
    public void run() {
        // connect runs before sendStoredOn, in this order.
        ReceiverBluetooth.connect(radioActivity);
        ReceiverBluetooth.sendStoredOn(radioActivity);
    }
}

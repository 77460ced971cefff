/*
 * Runs ReceiverBluetooth.connect and then sendStoredOn for the held activity as one deferrable
 * unit. The task keeps a strong reference to that activity for as long as it exists.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.ReceiverBluetooth;

/**
 * Connects Bluetooth first, then sends the start command.
 */
public class DaySelectBluetoothVoiceTask implements Runnable {
    private final My_select_day dayActivity;

    public DaySelectBluetoothVoiceTask(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void run() {
        ReceiverBluetooth.connect(dayActivity);
        ReceiverBluetooth.sendStoredOn(dayActivity);
    }
}

/*
 * Packs ReceiverBluetooth.connect and sendStoredOn for one My_select_day into a Runnable. Both
 * steps run back to back on whatever thread runs it, with no delay or error handling between them.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.ReceiverBluetooth;

/**
 * Connects Bluetooth first, then sends the start command. The start command depends on the
 * connection.
 */
public class DaySelectBluetoothMusicTask implements Runnable {
    private final My_select_day dayActivity;

    public DaySelectBluetoothMusicTask(My_select_day dayActivity) {
        this.dayActivity = dayActivity;
    }

    @Override
    public void run() {
        ReceiverBluetooth.connect(dayActivity);
        ReceiverBluetooth.sendStoredOn(dayActivity);
    }
}

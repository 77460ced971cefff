/*
 * One Runnable for the two ReceiverBluetooth steps on a day screen: both receive the same public
 * final selectDay, and an exception thrown by the first stops the second.
 */
package app.alarm.helpers;

import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.ReceiverBluetooth;

/**
 * Calls connect before sendStoredOn on the same My_select_day; keep that order when posting it.
 */
public class DaySelectBluetoothSpeechTask implements Runnable {
    public final My_select_day selectDay;

    public DaySelectBluetoothSpeechTask(My_select_day selectDay) {
        this.selectDay = selectDay;
    }

    @Override
    public void run() {
        ReceiverBluetooth.connect(selectDay);
        ReceiverBluetooth.sendStoredOn(selectDay);
    }
}

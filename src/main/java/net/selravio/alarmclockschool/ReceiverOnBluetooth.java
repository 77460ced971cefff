/*
 * Runs at the alarm's code-send time. When Bluetooth is enabled in the database, it sends the
 * stored off or on code through ReceiverBluetooth, over the socket that ReceiverStartBluetooth
 * opened fifteen seconds earlier.
 */
package net.selravio.alarmclockschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.helpers.AlarmDatabaseHelper;

public class ReceiverOnBluetooth extends BroadcastReceiver {

    public String status = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmDatabaseHelper helper = new AlarmDatabaseHelper(context);
        String[] bluetoothRowValues = helper.getBluetoothRow();
        // A missing row counts as disabled, so nothing is sent.
        status = bluetoothRowValues != null ? bluetoothRowValues[2] : "Disable";
        // Sends codeOff when the day's row has every default value (no text, voice, sound, music,
        // colour "1"), and codeOn otherwise.
        if ("Enable".equals(status)) {
            // Columns 2 to 7 of the returned day row are checked against their default texts
            // below.
            String[] selectedDayValues = helper.getSettingDayRow("", "");
            String selectedDayVoiceText = selectedDayValues[2];
            String selectedDayVoice = selectedDayValues[3];
            String selectedDaySound = selectedDayValues[4];
            String selectedDayVoiceSelect = selectedDayValues[5];
            String selectedDayMusic = selectedDayValues[6];
            String selectedDayColor = selectedDayValues[7];
            if ("".equals(selectedDayVoiceText) && "".equals(selectedDayVoice) && "No text sound".equals(selectedDaySound) && "No voice select".equals(selectedDayVoiceSelect) && "No Music / Radio Online".equals(selectedDayMusic) && "1".equals(selectedDayColor)) {
                ReceiverBluetooth.sendStoredOff(context);
            } else {
                ReceiverBluetooth.sendStoredOn(context);
            }
        }
    }
}

/*
 * Keeps one shared Bluetooth RFCOMM socket and writes four-byte codes to it. connect reads the
 * Bluetooth row from the database, opens a socket to the stored address on the serial-port UUID,
 * and records "yes" or "no" in connectResult. The send methods decode a stored or on-screen hex
 * code and pass the bytes to writeChars. They write only while socket is set, so connect must run
 * first, as ReceiverStartBluetooth arranges before the code-send alarm. All state is static and
 * shared by every caller.
 */
package net.selravio.alarmclockschool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.helpers.AlarmDatabaseHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ReceiverBluetooth extends BroadcastReceiver {

    public static AlarmDatabaseHelper settingsHelper = null;
    public static String[] settings = null;
    public static String status = null;

    /**
     * The well-known Serial Port Profile UUID, used to open the RFCOMM channel.
     */
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static BluetoothSocket socket = null;

    public static String codeOn = "";
    public static String codeOff = "";

    public static String connectResult = "";

    public static void connect(Context context) {
        // Closing first leaves socket null, so a new socket is opened each time. If close throws,
        // socket stays set, the connect is skipped and connectResult still becomes "yes".
        closeSocket();
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        // Row columns: 1 is the address, 2 the status, 3 the on code, 4 the off code, and 5 an
        // override address used unless it is "x".
        String bluetoothMacAddress = settings[1];
        status = settings[2];
        codeOn = settings[3];
        codeOff = settings[4];
        bluetoothMacAddress = !"x".equals(settings[5]) ? settings[5] : bluetoothMacAddress;
        try {
            if (socket == null) {
                socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMacAddress).createInsecureRfcommSocketToServiceRecord(serialPortUuid);
                // Discovery is cancelled before connecting because an ongoing device scan slows
                // RFCOMM connections.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket.connect();
            }
            connectResult = "yes";
        } catch (IOException e) {
            // A socket that failed to connect is closed, so later sends do not write into it.
            closeSocket();
            connectResult = "no";
            return;
        }
    }

    public static void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
                // socket is cleared only after close succeeds.
                socket = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * codeOn needs at least seven hex digits. The first three pairs and the remainder become four
     * bytes, so "12345678" sends 0x12, 0x34, 0x56, 0x78.
     */
    public static void sendStoredOn(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings[2];
        codeOn = settings[3];
        // Nothing is sent unless status is "Enable" and a socket is open. A code shorter than
        // seven characters makes substring or Integer.decode throw, and so does a non-hex
        // character.
        if ("Enable".equals(status)) {
            if (socket != null) {
                String hex1 = codeOn.substring(0, 2);
                String hex2 = codeOn.substring(2, 4);
                String hex3 = codeOn.substring(4, 6);
                // The remainder can be longer than two digits: "123456789" gives 0x789, of which
                // writeByte sends only the low byte 0x89.
                String hex4 = codeOn.substring(6);
                writeChars(new char[]{(char) Integer.decode("0x" + hex1).intValue(), (char) Integer.decode("0x" + hex2).intValue(), (char) Integer.decode("0x" + hex3).intValue(), (char) Integer.decode("0x" + hex4).intValue()});
            }
        }
    }

    public static void sendStoredOff(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings[2];
        // Same parsing and byte layout as sendStoredOn, using the off code from column 4.
        codeOff = settings[4];
        if ("Enable".equals(status)) {
            if (socket != null) {
                String hex1 = codeOff.substring(0, 2);
                String hex2 = codeOff.substring(2, 4);
                String hex3 = codeOff.substring(4, 6);
                String hex4 = codeOff.substring(6);
                writeChars(new char[]{(char) Integer.decode("0x" + hex1).intValue(), (char) Integer.decode("0x" + hex2).intValue(), (char) Integer.decode("0x" + hex3).intValue(), (char) Integer.decode("0x" + hex4).intValue()});
            }
        }
    }

    /**
     * Same byte layout as sendStoredOn, but taken from the on-screen test field instead of the
     * database.
     */
    public static void sendTextOn(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        // A null row counts as disabled, so nothing is sent.
        status = settings != null ? settings[2] : "Disable";
        if ("Enable".equals(status)) {
            if (socket != null) {
                // Reads the test screen's static text field, so that view must have been set
                // before this runs.
                String shownCode = Bluetooth_test.tvOn.getText().toString();
                String hex1 = "0x" + shownCode.substring(0, 2);
                String hex2 = "0x" + shownCode.substring(2, 4);
                String hex3 = "0x" + shownCode.substring(4, 6);
                String hex4 = "0x" + shownCode.substring(6);
                writeChars(new char[]{(char) Integer.decode(hex1).intValue(), (char) Integer.decode(hex2).intValue(), (char) Integer.decode(hex3).intValue(), (char) Integer.decode(hex4).intValue()});
            }
        }
    }

    public static void sendTextOff(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings != null ? settings[2] : "Disable";
        if ("Enable".equals(status)) {
            if (socket != null) {
                String shownCode = Bluetooth_test.tvOff.getText().toString();
                String hex1 = "0x" + shownCode.substring(0, 2);
                String hex2 = "0x" + shownCode.substring(2, 4);
                String hex3 = "0x" + shownCode.substring(4, 6);
                String hex4 = "0x" + shownCode.substring(6);
                writeChars(new char[]{(char) Integer.decode(hex1).intValue(), (char) Integer.decode(hex2).intValue(), (char) Integer.decode(hex3).intValue(), (char) Integer.decode(hex4).intValue()});
            }
        }
    }

    /**
     * Writes each char as one byte (its low eight bits) through a new DataOutputStream on the
     * socket's stream. An IOException drops the rest of the code silently.
     */
    public static void writeChars(char[] cArr) {
        try {
            for (char c : cArr) {
                new DataOutputStream(socket.getOutputStream()).writeByte(c);
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Does nothing when a broadcast arrives; the class works only through its static methods.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

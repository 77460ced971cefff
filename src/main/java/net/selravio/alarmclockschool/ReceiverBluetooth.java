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
     * This is the standard Serial Port Profile UUID used for RFCOMM serial links.
     */
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static BluetoothSocket socket = null;

    public static String codeOne = "";
    public static String codeTwo = "";

    public static String connectResult = "";

    /**
     * Opens a new RFCOMM connection from the stored Bluetooth row and records "yes" or "no" in
     * connectResult. Settings[5] replaces the address unless it is "x".
     */
    public static void connect(Context context) {
        // Closing first makes socket null, so a fresh connection is always attempted.
        closeSocket();
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        String rowId = settings[0];
        String bluetoothMacAddress = settings[1];
        status = settings[2];
        codeOne = settings[3];
        codeTwo = settings[4];
        bluetoothMacAddress = "x".equals(settings[5]) == false ? settings[5] : bluetoothMacAddress;
        try {
            if (socket == null) {
                socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMacAddress).createInsecureRfcommSocketToServiceRecord(serialPortUuid);
                // Discovery is cancelled before connect because a running scan slows or disturbs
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
                socket = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * codeOne needs at least seven hex digits. The first three pairs and the remainder become four
     * bytes, so "12345678" sends 0x12, 0x34, 0x56, 0x78.
     */
    public static void sendStoredF(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings[2];
        codeOne = settings[3];
        if ("Enable".equals(status)) {
            if (socket != null) {
                String str2 = codeOne;
                String SS_r = str2.substring(0, 2);
                String SS_g = str2.substring(2, 4);
                String SS_b = str2.substring(4, 6);
                String SS_c = str2.substring(6);
                writeChars(new char[]{(char) Integer.decode("0x" + SS_r).intValue(), (char) Integer.decode("0x" + SS_g).intValue(), (char) Integer.decode("0x" + SS_b).intValue(), (char) Integer.decode("0x" + SS_c).intValue()});
            }
        }
    }

    public static void sendStoredG(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings[2];
        codeTwo = settings[4];
        if ("Enable".equals(status)) {
            if (socket != null) {
                String str2 = codeTwo;
                String SS_r = str2.substring(0, 2);
                String SS_g = str2.substring(2, 4);
                String SS_b = str2.substring(4, 6);
                String SS_c = str2.substring(6);
                writeChars(new char[]{(char) Integer.decode("0x" + SS_r).intValue(), (char) Integer.decode("0x" + SS_g).intValue(), (char) Integer.decode("0x" + SS_b).intValue(), (char) Integer.decode("0x" + SS_c).intValue()});
            }
        }
    }

    /**
     * Same byte layout as sendStoredF, but taken from the on-screen test field instead of the
     * database.
     */
    public static void sendTextE(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings != null ? settings[2] : "Disable";
        if ("Enable".equals(status)) {
            if (socket != null) {
                String str1 = Bluetooth_test.tvOn.getText().toString();
                String SS_r = "0x" + str1.substring(0, 2);
                String SS_g = "0x" + str1.substring(2, 4);
                String SS_b = "0x" + str1.substring(4, 6);
                String SS_c = "0x" + str1.substring(6);
                writeChars(new char[]{(char) Integer.decode(SS_r).intValue(), (char) Integer.decode(SS_g).intValue(), (char) Integer.decode(SS_b).intValue(), (char) Integer.decode(SS_c).intValue()});
            }
        }
    }

    public static void sendTextF(Context context) {
        settingsHelper = new AlarmDatabaseHelper(context);
        settings = settingsHelper.getBluetoothRow();
        status = settings != null ? settings[2] : "Disable";
        if ("Enable".equals(status)) {
            if (socket != null) {
                String str1 = Bluetooth_test.tvOff.getText().toString();
                String SS_r = "0x" + str1.substring(0, 2);
                String SS_g = "0x" + str1.substring(2, 4);
                String SS_b = "0x" + str1.substring(4, 6);
                String SS_c = "0x" + str1.substring(6);
                writeChars(new char[]{(char) Integer.decode(SS_r).intValue(), (char) Integer.decode(SS_g).intValue(), (char) Integer.decode(SS_b).intValue(), (char) Integer.decode(SS_c).intValue()});
            }
        }
    }

    /**
     * writeByte sends only the low 8 bits of each char. The first IOException stops the remaining
     * bytes and is silently dropped.
     */
    public static void writeChars(char[] cArr) {
        try {
            for (char c : cArr) {
                new DataOutputStream(socket.getOutputStream()).writeByte(c);
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

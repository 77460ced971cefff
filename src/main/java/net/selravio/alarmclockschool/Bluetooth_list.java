package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.selravio.alarmclockschook.R;

/**
 * Lists bonded devices. Tapping one stores its address in row "1" and opens Bluetooth_test for it.
 */
public class Bluetooth_list extends AppCompatActivity {

    public ListView listView;
    public BluetoothAdapter bluetoothAdapter = null;
    public AlarmDatabaseHelper database;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        // ใส่ Keep Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The stored address is reset to "x" on every visit, so an earlier choice does not carry
        // over until a device is picked again.
        database = new AlarmDatabaseHelper(this);
        // clear address ทุกครั้ง
        database.updateBluetoothAddress("1", "x");

        // กำหนด Element Display zone
        Button listPairedDevicesButton = findViewById(R.id.b_paired_devices);
        listView = findViewById(R.id.listView);

        // หา Bluetooth Adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // validate ว่า Device มี Bluetooth ไหม
        if (bluetoothAdapter == null) {
            //Display Toast or Alert
            Toast.makeText(getApplicationContext(), "Bluetooth Device Not Available", Toast.LENGTH_LONG).show();
            // finish() does not leave onCreate. loadPairedDevices still runs below, and with a
            // null adapter it lands in its outer catch.
            finish();
        } else {
            // ถ้ายังไม่ enable
            if (!bluetoothAdapter.isEnabled()) {
                // Enable Bluetooth
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The list is loaded straight after this request without waiting for the user's
                // answer. It can stay empty until the button is pressed again.
                startActivityForResult(intent, 1);
            }
        }
        // เรียก Event Paird
        loadPairedDevices();

        listPairedDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPairedClicked(Bluetooth_list.this);
            }
        });
    }

    public static void onPairedClicked(Bluetooth_list context) {
        context.loadPairedDevices();
    }

    /**
     * Rebuilds the whole list on each call. Every row is "name\naddress", the exact format
     * itemClickListener splits.
     */
    public final void loadPairedDevices() {
        // ดึง รายการ Device ที่เคย Paird มาใส่ Pairedset
        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            List<String> pairedDeviceInAry = new ArrayList<>();

            if (pairedDevices.size() > 0) {
                // loop และ add device Name & address ใส่ pairedDeviceInAry
                for (BluetoothDevice device : pairedDevices) {
                    // A device without a name produces "null\n" followed by its address.
                    pairedDeviceInAry.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                // กรณีไม่มี Bluetooth Paird
                Toast.makeText(getApplicationContext(), "Paired Bluetooth Devices Found.", Toast.LENGTH_LONG).show();
            }
            try {
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(this, R.layout.listviwe_bluetooth, pairedDeviceInAry);
                // แสดงใน ListView
                listView.setAdapter(adapter);
                // The same listener is attached again on each reload.
                listView.setOnItemClickListener(itemClickListener);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Paired Bluetooth Devices Found.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

            // Any failure here, including a missing adapter, opens Bluetooth_test in send_main
            // mode so it works from the stored row.
            Toast.makeText(getApplicationContext(), "Paired Bluetooth Devices Found.", Toast.LENGTH_LONG).show();
            // on error, open Bluetooth_test in send_main mode
            Intent intent = new Intent(getBaseContext(), Bluetooth_test.class);
            intent.putExtra("EXTRA_SEND_MAIN", "send_main");
            startActivity(intent);
        }

    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Relies on each row of listviwe_bluetooth being a TextView.
            String info = ((TextView) v).getText().toString();
            // clear Socket ตอนเลือก Paird
            ReceiverBluetooth.closeSocket();
            // split name & address
            String[] stringSplit = info.split("\n");
            // Index 1 is the address only while the row has exactly one "\n". A name containing a
            // newline would shift both fields.
            String address = stringSplit[1];
            String deviceName = stringSplit[0];
            database.updateBluetoothAddress("1", address);
            //start new Intent
            Intent intent = new Intent(Bluetooth_list.this, Bluetooth_test.class);
            intent.putExtra("EXTRA_INFO", deviceName);
            startActivity(intent);
            // Finishing here means Back from Bluetooth_test does not return to this list.
            finish();
        }
    };
}

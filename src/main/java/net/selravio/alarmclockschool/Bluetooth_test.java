/*
 * Shows one Bluetooth device from the single settings row, opens a connection to it in the
 * background and lets the user enable or disable it, edit its on and off command texts, send on or
 * off, and save everything back to row id 1 of the bluetooth table. onCreate reads the row, picks
 * a mode from the launching intent, starts ConnectTask unless the address equals the fixed
 * reference string, then wires the views. ConnectTask's result sets deviceState, and
 * updateControls derives every button state from status, deviceState and mode. tvOn, tvOff and
 * socket are static, so the static dialog helpers and the rest of the app reach the latest
 * instance's views.
 */
package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.BluetoothDismissListener;
import app.alarm.helpers.CommandOnConfirmListener;
import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.CommandOffConfirmListener;
import app.alarm.helpers.BluetoothCancelListener;

import java.io.IOException;
import java.util.UUID;

import net.selravio.alarmclockschook.R;

public class Bluetooth_test extends AppCompatActivity {
    /**
     * Static so the static showOnDialog can read the current label; each onCreate overwrites it
     * with the newest activity's view.
     */
    public static TextView tvOn;
    public static TextView tvOff;
    public Button onButton;
    public Button offButton;
    public Button thirtyDayButton;
    public TextView deviceNameView;
    public TextView addressView;
    public Switch bluetoothSwitch;
    public ImageView lampImage;
    /**
     * Read by position: index 0 is the device name, 1 the address, 2 the status, 3 and 4 the on
     * and off commands, 5 address_x, so the row must have at least six entries.
     */
    public String[] settings;
    public String deviceName = null;
    /**
     * Set to "send_test" when EXTRA_INFO is present, otherwise to the EXTRA_SEND_MAIN extra, which
     * may be null; only "send_main" is ever compared.
     */
    public String mode = null;
    /**
     * Only "Enable" counts as enabled in updateControls; any other value, null included, gives the
     * disabled layout.
     */
    public String status = null;
    public String address = "";
    /**
     * Empty until set: "on" directly on the main path, or "on" or "off" by ConnectTask.
     */
    public String deviceState = "";
    public ProgressDialog progressDialog;
    public AlarmDatabaseHelper database;

    // SPP(Serial port profile) UUID service
    private static final UUID BT_MODULE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Socket
    public static BluetoothSocket socket;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_test);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // ใส่ Keep Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        database = new AlarmDatabaseHelper(this);
        // intent
        Intent intent = getIntent();
        String deviceNameFromList = intent.getStringExtra("EXTRA_INFO");
        // Read before the branch below because both paths take the command texts and address from
        // this row.
        settings = database.getBluetoothRow();
        address = settings[1];
        status = settings[2];
        String command_on = settings[3];
        String command_off = settings[4];
        String address_x = settings[5];

        // No EXTRA_INFO means the screen was not opened from a list pick, for example
        // Bluetooth_list's error path, which only puts EXTRA_SEND_MAIN. Here the stored address
        // replaces address_x and deviceState is "on" before any connection result.
        if (deviceNameFromList == null) {
            deviceNameFromList = intent.getStringExtra("EXTRA_INFO_MAIN");
            address_x = address;
            deviceName = settings[0];
            mode = intent.getStringExtra("EXTRA_SEND_MAIN");
            deviceState = "on";

        } else {
            // Bluetooth Test Case
            mode = "send_test";
        }

        // ไม่ใช่ ref address เปล่าๆ ให้ connect
        if (!"44:44:10:05:8A:F0".equals(address_x)) {
            // asynctask เพื่อ บอกการเชื่อมต่อ
            new ConnectTask().execute();
        }
        // กำหนด Element Display zone
        tvOn = findViewById(R.id.tv_on);
        tvOff = findViewById(R.id.tv_off);
        onButton = findViewById(R.id.b_sw_on);
        offButton = findViewById(R.id.b_sw_off);
        lampImage = findViewById(R.id.img_lam);
        deviceNameView = findViewById(R.id.tv_bt_deviec);
        addressView = findViewById(R.id.tv_bt_address);
        bluetoothSwitch = findViewById(R.id.sw_enable_bt);
        thirtyDayButton = findViewById(R.id.b_30day);
        Button edit = findViewById(R.id.b_edit);
        // Display Ref Bluetooth

        tvOn.setText(command_on);
        tvOff.setText(command_off);

        // In send_main the command labels are read-only and white; otherwise they stay tappable
        // for editing and are tinted yellow.
        if ("send_main".equals(mode)) {
            tvOn.setEnabled(false);
            tvOn.setTextColor(Color.WHITE);
            tvOff.setEnabled(false);
            tvOff.setTextColor(Color.WHITE);
        } else {
            tvOn.setEnabled(true);
            tvOn.setTextColor(Color.rgb(255, 238, 88));
            tvOff.setEnabled(true);
            tvOff.setTextColor(Color.rgb(255, 238, 88));
        }

        tvOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnDialog(Bluetooth_test.this);
            }
        });
        tvOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffDialog(Bluetooth_test.this);
            }
        });

        // Starts off; only the on and off buttons change the lamp image.
        lampImage.setImageResource(R.drawable.lam_off);

        // A name passed from the list wins; otherwise the stored name from settings[0] is shown.
        if (deviceNameFromList == null) {
            deviceNameView.setText(deviceName);
        } else {
            deviceNameView.setText(deviceNameFromList);
        }
        // The save handler later writes this visible text to bt_address, so what is shown here is
        // what gets stored.
        addressView.setText(address_x);
        // Applies the stored status at once; in test mode deviceState is still empty, so on and
        // off stay disabled until ConnectTask reports.
        updateControls();

        // Each toggle writes status for row "1" straight away, separately from the save button,
        // then redraws the controls.
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String enable;
                status = "";
                if (isChecked) {
                    enable = "Enable";
                    database.updateBluetoothStatus("1", enable);
                } else {
                    enable = "Disable";
                    database.updateBluetoothStatus("1", enable);
                }
                status = enable;
                updateControls();
            }
        });

        // The lamp image changes on every tap, but a command is sent only while
        // PlayerService.alarmState is "off"; send_main calls sendStoredOn, other modes sendTextOn.
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampImage.setImageResource(R.drawable.lam_on);
                if ("send_main".equals(mode)) {
                    if ("off".equals(PlayerService.alarmState)) {
                        ReceiverBluetooth.sendStoredOn(Bluetooth_test.this);
                    }
                } else {
                    if ("off".equals(PlayerService.alarmState)) {
                        ReceiverBluetooth.sendTextOn(Bluetooth_test.this);
                    }
                }
            }
        });

        // Mirrors the on button: lamp off always, and sendStoredOff or sendTextOff only while
        // alarmState is "off".
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampImage.setImageResource(R.drawable.lam_off);
                if ("send_main".equals(mode)) {
                    if ("off".equals(PlayerService.alarmState)) {
                        ReceiverBluetooth.sendStoredOff(Bluetooth_test.this);
                    }
                } else {
                    if ("off".equals(PlayerService.alarmState)) {
                        ReceiverBluetooth.sendTextOff(Bluetooth_test.this);
                    }
                }
            }
        });
        // กรณีมี ค่า ADDRESS เท่ากับ address ที่ใช้เพื่อ Refer ว่าต้องเชื่อมต่อใหม่
        if ("44:44:10:05:8A:F0".equals(address_x)) {
            // With the reference address no connection was attempted, so saving, the switch and
            // both command paths are locked for this screen.
            thirtyDayButton.setEnabled(false);
            thirtyDayButton.setText("Bluetooth Connect Failed. Can't Save");
            thirtyDayButton.setBackgroundResource(R.drawable.rounded_button7);
            bluetoothSwitch.setEnabled(false);
            // Only the switch is shown off; the stored status is left as it is.
            bluetoothSwitch.setOnCheckedChangeListener(null);
            bluetoothSwitch.setChecked(false);
            bluetoothSwitch.setText(" Disable");
            bluetoothSwitch.setBackgroundColor(Color.GRAY);
            onButton.setEnabled(false);
            offButton.setEnabled(false);
            tvOn.setEnabled(false);
            tvOff.setEnabled(false);
            onButton.setBackgroundResource(R.drawable.rounded_button7);
            offButton.setBackgroundResource(R.drawable.rounded_button7);
        }

        // ใช้ 30 เพราะ 30 Day Button
        thirtyDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the row count returned by update, or -1 from the catch; only -1 takes the
                // failure branch, so any count, zero included, shows success.
                long res;
                //  รับค่า Bluetooth Device ชั่วคราว จาก Element
                SQLiteOpenHelper database_s = database;
                // Values come from the views, not from fields, so command texts edited through the
                // dialogs and the shown address are what gets saved.
                String device = deviceNameView.getText().toString();
                String address = addressView.getText().toString();
                // Reads the activity's status field explicitly because the local variable of the
                // same name would otherwise shadow it.
                String status = Bluetooth_test.this.status;
                String on_command = tvOn.getText().toString();
                String off_command = tvOff.getText().toString();
                // save Ref Bluetooth to DB
                try {
                    SQLiteDatabase db = database_s.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("bt_device", device);
                    values.put("bt_address", address);
                    values.put("bt_status", status);
                    values.put("bt_comm_on", on_command);
                    values.put("bt_comm_off", off_command);
                    // Each save resets bt_address_x to "x" in the same write.
                    values.put("bt_address_x", "x");
                    // The id = ? placeholder is bound to "1", so exactly the single settings row
                    // is targeted.
                    res = db.update("bluetooth", values, " id = ?", new String[]{"1"});
                    db.close();
                } catch (Exception ignored) {
                    res = -1;
                }

                // Both outcomes close the screen after the toast, so a failed save also returns to
                // the previous activity.
                if (res != -1) {
                    Toast.makeText(Bluetooth_test.this, "Bluetooth Save Success", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(Bluetooth_test.this, "Setting Not Save", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        // Finishing here runs onDestroy, which resets the address and closes the socket before the
        // list screen works with a new selection.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), Bluetooth_list.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Example: status "Enable", deviceState "on", mode "send_main" gives a green checked switch,
     * disabled labels and enabled on and off buttons; the same with deviceState "off" disables all
     * four; any other status disables all four and greys the switch.
     */
    public final void updateControls() {
        if ("Enable".equals(status)) {
            bluetoothSwitch.setChecked(true);
            bluetoothSwitch.setText(" Enable ");
            bluetoothSwitch.setBackgroundColor(Color.parseColor("#00cc00"));
            if ("on".equals(deviceState)) {
                if ("send_main".equals(mode)) {
                    tvOn.setEnabled(false);
                    tvOff.setEnabled(false);
                } else {
                    tvOn.setEnabled(true);
                    tvOff.setEnabled(true);
                }
                onButton.setEnabled(true);
                offButton.setEnabled(true);
                onButton.setBackgroundResource(R.drawable.rounded_button6);
                offButton.setBackgroundResource(R.drawable.rounded_button5);
            } else {
                onButton.setEnabled(false);
                offButton.setEnabled(false);
                tvOn.setEnabled(false);
                tvOff.setEnabled(false);
                onButton.setBackgroundResource(R.drawable.rounded_button7);
                offButton.setBackgroundResource(R.drawable.rounded_button7);
            }
        } else {
            bluetoothSwitch.setChecked(false);
            bluetoothSwitch.setText(" Disable");
            bluetoothSwitch.setBackgroundColor(Color.GRAY);
            onButton.setEnabled(false);
            offButton.setEnabled(false);
            tvOn.setEnabled(false);
            tvOff.setEnabled(false);
            onButton.setBackgroundResource(R.drawable.rounded_button7);
            offButton.setBackgroundResource(R.drawable.rounded_button7);
        }

    }

    /**
     * Resets the stored address to "x" first, so the row read below reflects that write before
     * comparing against the reference string.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear address ทุกครั้ง
        database.updateBluetoothAddress("1", "x");
        // close Socket
        if (socket != null) {
            try {
                socket.close();
                // The field is cleared only when close returns normally; if close throws, it keeps
                // the old socket.
                socket = null;
            } catch (IOException ignored) {
            }
        }
        settings = this.database.getBluetoothRow();
        address = settings[1];
        if ("44:44:10:05:8A:F0".equals(address)) {
            ReceiverBluetooth.closeSocket();
        }

    }

    /**
     * Takes the activity explicitly because it is static; the dialog cannot be dismissed by
     * tapping outside, so only OK, handled by CommandOnConfirmListener with the EditText, or
     * Cancel closes it.
     */
    public static void showOnDialog(final Bluetooth_test calling) {
        LayoutInflater factory = LayoutInflater.from(calling);
        @SuppressLint("InflateParams")
        final View textEntryView = factory.inflate(R.layout.input_dialog_on, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(calling)
                .setView(textEntryView);

        EditText editText = textEntryView.findViewById(R.id.edittext);

        //For Max Character
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The length filter is set first, so setText trims a longer current label, say 10
        // characters, to its first 8.
        editText.setText(tvOn.getText());

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new CommandOnConfirmListener(calling, editText));
        builder.setNegativeButton("Cancel", new BluetoothDismissListener(calling));
        builder.create().show();
    }

    /**
     * Same flow as showOnDialog but prefilled from tvOff, confirmed by CommandOffConfirmListener
     * and cancelled through BluetoothCancelListener.
     */
    public static void showOffDialog(final Bluetooth_test calling) {
        LayoutInflater factory = LayoutInflater.from(calling);
        @SuppressLint("InflateParams")
        final View textEntryView = factory.inflate(R.layout.input_dialog_off, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(calling)
                .setView(textEntryView);

        EditText editText = textEntryView.findViewById(R.id.edittext);

        //For Max Character
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        editText.setText(tvOff.getText());

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new CommandOffConfirmListener(calling, editText));
        builder.setNegativeButton("Cancel", new BluetoothCancelListener(calling));
        builder.create().show();
    }

    // Open the connection with the Bluetooth module
    @SuppressLint("StaticFieldLeak")
    public class ConnectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays true unless the result is "no" or empty; a null result passes both equals checks
         * as false, so it also counts as connected.
         */
        public boolean connected = true;

        @Override
        public void onPreExecute() {
            // Runs on the calling thread inside execute, so the progress dialog appears before
            // onCreate goes on to find the views.
            progressDialog = ProgressDialog.show(Bluetooth_test.this, "Bluetooth Connecting...", "Please wait!!!");
        }

        @Override
        public Void doInBackground(Void... ignored) {
            // Blocks this background thread until connect returns, then reads the static
            // ReceiverBluetooth.connectResult it left behind.
            ReceiverBluetooth.connect(Bluetooth_test.this);
            String result = ReceiverBluetooth.connectResult;
            if ("no".equals(result) || "".equals(result)) {
                connected = false;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after onCreate has returned, so the view fields set after
            // execute are assigned by now.
            if (connected) {
                deviceState = "on";
            } else {
                deviceState = "off";
                thirtyDayButton.setEnabled(false);
                thirtyDayButton.setText("Bluetooth Connect Failed. Can't Save");
                thirtyDayButton.setBackgroundResource(R.drawable.rounded_button7);
                onButton.setEnabled(false);
                offButton.setEnabled(false);
                tvOn.setEnabled(false);
                tvOff.setEnabled(false);
                onButton.setBackgroundResource(R.drawable.rounded_button7);
                offButton.setBackgroundResource(R.drawable.rounded_button7);
            }
            // Dismissed before updateControls; with deviceState "off" that call keeps on and off
            // disabled and never touches the save button, so it stays locked.
            progressDialog.dismiss();
            updateControls();
        }

    }

}

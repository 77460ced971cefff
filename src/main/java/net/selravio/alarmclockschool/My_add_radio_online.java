/*
 * Adds or edits an online radio station, which is a name plus a stream URL, and lets the user
 * test-play the URL before storing it. The "radio" extra chooses the mode: edit mode loads the row
 * for the "radio_id" extra, and the save button's label then tells its click handler which mode is
 * active. The Test button toggles a static MediaPlayer between preparing the stream and pausing
 * it. When Bluetooth mode is "Enable" and PlayerService.alarmState is "off", starting a test
 * schedules RadioAddBluetoothTask, while stopping the test or destroying the screen calls
 * ReceiverBluetooth.sendStoredOff. Saving runs empty-field and duplicate-name checks through
 * AlarmDatabaseHelper before writing the row and returning to the radio list.
 */
package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.RadioAddBluetoothTask;
import app.alarm.helpers.RadioTestToast;
import app.alarm.helpers.AddRadioPreparedListener;

import net.selravio.alarmclockschook.R;

public class My_add_radio_online extends AppCompatActivity {
    public Button btnSwOn;
    public Button btnSwOff;
    public EditText nameInput;
    public EditText urlInput;
    /**
     * Static, so it is shared by every instance and by releasePlayer. Each test start releases it
     * and replaces it with a new player.
     */
    public static MediaPlayer mediaPlayer;
    public String radioName;
    public String radioUrl;
    public AlarmDatabaseHelper dbHelper;
    public String radioId;
    /**
     * When false the Test button starts a stream; when true it stops one. The button label " Test
     * " or " Stop " mirrors this flag.
     */
    public boolean testing = false;
    /**
     * Starts as "", and both starting and stopping a test set it to "off". onDestroy sends the
     * Bluetooth off signal only when it is "off", so a screen that was never tested sends nothing.
     */
    public String playerStatus = "";
    /**
     * Holds the third column of the stored Bluetooth row, or "Disable" when no row exists. Only
     * the exact value "Enable" turns on the Bluetooth steps.
     */
    public String bluetoothMode = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_add_radio_online);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Bật tính năng ATTR_KEEP_SCREEN_ON
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dbHelper = new AlarmDatabaseHelper(this);

        final Intent intent = getIntent();
        // Only the exact text "Edit Radio Online" selects edit mode. Any other value, null
        // included, falls through to add mode.
        String edit = intent.getStringExtra("radio");

        radioId = intent.getStringExtra("radio_id");

        String[] bluetooth = dbHelper.getBluetoothRow();
        if(bluetooth!=null){
            bluetoothMode = bluetooth[2];
        }else{
            bluetoothMode = "Disable";
        }

        this.btnSwOff = findViewById(R.id.b_sw_off);

        // **** get data input
        nameInput = findViewById(R.id.et_radio_name);
        urlInput = findViewById(R.id.et_radio_url);
        TextView radio_online = findViewById(R.id.tv_radio_online);
        if ("Edit Radio Online".equals(edit)) {
            radio_online.setText("Edit Radio Online");
            // The save handler compares against this exact label, including its padding spaces.
            // Changing the text here without changing that comparison would make edits be inserted
            // as new radios.
            btnSwOff.setText("  Save Radio  ");
            // Index 0 holds the name and index 1 holds the URL, as the two setText calls below use
            // them.
            String[] radio_data = dbHelper.getRadioOnline(radioId);
            nameInput.setText(radio_data[0]);
            urlInput.setText(radio_data[1]);
            Toast.makeText(My_add_radio_online.this, radio_data[0], Toast.LENGTH_LONG).show();
        } else {
            radio_online.setText("Add Radio Online");
            btnSwOff.setText("  ADD Radio  ");
        }

        //***** back to the radio list
        Button pairing_list = findViewById(R.id.b_disconnect);
        pairing_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing after starting the list keeps this form off the back stack.
                Intent in = new Intent(getApplicationContext(), My_radio_online.class);
                startActivity(in);
                finish();
            }
        });
        //********* button Test
        btnSwOn = findViewById(R.id.b_sw_on);
        btnSwOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Holds the message for the single toast at the end of the handler. The start
                // branch and the empty-URL branch return before reaching it.
                String txt="";
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // With no active network nothing is played or stopped, and only the "Not
                // connected" toast appears.
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                if (isConnected) {
                    radioUrl = urlInput.getText().toString();
                    // Only an exactly empty string is rejected here, so a URL of spaces still
                    // reaches setDataSource. This branch also resets testing and the label, which
                    // clears a Stop state left from an earlier test.
                    if ("".equals(radioUrl)) {
                        testing = false;
                        btnSwOn.setText(" Test ");
                        new AlertDialog.Builder(My_add_radio_online.this)
                                .setTitle("Radio url : empty")
                                .setMessage("Please Input  Radio url")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        return;
                    }

                    if (testing == false) {
                        testing = true;
                        btnSwOn.setText(" Stop ");

                        String url = radioUrl;
                        try {
                            // If not playing, start music from URL
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = new MediaPlayer();

                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                            mediaPlayer.setDataSource(url);

                            // prepareAsync returns at once, and the stream is prepared in the
                            // background. The prepared callback goes to the
                            // AddRadioPreparedListener attached after this try block.
                            mediaPlayer.prepareAsync();

                            // reset
                            MainActivity.resetPlayback();
                            playerStatus = "off";
                            // The Bluetooth step runs only when the mode is enabled and the alarm
                            // state is "off".
                            if ("Enable".equals(bluetoothMode) && "off".equals(PlayerService.alarmState)) {
                                Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                                Handler bluetoothHandler = new Handler();
                                // The Bluetooth task starts 300 ms later on the UI thread's
                                // handler.
                                bluetoothHandler.postDelayed(new RadioAddBluetoothTask(My_add_radio_online.this), 300);
                            }
                            Handler handler = new Handler();
                            // RadioTestToast runs 3000 ms after the test starts, on the UI
                            // thread's handler.
                            handler.postDelayed(new RadioTestToast(My_add_radio_online.this), 3000);

                        } catch (Exception e) {
                            // Nothing plays, so the button offers Test again.
                            testing = false;
                            btnSwOn.setText(" Test ");
                            Toast.makeText(My_add_radio_online.this, "Radio " + nameInput.getText() + " not found", Toast.LENGTH_SHORT).show();
                        }

                        // The listener is attached to whichever player the static field holds
                        // after the try block.
                        mediaPlayer.setOnPreparedListener(new AddRadioPreparedListener(My_add_radio_online.this));

                        // Returning here skips the final toast, since the start path reports
                        // through the scheduled tasks instead.
                        return;

                    } else {
                        testing = false;
                        // The player is paused, not released, so it lives on until the next test,
                        // onDestroy or releasePlayer.
                        mediaPlayer.pause();
                        btnSwOn.setText(" Test ");
                        playerStatus = "off";
                        if ("Enable".equals(bluetoothMode) && "off".equals(PlayerService.alarmState)) {
                            // Stopping uses the same Bluetooth condition as starting, so the off
                            // signal follows only a start that could have sent the Bluetooth task.
                            ReceiverBluetooth.sendStoredOff(My_add_radio_online.this);
                        }
                        txt = "Stop : "+nameInput.getText();

                    }
                } else {
                    txt = "Not connected to the internet";

                }
                Toast.makeText(My_add_radio_online.this, txt, Toast.LENGTH_LONG).show();

            }
        });

        //********* button add Radio
        btnSwOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radioName = nameInput.getText().toString();
                radioUrl = urlInput.getText().toString();
                // The label set in onCreate is the only edit-mode flag this handler reads.
                if ("  Save Radio  ".equals(btnSwOff.getText().toString())) {
                    // Trimming rejects whitespace-only input. For example, a name of "   " trims
                    // to length 0 and opens the dialog.
                    if (radioName.trim().length() <= 0 || radioUrl.trim().length() <= 0) {
                        new AlertDialog.Builder(My_add_radio_online.this)
                                .setTitle("Radio data : empty")
                                .setMessage("Please Input Radio name, Radio url")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        return;
                    }
                    // Check if the name that does not save an duplicate or not
                    String la;
                    try {
                        // Builds a filter that keeps the edited row out of its own duplicate
                        // check. For example, radioId " 7" gives " and id != 7". Parsing means
                        // only a number is put into the fragment, and a missing or non-numeric id
                        // aborts the save with a toast.
                        la = " and id != " + Long.parseLong(radioId.trim());
                    } catch (NumberFormatException | NullPointerException e) {
                        Toast.makeText(My_add_radio_online.this, "Radio not Save", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A result of "no" means no other row has this name, so the update may go
                    // ahead.
                    if ("no".equals(dbHelper.hasRadioOnline(radioName,la))) {
                        long rowsChanged = dbHelper.updateRadioOnline(radioId,radioName,radioUrl);
                        // Only -1 counts as failure, so any other return, even 0, is reported as
                        // saved.
                        if (rowsChanged != -1) {
                            Toast.makeText(My_add_radio_online.this, "Radio Save " + nameInput.getText().toString(), Toast.LENGTH_LONG).show();
                            Intent in = new Intent(getBaseContext(), My_radio_online.class);
                            startActivity(in);
                            finish();
                        } else
                            Toast.makeText(My_add_radio_online.this, "Radio not Save", Toast.LENGTH_LONG).show();
                    } else {
                        // The radio name is already taken.
                        new AlertDialog.Builder(My_add_radio_online.this)
                                .setTitle("Duplicate Radio Name : " + radioName)
                                .setMessage("Duplicate Radio Please set a new radio name.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
                else
                {
                    if (radioName.trim().length() <= 0 || radioUrl.trim().length() <= 0) {
                        new AlertDialog.Builder(My_add_radio_online.this)
                                .setTitle("Radio data : empty")
                                .setMessage("Please Input Radio name, Radio url")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        return;
                    }
                    // Check if the name that does not save an duplicate or not
                    if ("no".equals(dbHelper.hasRadioOnline(radioName,""))) {

                        // The fields are read again here, untrimmed, so any surrounding spaces are
                        // stored as typed.
                        boolean added = dbHelper.saveRadioOnline(nameInput.getText().toString(),urlInput.getText().toString());
                        if (added) {
                            Toast.makeText(My_add_radio_online.this, "Radio Add " + nameInput.getText().toString(), Toast.LENGTH_LONG).show();
                            Intent in = new Intent(getBaseContext(), My_radio_online.class);
                            startActivity(in);
                            finish();
                        } else
                            Toast.makeText(My_add_radio_online.this, "Radio not inserted", Toast.LENGTH_LONG).show();
                    } else {
                        // The radio name is already taken.
                        new AlertDialog.Builder(My_add_radio_online.this)
                                .setTitle("Duplicate Radio Name : " + radioName)
                                .setMessage("Duplicate Radio Please set a new radio name.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here stops any test stream, whether it is paused or playing, when the screen
        // goes away.
        if(mediaPlayer!=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // playerStatus separates a screen that started or stopped a test from one that never did.
        // Only the first kind sends the stored off signal.
        if ("off".equals(playerStatus) && "Enable".equals(bluetoothMode) && "off".equals(PlayerService.alarmState)) {
                ReceiverBluetooth.sendStoredOff(My_add_radio_online.this);
        }

    }
    /**
     * Being static, this can be called without an instance of this screen. Any exception thrown by
     * release is swallowed, and the field is then left unchanged.
     */
    public static void releasePlayer(){
        try {
            if(mediaPlayer!=null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch(Exception e){}

    }
}

/*
 * Runs the main screen of a school bell and alarm player: buttons start a short countdown, after
 * which a bell file, a music playlist, an online radio stream or a microphone on/off chime plays
 * through one shared static MediaPlayer. Each button handler records its source in lastButton,
 * bumps pressCount and usually calls applyAlarmSettings, which reloads the settings row, works out
 * delaySeconds and restarts the countdown whose onFinish dispatches on lastButton. On first launch
 * onCreate seeds the day, Bluetooth, serial, settings and radio tables, copies bundled sounds to
 * external storage, and derives hex strings from device identifiers that refreshDayLimit later
 * compares with the stored rows to pick the label. Playback state is shared through static fields
 * with PlayerService.alarmState, ReceiverBluetooth and the completion listener classes, which call
 * back into the static helpers here.
 */
package net.selravio.alarmclockschool;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.ClockTimer;
import app.alarm.helpers.MainMusicCompletionListener;
import app.alarm.helpers.MainSecondSoundListener;
import app.alarm.helpers.MediaCompletionListener;
import app.alarm.helpers.TtsInitListener;
import a.b.k.k;
import net.selravio.alarmclockschook.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Many fields and helpers are static so that static entry points such as resetPlayback,
 * highlightButton and applyAlarmSettings, and listener classes handed a MainActivity, can reach
 * the buttons and the player; the static views are those assigned by the most recent onCreate.
 */
public class MainActivity extends AppCompatActivity {

    static {
        // Used to load the 'native-lib' library on application startup.
        System.loadLibrary("native-lib");
    }

    /* MAIN */
    public CountDownTimer timer;
    /**
     * Shown by BluetoothConnectTask only when Bluetooth is enabled, and dismissed by the same task
     * under the same condition.
     */
    public ProgressDialog connectDialog;
    /**
     * Static so highlightButton, resetPlayback and the countdown can relabel and recolour them
     * from any caller; they are assigned in onCreate.
     */
    public static Button timeButton, musicButton, stopButton, radioButton, micButton;
    public static AlarmDatabaseHelper dbHelper;
    public TextView dayLabel, timeLabel, enableLabel;
    public static TextView labelText;
    public ImageView btIcon;
    public static ImageView labelImage;
    /**
     * One player shared by bell, music, radio and mic sounds; every play path releases the current
     * one before creating the next, so a new sound cuts off the old one.
     */
    public static  MediaPlayer mediaPlayer;
    public TextToSpeech tts;
    public List<String> musicFiles;
    /**
     * Count of .mp3 entries found by scanMusicFiles; 0 locks the MUSIC button and stops
     * playNextMusic from being called by the resume paths.
     */
    public int musicCount = 0;
    /**
     * Position in musicOrder that playNextMusic plays next; it wraps to 0 when it reaches
     * musicCount.
     */
    public int musicIndex = 0;
    public String alarmLabel="";
    public String fmUrl="", radioName="";
    /**
     * Last row from dbHelper.getSettingRow: index 0 feeds realtimeSound, 1 secondSound, 2
     * speechText, 3 micOnSound, 4 micOffSound, 5 is compared with "Random", 6 is the radio lookup
     * id and 7 is the delay text.
     */
    public String[] settings=null;
    public String realtimeSound=null, secondSound=null;
    public String speechText=null;
    public String displayText="";
    public String micOnSound=null, micOffSound=null;
    /**
     * Hex strings computed in onCreate from device identifiers and the native strings;
     * refreshDayLimit compares them with the stored serial row to choose the Demo or Limit label
     * and writes them back when the row does not match.
     */
    public static String serialHex, pluckDHex, pluckLHex, demoKey, limitKey, sigA, sigB, dayLimitText;
    public String pendingLabel;
    /**
     * Bluetooth row values: device name, address and "Enable"/"Disable" status, refreshed from the
     * table by updateBluetoothIcon, applyAlarmSettings and the connect task.
     */
    public static String btInfo=null, btAddress=null, btEnabled=null;
    public static String today=null;
    /**
     * Raw Bluetooth row as returned by getBluetoothRow; null when the table has no row.
     */
    public static String[] allSettings;
    /**
     * "music" or "fm" while a playlist or radio session should resume after a bell or chime ends;
     * empty otherwise.
     */
    public static String playMode = "";
    /**
     * Counts countdown finishes in microphone mode: 1 means the mic chime is on, and reaching 2
     * turns it off and resets the count to 0.
     */
    public static int micCount=0;
    /**
     * Comma-separated play order of indices into musicFiles, e.g. "2,0,1," for three files; it is
     * appended to, so builders clear it first.
     */
    public String musicOrder="";
    /**
     * Set to "bell" when the TIME countdown plays its bell; playSelected branches on whether it is
     * empty.
     */
    public String playingType="";
    /**
     * "on" lets a finishing chime resume music or radio or end the session; the mic press sets
     * "off" so the mic-on chime's completion does nothing further.
     */
    public static String playState="";
    public String radioMode="";
    public String radioUrl="";
    /**
     * Names the source the next countdown finish acts on: b_realtime, b_music, b_microphone,
     * b_radio or b_stop; any other value makes onFinish do nothing.
     */
    public static String lastButton = "";
    /**
     * Presses since the last stop; only the first press gets the configured delay and, for TIME
     * and MUSIC, the "Bluetooth Connecting..." toast.
     */
    public static int pressCount=0;
    /**
     * Countdown length chosen by applyAlarmSettings; -20 is the value restored between runs and
     * stays in place only when the stored delay text matches none of the four known options, in
     * which case the countdown finishes at once.
     */
    public static int delaySeconds=0;
    /**
     * Reused as a scratch File by checkStorageAndFiles and scanMusicFiles, so its value after
     * those calls is whatever path they checked last.
     */
    public File newFolder = new File(Environment.getExternalStorageDirectory()+ File.separator + "AlarmSchool");
    public final File newFolder_bell = new File(Environment.getExternalStorageDirectory()+ File.separator + "AlarmSchool/Bell");
    public final File newFolder_music = new File(Environment.getExternalStorageDirectory()+ File.separator + "AlarmSchool/Music");
    public final File newFolder_voice = new File(Environment.getExternalStorageDirectory()+ File.separator + "AlarmSchool/Voice");
    /**
     * Implemented in native-lib, loaded by the static block; the returned strings feed the hex
     * derivations in onCreate and refreshDayLimit.
     */
    public native String stringFromJNI();
    public native static  String stringFromJNI_aaa_();
    public native static  String stringFromJNI_bbb_();
    /**
     * Snapshot of PlayerService.alarmState taken before each decision; the TIME, MUSIC and RADIO
     * buttons act only when it reads "off".
     */
    public String serviceState=null;
    /* MAIN */

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Same value Stop and resetPlayback restore, so no stale delay carries over from a
        // previous run.
        delaySeconds = -20;

        // obj1 is mixed into the first identifier string below; sigA and sigB are the reference
        // strings refreshDayLimit checks the stored limits column against.
        String obj1 = stringFromJNI();
        sigA = stringFromJNI_aaa_();
        sigB = stringFromJNI_bbb_();

        // musicButton must be assigned before checkStorageAndFiles runs, because copying the
        // bundled music ends in scanMusicFiles, which sets its clickability.
        musicButton = findViewById(R.id.b_music);
        labelText = findViewById(R.id.tv_label);
        labelImage = findViewById(R.id.img_label);

        stopButton = findViewById(R.id.b_stop);
        radioButton = findViewById(R.id.b_radio);
        enableLabel = findViewById(R.id.tv_enable);
        Button installButton = findViewById(R.id.b_install_tts);
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // Screen ON
        PowerManager pm = (PowerManager)getSystemService(MainActivity.POWER_SERVICE);
        pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK), "").acquire();
        // The helper must exist before checkStorageAndFiles, since scanMusicFiles reads the
        // settings row through it.
        dbHelper = new AlarmDatabaseHelper(this);
        dbHelper.updateBluetoothAddress("1","x");
        checkStorageAndFiles();
        btIcon = findViewById(R.id.img_bt);
        // On a first launch the Bluetooth table is still empty here (it is seeded further down),
        // so the row is null and the auto-connect is skipped until a later launch.
        allSettings = dbHelper.getBluetoothRow();
        if (allSettings != null) {
            btInfo = allSettings[0];
            btAddress = allSettings[1];
            btEnabled = allSettings[2];
            // The excluded address is the one the first-run seed row stores, so auto-connect needs
            // both "Enable" and some other stored address.
            if ("Enable".equals(btEnabled) && !"44:44:10:05:8A:F0".equals(btAddress)) {
                new BluetoothConnectTask().execute();
            }
        }
        pressCount = 0;
        // Day name is formatted in US English, e.g. "Monday", whatever the device locale, matching
        // the English day names stored in enable_day.
        Calendar now = Calendar.getInstance();
        String strDateFormat = "EEEE";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.US);
        today = sdf.format(now.getTime());
        dayLabel = findViewById(R.id.tv_day);
        dayLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1 = new Intent(getBaseContext(), My_select_day.class);
                intent1.putExtra("day", today);
                startActivity(intent1);
            }
        });
        // TIME
        timeButton = findViewById(R.id.b_time);
        timeButton.setBackgroundResource(R.drawable.rounded_button);
        timeLabel = findViewById(R.id.tv_time);
        // MIC
        micButton = findViewById(R.id.b_microphone);
        micButton.setBackgroundResource(R.drawable.rounded_button);
        // A microphone press first stops any alarm PlayerService is running, then locks the other
        // buttons until the countdown's second finish turns the mic off; setting playState to
        // "off" keeps the mic-on chime's completion from resuming music or radio.
        micButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                serviceState = PlayerService.alarmState;
                if ("on".equals(serviceState)) {
                    Intent starter1 = new Intent(MainActivity.this, PlayerService.class);
                    starter1.putExtra("stopservice", "stopservice");
                    starter1.putExtra("stopservice_mic", "stopservice_mic");
                    MainActivity.this.startService(starter1);
                }
                micButton.setBackgroundResource(R.drawable.rounded_button2);
                musicButton.setClickable(false);
                radioButton.setClickable(false);
                timeButton.setClickable(false);
                stopButton.setClickable(false);
                playState = "off";
                pressCount++;
                lastButton = "b_microphone";
                applyAlarmSettings(MainActivity.this);
                // Unlike TIME and MUSIC, the mic reconnects Bluetooth only on the first press; the
                // connect is posted 300 ms later, so it runs after applyAlarmSettings has already
                // started the countdown.
                if ("Enable".equals(btEnabled) && pressCount==1) {
                    Toast.makeText(getApplicationContext(), "Bluetooth Connecting...",Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() { @Override public void run() {
                        ReceiverBluetooth.connect(MainActivity.this);
                        ReceiverBluetooth.sendStoredOn(MainActivity.this);
                    }}, 300);
                }
            }
        });
        // TIME
        timeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TIME does nothing when speech text is empty and both bell and second sound are
                // "No select", or while PlayerService is playing.
                settings = dbHelper.getSettingRow();    // READ TIME, MUSIC, FM, MIC
                realtimeSound = settings[0];
                secondSound = settings[1];
                speechText = settings[2];
                if (!(("".equals(speechText)) && ("No select".equals(realtimeSound)) && ("No select".equals(secondSound)))) {
                    serviceState = PlayerService.alarmState;
                    if ("off".equals(serviceState)) {	// off
                        pressCount++;
                        lastButton = "b_realtime";
                        applyAlarmSettings(MainActivity.this);
                        if ("Enable".equals(btEnabled)) {
                            if (pressCount==1) {
                                Toast.makeText(getApplicationContext(), "Bluetooth Connecting...",Toast.LENGTH_LONG).show();
                            }
                            // Connect and the stored on command are posted 300 ms after the
                            // countdown starts, and run on every press, not only the first.
                            new Handler().postDelayed(new Runnable() { @Override public void run() {
                                ReceiverBluetooth.connect(MainActivity.this);
                                ReceiverBluetooth.sendStoredOn(MainActivity.this);
                            }}, 300);
                        }
                        highlightButton("realtime");
                    }
                }
            }
        });
        // MUSIC
        musicButton.setBackgroundResource(R.drawable.rounded_button);
        // Builds musicFiles and musicOrder before the click handler can use them.
        scanMusicFiles();
        musicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // MUSIC acts only while PlayerService is idle; the actual playback starts in the
                // countdown's onFinish via playoneByOne.
                serviceState = PlayerService.alarmState;
                if ("off".equals(serviceState)) {	// off
                    pressCount++;
                    lastButton = "b_music";
                    applyAlarmSettings(MainActivity.this);
                    if ("Enable".equals(btEnabled)) {
                        if (pressCount == 1) {
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...",Toast.LENGTH_LONG).show();
                        }
                        new Handler().postDelayed(new Runnable() { @Override public void run() {
                            ReceiverBluetooth.connect(MainActivity.this);
                            ReceiverBluetooth.sendStoredOn(MainActivity.this);
                        }}, 300);
                    }
                    highlightButton("music");
                }
            }
        });
        // STOP
        stopButton.setBackgroundResource(R.drawable.rounded_button);
        stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // STOP SOUND
                if(mediaPlayer != null) {
                    // Stop acts in any state, unlike the other buttons, and ends by also asking
                    // PlayerService to stop.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Toast.makeText(getApplicationContext(), "Stop Sound",Toast.LENGTH_LONG).show();
                if ("Enable".equals(btEnabled)) {
                    ReceiverBluetooth.sendStoredOff(MainActivity.this);
                }
                pressCount = 0;
                delaySeconds = -20;
                highlightButton("stop");
                playMode = "";
                musicButton.setClickable(true);
                radioButton.setClickable(true);
                timeButton.setClickable(true);
                stopButton.setClickable(true);
                timeButton.setText("TIME");
                musicButton.setText("MUSIC");
                micButton.setText("MICROPHONE");
                lastButton = "b_stop";
                // COUNT DOWN
                try { timer.cancel(); } catch (Exception e) { }
                // With lastButton already "b_stop", this zero-length countdown finishes at once
                // and its onFinish only restores the button labels; the empty catch above covers
                // timer still being null before the first countdown.
                startTimer(0);
                    Intent starter1 = new Intent(MainActivity.this, PlayerService.class);
                    starter1.putExtra("stopservice", "stopservice");
                    MainActivity.this.startService(starter1);
            }
        });
        // RADIO
        radioButton.setBackgroundResource(R.drawable.rounded_button);
        // RADIO skips applyAlarmSettings and never waits: delaySeconds 0 and a zero countdown make
        // onFinish call playOnline with the URL looked up here.
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                serviceState = PlayerService.alarmState;
                if ("off".equals(serviceState)) {	// off
                    if ("Enable".equals(btEnabled)) {
                        new Handler().postDelayed(new Runnable() { @Override public void run() {
                            ReceiverBluetooth.connect(MainActivity.this);
                            ReceiverBluetooth.sendStoredOn(MainActivity.this);
                        }}, 300);
                    }
                    settings = dbHelper.getSettingRow();    // READ TIME, MUSIC, FM, MIC
                    // settings[6] is the id of the chosen radio_online row; first-run seeding
                    // stores "2".
                    radioName = dbHelper.getRadioName(settings[6]);
                    fmUrl = dbHelper.getRadioUrl(settings[6]);
                    pressCount++;
                    delaySeconds = 0;
                    lastButton = "b_radio";
                    try { timer.cancel(); } catch (Exception e) { }
                    startTimer(0);
                }
            }
        });
        enableLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1 = new Intent(getBaseContext(), My_select_day.class);
                intent1.putExtra("day", today);
                startActivity(intent1);
            }
        });
        // Each first-run block counts rows and seeds only when the query succeeded and found none;
        // if the query throws, result_ stays null and nothing is inserted.
        String result_ = null;
        try{
            SQLiteDatabase db_ = dbHelper.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery("SELECT id  FROM enable_day ",null);
            if (cursor_.getCount() <= 0){
                cursor_.close();
                result_ = "no";
            } else {
                cursor_.close();
                result_ = "yes";
            }
            db_.close();
        } catch (Exception ex) {

        }
        // One row per weekday: Monday to Friday "Enable", Saturday and Sunday "Disable".
        if ("no".equals(result_)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("day_", "Sunday");
            initialValues.put("enable_day", "Disable");
            db.insert("enable_day", null, initialValues);
            // getWritableDatabase returns the helper's already-open database, so every insert goes
            // through the same connection before the single close.
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Monday");
            initialValues.put("enable_day", "Enable");
            db.insert("enable_day", null, initialValues);
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Tuesday");
            initialValues.put("enable_day", "Enable");
            db.insert("enable_day", null, initialValues);
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Wednesday");
            initialValues.put("enable_day", "Enable");
            db.insert("enable_day", null, initialValues);
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Thursday");
            initialValues.put("enable_day", "Enable");
            db.insert("enable_day", null, initialValues);
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Friday");
            initialValues.put("enable_day", "Enable");
            db.insert("enable_day", null, initialValues);
            db = dbHelper.getWritableDatabase();

            initialValues = new ContentValues();
            initialValues.put("day_", "Saturday");
            initialValues.put("enable_day", "Disable");
            db.insert("enable_day", null, initialValues);

            db.close();
        }
        //=================================================================================== first
        result_ = null;
        try{
            SQLiteDatabase db_ = dbHelper.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery("SELECT id  FROM bluetooth ",null);
            if (cursor_.getCount() <= 0){
                cursor_.close();
                result_ = "no";
            } else {
                cursor_.close();
                result_ = "yes";
            }
            db_.close();
        } catch (Exception ex) {

        }
        // Default Bluetooth row; its address is the same one that every "Enable" check in this
        // class excludes and that the fallback branches assign when no row exists.
        if ("no".equals(result_)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("bt_device", "BT04-A");
            initialValues.put("bt_address", "44:44:10:05:8A:F0");
            initialValues.put("bt_status", "Disable");
            initialValues.put("bt_comm_on", "A00101A2");
            initialValues.put("bt_comm_off", "A00100A1");
            initialValues.put("bt_address_x", "x");
            db.insert("bluetooth", null, initialValues);

            db.close();
        }
        //=================================================================================== first end
        String my_licence="", my_demo="", my_eng="";
        // ANDROID_ID plus Build.SERIAL; when the serial is reported unknown, ANDROID_ID is read
        // again and used in its place.
        String droidId   = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String my_serial = Build.SERIAL;
        if (my_serial == Build.UNKNOWN) {
            my_serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The three inputs differ only in the middle part: the native string for the first and one
        // of two literal markers for the others.
        my_licence = droidId + obj1 + my_serial;
        my_demo    = droidId + "pluck_dd" + my_serial;
        my_eng     = droidId + "pluck_ll" + my_serial;
        byte[] bytesOfMessage1 = my_licence.getBytes();
        byte[] bytesOfMessage2 = my_demo.getBytes();
        byte[] bytesOfMessage3 = my_eng.getBytes();
        BigInteger bigInt1 = null, bigInt2 = null, bigInt3 = null;
        try {
            // Each byte array goes through k.i.C and the resulting bytes are read as an unsigned
            // BigInteger (signum 1).
            bigInt1 = new BigInteger(1, k.i.C(bytesOfMessage1));
        } catch (Exception ex) {
        }
        try {
            bigInt2 = new BigInteger(1, k.i.C(bytesOfMessage2));
        } catch (Exception ex) {

        }
        try {
            bigInt3 = new BigInteger(1, k.i.C(bytesOfMessage3));
        } catch (Exception ex) {

        }
        // toString(16) drops leading zero digits, so one "0" is prepended when the result is under
        // 32 characters, e.g. a 31-character value becomes 32.
        serialHex = bigInt1.toString(16);
        if (serialHex.length() < 32) { serialHex = "0" + serialHex; }
        demoKey = bigInt2.toString(16);
        if (demoKey.length() < 32) { demoKey = "0" + demoKey; }
        limitKey = bigInt3.toString(16);
        if (limitKey.length() < 32) { limitKey = "0" + limitKey; }
        //========================================================================= serial_
        String result1 = null;
        try{
            SQLiteDatabase db_ = dbHelper.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery("SELECT id  FROM serial ",null);
            if (cursor_.getCount() <= 0){
                cursor_.close();
                result1 = "no";
            } else {
                result1 = "yes";
            }
            db_.close();
        } catch (Exception ex) {

        }
        // The serial row is written once, with "1" in the limits column; refreshDayLimit treats
        // that literal "1" as matching both native strings.
        if ("no".equals(result1)) {
            SimpleDateFormat sdf1 = new SimpleDateFormat(strDateFormat, Locale.US);
            String mydays = sdf1.format(now.getTime());
            //--------------------------------------
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("serial", String.valueOf(serialHex));
            initialValues.put("demo", String.valueOf(demoKey));
            initialValues.put("limits", "1");
            initialValues.put("day", String.valueOf(mydays));
            initialValues.put("status", "1");
            db.insert("serial", null, initialValues);
            db.close();
        }
        //===================================== e
        my_licence=serialHex+ "pluck_d";
        // Two further values derived from serialHex plus a marker, padded the same way; they go
        // into setting_ and are rewritten by refreshDayLimit on any mismatch.
        byte[] bytesOfMessage_e = my_licence.getBytes();
        BigInteger bigInt_e = null;
        try {
            bigInt_e = new BigInteger(1, k.i.C(bytesOfMessage_e));
        } catch (Exception ex) { }
        pluckDHex = bigInt_e.toString(16);
        if (pluckDHex.length() < 32) { pluckDHex = "0" + pluckDHex; }
        //===================================== f
        my_eng=serialHex+ "pluck_l";
        byte[] bytesOfMessage_f = my_eng.getBytes();
        BigInteger bigInt_f = null;
        try {
            bigInt_f = new BigInteger(1, k.i.C(bytesOfMessage_f));
        } catch (Exception ex) { }
        pluckLHex = bigInt_f.toString(16);
        if (pluckLHex.length() < 32) { pluckLHex = "0" + pluckLHex; }
        //=================================================================================== second
        result1 = null;
        try{
            SQLiteDatabase db_ = dbHelper.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery("SELECT id  FROM setting_ ",null);
            if (cursor_.getCount() <= 0){
                cursor_.close();
                result1 = "no";
            } else {
                result1 = "yes";
            }
            db_.close();
        } catch (Exception ex) {
        }
        // Default settings row: the bundled bell and mic files, speech text "Time is", random
        // music order, radio row "2" and a "5 second" delay.
        if ("no".equals(result1)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("bell_b", "bell before.mp3");
            initialValues.put("bell_a", "bell after.mp3");
            initialValues.put("text_sound", "Time is");
            initialValues.put("mic_b", "funny.mp3");
            initialValues.put("mic_a", "funny.mp3");
            initialValues.put("music_mode", "Random");
            initialValues.put("url_fm", "2");
            initialValues.put("delay", "5 second");
            initialValues.put("url_hex1", String.valueOf(pluckDHex));
            initialValues.put("url_hex2", String.valueOf(pluckLHex));
            db.insert("setting_", null, initialValues);

            db.close();
        }
        //=================================================================================== second end
        //=================================================================================== radio online
        result_ = null;
        try{
            SQLiteDatabase db_ = dbHelper.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery("SELECT id  FROM radio_online ",null);
            if (cursor_.getCount() <= 0){
                cursor_.close();
                result_ = "no";
            } else {
                cursor_.close();
            }
            db_.close();
        } catch (Exception ex) {

        }
        if ("no".equals(result_)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            // empty
            initialValues.put("radio_name", "");
            initialValues.put("radio_url", "");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 1
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[US] WBFO 88.7 FM");
            initialValues.put("radio_url", "http://playerservices.streamtheworld.com/api/livestream-redirect/WBFOFM.mp3");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 2
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[US] WKRB K By The Bay");
            initialValues.put("radio_url", "http://146.111.118.62:8000/radio");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 3
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[UK] BBC World Service");
            initialValues.put("radio_url", "http://bbcwssc.ic.llnwd.net/stream/bbcwssc_mp1_ws-einws");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 4
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[TH] 100.5 FM Bangkok");
            initialValues.put("radio_url", "http://rstream.mcot.net:8000/fm1005");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 5
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[JP] Asia Dream - Jclub");
            initialValues.put("radio_url", "http://agnes.torontocast.com:8051/stream/1/?esPlayer&cb=930641.mp3");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 6
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[CN] Beijing 103.9 FM");
            initialValues.put("radio_url", "http://audiolive.rbc.cn:1935/live/fm1039/96K/tzwj_audio.m3u8?");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);
            db = dbHelper.getWritableDatabase();
            // 7
            initialValues = new ContentValues();
            initialValues.put("radio_name", "[MY] RTM Sabah FM");
            initialValues.put("radio_url", "http://192.111.140.6:8131/;stream.mp3");
            initialValues.put("status", "1");
            db.insert("radio_online", null, initialValues);

            db.close();
        }
        //=================================================================================== radio online end
        // COUNT
        new ClockTimer(this, 80000, 1000).start();
        // From Android O on, a service started while the app may be in the background has to go
        // through startForegroundService; earlier versions use startService.
        Intent myIntent = new Intent(MainActivity.this, ForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(myIntent);
        } else {
            startService(myIntent);
        }
        // Explicit broadcast to ReceiverAlarm on every creation of this activity.
        Intent intent = new Intent(MainActivity.this, ReceiverAlarm.class);
        sendBroadcast(intent);
    }

    /**
     * Connects to the stored Bluetooth device off the UI thread and reports the outcome with a
     * toast and the Bluetooth icon; the pre and post steps both reread the row so a disabled
     * setting skips the dialog and the toasts.
     */
    public class BluetoothConnectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays true unless doInBackground sees Bluetooth enabled and either the address is the
         * seed default or ReceiverBluetooth.connectResult is "no".
         */
        public boolean connected = true;
        @Override
        public void onPreExecute() {
            allSettings = dbHelper.getBluetoothRow();
            if (allSettings != null) {
                btEnabled = allSettings[2];
            } else {
                btEnabled = "Disable";
            }
            if ("Enable".equals(btEnabled)) {
                connectDialog = ProgressDialog.show(MainActivity.this, "Bluetooth Connecting...", "Please wait!!!");
            }
        }
        @Override
        public Void doInBackground(Void... devices) {
            // Reached with btEnabled as set by onPreExecute on the UI thread; a disabled setting
            // returns at once with connected still true.
            if ("Enable".equals(btEnabled)) {
                if (!"44:44:10:05:8A:F0".equals(btAddress)) {
                    ReceiverBluetooth.connect(MainActivity.this);
                    if (!ReceiverBluetooth.connectResult.equals("no")) {
                        return null;
                    }
                }
                connected = false;
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reread after the attempt, so the toast and icon follow the setting as it stands when
            // the task ends.
            allSettings = dbHelper.getBluetoothRow();
            if (allSettings != null) {
                btEnabled = allSettings[2];
            } else {
                btEnabled = "Disable";
            }
            if ("Enable".equals(btEnabled)) {
                if (!connected) {
                    Toast.makeText(getApplicationContext(), "Bluetooth Connect Failed. It SPP Try again.",Toast.LENGTH_LONG).show();
                    btIcon.setImageResource(R.drawable.no_bluetooth);
                } else {
                    Toast.makeText(getApplicationContext(), "Bluetooth Connected.",Toast.LENGTH_LONG).show();
                    btIcon.setImageResource(R.drawable.bluetooth);
                }
                connectDialog.dismiss();
            }
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Set before the zero countdown so its finish only resets the labels.
        lastButton = "b_stop";
        try { timer.cancel(); } catch (Exception e) { }
        startTimer(0);
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reconnects first so the stored off command can be sent, and sends it only when
        // PlayerService is not playing an alarm itself.
        if ("Enable".equals(btEnabled)) {
            ReceiverBluetooth.connect(MainActivity.this);
            serviceState = PlayerService.alarmState;
            if ("off".equals(serviceState)) {	// off
                ReceiverBluetooth.sendStoredOff(MainActivity.this);
            }
        }
        // Reschedules alarms through ReceiverAlarm and restarts ForegroundService on every
        // destroy, with the same version split as in onCreate.
        ReceiverAlarm receiverAlarm = new ReceiverAlarm();
        receiverAlarm.scheduleAlarms(this);
        Intent myIntent = new Intent(MainActivity.this, ForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(myIntent);
        } else {
            startService(myIntent);
        }
    }

    /**
     * On API 23 and above without storage permission, it only asks for it and returns without
     * touching folders, so the bundled files are copied on a later call once granted. Each
     * subfolder is filled from raw resources only at the moment it is created, so files in an
     * existing folder are left alone; "no select.mp3" is restored on its own if it is missing.
     */
    public final void checkStorageAndFiles() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        if (granted) {
            newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool");
            // mkdir creates one level only, so the parent folder is made first for the subfolder
            // calls below to succeed.
            newFolder.mkdir();
            newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell");
            if (newFolder.exists()) {
            } else {
                newFolder.mkdir();
                copyRawFiles("Bell");
            }
            newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music");
            if (newFolder.exists()) {
            } else {
                newFolder.mkdir();
                copyRawFiles("Music");
            }
            newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice");
            if (newFolder.exists()) {
            } else {
                newFolder.mkdir();
                copyRawFiles("Voice");
            }
            // Bell
            newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/no select.mp3");
            // Recreated separately because every bell path maps the "No select" choice to this
            // file.
            if (newFolder.exists()) {
            } else {
                InputStream ins = null;
                try {
                    ins = getResources().openRawResource(R.raw.no_mp3);
                    int size = ins.available();
                    byte[] buffer = new byte[size];
                    ins.read(buffer);
                    ins.close();
                    String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" ).getAbsolutePath();
                    File f1 = new File( path1, "no select.mp3" );
                    FileOutputStream fos1 = new FileOutputStream( f1 );
                    fos1.write( buffer );
                    fos1.close();
                } catch (IOException e) {
                    // no select
                }
            }
        }
    }
    /**
     * Rebuilds musicFiles and musicOrder from the Music folder; with no matching files the MUSIC
     * button is made unclickable, and with no folder nothing is rebuilt.
     */
    public final void scanMusicFiles() {
        musicFiles = new ArrayList<>();
        musicCount = 0;
        newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music");
        if (newFolder.exists()) {
            if (newFolder.listFiles() != null) {
                String name = "";
                // listFiles is checked above and called again here; requireNonNull throws if this
                // second listing returns null.
                for (final File fileEntry : Objects.requireNonNull(newFolder.listFiles())) {
                    if (fileEntry.isFile()) {
                        name = fileEntry.getName();
                    } else {
                        name = "";
                    }
                    // Case-sensitive substring test: "song.MP3" is skipped while "a.mp3.bak" is
                    // counted; directories get an empty name and never match.
                    if (name.contains(".mp3")) {
                        musicCount++;
                        musicFiles.add(name);
                    }
                }
            }
            if (musicCount == 0) {
                musicButton.setClickable(false);
            } else {
                musicButton.setClickable(true);
                // musicOrder is appended to below, so it is cleared here before the order is
                // rebuilt.
                musicOrder = "";
            }
            settings = dbHelper.getSettingRow();
            // "Random" shuffles through random(); any other value gives file order, e.g. "0,1,2,"
            // for three files.
            if ("Random".equals(settings[5])) {
                random(musicCount);
            } else {
                for(int a=0; a<musicCount; a++) {
                    musicOrder += a+",";
                }
            }
        }
    }
    /**
     * Plays musicFiles[musicOrder[musicIndex]] and advances musicIndex;
     * MainMusicCompletionListener receives this activity so it can continue the playlist. Example:
     * order "2,0,1," with musicIndex 1 plays file 0 and moves to 2; after the last entry the index
     * wraps to 0.
     */
    public final void playNextMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // split drops the trailing empty field, so "2,0,1," yields exactly three entries.
        String[] myMusicOrder = musicOrder.split(",");
        int moveTo = Integer.parseInt(myMusicOrder[musicIndex]);
        String name = musicFiles.get(moveTo);
        try {
            highlightButton("music");
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // prepare is synchronous, which suits a local file; any failure lands in the empty
            // catch and nothing plays.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music/" + name);
            mediaPlayer.prepare();
            mediaPlayer.start();
            Toast.makeText(getApplicationContext(), "Music : " + name,Toast.LENGTH_LONG).show();
            mediaPlayer.setOnCompletionListener(new MainMusicCompletionListener(this));
        } catch (Exception e) {
        }
        // The index advances even when playback failed, so the next call moves on to the following
        // track.
        musicIndex++;
        if (musicIndex==musicCount) { musicIndex=0; }
    }

    // Fills musicOrder with a random permutation of 0..a-1
    private void random(int a) {
        // Rejection sampling: each slot draws from 0..a-1 until it gets a value not already in
        // ran, whose unfilled slots hold -1 so no draw can match them. For a=3 a run might draw 1,
        // then 1 again (rejected) and 2, then 0, appending "1,2,0,"; with a=0 nothing is appended.
        int max = a - 1;
        int[] ran = new int[a];
        int i, n, m;
        boolean found = false;
        for(i = 0; i < a; i++){
            ran[i] = -1;
        }
        Random rand = new Random();
        for(i = 0; i < a; i++){
            while(found != true) {
                // nextInt(max + 1) returns 0..max, that is 0..a-1 inclusive.
                n = rand.nextInt((max) + 1) + 0;
                found = true;
                for(m = 0; m < a; m++){
                    if(n == ran[m]) {
                        found = false;
                    }
                }
                if(found == true) {
                    ran[i] = n;
                }
            }
            found = false;
        }
        for(i = 0; i < a; i++) {
            musicOrder += ran[i]+",";
        }
    }
    /**
     * Static full reset for callers holding no instance: unlocks every button, clears mic, press
     * and mode state, and restores labels and the -20 delay; it neither cancels the countdown nor
     * sends a Bluetooth command.
     */
    public static void resetPlayback() {
        highlightButton("stop");
        playMode = "";
        try {
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
        musicButton.setClickable(true);
        radioButton.setClickable(true);
        timeButton.setClickable(true);
        stopButton.setClickable(true);
        micButton.setBackgroundResource(R.drawable.rounded_button);
        playState = "off";
        micCount = 0;
        pressCount = 0;
        lastButton = "";
        delaySeconds = -20;
        timeButton.setText("TIME");
        musicButton.setText("MUSIC");
        micButton.setText("MICROPHONE");
    }
    /**
     * Checks the stored serial row against this device: if its serial differs from serialHex, or
     * its limits text fails either native-string check, the serial and setting rows are rewritten
     * with the device values and today's name, then reread. The column at index 1 then picks the
     * label: equal to demoKey shows Demo, equal to limitKey shows a day count.
     */
    public static void refreshDayLimit()
    {
        String[] settings1 = dbHelper.getSerialRow();
        String resultSerial1 = settings1[0];
        String resultSerial2 = settings1[1];
        String resultLimit1 = settings1[2];
        // The stored serial row is compared with serialHex derived in onCreate.
        if (!serialHex.equals(resultSerial1)) {
            Calendar now1 = Calendar.getInstance();
            String strDateFormat1 = "EEEE";
            SimpleDateFormat sdf1 = new SimpleDateFormat(strDateFormat1, Locale.US);
            String mydays = sdf1.format(now1.getTime());    // Today
            dbHelper.updateSerialInfo("1", serialHex, demoKey, mydays);
            dbHelper.updateSettingUrlHex("1", pluckDHex, pluckLHex);
            String[] settings2 = dbHelper.getSerialRow();
            resultSerial2 = settings2[1];
            resultLimit1 = settings2[2];
        }
        sigA = stringFromJNI_aaa_();
        sigB = stringFromJNI_bbb_();
        String sub = "";
        // The tail of the limits text must equal sigB, and where the tail starts depends on the
        // total length of 95 to 98 characters: 98 compares characters 73..97, 95 compares 70..94.
        // The literal "1" from first run passes by using sigB itself, and any other length leaves
        // sub empty.
        if ("1".equals(resultLimit1)) { sub = sigB; }
        if (resultLimit1.length() == 98) { sub = resultLimit1.substring(73,98); }
        if (resultLimit1.length() == 97) { sub = resultLimit1.substring(72,97); }
        if (resultLimit1.length() == 96) { sub = resultLimit1.substring(71,96); }
        if (resultLimit1.length() == 95) { sub = resultLimit1.substring(70,95); }
        if (!sigB.equals(sub)) {	// check key
            Calendar now1 = Calendar.getInstance();
            String strDateFormat1 = "EEEE";
            SimpleDateFormat sdf1 = new SimpleDateFormat(strDateFormat1, Locale.US);
            String mydays = sdf1.format(now1.getTime());    // Today
            dbHelper.updateSerialInfo("1", serialHex, demoKey, mydays);
            dbHelper.updateSettingUrlHex("1", pluckDHex, pluckLHex);
            String[] settings2 = dbHelper.getSerialRow();
            resultSerial2 = settings2[1];
            resultLimit1 = settings2[2];
        }
        String sub1;
        // The first 69 characters must equal sigA, and "1" again passes directly; a shorter
        // non-"1" value makes substring throw, which the catch in onResume absorbs.
        if ("1".equals(resultLimit1)) { sub1 = sigA; } else { sub1 = resultLimit1.substring(0,69); }
        if (!sigA.equals(sub1)) {	// check key
            Calendar now1 = Calendar.getInstance();
            String strDateFormat1 = "EEEE";
            SimpleDateFormat sdf1 = new SimpleDateFormat(strDateFormat1, Locale.US);
            String mydays = sdf1.format(now1.getTime());    // Today
            dbHelper.updateSerialInfo("1", serialHex, demoKey, mydays);
            dbHelper.updateSettingUrlHex("1", pluckDHex, pluckLHex);
            String[] settings2 = dbHelper.getSerialRow();
            resultSerial2 = settings2[1];
            resultLimit1 = settings2[2];
        }
        //--------------------------------------------------------------------
        if (demoKey.equals(resultSerial2)) {   // demo
            // Demo label; dayLimitText "Demo" still lets the label open the buy screen.
            labelText.setText("   Demo");
            labelImage.setImageResource(R.drawable.label2);
            dayLimitText = "Demo";
        }
        //---------------------------------------------------------------------------------------- buy
        if (limitKey.equals(resultSerial2)) {
            labelImage.setImageResource(R.drawable.label);
            String resultsday = "";
            if (resultLimit1.length() == 98) { resultsday = resultLimit1.substring(69,73); }
            if (resultLimit1.length() == 97) { resultsday = resultLimit1.substring(69,72); }
            if (resultLimit1.length() == 96) { resultsday = resultLimit1.substring(69,71); }
            if (resultLimit1.length() == 95) { resultsday = resultLimit1.substring(69,70); }
            String s = Integer.toString(Integer.parseInt(resultsday,16)); // hex to dec
            if ("4000".equals(s)) {
                labelText.setText("No Limit");
                dayLimitText = "No Limit";
            } else {
                labelText.setText("Limit "+s);
                dayLimitText = "Limit "+s+" Day";
            }
        }
    }
    /**
     * Marks the active source with rounded_button2 and the others with rounded_button; only
     * "radio" also resets the mic button, and an unknown name changes nothing.
     */
    public static void highlightButton(String name) {
        if ("stop".equals(name)){
            timeButton.setBackgroundResource(R.drawable.rounded_button);
            musicButton.setBackgroundResource(R.drawable.rounded_button);
            radioButton.setBackgroundResource(R.drawable.rounded_button);
        }
        if ("realtime".equals(name)){
            timeButton.setBackgroundResource(R.drawable.rounded_button2);
            musicButton.setBackgroundResource(R.drawable.rounded_button);
            radioButton.setBackgroundResource(R.drawable.rounded_button);
        }
        if ("music".equals(name)){
            timeButton.setBackgroundResource(R.drawable.rounded_button);
            musicButton.setBackgroundResource(R.drawable.rounded_button2);
            radioButton.setBackgroundResource(R.drawable.rounded_button);
        }
        if ("radio".equals(name)){
            micButton.setBackgroundResource(R.drawable.rounded_button);
            timeButton.setBackgroundResource(R.drawable.rounded_button);
            musicButton.setBackgroundResource(R.drawable.rounded_button);
            radioButton.setBackgroundResource(R.drawable.rounded_button2);
        }
    }
    /**
     * Replaces timer with a countdown of the given seconds ticking once a second; onTick shows the
     * remaining count on the button named by lastButton and onFinish starts that source.
     * lastButton is read when each callback runs, not when the timer starts, so changing it
     * mid-count changes what fires; callers cancel the previous timer first.
     */
    public final void startTimer(final int seconds) {
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            // index starts at seconds and drops by one per tick, so 5 shows TIME(5), TIME(4) and
            // so on; a zero or negative length finishes without showing any count.
            int index = seconds;
            @Override
            public void onTick(long milliseconds) {
                if ("b_realtime".equals(lastButton)) {  // realtime
                    timeButton.setText("TIME".concat("(").concat(String.valueOf(index)).concat(")"));
                    musicButton.setText("MUSIC");
                    micButton.setText("MICROPHONE");
                }
                if ("b_music".equals(lastButton)) {  // music
                    musicButton.setText("MUSIC".concat("(").concat(String.valueOf(index)).concat(")"));
                    timeButton.setText("TIME");
                    micButton.setText("MICROPHONE");
                }
                if ("b_microphone".equals(lastButton)) {  // mic
                    micButton.setText("MICROPHONE".concat("(").concat(String.valueOf(index)).concat(")"));
                    musicButton.setText("MUSIC");
                    timeButton.setText("TIME");
                }
                index--;
            }
            @Override
            public void onFinish() {
                if ("b_realtime".equals(lastButton)) {  // realtime
                    timeButton.setText("TIME");
                    musicButton.setText("MUSIC");
                    micButton.setText("MICROPHONE");
                    // With speech text set the toast reads the speech text, " : " and alarmLabel;
                    // with it empty it reads "Bell Alarm".
                    if (!"".equals(speechText)) {
                        displayText = speechText+" : "+alarmLabel;
                        Toast.makeText(getApplicationContext(), displayText,Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Bell Alarm",Toast.LENGTH_LONG).show();
                    }
                    radioMode = "";
                    playState = "on";
                    // playingType "bell" records a bell in progress for playSelected, and the
                    // bell's completion goes to MediaCompletionListener.
                    playingType = "bell";
                    try {
                        if(mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // "No select" maps to the silent placeholder file the storage setup
                        // guarantees.
                        if ("No select".equals(realtimeSound)) { // no select sound
                            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/no select.mp3");
                        } else {
                            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + realtimeSound);
                        }
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(MainActivity.this));
                    } catch (Exception e) {
                    }
                }
                if ("b_music".equals(lastButton)) {  // music
                    musicButton.setText("MUSIC");
                    timeButton.setText("TIME");
                    micButton.setText("MICROPHONE");
                    playoneByOne(MainActivity.this);	// one by one
                }
                if ("b_radio".equals(lastButton)) {  // radio
                    musicButton.setText("MUSIC");
                    timeButton.setText("TIME");
                    micButton.setText("MICROPHONE");
                    playOnline(MainActivity.this);
                }
                if ("b_microphone".equals(lastButton)) {  // mic
                    musicButton.setText("MUSIC");
                    timeButton.setText("TIME");
                    micButton.setText("MICROPHONE (PRESS TO OFF)");
                    // TIME and MUSIC highlights are cleared only when no playlist is running, so a
                    // music highlight survives the mic chime.
                    if (!"music".equals(playMode)) { // not play
                        timeButton.setBackgroundResource(R.drawable.rounded_button);
                        musicButton.setBackgroundResource(R.drawable.rounded_button);
                    }
                    // The first finish after a mic press gives 1 and plays the ON chime; the
                    // second gives 2, which turns the mic off, unlocks the buttons and plays
                    // micOffSound. Setting playState "on" lets that chime's completion resume
                    // music or radio, or otherwise reset pressCount and send the Bluetooth off
                    // command.
                    micCount++;
                    if (micCount==2) {	// mic OFF
                        micButton.setText("MICROPHONE");
                        micButton.setBackgroundResource(R.drawable.rounded_button);
                        musicButton.setClickable(true);
                        radioButton.setClickable(true);
                        timeButton.setClickable(true);
                        stopButton.setClickable(true);
                        //--------------------------- mic ON or OFF sound
                        playBellFile(micOffSound); // off
                        Toast.makeText(getApplicationContext(), "Microphone : OFF",Toast.LENGTH_LONG).show();
                        playState = "on";
                        micCount = 0;
                    } else {
                        Toast.makeText(getApplicationContext(), "Microphone : ON",Toast.LENGTH_LONG).show();
                        playBellFile(micOnSound); // on
                    }
                }
                if ("b_stop".equals(lastButton)) {  // stop
                    musicButton.setText("MUSIC");
                    timeButton.setText("TIME");
                    micButton.setText("MICROPHONE");
                }
            }
        }.start();
    }
    /**
     * Reloads sounds and Bluetooth state, picks the countdown length and restarts the countdown.
     * Example: Bluetooth enabled with a non-default address, PlayerService off, first press and
     * delay "8 second" gives an 8 s countdown; a later press, Bluetooth disabled or at the default
     * address, or a running PlayerService gives 0.
     */
    public static void applyAlarmSettings(MainActivity main) {
        main.updateBluetoothIcon();
        main.settings = dbHelper.getSettingRow();    // READ TIME, MUSIC, FM, MIC
        main.realtimeSound = main.settings[0];
        main.secondSound = main.settings[1];
        main.speechText = main.settings[2];
        main.micOnSound = main.settings[3];
        main.micOffSound = main.settings[4];
        allSettings = dbHelper.getBluetoothRow();
        if (allSettings != null) {
            btAddress = allSettings[1];
            btEnabled = allSettings[2];
        } else {
            // With no Bluetooth row, fall back to the default address and "Disable", which yields
            // a zero delay below.
            btAddress = "44:44:10:05:8A:F0";
            btEnabled = "Disable";
        }
        if ("Enable".equals(btEnabled) && !"44:44:10:05:8A:F0".equals(btAddress)) { // Enable
            main.serviceState = PlayerService.alarmState;
            if ("off".equals(main.serviceState)) {	// off
                String delayminute = main.settings[7];
                // Delay text outside the four options leaves -20 here, and that countdown then
                // finishes at once.
                delaySeconds = -20;
                if (pressCount==1) {
                    if ("0 second".equals(delayminute)) { delaySeconds = 0; }
                    if ("3 second".equals(delayminute)) { delaySeconds = 3; }
                    if ("5 second".equals(delayminute)) { delaySeconds = 5; }
                    if ("8 second".equals(delayminute)) { delaySeconds = 8; }
                } else {
                    delaySeconds = 0;
                }
            } else {	// on
                delaySeconds = 0;
            }
        } else {
            delaySeconds = 0;
        }
        try { main.timer.cancel(); } catch (Exception e) { }
        main.startTimer(delaySeconds);
    }
    public static void startCountdown(MainActivity main){
        new ClockTimer(main, 80000, 1000).start();
    }

    /**
     * Highlights TIME and creates a new TextToSpeech on the application context, with a
     * TtsInitListener that receives this activity.
     */
    public static void initTts(MainActivity main){
        highlightButton("realtime");
        main.tts = new TextToSpeech(main.getApplicationContext(), new TtsInitListener(main));
    }
    /**
     * With no playingType set, music or radio resumes if playState is "on". Otherwise radioMode
     * picks the source. With neither, the press count resets and the Bluetooth off command is sent
     * if PlayerService is idle. With a playingType set, the bell file plays and completion goes to
     * MainSecondSoundListener.
     */
    public static void playSelected(MainActivity main, String realtimeSound){
        // The stop highlight is set first; a resumed playlist or stream then repaints its own
        // button via playNextMusic or playRadio.
        if ("".equals(main.playingType)) {
            highlightButton("stop");
            if ("on".equals(playState)) {
                if ("music".equals(playMode)) { 	// music
                    if (main.musicCount!=0) { main.playNextMusic(); }
                }
                if ("fm".equals(playMode)) { 	// fm radio
                    if (main.fmUrl.trim().length()>0) {
                        main.playRadio(main.fmUrl);
                    }
                }
            } else {
                // Outside a resumed session playState and playMode are cleared, and radioMode then
                // decides what follows; the TIME bell path sets radioMode to empty.
                playState = "off";
                playMode = "";
                if ("Music".equals(main.radioMode)) {
                    if (main.musicCount!=0) { main.playNextMusic(); }
                } else if ("Radio Online".equals(main.radioMode)) {
                    main.playRadio(main.radioUrl);
                } else {
                    highlightButton("stop");
                    pressCount = 0;
                    if ("Enable".equals(btEnabled)) {
                        main.serviceState = PlayerService.alarmState;
                        if ("off".equals(main.serviceState)) {	// off
                            ReceiverBluetooth.sendStoredOff(main);
                        }
                    }
                }
            }
        } else {
            highlightButton("realtime");
            try {
                if(mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if ("No select".equals(realtimeSound)) { // no select sound
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/no select.mp3");
                } else {
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + realtimeSound);
                }
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Completion of this bell goes to MainSecondSoundListener with the activity.
                mediaPlayer.setOnCompletionListener(new MainSecondSoundListener(main));
            } catch (Exception e) {
            }
        }
    }
    /**
     * Streams a URL only when an active, connected network is reported; prepareAsync returns at
     * once and playback starts in onPrepared, so the toast appears before any sound. Without a
     * network the player is released, playMode is cleared and a toast explains why.
     */
    public final void playRadio(final String internetUrl) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                highlightButton("radio");
                if(mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(internetUrl);
                mediaPlayer.prepareAsync();
                Toast.makeText(getApplicationContext(), "Radio Online : " + radioName,Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                highlightButton("stop");
                playMode = "";
                Toast.makeText(this, "Radio online not found", Toast.LENGTH_SHORT).show();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releases the player when the stream ends.
                            if (mp != null) { mp.release(); }
                        }
                    });
                }
            });
        } else {
            highlightButton("stop");
            playMode = "";
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Plays one file from the Bell folder, with "No select" mapped to no select.mp3; when it ends
     * under playState "on" it resumes the playlist or radio per playMode, and with neither mode it
     * may end the session. Under playState "off" the completion only releases the player.
     */
    public final void playBellFile(String filename){
        try {
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if ("No select".equals(filename)) { // no select sound
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/no select.mp3");
            } else {
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/"+filename);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	// wait Play
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mp!=null){
                        mp.release();
                    }
                    if ("on".equals(playState)) {
                        if ("music".equals(playMode)) {
                            if (musicCount!=0) { playNextMusic(); }
                        } else {
                            if ("fm".equals(playMode)) {
                                if (!"".equals(fmUrl.trim())) {
                                    playRadio(fmUrl);
                                }
                            } else {
                                // micCount 0 means the mic is off or was never on, so the press
                                // count resets and Bluetooth gets the off command if PlayerService
                                // is idle.
                                if (micCount==0) {  // mic off
                                    pressCount = 0;
                                    if ("Enable".equals(btEnabled)) {
                                        serviceState = PlayerService.alarmState;
                                        if ("off".equals(serviceState)) {	// off
                                            ReceiverBluetooth.sendStoredOff(MainActivity.this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Opens the radio list editor only for the add-radio item; other ids are ignored.
     */
    public void menu_radio_online(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_add_fm){
            Intent intent= new Intent(getBaseContext(), My_radio_online.class);
            startActivity(intent);
        }
    }
    /**
     * One handler for several menu items, each branch matching a different item id.
     */
    public void menu_setting(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_settings){
            Intent intent= new Intent(getBaseContext(), My_setting.class);
            startActivity(intent);
        }
        if (id == R.id.action_bluetooth){
            // The Bluetooth test screen opens only when a Bluetooth row exists, and receives its
            // name and address.
            allSettings = dbHelper.getBluetoothRow();
            if (allSettings != null) {
                btInfo = allSettings[0];
                btAddress = allSettings[1];
                Intent i = new Intent(getBaseContext(), Bluetooth_test.class);
                i.putExtra("EXTRA_INFO_MAIN", btInfo);
                i.putExtra("EXTRA_ADDRESS_MAIN", btAddress);
                i.putExtra("EXTRA_SEND_MAIN", "send_main");
                startActivity(i);
            }
        }
        if (id == R.id.action_install_google_tts){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You want to install the Google Text-to-Speech ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            // getPackageInfo throws when the store app is not installed, switching
                            // the link from a market: URI to the web page.
                            try {	// check market exist
                                getPackageManager().getPackageInfo("com.android.vending", 0);
                                intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
                            } catch(Exception e) {
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        if (id == R.id.action_tts_setting){
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            // Opens the system text-to-speech settings screen through its action string.
            intent1.setAction("com.android.settings.TTS_SETTINGS");
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent1);
        }
    }
    /**
     * Each weekday item opens My_select_day with that day's English name, the same names stored in
     * enable_day.
     */
    public void menu_setting_day(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_mon){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Monday");
            startActivity(i);
        }
        if (id == R.id.action_tue){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Tuesday");
            startActivity(i);
        }
        if (id == R.id.action_wed){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Wednesday");
            startActivity(i);
        }
        if (id == R.id.action_thu){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Thursday");
            startActivity(i);
        }
        if (id == R.id.action_fri){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Friday");
            startActivity(i);
        }
        if (id == R.id.action_sat){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Saturday");
            startActivity(i);
        }
        if (id == R.id.action_sun){
            Intent i = new Intent(getBaseContext(), My_select_day.class);
            i.putExtra("day", "Sunday");
            startActivity(i);
        }
    }
    /**
     * Exit asks for confirmation; on Yes the player is released before finish, and onDestroy then
     * handles Bluetooth off and alarm rescheduling.
     */
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * Refreshes the label on every resume; any exception from refreshDayLimit is swallowed and the
     * previous label stays. Clicking the label or its image opens My_buy_more_time unless
     * dayLimitText is "No Limit".
     */
    public void onResume()
    {
        super.onResume();
        try { refreshDayLimit(); } catch (Exception e) { }
        // label
        labelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1 = new Intent(MainActivity.this, My_buy_more_time.class);
                if (!"No Limit".equals(dayLimitText)) { startActivity(intent1); }
            }
        });
        labelImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1 = new Intent(MainActivity.this, My_buy_more_time.class);
                if (!"No Limit".equals(dayLimitText)) { startActivity(intent1); }
            }
        });
        updateBluetoothIcon();
    }
    /**
     * The icon reflects the stored setting, not a live connection: the Bluetooth icon shows only
     * when enabled with an address other than the default.
     */
    public final void updateBluetoothIcon() {
        allSettings = dbHelper.getBluetoothRow();
        if (allSettings != null) {
            btAddress = allSettings[1];
            btEnabled = allSettings[2];
        } else {
            btAddress = "44:44:10:05:8A:F0";
            btEnabled = "Disable";
        }
        if ("Enable".equals(btEnabled) && !"44:44:10:05:8A:F0".equals(btAddress)) {
            btIcon.setImageResource(R.drawable.bluetooth);
        } else {
            btIcon.setImageResource(R.drawable.no_bluetooth);
        }
    }
    // PLAY MUSIC
    private void playoneByOne(final MainActivity main){ //  one by one
        // playMode is set to "music" even with no files, so later completions still take the music
        // branch; musicCount 0 only locks the button and skips playback.
        playMode = "music";
        if (main.musicCount == 0) {
            musicButton.setClickable(false);
        } else {
            musicButton.setClickable(true);
            main.playNextMusic();
        }
    }
    private void playOnline(final MainActivity main){
        // playMode becomes "fm" first, then playback starts only if the looked-up URL is not
        // blank.
        playMode = "fm";
        if (main.fmUrl.trim().length() > 0) {
            main.playRadio(main.fmUrl);
        }
    }
    /**
     * Lets a caller holding the activity play the next track in musicOrder.
     */
    public static void continueMusic(MainActivity main) {
        main.playNextMusic();
    }
    /**
     * Copies bundled raw sounds into the matching AlarmSchool subfolder under fixed file names,
     * each in its own try so one failure does not stop the rest. Each resource is read into a
     * buffer sized by available() in a single read. Copying music ends with scanMusicFiles so the
     * new tracks join the playlist.
     */
    public final void copyRawFiles(String type){
        if ("Bell".equals(type)) { // "copy bell files"
            InputStream ins = null;
            try {
                ins = getResources().openRawResource(R.raw.bell_after);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" ).getAbsolutePath();
                // "bell after.mp3" and "bell before.mp3" match the file names in the default
                // settings row.
                File f1 = new File( path1, "bell after.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.bell_before);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path2 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" ).getAbsolutePath();
                File f2 = new File( path2, "bell before.mp3" );
                FileOutputStream fos2 = new FileOutputStream( f2 );
                fos2.write( buffer );
                fos2.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.funny_doorbell);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path3 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" ).getAbsolutePath();
                // "funny.mp3" is the default mic on and off sound in the settings row.
                File f3 = new File( path3, "funny.mp3" );
                FileOutputStream fos3 = new FileOutputStream( f3 );
                fos3.write( buffer );
                fos3.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.no_mp3);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" ).getAbsolutePath();
                File f1 = new File( path1, "no select.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
                // no select
            }
        }
        if ("Voice".equals(type)) { // "copy voice files"
            InputStream ins = null;
            try {
                ins = getResources().openRawResource(R.raw.us_national_anthem);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice" ).getAbsolutePath();
                File f1 = new File( path1, "US national anthem.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.colonel_bogey_march);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path2 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice" ).getAbsolutePath();
                File f2 = new File( path2, "colonel bogey march.mp3" );
                FileOutputStream fos2 = new FileOutputStream( f2 );
                fos2.write( buffer );
                fos2.close();
            } catch (IOException e) {
            }
        }
        if ("Music".equals(type)) { // "copy music files"
            InputStream ins = null;
            try {
                ins = getResources().openRawResource(R.raw.canon_in_d);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music" ).getAbsolutePath();
                File f1 = new File( path1, "canon in d.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.endless_love);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music" ).getAbsolutePath();
                File f1 = new File( path1, "endless love.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
            }
            try {
                ins = getResources().openRawResource(R.raw.fur_elise);
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();
                String path1 = new File( Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music" ).getAbsolutePath();
                File f1 = new File( path1, "fur elise beethoven.mp3" );
                FileOutputStream fos1 = new FileOutputStream( f1 );
                fos1.write( buffer );
                fos1.close();
            } catch (IOException e) {
            }
            // Rescans so musicCount, musicFiles and musicOrder include the files just copied.
            scanMusicFiles();
        }
    }
}

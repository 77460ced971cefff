/*
 * A settings screen that loads the single settings row into spinners and a text field, lets the
 * user preview each choice, and writes the choices back when the user confirms. The previews are:
 * MP3 files from the external AlarmSchool/Bell folder, an online radio stream, or the typed text
 * spoken by TextToSpeech. Every preview first checks that PlayerService.alarmState is "off",
 * releases the shared static MediaPlayer or TextToSpeech, and sets controller to "off". When
 * blue_state is "Enable", ReceiverBluetooth connects and sends its stored on code before playback,
 * and onDestroy sends the stored off code. Saving updates row id 1 of setting_, asks ReceiverAlarm
 * to schedule alarms, and closes the screen.
 */
package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.OnlineRadioPreparedListener;
import app.alarm.helpers.SettingCompletionListener;
import app.alarm.helpers.SettingSpinnerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selravio.alarmclockschook.R;

public class My_setting extends AppCompatActivity {

    /**
     * Cursor over the radio list that backs spinnerRadio's adapter; it is closed only in
     * onDestroy, so it must stay open while the spinner can be shown.
     */
    public Cursor cursor_radio;
    public Spinner spinner_bell_b,spinner_bell_a,spinner_mic_b;
    public Spinner spinner_mic_a,spinner_music_random;
    public Spinner spinner_delay,spinnerRadio;

    public EditText edittext_text_sound;

    public AlarmDatabaseHelper db;
    /**
     * The settings row as read in onCreate: index 0 bell_b, 1 bell_a, 2 text sound, 3 mic_b, 4
     * mic_a, 5 music mode, 6 radio row id, 7 delay label, the same order the save button writes
     * them.
     */
    public String[]sa;

    /**
     * Copy of radio_url taken at the moment the radio button is tapped; this is the value handed
     * to MediaPlayer.
     */
    public String radio_url_string;

    /**
     * Static, so playBell, releasePlayer and every instance share it; each playback path releases
     * the old player before assigning a new one, so this field holds at most one player.
     */
    public static MediaPlayer mp;
    public String selection;
    /**
     * Static engine replaced on every text preview tap and shut down in onDestroy.
     */
    public static TextToSpeech tts;
    /**
     * "Enable" turns on Bluetooth code sending around previews; any other value skips it.
     */
    public static String blue_state;
    public String radio_name;

    // 目前选取电台的网址
    public String radio_url = "";
    /**
     * Set to "off" when any preview starts; onDestroy sends the Bluetooth off code only when this
     * holds "off", so leaving without a preview sends nothing.
     */
    public String controller = "";
    /**
     * Id of the radio row saved as url_fm; onCreate sets it only when a spinner row id matches
     * sa[6], otherwise it stays null here.
     */
    public String spr_url_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 保持萤幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The helper must exist before getSettingRow, getRadioList and the other lookups below.
        db = new AlarmDatabaseHelper(this);

        spinner_bell_b = findViewById(R.id.sp_bell_b);
        spinner_bell_a = findViewById(R.id.sp_bell_a);
        edittext_text_sound = findViewById(R.id.et_text_sound);
        spinner_mic_b = findViewById(R.id.sp_mic_b);
        spinner_mic_a = findViewById(R.id.sp_mic_a);

        // Read once; the spinners below take their initial selections from it by index.
        sa = db.getSettingRow();

         /*
        以下建立Spinner,并取得自SD Card读取的Bell格式档名单
        */
        List<String> l = new ArrayList<String>();
        // Same folder that playBell reads from, so every listed name can be played by joining it
        // to this path.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell";
        File f = new File(dirPath);
        File[] files = f.listFiles();
        // 判断【sdcard上是否数量>0】
        String smNo_sel = "no select.mp3";
        String smNo = "No select";

        int countBell = 0;
        // Added before the scan, so the list is never empty even when the folder is missing and
        // listFiles returns null.
        l.add(smNo);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String s_file = file.getName();
                // A substring test, so any name containing ".mp3" or ".MP3" is listed, for example
                // "a.mp3.bak"; a mixed case name such as "x.Mp3" is not.
                if (s_file.contains(".mp3") || s_file.contains(".MP3")) {
                    if (!s_file.contains(smNo_sel)) {
                        l.add(file.getName());
                        countBell += 1;
                    }
                }
            }
        }

        // countBell counts only the added MP3 files, so with none found all four sound spinners
        // are disabled and show only "No select".
        if(countBell<1){
            spinner_bell_b.setEnabled(false);
            spinner_bell_a.setEnabled(false);
            spinner_mic_b.setEnabled(false);
            spinner_mic_a.setEnabled(false);
        }
        // One adapter is shared by all four sound spinners; getPosition gives -1 for a stored name
        // that is no longer in the folder.
        final ArrayAdapter<String> aa_ = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_dropdown_item, l);
        aa_.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_bell_b.setAdapter(aa_);
        spinner_bell_b.setSelection(aa_.getPosition(sa[0]));
        spinner_bell_a.setAdapter(aa_);
        spinner_bell_a.setSelection(aa_.getPosition(sa[1]));
        edittext_text_sound.setText(sa[2]);
        spinner_mic_b.setAdapter(aa_);
        spinner_mic_b.setSelection(aa_.getPosition(sa[3]));
        spinner_mic_a.setAdapter(aa_);
        spinner_mic_a.setSelection(aa_.getPosition(sa[4]));


       /*
        以下建立Spinner(归零后的音乐顺序)
        */
        spinner_music_random = findViewById(R.id.sp_music_random);
        ArrayList<String> list = new ArrayList<String>();
        list.add("Normal");
        list.add("Random");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_dropdown_item, list);
       adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_music_random.setAdapter(adapter);
        // The stored mode must be exactly "Normal" or "Random" to match position 0 or 1.
        spinner_music_random.setSelection(adapter.getPosition(sa[5]));



        /*
        以下建立Spinner(网路电台档名单)
        */
        spinnerRadio = findViewById(R.id.sp_radio_url);
         /*
        以下建立Spinner(延迟播放时间)
        */
        spinner_delay = findViewById(R.id.sp_delay);
        // The labels themselves, such as "5 second", are what the save button stores as delay, not
        // a number of seconds.
        final ArrayList<String> delayy = new ArrayList<String>();
        delayy.add("0 second");
        delayy.add("3 second");
        delayy.add("5 second");
        delayy.add("8 second");
        final ArrayAdapter<String> adapterdelay= new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_dropdown_item, delayy);
        adapterdelay.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_delay.setAdapter(adapterdelay);
        spinner_delay.setSelection(adapterdelay.getPosition(sa[7]));

        /*
        以下建立Spinner(网路电台档名单), from database table_radio
        */
        cursor_radio = db.getRadioList();
        // Create an array to specify the fields we want to display in the list
        String[] from_rd = new String[]{"radio_name"};
        // and an array of the fields we want to bind those fields to
        int[] to_rd = new int[]{android.R.id.text1};

        // Now create a simple cursor adapter and set it to display
        SimpleCursorAdapter sca = new SimpleCursorAdapter(this,
                R.layout.spinner_dropdown_item, cursor_radio, from_rd, to_rd);

        sca.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerRadio.setAdapter(sca);

        // 游标 dpos 从 0 开始
        for (int dpos = 0; dpos < sca.getCount(); dpos++) {
            if (sca.getItemId(dpos) == Integer.parseInt(sa[6])) {
                spinnerRadio.setSelection(dpos, false);

                spr_url_id=sa[6];
                break;
            }
        }

        // URL and name are looked up by id directly, so they are set even when the loop found no
        // matching row.
        radio_url = db.getRadioUrl(sa[6]);
        radio_name = db.getRadioName(sa[6]);

        // Spinner 【变更事件】
        spinnerRadio.setOnItemSelectedListener(new SettingSpinnerListener(this));

        //取得蓝牙设定值
        String[] sqlBlue = db.getBluetoothRow();
        if(sqlBlue!=null){
            blue_state = sqlBlue[2];
        }else{
            //无资料时停用蓝牙
            blue_state="Disable";
        }

		/*
        以下建立按钮倾听BY的sdcard，并播放音乐
		*/
        ImageView imageBellB = findViewById(R.id.img_bell_b);
        // The selected name is written to the shared selection field, so a delayed runnable plays
        // whatever selection holds when it fires, even if another preview button was tapped
        // meanwhile.
        imageBellB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    String get_bb = spinner_bell_b.getSelectedItem().toString();
                    selection = get_bb;
                    //防止续连对应
                    if (!smNo.equals(selection)){
                        // 停止播放，当播放按钮【播放】click过时
                        MainActivity.resetPlayback();

                        controller = "off";

                        //开启连接蓝牙馈送电讯码 f
                        if("Enable".equals(blue_state)){
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No player is started after the screen is closed.
                                            if (!isDestroyed()) playBell(My_setting.this, selection);
                                        }
                                    },1800);
                                }
                            },300);
                        }
                        else{
                            //播放Bell目录下之音效档
                            playBell(My_setting.this, selection);
                        }
                    }
                }
            }
        });

        // Same flow as the bell B preview, reading spinner_bell_a instead.
        ImageView imageBellA = findViewById(R.id.img_bell_a);
        imageBellA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    String get_ba = spinner_bell_a.getSelectedItem().toString();
                    selection = get_ba;
                    //防止续连对应
                    if (!smNo.equals(selection)){
                        // 停止播放，当播放按钮【播放】click过时
                        MainActivity.resetPlayback();

                        controller = "off";
                        //开启连接蓝牙馈送电讯码 f
                        if("Enable".equals(blue_state)){
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No player is started after the screen is closed.
                                            if (!isDestroyed()) playBell(My_setting.this, selection);
                                        }
                                    },1800);
                                }
                            },300);
                        }
                        else{
                            //播放Bell目录下之音效档
                            playBell(My_setting.this, selection);
                        }
                    }
                }
            }
        });

        // Same flow as the bell B preview, reading spinner_mic_b instead.
        ImageView imageMicB = findViewById(R.id.img_mic_b);
        imageMicB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    String get_mb = spinner_mic_b.getSelectedItem().toString();
                    selection = get_mb;
                    //防止续连对应
                    if (!smNo.equals(selection)){
                        // 停止播放，当播放按钮【播放】click过时
                        MainActivity.resetPlayback();

                        controller = "off";
                        //开启连接蓝牙馈送电讯码 f
                        if("Enable".equals(blue_state)){
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No player is started after the screen is closed.
                                            if (!isDestroyed()) playBell(My_setting.this, selection);
                                        }
                                    },1800);
                                }
                            },300);
                        }
                        else{
                            //播放Bell目录下之音效档
                            playBell(My_setting.this, selection);
                        }
                    }
                }
            }
        });

        // Same flow as the bell B preview, reading spinner_mic_a instead.
        ImageView imageMicA = findViewById(R.id.img_mic_a);
        imageMicA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    String get_ma = spinner_mic_a.getSelectedItem().toString();
                    selection = get_ma;
                    //防止续连对应
                    if (!smNo.equals(selection)){
                        // 停止播放，当播放按钮【播放】click过时
                        MainActivity.resetPlayback();

                        controller = "off";

                        //开启连接蓝牙馈送电讯码 f
                        if("Enable".equals(blue_state)){
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No player is started after the screen is closed.
                                            if (!isDestroyed()) playBell(My_setting.this, selection);
                                        }
                                    },1800);
                                }
                            },300);
                        }
                        else{
                            //播放Bell目录下之音效档
                            playBell(My_setting.this, selection);
                        }
                    }
                }
            }
        });

        // Streams the selected radio URL; it needs an active connected network and a non-empty
        // radio_url, which is copied into radio_url_string in the same test.
        ImageView imageRadioOnline = findViewById(R.id.img_radio_online);
        imageRadioOnline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    final ConnectivityManager conMgr2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo activeNetwork = conMgr2.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, which is
                    // handled like a disconnected one.
                    if (activeNetwork == null || !(activeNetwork.isConnected())) {
                        Toast.makeText(My_setting.this, "Not connected to the internet", Toast.LENGTH_LONG).show();
                    } else if ("".equals(radio_url_string=radio_url)) {
                       // 无电台网址时不播放
                    } else {
                        // 停止播放，当播放按钮【播放】click过时
                        MainActivity.resetPlayback();

                        controller = "off";

                        //开启连接蓝牙馈送电讯码 f
                        if("Enable".equals(blue_state)){
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);

                                }
                            },300);
                        }
                        else{
                            //提示播放的电台名称
                            Toast.makeText(getApplicationContext(), "Play " + radio_name, Toast.LENGTH_LONG).show();
                        }
                        // 播放一个可用的媒体档
                        try {
                            // The old player is released first so two streams never play through
                            // this field at once.
                            if (mp != null) {
                                mp.release();
                                mp = null;
                            }
                            mp = new MediaPlayer();
                            mp.setAudioStreamType (AudioManager.STREAM_MUSIC);
                            mp.setDataSource(radio_url_string);
                            // prepareAsync returns at once; start on preparation is left to the
                            // listener set after the try block.
                            mp.prepareAsync();

                        } catch (Exception ex) {
                            // Any failure to set up the data source ends here with a short toast
                            // instead of a crash inside the try.
                            Toast.makeText(My_setting.this, "Radio online not found", Toast.LENGTH_SHORT).show();
                        }

                        mp.setOnPreparedListener(new OnlineRadioPreparedListener(My_setting.this));
                    }
                }
            }
        });

        // Speaks the text field through a fresh TextToSpeech engine.
        ImageView imageTextTimeSound = findViewById(R.id.img_tv_text_time);
        imageTextTimeSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("off".equals(PlayerService.alarmState)){
                    // 停止播放，当播放按钮click过时
                    MainActivity.resetPlayback();

                    controller = "off";

                    //开启连接蓝牙馈送电讯码 f
                    if("Enable".equals(blue_state)){
                        //避免空白或空白字串开启连接，蓝牙符号错误
                        String bluetoothTalk = edittext_text_sound.getText().toString();
                        // Empty text or the "No text sound" placeholder will not be spoken, so no
                        // Bluetooth connect is started for it.
                        if("".equals(bluetoothTalk) || "No text sound".equals(bluetoothTalk)){
                            // 无文字时不连接蓝牙
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            //以手机估量连接所需时间
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiverBluetooth.connect(My_setting.this);
                                    ReceiverBluetooth.sendStoredOn(My_setting.this);
                                }
                            },300);
                        }
                    }
                    // A new engine replaces the static tts on every tap, after the old one is
                    // shut down. Speech happens only in onInit, and only when the status is
                    // SUCCESS.
                    if (tts != null) tts.shutdown();
                    // The engine starts asynchronously; nothing can be spoken until onInit reports
                    // SUCCESS.
                    tts = new TextToSpeech(My_setting.this.getApplicationContext(), new TextToSpeech.OnInitListener() {
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                // Releasing the music player here stops any bell or radio preview
                                // before speech begins.
                                if (mp != null) {
                                    mp.release();
                                    mp = null;
                                }

                                // 防止[空白]或[无字其值]值
                                String ava = edittext_text_sound.getText().toString();
                                // Checked again at init time because the text can change between
                                // the tap and onInit.
                                if ("".equals(ava) || "No text sound".equals(ava)) {
                                    // 无文字时不发音
                                } else {
                                    // With Bluetooth the connect runs 300 ms after the tap, and
                                    // speech waits 1800 ms after init so the link has time to come
                                    // up.
                                    if("Enable".equals(blue_state)){
                                        // 以手机估量连接所需时间
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (!isDestroyed()) speak();
                                            }
                                        },1800);

                                    }else{
                                        speak();
                                    }
                                    // Set right after speak is called or scheduled, on the same
                                    // engine that speaks, so the callbacks for utterance "55"
                                    // reach it.
                                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                        @Override
                                        public void onStart(String utteranceId) {
                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            // onDone and onError both send the off code, so the
                                            // Bluetooth side is switched off whether speech ends
                                            // normally or fails.
                                            if("Enable".equals(blue_state)){
                                                //tts结束后传送电讯码 g
                                                ReceiverBluetooth.sendStoredOff(My_setting.this);
                                            }
                                            tts.stop();
                                        }

                                        @Override
                                        public void onError(String utteranceId) {
                                            if("Enable".equals(blue_state)){
                                                //tts结束后传送电讯码 g
                                                ReceiverBluetooth.sendStoredOff(My_setting.this);
                                            }
                                            tts.stop();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

        /*
        以下建立"确定"按钮并将所选择之设定储存
        */
        Button button2 = findViewById(R.id.b_30day);
        // The confirm button collects every control's current value and stores it.
        button2.setBackgroundResource(R.drawable.rounded_button2);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String bellB = spinner_bell_b.getSelectedItem().toString();
                String bellA = spinner_bell_a.getSelectedItem().toString();
                String textSound = edittext_text_sound.getText().toString();
                String micB = spinner_mic_b.getSelectedItem().toString();
                String micA = spinner_mic_a.getSelectedItem().toString();
                String musicMode = spinner_music_random.getSelectedItem().toString();
                // Taken from the field rather than from spinnerRadio, so the stored id is whatever
                // spr_url_id holds at save time.
                String urlId = spr_url_id;
                String delay = spinner_delay.getSelectedItem().toString();
                long i;
                try {
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("bell_b", bellB);
                    values.put("bell_a", bellA);
                    values.put("text_sound", textSound);
                    values.put("mic_b", micB);
                    values.put("mic_a", micA);
                    values.put("music_mode", musicMode);
                    values.put("url_fm", urlId);
                    values.put("delay", delay);
                    // update returns the number of changed rows; 0 when no row has id 1, which
                    // still counts as success because only the exception path sets -1.
                    i = writableDatabase.update("setting_", values, " id = ?", new String[]{"1"});
                    // Closed right after the single update, before the alarms are scheduled.
                    writableDatabase.close();
                } catch (Exception e) {
                    i = -1;
                }
                if (i != -1) {
                    Toast.makeText(My_setting.this, "Setting Save Success", Toast.LENGTH_LONG).show();

                    // 启动闹钟设定变更
                    new ReceiverAlarm().scheduleAlarms(My_setting.this);

                    // finish triggers onDestroy, which releases the player and speech engine and
                    // may send the Bluetooth off code.
                    finish();
                } else {
                    Toast.makeText(My_setting.this, "Setting Not Save", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 播放Bell目录下之音效档
     */
    public static void playBell(final My_setting activity , String string_select) {
        // Static so the delayed runnables can call it with the activity passed in; it releases any
        // current player, plays the named file from the Bell folder, then hands completion to
        // SettingCompletionListener.
        try {
            if (mp != null) {
                mp.release();
                mp = null;
            }
            //播放"No Select"时，播放"no select"之音效档
            mp = new MediaPlayer();
            mp.setAudioStreamType (AudioManager.STREAM_MUSIC);
            // "No select" maps to the fixed file "no select.mp3" that onCreate leaves out of the
            // list.
            if ("No select".equals(string_select)){
                mp.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/no select.mp3");
            }else{
                mp.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + string_select);
            }
            // prepare runs synchronously on the calling thread, which here is the main thread,
            // before start.
            mp.prepare();
            mp.start();
            // The toast comes after start, so a failure such as a missing file ends in the empty
            // catch with no toast and no sound.
            Toast.makeText(activity.getApplicationContext(), "Play " + string_select, Toast.LENGTH_LONG).show();
            mp.setOnCompletionListener(new SettingCompletionListener(activity));

        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {

        // Releases the shared player, shuts down speech and closes the radio cursor before any
        // Bluetooth code is sent.
        super.onDestroy();
        // 确保储存档案空间和使用者的资源，当动作完成时，呼叫release()
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (cursor_radio != null) cursor_radio.close();
       // 取得蓝牙断设置值
        if("off".equals(controller)) {
            if("Enable".equals(blue_state)){
                if("off".equals(PlayerService.alarmState)) {
                    //离开画面时，传送电讯码 g
                    ReceiverBluetooth.sendStoredOff(My_setting.this);

                }
            }
        }
    }

    /**
     * 释放播放器
     */
    public static void releasePlayer() {
        // Static counterpart of the release steps used elsewhere; any exception from release is
        // ignored and mp may stay set in that case.
        try {
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Reads the field when speaking, not when tapped, so text edited during the 1800 ms Bluetooth
     * delay is what gets spoken.
     */
    private void speak(){
        String s = edittext_text_sound.getText().toString();
        // 让文字在萤幕中浮现
        Toast.makeText(My_setting.this.getApplicationContext(), s, Toast.LENGTH_LONG).show();
        //发出声音,可以接受变化的文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(s, TextToSpeech.QUEUE_FLUSH, null, "55");
        } else {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
            tts.speak(s, TextToSpeech.QUEUE_FLUSH, param);
        }

    }


}

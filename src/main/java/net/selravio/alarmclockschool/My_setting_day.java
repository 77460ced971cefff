/*
 * Runs a settings screen for one alarm on a given day, either adding a new time or editing a saved
 * row when the intent's "edit" extra equals "edit". onCreate fills the widgets and registers
 * listeners; the time picker, the save button and the station spinner hand their events to helper
 * listener classes that get this activity. In edit mode a joined query fills setDayArr, which
 * later feeds the spinners; loadRadioList runs on each music choice and reads setDayArr[6] to
 * select the saved station. A spoken preview of the alarm text can be routed over Bluetooth, and
 * onDestroy frees the player, the speech engine and the station cursor.
 */
package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.DayTimeSetListener;
import app.alarm.helpers.DaySpinnerSelectListener;
import app.alarm.helpers.DaySaveClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.selravio.alarmclockschook.R;

// Settings of an alarm time for a specific day of the week
public class My_setting_day extends AppCompatActivity {

    public TextView tvAlarmTimeSet;
    public TextView tvRadioListHead;

    public CheckBox cbBell;
    public CheckBox cbTime;
    public EditText etTextAlarm;

    public Spinner spMp3;
    public Spinner spRadioUrl;
    public Spinner spMusicFm;

    public AlarmDatabaseHelper alarmDB;
    /**
     * Cursor over all stations that backs the station spinner; loadRadioList closes the old cursor
     * before loading a new one and onDestroy closes the last one.
     */
    public Cursor cRadioList;

    public TextToSpeech tts;

    /**
     * Static and compared only against "Enable"; onCreate sets it from the third column of the
     * Bluetooth row, or to "Disable" when no row exists.
     */
    public static String bluetoothState;

    public String day;
    /**
     * Alarm time as "HH:mm" text; the time picker parses it back, so it must stay in that
     * two-part, colon-split form.
     */
    public String time;

    /**
     * Set to "yes" only when the music spinner is on online radio, otherwise "non".
     */
    public String radioUrlActive = "non";
    public String selectedRadio;
    public String selectedTime;
    /**
     * Stays "" until a spoken preview actually starts, so onDestroy sends no Bluetooth off-signal
     * when no preview was spoken.
     */
    public String speechPlayed = "";

    public Button bSwitchOff;
    public static MediaPlayer mp;

    /**
     * Filled only in edit mode, in this order: hh_mm, oot_, time_, text_sound, sup_sound,
     * music_fm, url_fm, then the row id from the intent.
     */
    public String[] setDayArr;
    public String editDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_day);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Window Windowset = this.getWindow();
        // Keeps the display on for as long as this window is showing.
        Windowset.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        alarmDB = new AlarmDatabaseHelper(this);

        Intent mData = getIntent();
        day         = mData.getStringExtra("day");
        editDay     = mData.getStringExtra("edit");
        String idSetDay = mData.getStringExtra("id_");

        String[] setBluetooth = alarmDB.getBluetoothRow();
        bluetoothState = setBluetooth != null ? setBluetooth[2] : "Disable";

        TextView tv = findViewById(R.id.tv_setting);
        tv.setText(day);
        bSwitchOff = findViewById(R.id.b_sw_off);
        bSwitchOff.setBackgroundResource(R.drawable.rounded_button2);
        Button bDisconnect = findViewById(R.id.b_disconnect);
        bDisconnect.setBackgroundResource(R.drawable.rounded_button3);

        // Saving is handled by DaySaveClickListener, which gets this activity and so can read its
        // public fields.
        bSwitchOff.setOnClickListener(new DaySaveClickListener(this));

        // time set
        tvAlarmTimeSet = findViewById(R.id.tv_hh_mm);
        // Locale.US keeps the digits ASCII so Integer.parseInt can read them back later; calendar
        // holds the time when the activity object was built, so opening at 7:05 shows "07:05".
        SimpleDateFormat mSDF = new SimpleDateFormat("HH:mm", Locale.US);
        time = mSDF.format(calendar.getTime());
        tvAlarmTimeSet.setText(time);
        tvAlarmTimeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String timeToSplit = time;
                // "07:05" splits into "07" and "05", giving hours 7 and munites 5 as the picker's
                // start values.
                String[] splitTime = timeToSplit.split(":"); // split string
                int hours = Integer.parseInt(splitTime[0]);
                int munites = Integer.parseInt(splitTime[1]);

                // The final true asks for a 24-hour clock, matching the "HH:mm" text.
                TimePickerDialog mTimePicker = new TimePickerDialog(My_setting_day.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DayTimeSetListener(My_setting_day.this), hours, munites, true);
                mTimePicker.setTitle("Choose Time");
                // requireNonNull throws NullPointerException if the dialog has no window, instead
                // of failing later on a null.
                Objects.requireNonNull(mTimePicker.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                mTimePicker.show();
            }
        });

        cbBell = findViewById(R.id.cb_bell);
        cbTime = findViewById(R.id.cb_time);
        etTextAlarm = findViewById(R.id.et_text_sound);

        @SuppressLint("CutPasteId") ImageView imgTvTextAlarm = findViewById(R.id.img_tv_text_time);
        imgTvTextAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // speak the entered text as a preview while the player service is idle
                if ("off".equals(PlayerService.alarmState)) {

                    // TTS (Text to Speech) INIT, after the previous engine is shut down
                    if (tts != null) tts.shutdown();
                    // Engine start-up is asynchronous, so every step that speaks sits inside
                    // onInit and runs only once the engine reports its status.
                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                // Blank text speaks nothing and stops the engine at once.
                                if (!"".equals(etTextAlarm.getText().toString())) {

                                    MainActivity.resetPlayback();
                                    // This marks that a preview was started. onDestroy then sends
                                    // sendStoredOff only when this is "off", Bluetooth is "Enable"
                                    // and the player service is idle.
                                    speechPlayed = "off";

                                    // play the sound while being connected to Bluetooth
                                    if ("Enable".equals(bluetoothState)) {

                                        Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                                        // Bluetooth steps run in a fixed order: connect and
                                        // sendStoredOn at 300 ms, then speech at 2000 ms, so the
                                        // connection step runs first.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                ReceiverBluetooth.connect(My_setting_day.this);
                                                ReceiverBluetooth.sendStoredOn(My_setting_day.this);
                                            }
                                        }, 300);

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {

                                                String textAlarm = etTextAlarm.getText().toString();
                                                // From API 21 the four-argument speak takes the
                                                // utterance id directly; older versions pass the
                                                // same id in a parameter map so the progress
                                                // listener still gets its callbacks.
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                    tts.speak(textAlarm, TextToSpeech.QUEUE_FLUSH, null, "55");
                                                } else {
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                                                    tts.speak(textAlarm, TextToSpeech.QUEUE_FLUSH, map);
                                                }
                                            }
                                        }, 2000);

                                    } else {
                                        // TTS (Text to Speech) PLAY
                                        String textAlarm = etTextAlarm.getText().toString();
                                        // Without Bluetooth the text also shows as a toast and is
                                        // spoken at once.
                                        Toast.makeText(getApplicationContext(), textAlarm, Toast.LENGTH_LONG).show();
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            tts.speak(textAlarm, TextToSpeech.QUEUE_FLUSH, null, "55");
                                        } else {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                                            tts.speak(textAlarm, TextToSpeech.QUEUE_FLUSH, map);
                                        }
                                    }

                                    // The listener is set after speak is called in both branches;
                                    // in the Bluetooth branch speech starts 2000 ms later, so the
                                    // listener is already in place by then.
                                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                        // Implement tts utterance listener even if does not want to use all of them
                                        public void onStart(String utteranceId) {
                                        }

                                        // Success and failure run the same closing step, so
                                        // sendStoredOff follows any preview that was spoken over
                                        // Bluetooth.
                                        public void onDone(String utteranceId) {
                                            if ("Enable".equals(bluetoothState)) {
                                                ReceiverBluetooth.sendStoredOff(My_setting_day.this);
                                            }
                                            tts.stop();
                                        }

                                        public void onError(String utteranceId) {
                                            if ("Enable".equals(bluetoothState)) {
                                                ReceiverBluetooth.sendStoredOff(My_setting_day.this);
                                            }
                                            tts.stop();
                                        }
                                    });
                                } else {
                                    tts.stop();
                                }
                            } else {
                                // An engine that failed to start is stopped, and no speech is
                                // attempted.
                                tts.stop();
                            }
                        }
                    });
                }
            }
        });

        spMp3      = findViewById(R.id.sp_sub_mp3);
        spRadioUrl = findViewById(R.id.sp_radio_url);

        List<String> listMp3 = new ArrayList<>();
        // Voice files are read from the AlarmSchool/Voice folder in external storage.
        String resPath = Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice";
        File folderVoice = new File(resPath);
        // listFiles returns null when the folder is missing or can't be read, and the null check
        // below covers that.
        File[] files = folderVoice.listFiles();

        int lengthArr = 0;
        // The placeholder is always item 0, so the spinner is never empty and a saved "No voice
        // select" value can be found by getPosition.
        listMp3.add("No voice select");
        if (files != null) {
            for (File file : files) {
                // Matches the name by substring with these two exact cases only: "a.mp3" and
                // "B.MP3" are listed, "c.Mp3" is not.
                if (file.getName().contains(".mp3") || file.getName().contains(".MP3")) {
                    lengthArr++;
                    listMp3.add(file.getName());
                }
            }
        }

        // lengthArr counts only the mp3 entries, not the placeholder, so a folder with no mp3
        // files leaves the spinner disabled.
        if (lengthArr < 1) {
            spMp3.setEnabled(false);
        }

        ArrayAdapter<String> adMp3 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_dropdown_item, listMp3);
        adMp3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spMp3.setAdapter(adMp3);

        //////////////  spinner music FM
        spMusicFm = findViewById(R.id.sp_music_fm);
        List<String> listFm = new ArrayList<>();
        // The order of these three labels sets the positions used by the switch below, and edit
        // mode finds the saved music_fm text among them.
        listFm.add("No Music / Radio Online");
        listFm.add("Music");
        listFm.add("Radio Online");
        ArrayAdapter<String> adFm = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_dropdown_item, listFm);
        adFm.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spMusicFm.setAdapter(adFm);

        //////////////  spinner radio online
        tvRadioListHead = findViewById(R.id.tv_radio_label);

        spMusicFm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressLint("Recycle")
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match listFm: 0 none, 1 music, 2 online radio. Cases 0 and 1 both hide
                // the station list and set selectedRadio to "1". In case 2, selectedRadio is changed
                // only by loadRadioList when a saved station is found.
                switch (position) {
                    case 0:
                        radioUrlActive = "non";
                        spRadioUrl.setEnabled(false);
                        spRadioUrl.setVisibility(View.GONE);
                        tvRadioListHead.setVisibility(View.GONE);
                        // The station list is reloaded on every choice, so the adapter and its
                        // listener are replaced even when the list is hidden.
                        loadRadioList(My_setting_day.this);
                        selectedRadio = "1";
                        break;
                    case 1:
                        radioUrlActive = "non";
                        spRadioUrl.setEnabled(false);
                        spRadioUrl.setVisibility(View.GONE);
                        tvRadioListHead.setVisibility(View.GONE);
                        loadRadioList(My_setting_day.this);
                        selectedRadio = "1";
                        break;
                    case 2:
                        radioUrlActive = "yes";
                        spRadioUrl.setEnabled(true);
                        spRadioUrl.setVisibility(View.VISIBLE);
                        tvRadioListHead.setVisibility(View.VISIBLE);
                        loadRadioList(My_setting_day.this);
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        bDisconnect.setOnClickListener(new View.OnClickListener() {

            // back to the day selection
            @Override
            public void onClick(View view) {

                // Goes back to the day selection screen with the same day, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(getBaseContext(), My_select_day.class);
                intent.putExtra("day", day);
                startActivity(intent);

                finish();
            }
        });

        /// GET DATA FROM DB ------------
        String dayToEdit = "edit";
        // Only "edit" switches to edit mode; a missing extra or any other value gives add mode.
        if (dayToEdit.equals(editDay)) {
            bSwitchOff.setText("SAVE TIME");

            String[] dayRow = null;
            try {
                SQLiteDatabase db = alarmDB.getReadableDatabase();
                // The inner join returns a row only when url_fm matches a radio_online id; with no
                // match every field below stays "".
                Cursor cursor = db.rawQuery("SELECT  * FROM setting_day,radio_online where (setting_day.id = ?) and (setting_day.url_fm = radio_online.id)",
                        new String[]{String.valueOf(idSetDay)});
                String hhMm = "";
                String oot = "";
                String timeFlag = "";
                String textSound = "";
                String supSound = "";
                String musicFm = "";
                String urlFm = "";
                if (cursor.getCount() <= 0) {
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    // moveToFirst is called twice; the second result decides whether the columns
                    // are read.
                    if (cursor.moveToFirst()) {
                        hhMm = cursor.getString(cursor.getColumnIndex("hh_mm"));
                        oot = cursor.getString(cursor.getColumnIndex("oot_"));
                        timeFlag = cursor.getString(cursor.getColumnIndex("time_"));
                        textSound = cursor.getString(cursor.getColumnIndex("text_sound"));
                        supSound = cursor.getString(cursor.getColumnIndex("sup_sound"));
                        musicFm = cursor.getString(cursor.getColumnIndex("music_fm"));
                        urlFm = cursor.getString(cursor.getColumnIndex("url_fm"));
                    }
                    cursor.close();
                }
                db.close();
                // The array is built even when no row was found, and then holds seven empty
                // strings plus the id.
                dayRow = new String[]{hhMm, oot, timeFlag, textSound, supSound, musicFm, urlFm, idSetDay};
            } catch (Exception e) {
                // the row stays empty on a database error
            }

            // setDayArr must be set here, before layout, because spinner selection callbacks call
            // loadRadioList, which reads setDayArr[6] in edit mode.
            setDayArr = dayRow;
            tvAlarmTimeSet.setText(setDayArr[0]);
            time = setDayArr[0];
            // An empty stored value means unchecked; any other text, not just one value, checks
            // the box.
            if ("".equals(setDayArr[1])) {
                cbBell.setChecked(false);
            } else {
                cbBell.setChecked(true);
            }

            if ("".equals(setDayArr[2])) {
                cbTime.setChecked(false);
            } else {
                cbTime.setChecked(true);
            }

            // The stored placeholder "No text sound" shows as an empty field, so it is never
            // spoken as a preview.
            if ("No text sound".equals(setDayArr[3])) {
                etTextAlarm.setText("");
            } else {
                etTextAlarm.setText(setDayArr[3]);
            }

            ArrayAdapter arrayAdapter = (ArrayAdapter) spMp3.getAdapter();
            // ArrayAdapter.getPosition returns the index of an equal string, or -1 when the saved
            // file name is no longer in the folder list.
            int spinnerPosition = arrayAdapter.getPosition(setDayArr[4]);
            spMp3.setSelection(spinnerPosition);

            arrayAdapter = (ArrayAdapter) spMusicFm.getAdapter();
            spinnerPosition = arrayAdapter.getPosition(setDayArr[5]);
            // Choosing "Radio Online" here later fires the spinner listener, whose case 2 shows
            // the station list and selects the saved station.
            spMusicFm.setSelection(spinnerPosition);
        } else {
            bSwitchOff.setText("ADD TIME");
        }
    }

    /**
     * Static helper that rebinds the station spinner for the given activity; it needs alarmDB,
     * spRadioUrl, and in edit mode setDayArr to be set.
     */
    public static void loadRadioList(My_setting_day myAlarmSetup) {

        // Closing the old cursor before replacing it keeps only one station cursor open at a time.
        if (myAlarmSetup.cRadioList != null) myAlarmSetup.cRadioList.close();
        myAlarmSetup.cRadioList = myAlarmSetup.alarmDB.getRadioList();

        int[] to;
        String[] from;
        from = new String[]{"radio_name"};
        to = new int[]{android.R.id.text1};
        // A SimpleCursorAdapter needs an _id column, and getItemId returns that _id, which is the
        // value compared with url_fm below.
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(myAlarmSetup, R.layout.spinner_dropdown_item, myAlarmSetup.cRadioList, from, to);
        cursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        myAlarmSetup.spRadioUrl.setAdapter(cursorAdapter);

        String dayToEdit = "edit";
        if (dayToEdit.equals(myAlarmSetup.editDay)) {
            // Linear scan over the stations: with ids 1, 4, 9 and a saved url_fm of "4", the loop
            // stops at i = 1.
            for (int i = 0; i < cursorAdapter.getCount(); i++) {

                long itemId = cursorAdapter.getItemId(i);
                // Integer.parseInt throws NumberFormatException if the stored url_fm is not a
                // whole number, and an empty string does not parse.
                if (itemId == Integer.parseInt(myAlarmSetup.setDayArr[6])) {
                    // select the saved station
                    myAlarmSetup.spRadioUrl.setSelection(i, false);
                    myAlarmSetup.selectedRadio = myAlarmSetup.setDayArr[6];
                    break;
                }
            }
        }

        //////////////  spinner radio online
        myAlarmSetup.spRadioUrl.setOnItemSelectedListener(new DaySpinnerSelectListener(myAlarmSetup));
    }

    /**
     * Static, so it releases the shared player from any caller; setting mp to null makes a second
     * call do nothing, and exceptions from release are swallowed.
     */
    public static void releaseMediaPlayer() {
        try {
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared player is stopped and released before the field is cleared.
        if (mp != null) {
            // Stop the ringtone
            mp.stop();
            mp.release();
            mp = null;
        }
        // Shuts down the engine made for the last preview; the earlier ones were shut down when
        // each new one was made.
        if (tts != null) tts.shutdown();
        if (cRadioList != null) cRadioList.close();

        String off = "off";
        // All three must hold: a preview was started, Bluetooth is "Enable", and the player
        // service is idle, so a running alarm's Bluetooth link is left as it is.
        if (off.equals(speechPlayed) && "Enable".equals(bluetoothState) && off.equals(PlayerService.alarmState)) {
            ReceiverBluetooth.sendStoredOff(this);
        }
    }

    /**
     * Instance fields are set when the object is built, before onCreate runs, so onCreate can read
     * this even though it is declared last.
     */
    public final Calendar calendar = Calendar.getInstance();
}

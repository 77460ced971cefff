/*
 * Lists the alarm times stored for one weekday, each joined with its radio_online row, and lets
 * the user test, edit or delete a time, delete all times, copy them to another day, and switch the
 * day on or off. A test copies the pressed row into the *SetText fields and starts one playback
 * step: bell, repeated bell, voice file, music folder, online radio or spoken text. The next step
 * is left to the listener and task classes from app.alarm.helpers, which call back through the
 * static run* entry points. One static MediaPlayer is shared by every step and is released before
 * each new one is built. Which key activeKey matches decides whether the list and new entries are
 * held to four times or not.
 */
package net.selravio.alarmclockschool;

import a.b.k.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.DaySelectBluetoothBellTask;
import app.alarm.helpers.DaySelectBellTask;
import app.alarm.helpers.DaySelectBluetoothSpeechTask;
import app.alarm.helpers.DaySelectSpeechTask;
import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.DaySelectBluetoothRepeatBellTask;
import app.alarm.helpers.DaySelectRepeatBellTask;
import app.alarm.helpers.DaySelectBluetoothVoiceTask;
import app.alarm.helpers.DaySelectVoiceTask;
import app.alarm.helpers.DaySelectBluetoothMusicTask;
import app.alarm.helpers.DaySelectMusicTask;
import app.alarm.helpers.DaySelectBluetoothRadioTask;
import app.alarm.helpers.MusicToastTask;
import app.alarm.helpers.DaySelectCompletionListener;
import app.alarm.helpers.DaySelectPlaybackListener;
import app.alarm.helpers.DaySelectFallbackListener;
import app.alarm.helpers.DaySelectMusicRadioListener;
import app.alarm.helpers.DaySelectTtsInitListener;
import app.alarm.helpers.OnlineRadioPreparedListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.selravio.alarmclockschook.R;

/**
 * Most fields are public so the helper listeners and tasks, which get this activity passed in, can
 * read and change the shared playback state.
 */
public class My_select_day extends AppCompatActivity {

    /**
     * Static, so the same player is seen by every instance and by stopPlayer. Each play method
     * releases it and sets it to null before making a new one, so only one sound plays at a time.
     */
    public static MediaPlayer player = null;
    /**
     * Cursor behind the list. It is replaced by refreshList, and the context-menu handlers move it
     * to the pressed row before reading columns.
     */
    public Cursor crsr;
    public AlarmDatabaseHelper dbHelper;

    /**
     * These fields are filled from the pressed row when Test is chosen, and the play methods read
     * them later. They hold whatever the last test left in them.
     */
    public String alarmTime;
    public String bellSetText;
    public String timeSetText;
    public String txtSoundSetText;
    public String supSoundSetText;
    public String musicFmSetText;
    public String radioUrlSetText;

    /**
     * File names under AlarmSchool/Bell, taken from setting_ index 0 and 1 at test time. The text
     * "No select" means no file was chosen.
     */
    public String ringtone,flite_ringtone;
    public TextToSpeech tts;
    /**
     * Row returned by dbHelper.getSettingRow. Index 0 and 1 feed the bells, and index 5 holding
     * "Random" makes playMusicFolder shuffle.
     */
    public String[] setting_ = null;

    /**
     * Each item's id is its index here (see onCreateContextMenu), and onContextItemSelected maps
     * the id back through this array. Reordering it changes which action an item runs.
     */
    public final String menus[] = {
        "Test",
        "Edit",
        "Delete",
        "Delete All"
    };

    /**
     * Names of the .mp3 files found by playMusicFolder. The numbers in music_order are indexes
     * into this list.
     */
    public List<String> listMp3;
    /**
     * Weekday name from the starting intent's "day" extra. It is used as the day_ value in every
     * query, delete and update here.
     */
    public String day = null;
    /**
     * Number of .mp3 files counted by the last playMusicFolder scan. playMusic wraps xlist back to
     * 0 when it reaches this value.
     */
    public int count = 0;
    // Position in the music play order
    public int xlist = 0;
    // Comma separated play order of the music files
    public String music_order = "";
    /**
     * Every test path sets this to "off". The Bluetooth signal via ReceiverBluetooth.sendStoredOff
     * is sent only while it is "off".
     */
    public String music_alarm = "";

    /**
     * Drop-down of copy targets, built in onCreate from the days other than day.
     */
    public Spinner spinner1;


    // Serial row
    public static String[] values2;
    // Hash serial
    public static String serialHash;
    // Hash deviceId
    public static String deviceIdHash;

    /**
     * Taken from index 1 of the serial row, or set to deviceIdHash when there is no row, so the
     * default is the four-time limit. It is compared with deviceIdHash for the limited case and
     * with serialHash for the unlimited case.
     */
    public static String activeKey = null;

    // Bluetooth
    public static String bluetooth = null;


    static {
        // Runs once when the class is first loaded. If the library is missing, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


    // Entry points for the helper tasks and listeners
    public static void startTextToSpeech(My_select_day activity) {
        // A new TextToSpeech is created on each call. Speaking starts in DaySelectTtsInitListener once the
        // engine reports it is ready.
        activity.tts = new TextToSpeech(activity.getApplicationContext(), new DaySelectTtsInitListener(activity));
    }

    /**
     * These static wrappers let the helper listeners and tasks hand control back to this
     * activity's play steps, given only the activity instance.
     */
    public static void runPlaySupSound(My_select_day activity) {
        activity.playSupSound();
    }

    public static void runPlayMusicFolder(My_select_day activity) {
        activity.playMusicFolder();
    }

    public static void runPlayMusic(My_select_day activity) {
        activity.playMusic();
    }

    public static void runPlayRingTime(My_select_day activity) {
        activity.playRingTime();
    }

    public static void runPlayRingTimeRpt(My_select_day activity) {
        activity.playRingTimeRpt();
    }


    /**
     * Plays the bell file named by ringtone from AlarmSchool/Bell, and maps "No select" to the
     * file "no select.mp3". If any call throws, the exception is dropped and no completion
     * listener is set, so no further step starts from here.
     */
    public final void playRingTime() {

        String audioName = ringtone ;
        try {
            // The previous sound is released first so it stops and two players never overlap.
            if (player != null) {
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Bell
            if("No select".equals(audioName))
                player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" + "/" + "no select.mp3");
            else
                player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" + "/" + audioName);
            // prepare is synchronous, so start can follow at once. The completion listener is
            // added after playback has begun.
            player.prepare();
            player.start();

            // When the bell finishes, DaySelectPlaybackListener takes over the next step.
            player.setOnCompletionListener(new DaySelectPlaybackListener(this));
        } catch (Exception e) {}



    }


    /**
     * Plays the repeated bell flite_ringtone only when bellSetText is non-empty and flite_ringtone
     * is set. Otherwise it skips straight to the voice step, so the chain never stalls here.
     */
    public final void playRingTimeRpt() {

        // Both conditions must hold: the row has bell text and a repeated-bell file is chosen in
        // settings. For example, an empty oot_ column goes straight to playSupSound even if
        // flite_ringtone is set.
        if (!"".equals(bellSetText) && !"No select".equals(flite_ringtone)) {

            String audioName = flite_ringtone ;

            try {
                if (player != null) {
                    player.release();
                    player = null;
                }
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Bell
                if("No select".equals(audioName))
                    player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" + "/" + "no select.mp3");
                else
                    player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell" + "/" + audioName);
                player.prepare();
                player.start();

                // A different listener from playRingTime's, so what follows the repeated bell can
                // differ from what follows the first bell.
                player.setOnCompletionListener(new DaySelectFallbackListener(this));
            } catch (Exception e) {}
        } else {
            playSupSound();
        }



    }

    /**
     * Plays the row's voice file, or, when none is chosen, starts music or radio by the row's
     * music_fm value. If music_fm is neither, it only sends the Bluetooth off signal.
     */
    public final void playSupSound() {

        // "No voice select" is the marker for no voice file in sup_sound.
        if("No voice select".equals(supSoundSetText))
        {
            // Autostart Music Folder
            if("Music".equals(musicFmSetText))
            {
                // resetPlayback is called, and music_alarm set to "off", before each music or
                // radio start, as on the test paths.
                MainActivity.resetPlayback();
                music_alarm = "off";

                // Music Folder
                playMusicFolder();
            }
            // Radio Online
            else if("Radio Online".equals(musicFmSetText))
            {
                MainActivity.resetPlayback();
                music_alarm = "off";

                // Radio Online
                playRadioOnline();
            }
            else
            {
                //Bluetooth Fm Radio
                if("off".equals(music_alarm)) {
                    // The off signal needs three things: music_alarm is "off", Bluetooth is
                    // enabled in its settings row, and PlayerService reports no alarm running.
                    if("Enable".equals(bluetooth)) {
                        if("off".equals(PlayerService.alarmState)) {
                            ReceiverBluetooth.sendStoredOff(this);
                        }
                    }
                }


            }

        }
        else
        {
            // supSoundSetText is used as a file name under AlarmSchool/Voice.
            String audioName = supSoundSetText ;
            try {
                if (player != null) {
                    player.release();
                    player = null;
                }
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Voice
                player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice" + "/" + audioName);
                player.prepare();
                player.start();

                // After the voice file ends, DaySelectMusicRadioListener decides whether music or
                // radio follows.
                player.setOnCompletionListener(new DaySelectMusicRadioListener(this));
            } catch (Exception e) {}
        }



    }


    /**
     * Scans AlarmSchool/Music for .mp3 files, builds a play order that is either in order or a
     * random permutation, then plays the first entry. With no files found it plays nothing and
     * leaves music_order as it was.
     */
    public final void playMusicFolder() {

        // Create ArrayList
        listMp3 = new ArrayList<>();
        // The count and xlist are rebuilt from scratch because the count bounds the indexes in
        // music_order and the wrap of xlist.
        count = 0;
        xlist = 0;
        String path = Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music";
        File f = new File(path);
        if (f.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read. The loop
            // below then never runs and count stays 0.
            if (f.listFiles() != null) {
                File list[] = f.listFiles();

                String thename = "";
                for (File file : Objects.requireNonNull(list)) {
                    // Directories get an empty name, so they can never match the ".mp3" test.
                    if (file.isFile()) {
                        thename = file.getName();
                    } else {
                        thename = "";
                    }

                    // This is a case-sensitive substring test. "Song.MP3" is skipped, while
                    // "a.mp3.bak" is counted.
                    if (thename.contains(".mp3")) {
                        count++;
                        listMp3.add(thename);
                    }
                }
            }
        }

        if (count != 0) {
            music_order = "";
            int[] caplist = new int[count];
            // Settings are read again on every scan, so a change to the play mode takes effect on
            // the next call.
            setting_ = dbHelper.getSettingRow();
            // In random mode it draws numbers and rejects repeats until each slot holds a distinct
            // index from 0 to count-1.
            if ("Random".equals(setting_[5])) {
                int length = count;
                int MIN = 0;
                int MAX = length - 1;

                int[] array = new int[length];
                Random r = new Random();
                boolean isRegen;
                int num = 0;
                //fill array
                for (int a = 0; a < length; a++) {
                    // -1 marks an empty slot, because a draw is never negative.
                    array[a] = -1;
                }

                //now make sure the array does not contain duplicates
                for (int i = 0; i < length; i++) {
                    isRegen = true;
                    while (isRegen) {
                        // The range works out to nextInt(count), so the value runs from 0 to
                        // count-1. With count 3, each draw is 0, 1 or 2.
                        num = r.nextInt((MAX - MIN) + 1) + MIN;
                        isRegen = false;
                        // The whole array is checked, so a value drawn earlier forces another
                        // draw. Filling the last slots can take many tries when count is large.
                        for (int j = 0; j < length; j++) {
                            if (num == array[j]) //then regen
                            {
                                isRegen = true;
                            }

                        }
                    }
                    array[i] = num;
                }

                // The order is stored as text with a trailing comma. For example, the permutation
                // 2,0,1 becomes "2,0,1,".
                for (int i = 0; i < length; i++) {
                    music_order = music_order + array[i] + ",";
                    caplist[i] = array[i];
                }
            } else {
                // In-order mode: with count 3, music_order becomes "0,1,2,".
                for (int i = 0; i < count; i++) {
                    music_order = music_order + i + ",";
                    caplist[i] = i;
                }
            }

            // Play Music
            playMusic();
        }
    }


    /**
     * Plays the file at position xlist of music_order, shows its name after one second, then moves
     * xlist on by one and wraps it. The next file is left to DaySelectCompletionListener.
     */
    public final void playMusic() {

        if (player != null) {
            player.release();
            player = null;
        }
        // split drops the trailing empty entry, so "2,0,1," gives three entries.
        String[] arrayM = music_order.split(",");
        // These lines are outside the try. They need listMp3 and music_order filled by
        // playMusicFolder, and xlist below count.
        int row = Integer.parseInt(arrayM[xlist]);
        String audioName = listMp3.get(row);

        try {
            if (player != null) {
                player.release();
                player = null;
            }


            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Music
            player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music" + "/" + audioName);
            player.prepare();
            player.start();

            // The file name toast is posted 1000 ms after playback starts.
            Handler handlertoast = new Handler();
            final String finalAudioName = audioName;
            Runnable messageToasttask = new MusicToastTask(this, finalAudioName);

            handlertoast.postDelayed(messageToasttask, 1000);

            player.setOnCompletionListener(new DaySelectCompletionListener(this));
        } catch (Exception e) {}



        // xlist advances even if playback failed. With count 3 it goes 0, 1, 2 and back to 0, and
        // with count 1 it stays 0.
        xlist++;
        if (xlist == count) {xlist =0;}


    }



    /**
     * Streams radioUrlSetText only while a network connection is reported. Otherwise it stops any
     * current sound and tells the user there is no connection.
     */
    public final void playRadioOnline() {
        String urlsmarker = radioUrlSetText ;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check
        // treats as not connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            try{
                if (player != null) {
                    player.release();
                    player = null;
                }
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(urlsmarker);
                // prepareAsync returns at once. Playback starts in OnlineRadioPreparedListener once
                // preparation finishes.
                player.prepareAsync();
            }catch (Exception ex){
                // A bad URL or a setup failure is reported only as a toast.
                Toast.makeText(this, "Radio online not found.", Toast.LENGTH_SHORT).show();
            }

            // OnlineRadioPreparedListener is attached outside the try, after prepareAsync has been
            // started.
            player.setOnPreparedListener(new OnlineRadioPreparedListener(this));
        }
        else
        {
            if (player != null) {
                player.release();
                player = null;
            }

            Toast.makeText(this, "Not connected to the internet.", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Rebuilds the list from the database. activeKey decides between the query limited to four
     * rows and the unlimited one, and a click listener is fitted that stops the current sound.
     */
    public final void refreshList() {

        // Index 1 of the serial row is the stored key. With no row, the limited branch is taken.
        values2 = dbHelper.getSerialRow();
        if(values2 != null)
        { activeKey = values2[1]; }
        else
        { activeKey = deviceIdHash; }



        // Demo: at most 4 times
        if(deviceIdHash.equals(activeKey)) {

            // The old cursor is closed before it is replaced. If activeKey matches neither hash,
            // neither block runs and crsr keeps its previous value.
            if (crsr != null) crsr.close();
            crsr = null;
            try {

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The list adapter needs a column named _id, so setting_day.id is aliased twice:
                // once as _id and once as id2 for display and for edit and delete. Rows whose
                // url_fm has no match in radio_online are left out by the join. The rows are
                // ordered by hh_mm and limited to four.
                crsr = db.rawQuery("SELECT setting_day.id As _id ,setting_day.id As id2, *" + " FROM setting_day,radio_online" +
                                " where (setting_day.day_ = ?) and (setting_day.url_fm = radio_online.id)"
                                + " order by hh_mm  LIMIT 4"
                        , new String[]{day});

                // An empty result is closed here, but the reference is kept in crsr.
                if (crsr.getCount() <= 0) {
                    crsr.close();
                }

                db.close();


            } catch (Exception sqle) {
                // On a query error crsr is null, and the adapter then shows an empty list.
                crsr = null;
            }

        }



        // Registered: all times
        if(serialHash.equals(activeKey)) {
            if (crsr != null) crsr.close();
            crsr = null;
            try {

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Same query without LIMIT, so every time for the day is listed.
                crsr = db.rawQuery("SELECT setting_day.id As _id ,setting_day.id As id2, *" + " FROM setting_day,radio_online" +
                                " where (setting_day.day_ = ?) and (setting_day.url_fm = radio_online.id)"
                                + " order by hh_mm "
                        , new String[]{day});

                if (crsr.getCount() <= 0) {
                    crsr.close();
                }
                db.close();


            } catch (Exception sqle) {
                crsr = null;
            }
        }

        // setAdapter (Connect DB)
        ListView lv1 = findViewById(R.id.listView1);

        // The from and to arrays are matched by position, so column i fills view i. id2 lands in
        // tv_col_id2.
        SimpleCursorAdapter ad2 = new SimpleCursorAdapter(this, R.layout.activity_column_day, crsr,
                new String[]{
                        "hh_mm",
                        "oot_",
                        "time_",
                        "text_sound",
                        "sup_sound",
                        "music_fm",
                        "radio_name",
                        "radio_url",
                "id2"},
                new int[]{
                        R.id.tv_col_hhmm,
                        R.id.tv_col_oot,
                        R.id.tv_col_time,
                        R.id.tv_col_text_sound,
                        R.id.tv_col_text_sup_sound,
                        R.id.tv_col_text_music_fm,
                        R.id.tv_col_url_fm,
                        R.id.tv_col_url2_fm,
                        R.id.tv_col_id2});

        lv1.setAdapter(ad2);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping any row only stops a playing sound. When nothing is playing, the tap
                // does nothing.
                if(player != null)
                {
                    player.release();
                    player = null;
                    Toast.makeText(getApplicationContext(), "Stop Sound", Toast.LENGTH_SHORT).show();

                    // After the stop, the same three conditions as in playSupSound decide whether
                    // the Bluetooth off signal is sent.
                    if("off".equals(music_alarm)) {
                        if("Enable".equals(bluetooth)) {
                            if("off".equals(PlayerService.alarmState)) {

                                ReceiverBluetooth.sendStoredOff(My_select_day.this);
                            }
                        }
                    }

                }

            }
        });


    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderIcon(android.R.drawable.btn_star_big_on);
        // The cursor is moved to the long-pressed row so the header shows that row's hh_mm.
        crsr.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        String tmTxt = crsr.getString(crsr.getColumnIndex("hh_mm"));

        menu.setHeaderTitle("Time : [" + tmTxt + "]");

        // Ids 0 to 3 are handed out in array order. onContextItemSelected relies on this to index
        // menus.
        int i = 0;
        for (String menuItem : menus) {
            menu.add(Menu.NONE, i, i, menuItem);
            i++;
        }
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int menuItemIndex = item.getItemId();
        String[] menuItems = menus;
        final String menuItemName = menuItems[menuItemIndex];
        // Every action below reads the pressed row.
        crsr.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // The row id, passed to the edit screen as "id_". Delete reads it again from the cursor.
        final String listItemName = crsr.getString(crsr.getColumnIndex("id2"));

        alarmTime = crsr.getString(crsr.getColumnIndex("hh_mm"));

        if ("Test".equals(menuItemName)) {

            // A test only starts while PlayerService reports no alarm running. Otherwise only the
            // row fields above are refreshed.
            if (PlayerService.alarmState.equals("off")) {

                alarmTime = crsr.getString(crsr.getColumnIndex("hh_mm"));

                bellSetText  = crsr.getString(crsr.getColumnIndex("oot_"));
                timeSetText  = crsr.getString(crsr.getColumnIndex("time_"));
                txtSoundSetText  = crsr.getString(crsr.getColumnIndex("text_sound"));
                supSoundSetText  = crsr.getString(crsr.getColumnIndex("sup_sound"));
                musicFmSetText  = crsr.getString(crsr.getColumnIndex("music_fm"));
                radioUrlSetText  = crsr.getString(crsr.getColumnIndex("radio_url"));

                // setting_ comes from onCreate or the last playMusicFolder call. Index 0 is the
                // bell and index 1 is the repeated bell.
                ringtone = setting_[0];
                flite_ringtone = setting_[1];

                // Stop Player
                if (player != null) {
                    player.release();
                    player = null;
                }

                // Which step plays is chosen in this order. First the bell, when the row has bell
                // text and a bell file is set. Then, when time_ is empty and text_sound is "No
                // text sound": the repeated bell, the voice file, music, radio, or nothing. Every
                // other row is spoken by text to speech.
                if(!"".equals(bellSetText) && !"No select".equals(ringtone) ) {

                    // Bell
                    MainActivity.resetPlayback();
                    music_alarm = "off";

                    // Without Bluetooth the step starts at once. With Bluetooth, a connect task is
                    // posted at 300 ms and the step itself at 1500 ms, which leaves 1200 ms for
                    // the link.
                    if(!"Enable".equals(bluetooth)) {
                        playRingTime();
                    }
                    else
                    {
                        // ##### Bluetooth Connecting...
                        if ("off".equals(PlayerService.alarmState)) {

                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();

                            Handler h = new Handler();
                            h.postDelayed(new DaySelectBluetoothBellTask(this), 300);

                        }


                        Handler h2 = new Handler();
                        h2.postDelayed(new DaySelectBellTask(this), 1500);
                        // #####
                    }

                }
                else if("".equals(timeSetText) && "No text sound".equals(txtSoundSetText) ) {

                    // Same gap between 300 ms and 1500 ms, using the repeated-bell tasks.
                    if(!"".equals(bellSetText) && !"No select".equals(flite_ringtone) ) {

                        // Repeated bell
                        MainActivity.resetPlayback();
                        music_alarm = "off";

                        if(!"Enable".equals(bluetooth)) {
                            playRingTimeRpt();
                        }
                        else
                        {
                            // ##### Bluetooth Connecting...
                            if ("off".equals(PlayerService.alarmState)) {

                                Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();

                                Handler h = new Handler();
                                h.postDelayed(new DaySelectBluetoothRepeatBellTask(this), 300);

                            }


                            Handler h2 = new Handler();
                            h2.postDelayed(new DaySelectRepeatBellTask(this), 1500);
                            // #####
                        }

                    }
                    else if(!"No voice select".equals(supSoundSetText) ) {

                        // Voice
                        MainActivity.resetPlayback();
                        // The voice step starts at playSupSound, so it follows the same music or
                        // radio path afterwards.
                        music_alarm = "off";

                        if(!"Enable".equals(bluetooth)) {
                            playSupSound();
                        }
                        else
                        {
                            // ##### Bluetooth Connecting...
                            if ("off".equals(PlayerService.alarmState)) {

                                Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();

                                Handler h = new Handler();
                                h.postDelayed(new DaySelectBluetoothVoiceTask(this), 300);

                            }


                            Handler h2 = new Handler();
                            h2.postDelayed(new DaySelectVoiceTask(this), 1500);
                            // #####
                        }

                    }
                    else if("Music".equals(musicFmSetText)) {

                        // playMusicFolder re-reads settings and rebuilds the play order, so each
                        // test starts from the first entry of a new order.
                        MainActivity.resetPlayback();
                        music_alarm = "off";

                        if(!"Enable".equals(bluetooth)) {
                            // Music Folder
                            playMusicFolder();
                        }
                        else
                        {
                            // ##### Bluetooth Connecting...
                            if ("off".equals(PlayerService.alarmState)) {

                                Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();

                                Handler h = new Handler();
                                h.postDelayed(new DaySelectBluetoothMusicTask(this), 300);

                            }


                            Handler h2 = new Handler();
                            h2.postDelayed(new DaySelectMusicTask(this), 1500);
                            // #####
                        }

                    }
                    else if("Radio Online".equals(musicFmSetText)) {

                        // Unlike the other steps, radio starts at once even with Bluetooth on.
                        // Only the Bluetooth task is delayed, by 300 ms.
                        MainActivity.resetPlayback();
                        music_alarm = "off";

                        // ##### Bluetooth Connecting...
                        if ("Enable".equals(bluetooth) && "off".equals(PlayerService.alarmState))
                        {
                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                            Handler h = new Handler();
                            h.postDelayed(new DaySelectBluetoothRadioTask(this), 300);
                        }
                        // #####

                        // Radio Online
                        playRadioOnline();
                    }
                    else
                    {
                        // Nothing to play. Only the Bluetooth off signal may be sent.
                        MainActivity.resetPlayback();
                        music_alarm = "off";

                        if ("Enable".equals(bluetooth) && "off".equals(PlayerService.alarmState)) {
                            ReceiverBluetooth.sendStoredOff(this);
                        }
                    }

                } else {

                    // Text to speech
                    MainActivity.resetPlayback();
                    // Used when the row has a time_ value or a text sound other than "No text
                    // sound".
                    music_alarm = "off";

                    if(!"Enable".equals(bluetooth)) {
                        // DaySelectTtsInitListener does the speaking once the engine is ready.
                        tts = new TextToSpeech(getApplicationContext(), new DaySelectTtsInitListener(this));
                    }
                    else
                    {
                        // ##### Bluetooth Connecting...
                        if ("off".equals(PlayerService.alarmState)) {

                            Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();

                            Handler h = new Handler();
                            h.postDelayed(new DaySelectBluetoothSpeechTask(this), 300);

                        }


                        Handler h2 = new Handler();
                        h2.postDelayed(new DaySelectSpeechTask(this), 1500);
                        // #####
                    }

                }

                // Get Time
                Handler handler = new android.os.Handler();
                // Shows the tested time 4000 ms after the test starts, whichever step was chosen.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        Toast.makeText(getApplicationContext(), "Time Test : [" + alarmTime + "]", Toast.LENGTH_SHORT).show();

                    }
                }, 4000);

            }


        }
        else if ("Edit".equals(menuItemName)) {
            // Opens the settings screen in edit mode for this row's id. finish takes this list off
            // the back stack.
            Intent myIntent = new Intent(getBaseContext(), My_setting_day.class);
            myIntent.putExtra("day",day);
            myIntent.putExtra("edit","edit");
            myIntent.putExtra("id_",listItemName);
            startActivity(myIntent);
            finish();
        }
        else if ("Delete".equals(menuItemName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(My_select_day.this);
            builder.setTitle("Delete Time : [" + alarmTime + "]");
            builder.setMessage("Are you sure want to delete?");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Get the state of the Variable
                    String listItemId = crsr.getString(crsr.getColumnIndex("id2"));
                    // These reads use the cursor position set when the menu item was chosen.
                    String tsumname = crsr.getString(crsr.getColumnIndex("hh_mm"));


                    // Remove Item at the Position
                    String whereClause = "id" + " = ?";
                    String[] whereArgs = {listItemId};

                    SQLiteDatabase mDb = dbHelper.getWritableDatabase();
                    // Deletes only the row whose primary key is id2.
                    mDb.delete("setting_day", whereClause, whereArgs);

                    // Stop Player
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    Toast.makeText(My_select_day.this, "Time Delete : [" + tsumname + "]", Toast.LENGTH_LONG).show();

                    // Refresh Alarm
                    ReceiverAlarm alarmC = new ReceiverAlarm();
                    // Alarms are rescheduled after every change to setting_day, so the deleted
                    // time no longer fires.
                    alarmC.scheduleAlarms(My_select_day.this);

                    // Refresh the list.
                    refreshList();
                }
            });

            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                    dialog.cancel();
                }
            });
            builder.show();
        }
        else if ("Delete All".equals(menuItemName)) {
            AlertDialog.Builder builderAll = new AlertDialog.Builder(My_select_day.this);
            // Delete All works on day alone and does not depend on the pressed row.
            builderAll.setTitle("Time All Delete : [" + day + "]");
            builderAll.setMessage("Are you sure want all time to delete?");
            builderAll.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    String whereClause = "day_" + " = ?";
                    String[] whereArgs = {day};

                    SQLiteDatabase mDb = dbHelper.getWritableDatabase();
                    // Deletes every setting_day row whose day_ matches this screen's day.
                    mDb.delete("setting_day", whereClause, whereArgs);

                    // Stop Player
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    Toast.makeText(My_select_day.this, "Time All Delete : [" + day + "]", Toast.LENGTH_LONG).show();

                    // Refresh Alarm
                    ReceiverAlarm alarmC = new ReceiverAlarm();
                    alarmC.scheduleAlarms(My_select_day.this);


                    // Refresh the list.
                    refreshList();


                }
            });

            builderAll.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                    dialog.cancel();
                }
            });
            builderAll.show();
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_select_day);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        dbHelper = new AlarmDatabaseHelper(this);


        // Two device identifiers are read. When the serial is Build.UNKNOWN, ANDROID_ID is used in
        // its place.
        String aa11 = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String aa22 = Build.SERIAL;
        if (aa22 == Build.UNKNOWN) {
            aa22 = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        }

        // The two inputs differ only in the middle marker, so they give two different keys from
        // the same device values.
        String abc3 = aa11 + "pluck_dd" + aa22;
        String abc4 = aa11 + "pluck_ll" + aa22;
        byte[] abc3Bytes = abc3.getBytes();
        byte[] abc4Bytes = abc4.getBytes();
        BigInteger number256 = null;
        BigInteger number256X = null;
        try {

            // The byte result is read as an unsigned, non-negative BigInteger (signum 1). An
            // exception leaves the number null.
            number256 = new BigInteger(1, k.i.C(abc3Bytes));

        } catch (Exception e) {
        }
        try {

            number256X = new BigInteger(1, k.i.C(abc4Bytes));

        } catch (Exception e) {
        }


        // hashtext
        int minLength = 32;
        // The value is written as hex without leading zeros. If it has fewer than 32 digits, one
        // "0" is added in front, so 31 digits become 32.
        deviceIdHash = number256.toString(16);
        if (deviceIdHash.length() < minLength) {
            deviceIdHash = "0" + deviceIdHash;
        }

        serialHash = number256X.toString(16);
        if (serialHash.length() < minLength) {
            serialHash = "0" + serialHash;
        }


        // Get the Intent that started this Activity.
        Intent i = getIntent();

        // day and both hashes must be set before refreshList runs, because it queries by day and
        // compares activeKey with the hashes.
        day = i.getStringExtra("day");
        TextView tv_ = findViewById(R.id.tv_setting);
        tv_.setText(day);


        // ListView
        refreshList();


        // Loaded once here. Test reads setting_[0] and [1] from it, and playMusicFolder loads it
        // again.
        setting_ = dbHelper.getSettingRow();

        // Button Add Time
        FloatingActionButton fab = findViewById(R.id.fab);
        // Counts the day's times and checks the key before opening the add screen. With the
        // limited key, four or more times show a dialog instead.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Check Data
                int dataCountDay = 0;

                try {

                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery("SELECT setting_day.id As _id ,setting_day.id As id2, *" + " FROM setting_day,radio_online" +
                                    " where (setting_day.day_ = ?) and (setting_day.url_fm = radio_online.id)"
                                    + " order by hh_mm"
                            , new String[]{day});

                    // Counted with the same join as the list, so rows with no radio_online match
                    // are not counted.
                    dataCountDay = cursor.getCount();
                    cursor.close();

                    db.close();


                } catch (Exception sqle) {
                    dataCountDay = 0;
                }



                // Get serials
                values2 = dbHelper.getSerialRow();
                if(values2 != null)
                { activeKey = values2[1]; }
                else
                { activeKey = deviceIdHash; }


                // Demo: at most 4 times
                if(deviceIdHash.equals(activeKey)) {

                    // At four times or more, OK opens My_buy_more_time and this screen stays open.
                    if(dataCountDay >= 4){

                        new AlertDialog.Builder(My_select_day.this)
                                .setTitle("Demo program")
                                .setMessage("You are using the demo program, Limited to 4 periods of time.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(My_select_day.this, My_buy_more_time.class);
                                        startActivity(intent);


                                    }
                                })
                                .show();

                    }else {

                        Intent myIntent = new Intent(getBaseContext(), My_setting_day.class);
                        myIntent.putExtra("day", day);
                        myIntent.putExtra("edit", "add");
                        myIntent.putExtra("id_", "xx");
                        startActivity(myIntent);
                        finish();
                    }
                }

                // Registered: all times
                if(serialHash.equals(activeKey)) {

                    // "xx" is sent as the id in add mode, where no row exists yet.
                    Intent myIntent = new Intent(getBaseContext(), My_setting_day.class);
                    myIntent.putExtra("day", day);
                    myIntent.putExtra("edit", "add");
                    myIntent.putExtra("id_", "xx");
                    startActivity(myIntent);
                    finish();
                }

            }
        });


        // Bluetooth
        String[] bluetoothRow = dbHelper.getBluetoothRow();
        // Defaults to "Disable" when there is no Bluetooth row. Otherwise index 2 of that row is
        // used.
        bluetooth = "Disable" ;
        if(bluetoothRow != null)
        { bluetooth = bluetoothRow[2]; }


        // Spinner Day
        spinner1 = findViewById(R.id.sp_day);
        // The placeholder comes first and the six other days follow. If day matches no weekday
        // name, only the placeholder is offered.
        List<String> list2 = new ArrayList<String>();
        list2.add("Select Day");
        if("Monday".equals(day))
        {
            list2.add("Tuesday");
            list2.add("Wednesday");
            list2.add("Thursday");
            list2.add("Friday");
            list2.add("Saturday");
            list2.add("Sunday");
        }
        if("Tuesday".equals(day))
        {
            list2.add("Monday");
            list2.add("Wednesday");
            list2.add("Thursday");
            list2.add("Friday");
            list2.add("Saturday");
            list2.add("Sunday");
        }
        if("Wednesday".equals(day))
        {
            list2.add("Monday");
            list2.add("Tuesday");
            list2.add("Thursday");
            list2.add("Friday");
            list2.add("Saturday");
            list2.add("Sunday");
        }
        if("Thursday".equals(day))
        {
            list2.add("Monday");
            list2.add("Tuesday");
            list2.add("Wednesday");
            list2.add("Friday");
            list2.add("Saturday");
            list2.add("Sunday");
        }
        if("Friday".equals(day))
        {
            list2.add("Monday");
            list2.add("Tuesday");
            list2.add("Wednesday");
            list2.add("Thursday");
            list2.add("Saturday");
            list2.add("Sunday");
        }
        if("Saturday".equals(day))
        {
            list2.add("Monday");
            list2.add("Tuesday");
            list2.add("Wednesday");
            list2.add("Thursday");
            list2.add("Friday");
            list2.add("Sunday");
        }
        if("Sunday".equals(day))
        {
            list2.add("Monday");
            list2.add("Tuesday");
            list2.add("Wednesday");
            list2.add("Thursday");
            list2.add("Friday");
            list2.add("Saturday");
        }


        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_dropdown_item, list2);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter2);


        Button b_go = findViewById(R.id.b_go);
        b_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Value Spinner (Day)
                String txtday = spinner1.getSelectedItem().toString();
                // With the placeholder selected, only a prompt is shown and no data changes.
                if("Select Day".equals(txtday)){

                    new AlertDialog.Builder(My_select_day.this)
                            .setTitle("Copy To >>")
                            .setMessage("Please Select Day Copy To.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }
                            })
                            .show();


                }
                else

                {
                    // Copying goes through a temporary table. This day's rows are copied into it,
                    // the target day's rows are deleted, the copies are relabelled with the target
                    // day, then inserted back. Copying Monday to Tuesday replaces every Tuesday
                    // time with Monday's times.
                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    db.execSQL("DROP TABLE IF EXISTS setting_day_new");
                    db.execSQL("create table setting_day_new AS SELECT * FROM setting_day where day_ = ? ", new Object[]{day});
                    db.execSQL("DELETE  FROM setting_day WHERE day_ = ?", new Object[]{txtday});
                    db.execSQL("UPDATE setting_day_new SET day_ = ?", new Object[]{txtday});
                    // id is not in the column list, so the inserted rows take the table's default
                    // for id and keep the original rows intact.
                    db.execSQL("INSERT INTO setting_day (day_,hh_mm,oot_,time_,text_sound,sup_sound,music_fm,url_fm) SELECT day_,hh_mm,oot_,time_,text_sound,sup_sound,music_fm,url_fm FROM setting_day_new ");
                    db.execSQL("DROP TABLE IF EXISTS setting_day_new");

                    db.close();

                    Toast.makeText(My_select_day.this, "Copy To " + txtday + " Success.", Toast.LENGTH_LONG).show();

                    // Refresh Alarm
                    ReceiverAlarm alarmC = new ReceiverAlarm();
                    // This list is not refreshed, since it shows only the source day. Alarms are
                    // rescheduled for the changed target day.
                    alarmC.scheduleAlarms(My_select_day.this);

                }


            }
        });



        final Switch sw_day = findViewById(R.id.sw_enable_day);



        // Day enable state
        String enableDay = dbHelper.getEnableDay(day);
        // The switch state is set before its listener is attached, so loading the stored state
        // writes nothing and does not reschedule alarms.
        if("Enable".equals(enableDay))
        {


            // Day Switch
            sw_day.setChecked(true);
            sw_day.setText(" Enable ");
            sw_day.setBackgroundColor(Color.parseColor("#00cc00"));
        }
        else
        {

            // Day Switch
            sw_day.setChecked(false);
            sw_day.setText(" Disable");
            sw_day.setBackgroundColor(Color.GRAY);
        }

        // Each toggle saves "Enable" or "Disable" for this day, updates the colour and text, and
        // reschedules alarms.
        sw_day.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if (isChecked)
                {
                    sw_day.setText(" Enable ");
                    sw_day.setBackgroundColor(Color.parseColor("#00cc00"));
                    dbHelper.updateEnableDay(day,"Enable");
                    Toast.makeText(My_select_day.this, day + " Enable", Toast.LENGTH_LONG).show();
                }
                else
                {
                    sw_day.setText(" Disable");
                    sw_day.setBackgroundColor(Color.GRAY);
                    dbHelper.updateEnableDay(day,"Disable");
                    Toast.makeText(My_select_day.this, day + " Disable", Toast.LENGTH_LONG).show();
                }

                // Refresh Alarm
                ReceiverAlarm alarmC = new ReceiverAlarm();
                alarmC.scheduleAlarms(My_select_day.this);


            }
        });



    }


    @Override
    public void onDestroy() {
        // The shared player is released and the cursor closed. If a test set music_alarm to "off",
        // the Bluetooth off signal is sent under the same conditions as elsewhere.
        super.onDestroy();

        if (player != null) {
            player.release();
            player = null;
        }
        if (crsr != null) {
            crsr.close();
        }

        if("off".equals(music_alarm))
        {
            if("Enable".equals(bluetooth))
            {
                if("off".equals(PlayerService.alarmState))
                {

                    ReceiverBluetooth.sendStoredOff(this);
                }
            }
        }
    }


    /**
     * Static, so other classes can stop playback without an instance. Any exception from release
     * is ignored.
     */
    public static void stopPlayer() {
        try {
            if (player != null) {player.release();player = null;}
        } catch (Exception e) {}
    }


}

/*
 * Runs one alarm as a started foreground service that plays a chain of sounds, where most steps
 * hand over to the next when their sound ends or fails. onStartCommand either handles a stop
 * request or checks that the alarm's day and minute match now. When they match, it posts a
 * notification with a Stop action, loads that day's settings and starts with a bell file or with
 * speech. After that, speakText, playBell, playVoice and playSource each release the shared
 * player, return early on a stop request, and either play their own sound or skip to the next
 * step. The chain ends with songs from the Music folder, an online radio stream, or a stop. The
 * static player, speech engine and alarmState are shared with the rest of the app, and onDestroy
 * shuts them down, reschedules alarms and restarts ForegroundService.
 */
package net.selravio.alarmclockschool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.ServiceBellCompletionListener;
import app.alarm.helpers.ServiceCompletionListener;
import app.alarm.helpers.ServicePreparedListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.selravio.alarmclockschook.R;

public class PlayerService extends Service {

    /**
     * Static, so one speech engine is shared across the process; speakText replaces it on each
     * run, and onDestroy stops it and shuts it down.
     */
    public static TextToSpeech tts;
    /**
     * Shared by every step here and reachable from other classes through the static field; each
     * step releases it and sets it to null before building a new one, so a new sound replaces the
     * old one instead of playing over it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Column 4 of the day row, either text to speak or the marker "No text sound"; cleared once
     * speech finishes or fails, and again in onDestroy.
     */
    public static String textSound = "";
    /**
     * Column 2 of the Bluetooth row, or "Disable" when there is no row. It is only set on a
     * playing start, but it is static, so the onDestroy of a later stop request still sees the
     * last stored value.
     */
    public static String bluetoothMode = null;
    /**
     * "on" while an alarm is being played and "off" otherwise; onDestroy always puts it back to
     * "off".
     */
    public static String alarmState = "off";
    public AlarmDatabaseHelper settingsStore;
    public String radioUrl = "";
    /**
     * musicCount is the number of .mp3 files found, musicIndex is the position in playOrder of the
     * next song to play, and musicFailures counts songs that failed in a row.
     */
    public int musicCount = 0, musicIndex = 0, musicFailures = 0;

    /**
     * General settings row: index 0 is the first bell file, 1 is the bell file used by playBell, 2
     * is the spoken prefix, and 5 is the play order.
     */
    public String[] setting;
    public String bellFile, musicFile, bellSound = "", voiceFile = "", sourceType = "", alarmLabel = "", ttsPhrase = "";
    public List<String> musicFiles;
    /**
     * Song indexes into musicFiles joined with commas and ending in a comma, for example "2,0,1,"
     * for three songs.
     */
    public String playOrder = "";
    public String stopServiceExtra = null;
    /**
     * Read in onDestroy: any non-empty value skips sending the stored Bluetooth off message.
     */
    public String stopServiceMic = null;
    /**
     * alarmDay and alarmTime come from the "day_" and "hh_mm_" extras and pick the day row in the
     * settings store.
     */
    public String alarmDay = null;
    public String alarmTime = "";

    /**
     * Either stops everything or decides whether this alarm is due now. If it is due, it starts
     * the chain with the bell or with speech; if not, it stops. Each outcome returns START_STICKY,
     * so a restart by the system arrives with a null intent and is treated as a stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started on every command, before the stop-or-play decision, so it runs for stop requests
        // too.
        startService(new Intent(this, tts_startup_Service.class));

        // A non-null "stopservice" extra marks this start as a stop request. Every later step
        // checks stopServiceExtra and stops the service when it is set. A sticky restart brings
        // no intent and no alarm to play, so it counts as a stop request too.
        stopServiceExtra = intent != null ? intent.getStringExtra("stopservice") : "restart";
        stopServiceMic = intent != null ? intent.getStringExtra("stopservice_mic") : null;
        if (stopServiceExtra != null) {
            try {
                // The player releases on other screens share one try block, so an exception from
                // one call skips the calls after it; errors are ignored so that the stop always
                // goes on.
                My_setting.releasePlayer();
                My_select_day.stopPlayer();
                My_setting_day.releaseMediaPlayer();
                My_radio_online.stopPlayer();
                My_add_radio_online.releasePlayer();
            } catch (Exception e) {
            }
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else {
            try {
                // Only the playing path resets MainActivity's own playback before the alarm takes
                // over the audio.
                MainActivity.resetPlayback();
                My_setting.releasePlayer();
                My_select_day.stopPlayer();
                My_setting_day.releaseMediaPlayer();
                My_radio_online.stopPlayer();
                My_add_radio_online.releasePlayer();
            } catch (Exception e) {
            }
            settingsStore = new AlarmDatabaseHelper(this);
            // Index 2 of the Bluetooth row holds the mode; a missing row is read as "Disable".
            String[] mBt = settingsStore.getBluetoothRow();
            bluetoothMode = mBt != null ? mBt[2] : "Disable";

            try {
                MainActivity.highlightButton("stop");
            } catch (Exception e) {
            }

            // The player is static and may still hold a sound from an earlier alarm, so it is
            // freed before anything new starts.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            alarmDay = "";
            alarmTime = "";
            // The intent cannot be null here, because a null intent set stopServiceExtra to
            // "restart" and took the stop branch.
            alarmDay = intent.getStringExtra("day_");
            alarmTime = intent.getStringExtra("hh_mm_");

            Calendar calendar = Calendar.getInstance();
            // The US locale gives English day names such as "Monday" whatever the device language
            // is, matching how alarmDay is compared.
            SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE", java.util.Locale.US);
            String dayOfTheWeek = sdf3.format(calendar.getTime());
            // The alarm time is used as the format pattern. Digits and colons are not pattern
            // letters, so they are copied as literal text: for "07:30", dateTime1 is "07:30"
            // whatever the current time.
            SimpleDateFormat sdfTime1 = new SimpleDateFormat(alarmTime, java.util.Locale.US);
            String dateTime1 = sdfTime1.format(calendar.getTime());
            SimpleDateFormat sdfTime2 = new SimpleDateFormat("HH:mm", java.util.Locale.US);
            String dateTime2 = sdfTime2.format(calendar.getTime());

            Date dateCompareOne = null;
            Date dateCompareTwo = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.US);
            try {
                dateCompareOne = simpleDateFormat.parse(dateTime1);
                dateCompareTwo = simpleDateFormat.parse(dateTime2);
            } catch (ParseException e) {
            }
            // Both dates hold only hours and minutes, so the difference in seconds is a multiple
            // of 60. With an alarm at 07:30, a start at 07:30 gives 0 and plays, while a start at
            // 07:31 gives 60 and stops. Negative values, from a start before the alarm minute,
            // also pass the 58 test.
            long difference = dateCompareTwo.getTime() - dateCompareOne.getTime();
            long result = difference / (1000);
            if (alarmDay.equals(dayOfTheWeek) && result <= 58) {

                // Tapping the notification opens MainActivity.
                PendingIntent pending = PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel's sound is set to null so the notification itself stays silent
                    // and only this service's player and speech are heard.
                    NotificationChannel notificationChannel = new NotificationChannel("1337", "Alarm Clock School", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setSound(null, null);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.BLUE);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(notificationChannel);
                    builder = new Notification.Builder(this, "1337");
                } else {
                    builder = new Notification.Builder(this);
                }
                builder.setOngoing(false);
                builder.setContentIntent(pending);
                builder.setAutoCancel(true);
                builder.setContentTitle("Alarm Clock !!!");
                builder.setContentText("Alarm Clock is Running... " + alarmDay + " " + alarmTime);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                Intent cancel_intent = new Intent(this, Cancel_Service.class);
                // The Stop Alarm action starts Cancel_Service. FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent with request code 123.
                PendingIntent cancel_pendingIntent = PendingIntent.getService(this, 123, cancel_intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(0, "Stop Alarm", cancel_pendingIntent);
                Notification notification = builder.build();
                // Promoting to foreground with id 11 keeps the service running while the chain of
                // sounds plays.
                startForeground(11, notification);
                if (stopServiceExtra != null) {
                    alarmState = "off";
                    try {
                        MainActivity.highlightButton("stop");
                    } catch (Exception e) {
                    }

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    stopForeground(true);
                    stopSelf();
                } else {
                    // Marks the alarm as playing before any sound starts; it stays "on" until
                    // onDestroy resets it.
                    alarmState = "on";
                    settingsStore = new AlarmDatabaseHelper(this);
                    bellSound = "";
                    textSound = "";
                    voiceFile = "";
                    sourceType = "";
                    alarmLabel = "";
                    ttsPhrase = "";
                    // Columns of the day row: 1 label, 2 bell switch, 3 speech switch, 4 text, 5
                    // voice file, 6 source type, 7 radio selector.
                    String[] mDay = settingsStore.getSettingDayRow(alarmDay, alarmTime);
                    alarmLabel = mDay[1];
                    bellSound = mDay[2];
                    ttsPhrase = mDay[3];
                    textSound = mDay[4];
                    voiceFile = mDay[5];
                    sourceType = mDay[6];
                    String enable_disable = mDay[7];
                    // The radio stream URL is looked up by the value in column 7 of the day row.
                    radioUrl = settingsStore.getRadioUrl(enable_disable);
                    setting = settingsStore.getSettingRow();
                    bellFile = setting[0];
                    musicFile = setting[1];
                    // When every sound is empty or set to its "none" marker and column 7 is "1",
                    // there is nothing to play, so the service stops at once.
                    if ("".equals(bellSound) && "".equals(ttsPhrase) && "No text sound".equals(textSound) && "No voice select".equals(voiceFile) && "No Music / Radio Online".equals(sourceType) && "1".equals(enable_disable)) {
                        stopForeground(true);
                        stopSelf();
                    } else if (stopServiceExtra == null) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        if (stopServiceExtra != null) {
                            alarmState = "off";
                            stopForeground(true);
                            stopSelf();
                        } else if (!"".equals(bellSound)) {
                            try {
                                MainActivity.highlightButton("realtime");
                            } catch (Exception e) {
                            }
                            try {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // The setting "No select" maps to the file "no select.mp3" in the
                                // Bell folder.
                                if ("No select".equals(bellFile)) {
                                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + "no select.mp3");
                                } else {
                                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + bellFile);
                                }
                                // prepare() is synchronous, so a missing or unreadable file throws
                                // here, and the chain skips straight to speech.
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // When the bell finishes, this service is handed to
                                // ServiceBellCompletionListener.
                                mediaPlayer.setOnCompletionListener(new ServiceBellCompletionListener(this));
                            } catch (Exception e) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                speakText();
                            }
                        } else {
                            speakText();
                        }
                    } else {
                        alarmState = "off";
                        stopForeground(true);
                        stopSelf();
                    }
                }
            } else {
                alarmState = "off";
                stopForeground(true);
                stopSelf();
            }
        }
        // Sticky, so the system may restart the service with a null intent, and that start takes
        // the stop path above.
        return START_STICKY;
    }

    /**
     * Fourth step of the chain. It plays either the Music folder in order or at random, or the
     * radio stream when a network is connected. Any other source type, an empty folder or no
     * network stops the service.
     */
    public final void playSource() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopServiceExtra != null) {
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else if ("Music".equals(sourceType)) {
            musicFiles = new ArrayList<>();
            String extS = "";
            musicCount = 0;
            // Only the top level of the folder is scanned, and directories are skipped by giving
            // them an empty name.
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music");
            if (dir.exists() && dir.listFiles() != null) {
                for (File f : Objects.requireNonNull(dir.listFiles())) {
                    if (f.isFile()) extS = f.getName(); else extS = "";
                    // The name only has to contain ".mp3" somewhere, so a name like "song.mp3.bak"
                    // is counted as well.
                    if (extS.contains(".mp3")) {
                        musicCount++;
                        musicFiles.add(extS);
                    }
                }
            }
            // With no songs, the buttons are reset and the service stops, as at the end of a chain.
            if (musicCount == 0) {

                try {
                    MainActivity.highlightButton("stop");
                } catch (Exception e) {
                }
                stopForeground(true);
                stopSelf();

            } else {


                try {
                    MainActivity.highlightButton("music");
                } catch (Exception e) {
                }

                // The order is rebuilt on each call, but musicIndex is not reset here, so playback
                // goes on from the position the index already holds.
                playOrder = "";
                int[] songCount = new int[musicCount];
                setting = settingsStore.getSettingRow();
                // Settings are read again so that a change to the play order since the alarm
                // started is used.
                String order = setting[5];
                // Builds a random permutation by redrawing any number already taken. With 3 songs,
                // draws of 2, then 2 (redrawn) and 0, then 1 give "2,0,1,".
                if ("Random".equals(order)) {
                    int iNoRepeats = musicCount;
                    int[] aNumbers = new int[iNoRepeats];
                    int lowerRange = 0;
                    int upperRange = iNoRepeats - 1;

                    Random rand = new Random();

                    int num = 0;

                    boolean bFoundMatch = false;

                    // Initialize the array to some values not in range
                    for (int i = 0; i < iNoRepeats; i++) {
                        aNumbers[i] = -1;
                    }

                    for (int i = 0; i < iNoRepeats; i++) {
                        // Generate a random number and check if it
                        // has been generated before.
                        bFoundMatch = true;
                        while (bFoundMatch) {
                            // Assume this generated number is not a match
                            num = rand.nextInt((upperRange - lowerRange) + 1) + lowerRange;
                            bFoundMatch = false;

                            for (int t = 0; t < iNoRepeats; t++) {
                                if (num == aNumbers[t]) {
                                    bFoundMatch = true;
                                }
                            }
                        }
                        // The generated number does not match any
                        // previously generated number, store
                        // it in the array
                        aNumbers[i] = num;
                    }

                    int i = 0;

                    while (i < iNoRepeats) {
                        // Each index is followed by a comma; playMusic splits on commas, and split
                        // drops the trailing empty piece.
                        playOrder += aNumbers[i] + ",";
                        songCount[i] = aNumbers[i];
                        i++;
                    }
                } else {
                    // In order, 3 songs give "0,1,2,".
                    int i = 0;
                    while (i < musicCount) {
                        playOrder += i + ",";
                        songCount[i] = i;
                        i++;
                    }
                }
                playMusic();
            }
        } else {
            // Radio branch, also reached for any source type other than "Music".
            String url = radioUrl;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (stopServiceExtra != null) {
                alarmState = "off";
                stopForeground(true);
                stopSelf();
            } else if ("Radio Online".equals(sourceType)) {
                ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Without an active connection, no stream is tried and the user is told why the
                // alarm stopped.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(url);
                        // prepareAsync returns at once; playback is left to
                        // ServicePreparedListener, which gets the prepared callback.
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        stopForeground(true);
                        stopSelf();
                        Toast.makeText(this, "Radio online not found", Toast.LENGTH_SHORT).show();
                    }
                    // The listener is only attached when the try succeeded; on failure the player
                    // was already set to null and the service was stopped.
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(new ServicePreparedListener(this));
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    stopForeground(true);
                    stopSelf();
                    Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG).show();
                }
            } else {
                // Neither music nor radio was chosen, so this is the end of the chain.
                stopForeground(true);
                stopSelf();
            }
        }
    }

    /**
     * Plays the song at musicIndex in playOrder, then moves the index forward so the next call,
     * made through ServiceCompletionListener, plays the following song.
     */
    public final void playMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With playOrder "2,0,1," and musicIndex 1, the split gives "0", so musicFiles.get(0) is
        // played.
        int songIndex = Integer.parseInt(playOrder.split(",")[musicIndex]);
        String song = musicFiles.get(songIndex);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopServiceExtra != null) {
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Music/" + song);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // A song that starts clears the failure streak, so only failures in a row count
                // toward stopping.
                musicFailures = 0;
                mediaPlayer.setOnCompletionListener(new ServiceCompletionListener(this));
            } catch (Exception e) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // A song that fails moves on to the next one; when every song has failed in a
                // row, the service stops as it does with no songs.
                if (++musicFailures < musicCount) {
                    // With 3 songs that all fail, the streak reaches 1 and 2 and the method calls
                    // itself for the next index each time; the third failure makes it 3, which is
                    // not below musicCount, so the service stops.
                    musicIndex = (musicIndex + 1) % musicCount;
                    playMusic();
                } else {
                    stopForeground(true);
                    stopSelf();
                }
                // The index was already moved forward in the catch block, so the increment below
                // must be skipped.
                return;
            }
        }
        // After the last song the index wraps back: with 3 songs, index 2 plays, becomes 3, and is
        // reset to 0.
        musicIndex++;
        if (musicIndex == musicCount) {
            musicIndex = 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Second step of the chain, after speech. It plays the bell file from settings index 1 when
     * the day's bell switch is set, then passes on to the voice step.
     */
    public final void playBell() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopServiceExtra != null) {
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else if (!"".equals(bellSound)) {
            try {
                MainActivity.highlightButton("realtime");
            } catch (Exception e) {
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // This step uses musicFile (settings index 1), not bellFile, with the same "No
                // select" fallback.
                if ("No select".equals(musicFile)) {
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + "no select.mp3");
                } else {
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Bell/" + musicFile);
                }
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The finished player releases itself and hands over to playVoice.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                        }
                        runVoice(PlayerService.this);
                    }
                });
            } catch (Exception e) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // A bell that cannot be prepared is skipped, and the chain goes on to the voice
                // recording.
                playVoice();
            }
        } else {
            playVoice();
        }
    }

    /**
     * First speech step of the chain. It speaks a text built from the day row and then always
     * moves on to playBell: when speaking finishes, when it fails, when the engine fails to start,
     * or at once when there is nothing to say.
     */
    public final void speakText() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopServiceExtra != null) {
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else if ("".equals(ttsPhrase) && "No text sound".equals(textSound)) {
            runBell(PlayerService.this);
        } else {
            try {
                MainActivity.highlightButton("realtime");
            } catch (Exception e) {
            }
            // The engine starts asynchronously; everything that is spoken and the handover to the
            // bell happen inside onInit.
            tts = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {

                            if (status == TextToSpeech.SUCCESS) {
                                // Speech switch off but text present: only the text is spoken.
                                if ("".equals(ttsPhrase) && !"No text sound".equals(textSound)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // The utterance id "55" is given on both API paths,
                                        // because without an id the progress listener gets no done
                                        // or error callback.
                                        tts.speak(textSound,
                                                TextToSpeech.QUEUE_FLUSH, null, "55");
                                    } else {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                                        tts.speak(textSound, TextToSpeech.QUEUE_FLUSH, params);
                                    }
                                } else if ("".equals(ttsPhrase) || !"No text sound".equals(textSound)) {
                                    if (!"".equals(ttsPhrase) && !"No text sound".equals(textSound)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // ttsPhrase only chooses the branch; the spoken words
                                            // come from setting[2], alarmLabel and textSound.
                                            tts.speak("" + setting[2] + " : " + alarmLabel + "." + textSound,
                                                    TextToSpeech.QUEUE_FLUSH, null, "55");
                                        } else {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                                            tts.speak("" + setting[2] + " : " + alarmLabel + "." + textSound,
                                                    TextToSpeech.QUEUE_FLUSH, params);
                                        }
                                    }
                                } else {
                                    // Speech switch on but no text: only the prefix and the label
                                    // are spoken.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        tts.speak("" + setting[2] + " : " + alarmLabel,
                                                TextToSpeech.QUEUE_FLUSH, null, "55");
                                    } else {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "55");
                                        tts.speak("" + setting[2] + " : " + alarmLabel,
                                                TextToSpeech.QUEUE_FLUSH, params);
                                    }
                                }
                                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {
                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        // Moves to the bell step, then clears the text so a later
                                        // speakText run does not reuse it.
                                        runBell(PlayerService.this);
                                        textSound = "";
                                        tts.stop();
                                    }

                                    @Override
                                    public void onError(String utteranceId) {
                                        runBell(PlayerService.this);
                                        textSound = "";
                                        tts.stop();
                                    }
                                });
                            } else {
                                // If the engine fails to start, speech is skipped and the chain
                                // goes on to the bell.
                                runBell(PlayerService.this);
                                textSound = "";
                                tts.stop();
                            }
                        }
                    });
        }
    }

    /**
     * Third step of the chain. It plays the recording named in column 5 of the day row from the
     * Voice folder, then passes on to playSource; "No voice select" or a failed prepare goes
     * straight to playSource.
     */
    public final void playVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopServiceExtra != null) {
            alarmState = "off";
            stopForeground(true);
            stopSelf();
        } else if (!"No voice select".equals(voiceFile)) {
            try {
                MainActivity.highlightButton("realtime");
            } catch (Exception e) {
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The file name from the day row is added directly to the Voice folder path.
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "AlarmSchool/Voice/" + voiceFile);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                        }
                        // The finished player releases itself, then the music or radio step
                        // begins.
                        runSource(PlayerService.this);
                    }
                });
            } catch (Exception e) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playSource();
            }
        } else {
            playSource();
        }
    }

    /**
     * These static helpers let callbacks and other classes move the chain forward when they only
     * hold a reference to this service.
     */
    public static void runMusic(PlayerService ref) {
        ref.playMusic();
    }

    public static void runSource(PlayerService ref) {
        ref.playSource();
    }

    public static void runBell(PlayerService ref) {
        ref.playBell();
    }

    public static void runTts(PlayerService ref) {
        ref.speakText();
    }

    public static void runVoice(PlayerService ref) {
        ref.playVoice();
    }

    /**
     * Runs for every stop path. It resets shared state and the UI, may turn Bluetooth off,
     * reschedules the next alarms and restarts ForegroundService.
     */
    @Override
    public void onDestroy() {
        alarmState = "off";
        if (tts != null) {
            textSound = "";
            tts.stop();
            tts.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            MainActivity.highlightButton("stop");
        } catch (Exception e) {
        }
        // A null extra is treated like an empty one, so only a stop request that brought a
        // non-empty "stopservice_mic" value skips the Bluetooth step.
        if (stopServiceMic == null) {
            stopServiceMic = "";
        }
        if ("".equals(stopServiceMic) && "Enable".equals(bluetoothMode)) {
            ReceiverBluetooth.sendStoredOff(this);
        }
        // Alarms are scheduled again after every stop, so the next alarm does not depend on how
        // this one ended.
        new ReceiverAlarm().scheduleAlarms(this);

        Intent foregrounStartIntent = new Intent(this, ForegroundService.class);
        // From API 26 a service started from here must be started as a foreground service, so the
        // matching start call is chosen by version.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(foregrounStartIntent);
        } else {
            startService(foregrounStartIntent);
        }
    }
}

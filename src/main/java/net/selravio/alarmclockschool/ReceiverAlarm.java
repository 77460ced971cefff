/*
 * Turns a day's stored alarm times into system alarms and carries itself from one day to the next.
 * onReceive takes a day name and calls scheduleAlarms. That method derives several hex digests
 * from the device ID, the serial and fixed or native text, and steps a counter kept in the
 * database. It then cancels earlier alarms through cancelAlarms and, when the day is enabled and
 * the stored values match the digests, sets three alarms per time: a Bluetooth connect, a
 * Bluetooth code send and the player service. It ends by setting a ReceiverStartDay alarm near
 * midnight, which sends the next day's name back here. The static intents, managers and arrays are
 * shared by scheduleAlarms and cancelAlarms, and each call replaces them.
 */
package net.selravio.alarmclockschool;

import a.b.k.k;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;

import app.alarm.helpers.AlarmDatabaseHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReceiverAlarm extends BroadcastReceiver {

    /**
     * The day-rollover alarm. It uses request code 444, which lies outside the 0 to 59 codes that
     * cancelAlarms rebuilds, so cancelAlarms leaves it pending.
     */
    public static Intent startDayIntent = null;
    public static PendingIntent startDayPendingIntent = null;
    public static AlarmManager dayAlarmManager = null;

    /**
     * Holds the player intents registered by this process; cancelAlarms empties it.
     */
    public static ArrayList<PendingIntent> scheduledIntents = new ArrayList<>();
    /**
     * Each array holds one entry per alarm time, indexed by the request code used for it.
     * scheduleAlarms sizes them to the day's time count and cancelAlarms sizes them to 60.
     */
    public static PendingIntent[] startBluetoothPendingIntents = null;
    public static AlarmManager startBluetoothAlarmManager = null;
    public static Intent startBluetoothIntent = null;

    public static PendingIntent[] onBluetoothPendingIntents = null;
    public static AlarmManager onBluetoothAlarmManager = null;
    public static Intent onBluetoothIntent = null;

    public static PendingIntent[] playerPendingIntents = null;
    public static AlarmManager playerAlarmManager = null;
    public static Intent playerIntent = null;

    /**
     * Outputs of decrementCounter: encodedTime is the counter text to store, parsedHex is the
     * counter in decimal, and secondaryDigest is the digest value written back with it.
     */
    public String encodedTime = null;
    public String parsedHex = null;
    public String secondaryDigest = null;

    /**
     * dayName comes from the broadcast extra, and null or empty means today. alarmCalendar is
     * reused for every alarm time; on the empty-day path it gives today's name from the moment it
     * was created.
     */
    public String dayName = null;
    public Calendar alarmCalendar = Calendar.getInstance();
    public Calendar midnightCalendar = Calendar.getInstance();

    /**
     * Filled by scheduleAlarms from k.i.C results. digestDd and digestLl are compared with the
     * stored secondaryDigest, and digestPluckD and digestPluckL with the url_hex1 and url_hex2
     * settings.
     */
    public static String digestPluckD = null;
    public static String digestPluckL = null;
    public static String digestDd = null;
    public static String digestLl = null;

    static {
        // The three native methods at the end of the class resolve against this library, so it is
        // loaded once, when the class is first used.
        System.loadLibrary("native-lib");
    }

    // Reads a hex number from the stored value, counts it down and keeps the re-encoded result in encodedTime
    public final void decrementCounter(String storedValue) {
        int remaining = 0;
        int counter;
        // The value "1" means a counter of zero. For any other value, the stored length picks how
        // many hex digits to read from index 69: length 98 takes four, 97 three, 96 two and 95
        // one. Any other length leaves codeFirst empty, and Integer.parseInt then throws
        // NumberFormatException.
        if (!"1".equals(storedValue)) {
            String codeFirst = storedValue.length() == 98 ? storedValue.substring(69, 73) : "";
            codeFirst = storedValue.length() == 97 ? storedValue.substring(69, 72) : codeFirst;
            codeFirst = storedValue.length() == 96 ? storedValue.substring(69, 71) : codeFirst;
            codeFirst = storedValue.length() == 95 ? storedValue.substring(69, 70) : codeFirst;
            counter = Integer.parseInt(codeFirst, 16);
        } else {
            counter = 0;
        }
        // parsedHex is the counter's decimal text, so the parse below gives the same counter back.
        parsedHex = Integer.toString(counter);
        int num = 0;
        try {
            num = Integer.parseInt(parsedHex);
        } catch (NumberFormatException e) {
        }
        // The value 4000 is left unchanged and any other value drops by one. For example, hex
        // "000a" is 10 and becomes 9, stored as "9" between the native strings, while "0fa0"
        // (4000) stays "fa0".
        if (num != 4000) {
            num -= 1;
        }
        // At zero or below, remaining stays 0 and secondaryDigest becomes digestDd, so the caller
        // writes digestDd back. For example, a counter of 1 drops to 0 and is stored as the bare
        // "1".
        if (num <= 0) {
            secondaryDigest = digestDd;
        } else {
            remaining = num;
        }
        encodedTime = Integer.toString(remaining, 16);
        // A zero count is stored as the bare "1", which the check at the top reads as zero. Any
        // other count is wrapped between the two native strings.
        if ("0".equals(encodedTime)) {
            encodedTime = "1";
        } else {
            String k1 = stringFromJNI_aaa();
            String k2 = stringFromJNI_bbb();
            encodedTime = k1 + encodedTime + k2;
        }
    }

    /**
     * The order matters. Digests are derived first, because decrementCounter may copy digestDd.
     * The counter is updated next, then old alarms are cancelled and the day's times are scheduled
     * if enabled. The rollover alarm is set last.
     */
    public void scheduleAlarms(Context context) {

        String key_ = stringFromJNI();
        // The device ID, plus the serial (or the ID again when the serial reads as unknown), feeds
        // every digest below, so the digests differ between devices.
        String source_txt = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        if (serial == Build.UNKNOWN) serial = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The three inputs share the ID and serial and differ only in the middle text: the native
        // key, "pluck_dd" or "pluck_ll".
        byte[] bytesOfMessage = (source_txt + key_ + serial).getBytes();
        byte[] bytesPluckDd = (source_txt + "pluck_dd" + serial).getBytes();
        byte[] bytesPluckLl = (source_txt + "pluck_ll" + serial).getBytes();

        BigInteger bigInt = null;
        try {
            // BigInteger with signum 1 reads the bytes as a positive number, so toString(16) gives
            // lowercase hex with no sign and no leading zeros.
            bigInt = new BigInteger(1, k.i.C(bytesOfMessage));
        } catch (Exception e) {
        }
        BigInteger biDd = null;
        try {
            biDd = new BigInteger(1, k.i.C(bytesPluckDd));
        } catch (Exception e) {
        }
        BigInteger biLl = null;
        try {
            biLl = new BigInteger(1, k.i.C(bytesPluckLl));
        } catch (Exception e) {
        }
        String digestMd5 = bigInt.toString(16);
        // A single "0" is prepended when the hex is shorter than 32 characters, so a 31-character
        // result becomes 32.
        if (digestMd5.length() < 32) {
            digestMd5 = "0" + digestMd5;
        }
        digestDd = biDd.toString(16);
        if (digestDd.length() < 32) {
            digestDd = "0" + digestDd;
        }
        digestLl = biLl.toString(16);
        if (digestLl.length() < 32) {
            digestLl = "0" + digestLl;
        }

        // The second-stage inputs take the first digest's hex text plus "pluck_d" or "pluck_l", so
        // they depend on the native key as well as the device.
        bytesOfMessage = (digestMd5 + "pluck_d").getBytes();
        BigInteger bi = null;
        try {
            bi = new BigInteger(1, k.i.C(bytesOfMessage));
        } catch (Exception e) {
        }
        digestPluckD = bi.toString(16);
        if (digestPluckD.length() < 32) {
            digestPluckD = "0" + digestPluckD;
        }

        bytesOfMessage = (digestMd5 + "pluck_l").getBytes();
        BigInteger biL = null;
        try {
            biL = new BigInteger(1, k.i.C(bytesOfMessage));
        } catch (Exception e) {
        }
        digestPluckL = biL.toString(16);
        if (digestPluckL.length() < 32) {
            digestPluckL = "0" + digestPluckL;
        }

        AlarmDatabaseHelper helper = new AlarmDatabaseHelper(context);
        Intent startTTSservice = new Intent(context, tts_startup_Service.class);
        // The text-to-speech service is started on every scheduling run, before any database work.
        context.startService(startTTSservice);

        if (dayName == null) {
            dayName = "";
        }
        // On the empty-day path, the counter is stepped only when today's name differs from the
        // stored day in column 3, so repeated runs on the same day leave it alone.
        if ("".equals(dayName)) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
            dayName = sdf.format(alarmCalendar.getTime());
            String[] dbcontent = helper.getSerialRow();
            String dbday_ = dbcontent[3];
            secondaryDigest = dbcontent[1];
            String storedCounter = dbcontent[2];
            if (!dayName.equals(dbday_)) {
                decrementCounter(storedCounter);
                // Writes the id "1", the digest, the new counter and the day name back to the
                // serial row. The next empty-day run compares against this day name.
                helper.updateSerialDemo("1", secondaryDigest, encodedTime, dayName);
                try {
                    MainActivity.refreshDayLimit();
                } catch (Exception e) {
                }
            }
        } else {
            // A named day, as sent by ReceiverStartDay, steps the counter on every run without
            // checking the stored day.
            String[] dbcontent = helper.getSerialRow();
            secondaryDigest = dbcontent[1];
            String storedCounter = dbcontent[2];
            decrementCounter(storedCounter);
            helper.updateSerialDemo("1", secondaryDigest, encodedTime, dayName);
            try {
                MainActivity.refreshDayLimit();
            } catch (Exception e) {
            }
        }

        // Old alarms are cancelled before the enable check, so a disabled day ends with none of
        // the earlier time alarms that cancelAlarms covers.
        cancelAlarms(context);
        String status_day = helper.getEnableDay(dayName);
        if ("Enable".equals(status_day)) {

            String[] alarm_settings = helper.getSerialRow();
            String id = alarm_settings[0];
            secondaryDigest = alarm_settings[1]; // compared against digestDd, digestLl
            String[] hex_ = null;
            try {
                // Reads url_hex1 and url_hex2 from the setting_ row with id 1. With no row both
                // stay empty, and neither digest check below can pass against a 32-character
                // digest.
                SQLiteDatabase db = helper.getReadableDatabase();
                String sql = "SELECT * FROM setting_ where id = '1'";
                Cursor cursor_ = db.rawQuery(sql, null);
                String hex_1 = "";
                String hex_2 = "";
                if (cursor_.getCount() <= 0) {
                    cursor_.close();
                } else {
                    cursor_.moveToFirst();
                    if (cursor_.moveToFirst()) {

                        hex_1 = cursor_.getString(cursor_.getColumnIndex("url_hex1"));
                        hex_2 = cursor_.getString(cursor_.getColumnIndex("url_hex2"));

                    }
                }
                db.close();
                hex_ = new String[]{hex_1, hex_2};
            } catch (Exception e) {
            }

            String hex_f = hex_[0];
            String hex_g = hex_[1];

            String alarmHours = "";
            // When digestDd is stored and url_hex1 matches, at most four times are read, ordered
            // by their hh_mm text; the digestLl branch below reads all of them. If both checks
            // hold, the second assignment wins. If neither holds, alarmHours stays empty and no
            // time is scheduled.
            if (digestDd.equals(secondaryDigest) && digestPluckD.equals(hex_f)) {
                String selectedDay = dayName;
                String alarmHours_F = null;
                try {
                    SQLiteDatabase db_duh = helper.getReadableDatabase();
                    String sql_b = "SELECT setting_day.id As _id , hh_mm FROM setting_day where (setting_day.day_ = ?)  order by hh_mm LIMIT 4";
                    Cursor c = db_duh.rawQuery(sql_b, new String[]{selectedDay});
                    StringBuilder builder_b = new StringBuilder();
                    if( c.getCount() <= 0){
                        c.close();
                    }
                    else{
                        c.moveToFirst();
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                // Each time is followed by a comma, as in "06:45,07:30,". The
                                // split below drops the trailing empty piece.
                                builder_b.append(c.getString(1)).append(',');
                                c.moveToNext();
                            }
                        }
                    }
                    db_duh.close();
                    alarmHours_F = builder_b.toString();
                } catch (Exception e) {
                }
                alarmHours = alarmHours_F;
            }
            if (digestLl.equals(secondaryDigest) && digestPluckL.equals(hex_g)) {
                String selectedDay = dayName;
                String alarmHours_G = null;
                try {
                    SQLiteDatabase db_duh = helper.getReadableDatabase();
                    String sql_b = "SELECT setting_day.id As _id , hh_mm FROM setting_day where (setting_day.day_ = ?)  order by hh_mm";
                    Cursor c = db_duh.rawQuery(sql_b, new String[]{selectedDay});
                    StringBuilder builder_b = new StringBuilder();
                    if( c.getCount() <= 0){
                        c.close();
                    }
                    else{
                        c.moveToFirst();
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                builder_b.append(c.getString(1)).append(',');
                                c.moveToNext();
                            }
                        }
                    }
                    db_duh.close();
                    alarmHours_G = builder_b.toString();
                } catch (Exception e) {
                }
                alarmHours = alarmHours_G;
            }

            try {
                MainActivity.refreshDayLimit();
            } catch (Exception e) {
            }
            // An empty alarmHours splits into a single empty string, which makes the check below
            // skip all scheduling.
            String[] alarmHoursArray = alarmHours.split(",");
            // start alarms
            String optionValue = helper.getSettingRow()[7];
            int secondsBeforeRinging = 0;
            if ("0 second".equals(optionValue) == true) { secondsBeforeRinging = 0; }
            if ("3 second".equals(optionValue) == true) { secondsBeforeRinging = 3; }
            if ("5 second".equals(optionValue) == true) { secondsBeforeRinging = 5; }
            if ("8 second".equals(optionValue) == true) { secondsBeforeRinging = 8; }
            if (! "".equals(alarmHoursArray[0])) {
                startBluetoothIntent = new Intent(context, ReceiverStartBluetooth.class);
                startBluetoothAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                onBluetoothIntent = new Intent(context, ReceiverOnBluetooth.class);
                onBluetoothAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                playerIntent = new Intent(context, PlayerService.class);
                playerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                startBluetoothPendingIntents = new PendingIntent[alarmHoursArray.length];
                onBluetoothPendingIntents = new PendingIntent[alarmHoursArray.length];
                playerPendingIntents = new PendingIntent[alarmHoursArray.length];
                for (int i = 0; i < alarmHoursArray.length; i++) {
                    String alarmHHmm = alarmHoursArray[i];
                    String[] alarmHHmmArray = alarmHHmm.split(":");
                    // Each time is placed on today's date with seconds zeroed and moved to
                    // tomorrow if it has passed. At 23:59:33, for example, a time of 23:59 lands
                    // on the next day.
                    alarmCalendar.setTimeInMillis(System.currentTimeMillis());
                    alarmCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmHHmmArray[0]));
                    alarmCalendar.set(Calendar.MINUTE, Integer.parseInt(alarmHHmmArray[1]));
                    alarmCalendar.set(Calendar.SECOND, 0);
                    alarmCalendar.set(Calendar.MILLISECOND, 0);
                    if (alarmCalendar.before(Calendar.getInstance())) {
                        alarmCalendar.add(Calendar.DATE, 1);
                    }
                    // The extras are set before getForegroundService/getService, and each request
                    // code i gets its own copy of the intent, so it carries its own hh_mm_.
                    playerIntent.putExtra("day_", dayName);
                    playerIntent.putExtra("hh_mm_", alarmHHmm);
                    // The three components reuse request code i without clashing, because
                    // PendingIntents with different components never match.
                    startBluetoothPendingIntents[i] = PendingIntent.getBroadcast(context, i, startBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    onBluetoothPendingIntents[i] = PendingIntent.getBroadcast(context, i, onBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        playerPendingIntents[i] = PendingIntent.getForegroundService(context, i, new Intent(playerIntent), PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        playerPendingIntents[i] = PendingIntent.getService(context, i, new Intent(playerIntent), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // For a 07:30 time with "5 second", the connect alarm fires at 07:29:40 (5
                        // s plus 15 s early), the code send at 07:29:55 and the player at
                        // 07:30:00. setAlarmClock is used from API 23 on, and setExact below that.
                        startBluetoothAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis() - (secondsBeforeRinging * 1000 + 15000), startBluetoothPendingIntents[i]), startBluetoothPendingIntents[i]);
                        onBluetoothAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis() - (secondsBeforeRinging * 1000), onBluetoothPendingIntents[i]), onBluetoothPendingIntents[i]);
                        playerAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis(), playerPendingIntents[i]), playerPendingIntents[i]);
                    } else {
                        startBluetoothAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() - (secondsBeforeRinging * 1000 + 15000), startBluetoothPendingIntents[i]);
                        onBluetoothAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() - (secondsBeforeRinging * 1000), onBluetoothPendingIntents[i]);
                        playerAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), playerPendingIntents[i]);
                    }
                    scheduledIntents.add(playerPendingIntents[i]);
                }
            }
        }
        // set an alarm shortly before midnight to schedule the alarms of the next day
        midnightCalendar.setTimeInMillis(System.currentTimeMillis());
        midnightCalendar.set(Calendar.HOUR_OF_DAY, 23);
        midnightCalendar.set(Calendar.MINUTE, 59);
        midnightCalendar.set(Calendar.SECOND, 33);
        midnightCalendar.set(Calendar.MILLISECOND, 0);
        if (midnightCalendar.before(Calendar.getInstance())) {
            midnightCalendar.add(Calendar.DATE, 1);
        }
        dayAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        startDayIntent = new Intent(context, ReceiverStartDay.class);
        // The fixed code 444 yields a PendingIntent matching the earlier one, so AlarmManager
        // replaces the previous rollover alarm instead of adding another.
        startDayPendingIntent = PendingIntent.getBroadcast(context, 444, startDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dayAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(midnightCalendar.getTimeInMillis(), startDayPendingIntent), startDayPendingIntent);
        } else {
            dayAlarmManager.setExact(AlarmManager.RTC_WAKEUP, midnightCalendar.getTimeInMillis(), startDayPendingIntent);
        }
    }


    /**
     * Rebuilds PendingIntents that match the scheduled ones (same component and request code, with
     * extras ignored) and cancels them. Only the first 60 times of a day are covered. This runs
     * even when scheduledIntents is empty, as it is in a new process, where alarms set before
     * are still pending.
     */
    public static void cancelAlarms(Context context) {
        startBluetoothIntent = new Intent(context, ReceiverStartBluetooth.class);
        onBluetoothIntent = new Intent(context, ReceiverOnBluetooth.class);
        playerIntent = new Intent(context, PlayerService.class);
        int loopCount = 60;
        startBluetoothPendingIntents = new PendingIntent[loopCount];
        startBluetoothAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        onBluetoothPendingIntents = new PendingIntent[loopCount];
        onBluetoothAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        playerPendingIntents = new PendingIntent[loopCount];
        playerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Getting each PendingIntent creates it if none existed. It is then cancelled itself and
        // also removed from its AlarmManager.
        for (int i = 0; i < loopCount; i++) {
            startBluetoothPendingIntents[i] = PendingIntent.getBroadcast(context, i, startBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            onBluetoothPendingIntents[i] = PendingIntent.getBroadcast(context, i, onBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playerPendingIntents[i] = PendingIntent.getForegroundService(context, i, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                playerPendingIntents[i] = PendingIntent.getService(context, i, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            startBluetoothPendingIntents[i].cancel();
            startBluetoothAlarmManager.cancel(startBluetoothPendingIntents[i]);
            onBluetoothPendingIntents[i].cancel();
            onBluetoothAlarmManager.cancel(onBluetoothPendingIntents[i]);
            playerPendingIntents[i].cancel();
            playerAlarmManager.cancel(playerPendingIntents[i]);
        }
        scheduledIntents.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent extra gives null, which scheduleAlarms treats as today.
        dayName = intent.getStringExtra("day_X");
        scheduleAlarms(context);
    }

    /**
     * Native strings: the key mixed into the first digest, and the prefix and suffix written
     * around the stored counter.
     */
    public native String stringFromJNI();
    public native String stringFromJNI_aaa();
    public native String stringFromJNI_bbb();
}

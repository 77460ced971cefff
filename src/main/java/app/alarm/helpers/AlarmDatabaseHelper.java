/*
 * Stores the alarm app's schedule, radio list, general settings, Bluetooth link and serial record
 * in one SQLite database, and gives each table small read and write helpers. Each method opens the
 * database through the helper, runs one query or update, and closes it again on the normal path,
 * so calls share no open handle. Readers copy the columns of the first matching row into a String
 * or String array whose slots keep their defaults when nothing matches, and every reader returns
 * null when an exception occurs. The update methods return -1 or nothing on an exception, while
 * the two insert methods let exceptions from opening the database reach the caller. The settings,
 * bluetooth and serial readers only ever look at the row with id 1.
 */
package app.alarm.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    public AlarmDatabaseHelper(Context context) {
        // Version 1 is passed to the base helper, and onCreate runs only when no database file
        // exists yet. Because onUpgrade is empty, raising this number alone leaves tables already
        // on a device unchanged.
        super(context, "alarm_clockschoolxx.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each setting_day row is one scheduled alarm keyed by a day_ string and an hh_mm time
        // string. Every column is TEXT, so the default 1 for status is stored as the text '1'
        // through SQLite's column affinity.
        db.execSQL("create table setting_day (id INTEGER PRIMARY KEY AUTOINCREMENT,day_ TEXT,"
                + "hh_mm TEXT,oot_ TEXT,time_ TEXT,text_sound TEXT,sup_sound TEXT,music_fm TEXT DEFAULT Null,"
                + "url_fm TEXT,status TEXT DEFAULT 1)");
        // setting_ and setting_day point at one of these rows by holding its id in their TEXT
        // url_fm column. getRadioList leaves out the row with id 1.
        db.execSQL("create table radio_online (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "radio_name TEXT,radio_url TEXT,status TEXT DEFAULT 1)");
        // One row per day, starting as 'Disable'. updateEnableDay only changes existing rows and
        // this class never inserts here, so a day without a row cannot be enabled through this
        // class.
        db.execSQL("create table enable_day (id INTEGER PRIMARY KEY AUTOINCREMENT,day_ TEXT,"
                + "enable_day TEXT DEFAULT 'Disable')");
        // General settings. getSettingRow reads only id 1, and updateSettingUrlHex is the only
        // writer of url_hex1 and url_hex2 shown here.
        db.execSQL("create table setting_ (id INTEGER PRIMARY KEY AUTOINCREMENT,bell_b TEXT,"
                + "bell_a TEXT,text_sound TEXT,mic_b TEXT,mic_a TEXT,music_mode TEXT,url_fm TEXT,delay TEXT,"
                + "url_hex1 TEXT,url_hex2 TEXT)");
        // getBluetoothRow reads only the row with id 1, and the two bluetooth updates write
        // whichever id they are given.
        db.execSQL("create table bluetooth (id INTEGER PRIMARY KEY AUTOINCREMENT,bt_device TEXT,"
                + "bt_address TEXT,bt_status TEXT,bt_comm_on TEXT,bt_comm_off TEXT,bt_address_x TEXT)");
        // getSerialRow reads row 1. updateSerialDemo and updateSerialInfo update existing rows by
        // id, and this class never inserts into this table.
        db.execSQL("create table serial (id INTEGER PRIMARY KEY AUTOINCREMENT,serial TEXT,"
                + "demo TEXT,limits TEXT,day TEXT,status TEXT DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no-op
    }

    /**
     * Returns nine strings: bell_b, bell_a, text_sound, mic_b, mic_a, music_mode, url_fm, delay
     * and a last slot that is always "1". Because of the join, a settings row whose url_fm names
     * no radio id yields no row. For example, url_fm '3' with no radio 3 gives eight empty
     * strings.
     */
    public String[] getSettingRow() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // url_fm is TEXT and radio_online.id is INTEGER. SQLite applies numeric affinity to
            // the text side of the comparison, so the stored text '3' matches id 3.
            Cursor cursor = db.rawQuery("SELECT *  FROM setting_ ,radio_online where (setting_.id = 1) and (setting_.url_fm = radio_online.id)", null);
            String Ms_1 = "", Ms_2 = "", Ms_3 = "", Ms_4 = "", Ms_5 = "", Ms_6 = "", Ms_7 = "", Ms_8 = "", Ms_9 = "1";
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                // getCount already showed that a row exists, so this moveToFirst returns true and
                // the branch is always taken here.
                if (cursor.moveToFirst()) {
                    Ms_1 = cursor.getString(cursor.getColumnIndex("bell_b"));
                    Ms_2 = cursor.getString(cursor.getColumnIndex("bell_a"));
                    Ms_3 = cursor.getString(cursor.getColumnIndex("text_sound"));
                    Ms_4 = cursor.getString(cursor.getColumnIndex("mic_b"));
                    Ms_5 = cursor.getString(cursor.getColumnIndex("mic_a"));
                    Ms_6 = cursor.getString(cursor.getColumnIndex("music_mode"));
                    Ms_7 = cursor.getString(cursor.getColumnIndex("url_fm"));
                    Ms_8 = cursor.getString(cursor.getColumnIndex("delay"));
                    Ms_9 = "1";
                }
                cursor.close();
            }
            db.close();
            String[] data = {Ms_1, Ms_2, Ms_3, Ms_4, Ms_5, Ms_6, Ms_7, Ms_8, Ms_9};
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns day_, hh_mm, oot_, time_, text_sound, sup_sound, music_fm and url_fm from the first
     * row the query returns. Eight empty strings come back when it returns no row, and null comes
     * back on an exception.
     */
    public String[] getSettingDayRow(String day, String hhMm) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // day and hhMm are bound parameters compared as exact text. A row stored as '07:05' is
            // not found with "7:05".
            Cursor cursor = db.rawQuery("SELECT  * FROM setting_day,radio_online where (day_ = ?) and (hh_mm = ?)",
                    new String[]{String.valueOf(day), String.valueOf(hhMm)});
            String Sdb_1 = "", Sdb_2 = "", Sdb_3 = "", Sdb_4 = "", Sdb_5 = "", Sdb_6 = "", Sdb_7 = "", Sdb_8 = "";
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    Sdb_1 = cursor.getString(cursor.getColumnIndex("day_"));
                    Sdb_2 = cursor.getString(cursor.getColumnIndex("hh_mm"));
                    Sdb_3 = cursor.getString(cursor.getColumnIndex("oot_"));
                    Sdb_4 = cursor.getString(cursor.getColumnIndex("time_"));
                    Sdb_5 = cursor.getString(cursor.getColumnIndex("text_sound"));
                    Sdb_6 = cursor.getString(cursor.getColumnIndex("sup_sound"));
                    Sdb_7 = cursor.getString(cursor.getColumnIndex("music_fm"));
                    Sdb_8 = cursor.getString(cursor.getColumnIndex("url_fm"));
                }
                cursor.close();
            }
            db.close();
            String[] data = {Sdb_1, Sdb_2, Sdb_3, Sdb_4, Sdb_5, Sdb_6, Sdb_7, Sdb_8};
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the enable_day text for that day: 'Disable' unless updateEnableDay changed it. It
     * returns an empty string when the day has no row, and null on an exception.
     */
    public String getEnableDay(String day) {
        try {
            String Enb_d = "";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  enable_day FROM enable_day where day_ = ?", new String[]{String.valueOf(day)});
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    Enb_d = cursor.getString(cursor.getColumnIndex("enable_day"));
                }
                cursor.close();
            }
            db.close();
            return Enb_d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns radio_url for the radio with that id, or an empty string when no row has it. idRadio
     * is pasted into the SQL text, so it has to be a bare number such as "3". An empty or
     * non-numeric value makes the statement invalid, and the resulting exception gives null.
     */
    public String getRadioUrl(String idRadio) {
        String out = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM radio_online where id = " + idRadio, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    out = cursor.getString(cursor.getColumnIndex("radio_url"));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            return null;
        }
        return out;
    }

    // Returns "yes" if a setting_day row matches the day and time, "no" otherwise;
    // ootCheck is an extra SQL clause appended as given
    public String hasSettingDay(String day, String hhMm, String ootCheck) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // ootCheck is joined straight after the closing parenthesis, so it must start with a
            // space and be a valid continuation of the WHERE clause. An empty string leaves only
            // the day and time test.
            Cursor cursor = db.rawQuery("SELECT id  FROM setting_day where (day_ = ?) and (hh_mm = ?)" + ootCheck,
                    new String[]{String.valueOf(day), String.valueOf(hhMm)});
            // Only the count is used, so one match or several both give "yes".
            int length = cursor.getCount();
            String out = "";
            if (length <= 0) {
                cursor.close();
                out = "no";
            } else {
                cursor.close();
                out = "yes";
            }
            db.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    // Returns "yes" if a radio with this name exists, "no" otherwise;
    // idCheck is an extra SQL clause appended as given
    public String hasRadioOnline(String radioName, String idCheck) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // idCheck is appended the same way ootCheck is in hasSettingDay. With an empty string,
            // only the name is tested.
            Cursor cursor = db.rawQuery("SELECT id  FROM radio_online where radio_name = ?" + idCheck,
                    new String[]{String.valueOf(radioName)});
            int length = cursor.getCount();
            String out = "";
            if (length <= 0) {
                cursor.close();
                out = "no";
            } else {
                cursor.close();
                out = "yes";
            }
            db.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same lookup as getRadioUrl but returns radio_name, so idRadio has the same bare-number
     * requirement.
     */
    public String getRadioName(String idRadio) {
        String out = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM radio_online where id = " + idRadio, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    out = cursor.getString(cursor.getColumnIndex("radio_name"));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            return null;
        }
        return out;
    }

    /**
     * Returns radio_name and radio_url of the radio with that id. Both are empty strings when no
     * radio has that id, and the result is null on any exception.
     */
    public String[] getRadioOnline(String idRadio) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Here the id is bound rather than pasted in. Because id is an INTEGER column, the
            // bound text "3" is converted to a number and still matches row 3.
            Cursor cursor = db.rawQuery("SELECT  * FROM radio_online where id = ?", new String[]{String.valueOf(idRadio)});
            String name = "", url = "";
            // moveToFirst returns false on an empty result, which is what leaves both strings
            // empty.
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("radio_name"));
                url = cursor.getString(cursor.getColumnIndex("radio_url"));
            }
            cursor.close();
            db.close();
            return new String[]{name, url};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the name and URL of the radio with that id. Returns the number of rows changed, which
     * is 0 for an unknown id, or -1 on any exception.
     */
    public long updateRadioOnline(String idRadio, String radioName, String radioUrl) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("radio_name", radioName);
            cv.put("radio_url", radioUrl);
            // update returns the number of rows changed. Since id is the primary key, the count is
            // 0 or 1.
            long idOut = db.update("radio_online", cv, " id = ?", new String[]{String.valueOf(idRadio)});
            db.close();
            return idOut;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Adds a radio; status takes its default 1. Returns true when the row was inserted.
     */
    public boolean saveRadioOnline(String radioName, String radioUrl) {
        // There is no try block: an exception while opening the database reaches the caller.
        // insert itself reports a failed row with -1, which turns into false.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("radio_name", radioName);
        cv.put("radio_url", radioUrl);
        long res = db.insert("radio_online", null, cv);
        db.close();
        return res != -1;
    }

    public Cursor getRadioList() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The id is also exposed as _id, the column name Android's CursorAdapter requires.
            // Rows are sorted by radio_name, and the row with id 1 is excluded.
            Cursor cursor = db.rawQuery("SELECT id As _id ,* FROM radio_online where id != 1" + " order by radio_name", null);
            if (cursor.getCount() <= 0) {
                cursor.close();
            }
            db.close();
            return cursor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns bt_device, bt_address, bt_status, bt_comm_on, bt_comm_off and bt_address_x from row
     * 1, in that order. All six are empty strings when that row is missing.
     */
    public String[] getBluetoothRow() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM bluetooth where id = 1", null);
            String Bt_Device = "", Bt_Address = "", Bt_Status = "", Bt_Comm_On = "", Bt_Comm_Off = "", Bt_Address_X = "";
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    Bt_Device = cursor.getString(cursor.getColumnIndex("bt_device"));
                    Bt_Address = cursor.getString(cursor.getColumnIndex("bt_address"));
                    Bt_Status = cursor.getString(cursor.getColumnIndex("bt_status"));
                    Bt_Comm_On = cursor.getString(cursor.getColumnIndex("bt_comm_on"));
                    Bt_Comm_Off = cursor.getString(cursor.getColumnIndex("bt_comm_off"));
                    Bt_Address_X = cursor.getString(cursor.getColumnIndex("bt_address_x"));
                }
                cursor.close();
            }
            db.close();
            String[] data = {Bt_Device, Bt_Address, Bt_Status, Bt_Comm_On, Bt_Comm_Off, Bt_Address_X};
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns serial, demo, limits, day and status from row 1. With no row, the day slot defaults
     * to "Wednesday" and the others are empty.
     */
    public String[] getSerialRow() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM serial where id = 1", null);
            String Rs_serial = "", Rs_demo = "", Rs_limits = "", Rs_day = "Wednesday", Rs_status = "";
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    Rs_serial = cursor.getString(cursor.getColumnIndex("serial"));
                    Rs_demo = cursor.getString(cursor.getColumnIndex("demo"));
                    Rs_limits = cursor.getString(cursor.getColumnIndex("limits"));
                    Rs_day = cursor.getString(cursor.getColumnIndex("day"));
                    Rs_status = cursor.getString(cursor.getColumnIndex("status"));
                }
            }
            db.close();
            String[] data = {Rs_serial, Rs_demo, Rs_limits, Rs_day, Rs_status};
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes only bt_address_x and leaves bt_address as it is. Exceptions are swallowed, so the
     * caller gets no sign of failure.
     */
    public void updateBluetoothAddress(String id, String address) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("bt_address_x", address);
            db.update("bluetooth", cv, " id = ?", new String[]{id});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the two url_hex columns of the given setting_ row. Exceptions are swallowed.
     */
    public void updateSettingUrlHex(String id, String urlHex1, String urlHex2) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("url_hex1", urlHex1);
            cv.put("url_hex2", urlHex2);
            db.update("setting_", cv, " id = ?", new String[]{id});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Values are stored by position, not by parameter name: textSound goes into time_ and
     * supNumber into text_sound, the same mapping as in updateSettingDay. String.valueOf turns a
     * null argument into the text "null". status is put as given, so a null status stores NULL
     * instead of the default 1. Nothing here checks for an existing day and time; hasSettingDay
     * does that.
     */
    public boolean insertSettingDay(String day, String hhMm, String ootSound, String textSound, String supNumber, String supSound, String musicSound, String urlRadio, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("day_", String.valueOf(day));
        cv.put("hh_mm", String.valueOf(hhMm));
        cv.put("oot_", String.valueOf(ootSound));
        cv.put("time_", String.valueOf(textSound));
        cv.put("text_sound", String.valueOf(supNumber));
        cv.put("sup_sound", String.valueOf(supSound));
        cv.put("music_fm", String.valueOf(musicSound));
        cv.put("url_fm", String.valueOf(urlRadio));
        cv.put("status", status);
        long res = db.insert("setting_day", null, cv);
        db.close();
        return res != -1;
    }

    /**
     * Matches by id and rewrites the time and sound columns, but not day_ or status. Putting id
     * into the values rewrites the key with its own value. Nulls are stored as NULL here, unlike
     * in insertSettingDay. It returns 0 or 1 changed rows, or -1 on an exception.
     */
    public long updateSettingDay(String id, String hhMm, String ootSound, String textSound, String supNumber, String supSound, String musicSound, String urlRadio) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hh_mm", hhMm);
            cv.put("oot_", ootSound);
            cv.put("time_", textSound);
            cv.put("text_sound", supNumber);
            cv.put("sup_sound", supSound);
            cv.put("music_fm", musicSound);
            cv.put("url_fm", urlRadio);
            long idOut = db.update("setting_day", cv, " id = ?", new String[]{String.valueOf(id)});
            db.close();
            return idOut;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Writes only bt_status of the given bluetooth row. Exceptions are swallowed.
     */
    public void updateBluetoothStatus(String id, String status) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("bt_status", status);
            db.update("bluetooth", cv, " id = ?", new String[]{id});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Matches on day_ rather than id, so every row with that day changes. When no row has that
     * day, nothing is written and no row is added.
     */
    public void updateEnableDay(String day, String enableDay) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("enable_day", enableDay);
            db.update("enable_day", cv, " day_ = ?", new String[]{String.valueOf(day)});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes demo, limits and day but leaves serial untouched.
     */
    public void updateSerialDemo(String id, String demo, String limits, String day) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("demo", demo);
            cv.put("limits", limits);
            cv.put("day", day);
            db.update("serial", cv, " id = ?", new String[]{id});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike updateSerialDemo, this also writes serial, and it always sets limits to "1" whatever
     * the caller holds.
     */
    public void updateSerialInfo(String id, String serial, String demo, String day) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("serial", serial);
            cv.put("demo", demo);
            cv.put("limits", "1");
            cv.put("day", day);
            db.update("serial", cv, " id = ?", new String[]{id});
            db.close();
        } catch (Exception e) {
        }
    }
}

/*
 * Lets the user buy extra alarm-clock days through in-app billing and records the new day limit in
 * the local database. onCreate loads key strings from the native library, builds a device hash,
 * paints the current limit and creates the billing processor, whose readiness callback enables the
 * three buy buttons. A button stores its product in the static selectedProduct and starts the
 * purchase; the purchase callback branches on that field, adds days to the stored limit, writes it
 * back as prefix, hex digits and suffix, reschedules alarms and closes the screen.
 */
package net.selravio.alarmclockschool;

import a.b.k.k;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import b.b.a.a.a.c_2;

import app.alarm.helpers.AlarmDatabaseHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.selravio.alarmclockschook.R;

/**
 * Holds billing state across callbacks, so billingProcessor must be built in onCreate before
 * onResume, onActivityResult or any click reaches it.
 */
public class My_buy_more_time extends AppCompatActivity {

    public c_2 billingProcessor;
    /**
     * Stays false until the processor's no-argument b() callback runs; until then every buy button
     * only shows "Billing not initialized.".
     */
    public boolean billingReady = false;

    public AlarmDatabaseHelper serviceHelper;
    /**
     * lastValue receives column 2 of the serial row during a purchase; dayName is the weekday
     * saved with each limit update.
     */
    public String lastValue = null,  dayName = null;
    public  String[] userInfo;
    public String remainingDays;
    public TextView limitView;
    public Calendar calendar = Calendar.getInstance();

    /**
     * These statics are set in onCreate and read inside the billing callback, which reaches them
     * through the class rather than through the activity.
     */
    public static String limitPrefix;
    public static String limitSuffix;
    public static String androidIdHash;
    /**
     * Written by a button click just before a purchase starts and read in the purchase callback to
     * choose how many days to add; "" matches no branch.
     */
    public static String selectedProduct="";

    static
    {
        // The native library must be loaded before onCreate calls the four native methods, or each
        // call would throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_more_time);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Keeps the display on while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These two values are handed only to the billing processor's constructor; the prefix and
        // suffix wrap every stored day limit.
        final String yourKey= stringFromJNI_FromJNI_LICENSE_KEY();
        final String marchantId=stringFromJNI_FromJNI_MERCHANT_ID();
        limitPrefix=stringFromJNI_aaa_x();
        limitSuffix=stringFromJNI_bbb_x();

        // "EEEE" with Locale.US yields the full English weekday, such as "Monday", whatever the
        // device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.US);
        dayName = simpleDateFormat.format(calendar.getTime());
        serviceHelper = new AlarmDatabaseHelper(this);

        String deviceId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        String serial = Build.SERIAL;
        // When no usable serial is reported, the secure Android ID takes the serial's place in the
        // hashed input.
        if (serial == Build.UNKNOWN) {
            serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // device identifier: hash of android id and serial, as a hex string
        String in = deviceId + "pluck_ll" + serial;
        // getBytes uses the platform default charset, so the hash input depends on it.
        byte[] input = in.getBytes();
        BigInteger bi = null;
        try
        {
            byte[] out;

            out = k.i.C(input);


            // Signum 1 makes the number non-negative, so the hex string below never starts with a
            // minus sign.
            bi = new BigInteger(1, out);
        }
        catch (Exception e) {
        }
        androidIdHash = bi.toString(16);
        // toString(16) drops leading zero digits; a result of 31 hex characters gets one "0" in
        // front so it reaches 32.
        if (androidIdHash.length() < 32) {
            androidIdHash = "0" + androidIdHash;
        }


        limitView = findViewById(R.id.tv_limit);


        Button b30 = findViewById(R.id.b_30day);
        Button b365 = findViewById(R.id.b_365day);
        Button ball = findViewById(R.id.b_all_day);

        // "Demo" is painted on a yellow background and any other limit text on green; the same
        // check repeats after each purchase.
        if ("Demo".equals(MainActivity.dayLimitText)) {
            limitView.setText(MainActivity.dayLimitText);
            limitView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            limitView.setBackgroundColor(getResources().getColor(R.color.yello));
        } else {
            limitView.setText(MainActivity.dayLimitText);
            limitView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            limitView.setBackgroundColor(getResources().getColor(R.color.green));
        }

        // When this static check fails a toast is shown, but the processor is still created below.
        if (!c_2.k(this)) {
            Toast.makeText(
                    getApplicationContext(),
                    "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                    Toast.LENGTH_LONG).show();
        }

        // The callback object passes purchase, error and readiness events back to this activity;
        // only the purchase and readiness handlers do any work.
        billingProcessor = new c_2(this, yourKey, marchantId, new c_2.c_3() {
            // Branches on selectedProduct rather than on productId, so the product chosen by the
            // last button click decides how many days are added.
            public void a(String productId, b.b.a.a.a.h readyPurchase) {
                refreshPurchaseStatus(My_buy_more_time.this);
                if ("30_day".equals(My_buy_more_time.selectedProduct)) {

                    // The boolean result only decides whether the success toast is shown; the day
                    // limit is raised below either way.
                    Boolean ok = billingProcessor.h("alarm_clock_school_30");
                    My_buy_more_time.this.logPurchaseStatus();
                    if (ok) {
                        showToast(My_buy_more_time.this, "Order Successful +30day");
                    }

                    MainActivity.refreshDayLimit();
                    // Column 2 of the serial row holds the encoded limit that setRemainingDays
                    // parses into a day count.
                    userInfo = My_buy_more_time.this.serviceHelper.getSerialRow();

                    String device = My_buy_more_time.this.userInfo[0];
                    String code = My_buy_more_time.this.userInfo[1];
                    My_buy_more_time.this.lastValue = My_buy_more_time.this.userInfo[2];
                    My_buy_more_time.this.setRemainingDays(My_buy_more_time.this.lastValue);
                    int limit = 0;
                    // If the text cannot be parsed the catch leaves limit at 0, so the purchase
                    // starts from zero days.
                    try {
                        limit = Integer.parseInt(My_buy_more_time.this.remainingDays);
                    } catch (NumberFormatException nfe) {
                    }
                    // Example: 10 remaining days become 40, which is written as hex "28" between
                    // limitPrefix and limitSuffix.
                    limit += 30;
                    String newLimitHex = Integer.toString(limit, 16);
                    // Overwrites the serial row with "1", the device hash, the new wrapped limit
                    // and today's weekday name.
                    My_buy_more_time.this.serviceHelper.updateSerialDemo("1", My_buy_more_time.androidIdHash, My_buy_more_time.limitPrefix + newLimitHex + My_buy_more_time.limitSuffix, My_buy_more_time.this.dayName);

                    // Refreshed again after the write so that limitView shows the new limit and
                    // not the one read before the update.
                    MainActivity.refreshDayLimit();
                    if ("Demo".equals(MainActivity.dayLimitText)) {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.yello));
                    } else {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.green));
                    }
                    // Alarms are rescheduled before the screen closes so they follow the new limit
                    // at once.
                    ReceiverAlarm alarm = new ReceiverAlarm();
                    alarm.scheduleAlarms(My_buy_more_time.this);
                    My_buy_more_time.this.finish();
                }
                if ("365_day".equals(My_buy_more_time.selectedProduct)) {

                    Boolean ok2 = billingProcessor.h("alarm_clock_school_365");
                    My_buy_more_time.this.logPurchaseStatus();
                    if (ok2) {
                        showToast(My_buy_more_time.this, "Order Successful +365day");
                    }

                    MainActivity.refreshDayLimit();
                    userInfo = My_buy_more_time.this.serviceHelper.getSerialRow();

                    String device = My_buy_more_time.this.userInfo[0];
                    String code = My_buy_more_time.this.userInfo[1];
                    My_buy_more_time.this.lastValue = My_buy_more_time.this.userInfo[2];
                    My_buy_more_time.this.setRemainingDays(My_buy_more_time.this.lastValue);
                    int limit = 0;
                    try {
                        limit = Integer.parseInt(My_buy_more_time.this.remainingDays);
                    } catch (NumberFormatException nfe) {
                    }
                    // Example: 0 remaining days become 365, written as hex "16d".
                    limit += 365;
                    String newLimitHex = Integer.toString(limit, 16);
                    My_buy_more_time.this.serviceHelper.updateSerialDemo("1", My_buy_more_time.androidIdHash, My_buy_more_time.limitPrefix+newLimitHex+My_buy_more_time.limitSuffix, My_buy_more_time.this.dayName);

                    MainActivity.refreshDayLimit();
                    if ("Demo".equals(MainActivity.dayLimitText)) {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.yello));
                    } else {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.green));
                    }
                    ReceiverAlarm alarm = new ReceiverAlarm();
                    alarm.scheduleAlarms(My_buy_more_time.this);
                    My_buy_more_time.this.finish();
                }
                if ("all_day".equals(My_buy_more_time.selectedProduct)) {

                    Boolean ok3 = billingProcessor.h("no_limit");
                    My_buy_more_time.this.logPurchaseStatus();
                    if (ok3) {
                        showToast(My_buy_more_time.this, "Order Successful No Limit");
                    }

                    MainActivity.refreshDayLimit();
                    userInfo = My_buy_more_time.this.serviceHelper.getSerialRow();

                    String device = My_buy_more_time.this.userInfo[0];
                    String code = My_buy_more_time.this.userInfo[1];
                    My_buy_more_time.this.lastValue = My_buy_more_time.this.userInfo[2];
                    My_buy_more_time.this.setRemainingDays(My_buy_more_time.this.lastValue);
                    int limit = 0;
                    try {
                        limit = Integer.parseInt(My_buy_more_time.this.remainingDays);
                    } catch (NumberFormatException nfe) {
                    }
                    // The no-limit product sets the limit to 4000 whatever was parsed above; 4000
                    // is stored as hex "fa0".
                    limit = 4000;
                    String newLimitHex = Integer.toString(limit, 16);
                    My_buy_more_time.this.serviceHelper.updateSerialDemo("1", My_buy_more_time.androidIdHash, My_buy_more_time.limitPrefix+newLimitHex+My_buy_more_time.limitSuffix, My_buy_more_time.this.dayName);

                    MainActivity.refreshDayLimit();
                    if ("Demo".equals(MainActivity.dayLimitText)) {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.yello));
                    } else {
                        limitView.setText(MainActivity.dayLimitText);
                        limitView.setTextColor(ContextCompat.getColor(My_buy_more_time.this, R.color.colorWhite));
                        limitView.setBackgroundColor(getResources().getColor(R.color.green));
                    }
                    ReceiverAlarm alarm = new ReceiverAlarm();
                    alarm.scheduleAlarms(My_buy_more_time.this);
                    My_buy_more_time.this.finish();


                }
            }

            // Errors are ignored, so a failed purchase leaves the screen open and the stored limit
            // unchanged.
            public void b(String error) {
            }

            // Marks billing as ready so that the buy buttons start purchases from now on.
            public void b() {
                billingReady = true;
                refreshPurchaseStatus(My_buy_more_time.this);
            }
        });

        b30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingReady) {
                    // selectedProduct must be set before q starts the purchase, because the
                    // purchase callback reads it to choose the branch.
                    My_buy_more_time.this.selectedProduct="30_day";
                    billingProcessor.q(My_buy_more_time.this, "alarm_clock_school_30");
                } else {
                    showToast(My_buy_more_time.this, "Billing not initialized.");
                }
            }
        });

        b365.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingReady) {
                    My_buy_more_time.this.selectedProduct="365_day";
                    billingProcessor.q(My_buy_more_time.this, "alarm_clock_school_365");
                } else {
                    showToast(My_buy_more_time.this, "Billing not initialized.");
                }
            }
        });

        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingReady) {
                    My_buy_more_time.this.selectedProduct="all_day";
                    billingProcessor.q(My_buy_more_time.this, "no_limit");
                } else {
                    showToast(My_buy_more_time.this, "Billing not initialized.");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The null check covers an activity torn down before onCreate reached the constructor.
        if (billingProcessor != null)
            billingProcessor.m();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the result first; only when n returns false does the normal activity
        // handling run.
        if (!billingProcessor.n(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void showToast(My_buy_more_time This, String mess3) {
        Toast.makeText(This, mess3, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs only the 30-day and 365-day products; the no-limit product is never reported here.
     */
    public final void logPurchaseStatus() {
        b.b.a.a.a.b_2 products = billingProcessor.e;
        products.j();
        // The product counts as purchased when its id is a key in the map field b of the
        // processor's e object, giving for example "alarm_clock_school_30 is not purchased".
        Log.d("InAppBilling", String.format("%s is%s purchased", "alarm_clock_school_30", products.b.containsKey("alarm_clock_school_30") ? "" : " not"));
        products = billingProcessor.e;
        products.j();
        Log.d("InAppBilling", String.format("%s is%s purchased", "alarm_clock_school_365", products.b.containsKey("alarm_clock_school_365") ? "" : " not"));

    }

    /**
     * Static wrapper used by the billing callbacks; it only delegates to logPurchaseStatus.
     */
    public static void refreshPurchaseStatus(My_buy_more_time activity) {
        activity.logPurchaseStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, after onCreate has created billingProcessor.
        logPurchaseStatus();
    }


    /**
     * Backed by native-lib; the license key and merchant id go to the billing processor, while the
     * two short strings wrap the stored limit.
     */
    public native String stringFromJNI_FromJNI_LICENSE_KEY();
    public native String stringFromJNI_FromJNI_MERCHANT_ID();
    public native String stringFromJNI_aaa_x();
    public native String stringFromJNI_bbb_x();

    // the day limit is stored as hex digits starting at offset 69; the value's length tells how many
    public final void setRemainingDays(String L) {
        // The value "1" means no encoded limit is present and gives 0 days.
        int limit = 0;
        if (!"1".equals(L)) {
            String hexLimit = "";
            // Lengths 98, 97, 96 and 95 select four, three, two or one hex digits from offset 69.
            if (L.length() == 98) {
                hexLimit = L.substring(69, 73);
            }
            if (L.length() == 97) {
                hexLimit = L.substring(69, 72);
            }

            if (L.length() == 96) {
                hexLimit = L.substring(69, 71);
            }
            if (L.length() == 95) {
                hexLimit = L.substring(69, 70);
            }

            // Example: a 97-character value with "16d" at offsets 69 to 71 gives 365.
            limit = Integer.parseInt(hexLimit, 16);
        }
        // Stored as decimal text so the purchase callback can parse it with Integer.parseInt.
        this.remainingDays = Integer.toString(limit);
    }


}

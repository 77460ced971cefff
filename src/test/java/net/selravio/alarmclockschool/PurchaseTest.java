/*
 * Exercises the licence flow: the purchase screen opened from the demo label, purchases simulated
 * with buy(), and how MainActivity turns the serial row's limits column into its label. Tests
 * write the serial table directly and then call MainActivity.refreshDayLimit, so the static
 * labelText shows the new row without a relaunch. The limits string holds the day count as hex
 * between a fixed prefix and suffix. A mismatched serial, or any change to the text around the
 * count, resets the row to this device's demo values.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 26 and the licence rules of jobs 9 and 20. */
public class PurchaseTest extends AppTestBase {

    /**
     * Opened by start() after launch, so it sees the rows that launch seeded.
     */
    AlarmDatabaseHelper db;

    MainActivity start() {
        MainActivity main = launch();
        db = new AlarmDatabaseHelper(app);
        return main;
    }

    /**
     * Reads the static label that MainActivity keeps, trimmed of padding.
     */
    static String label() {
        return MainActivity.labelText.getText().toString().trim();
    }

    /**
     * Overwrites limits in row 1, then makes MainActivity re-read it; without refreshDayLimit the
     * label would keep its old value.
     */
    void storeLimit(String limits) {
        ContentValues v = new ContentValues();
        v.put("limits", limits);
        db.getWritableDatabase().update("serial", v, "id = 1", null);
        MainActivity.refreshDayLimit();
    }

    @Test
    public void purchaseScreenShowsDemoAndAnUnpaidPurchaseChangesNothing() {
        MainActivity main = start();
        main.findViewById(R.id.tv_label).performClick();
        My_buy_more_time buy = Robolectric.buildActivity(My_buy_more_time.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView limit = buy.findViewById(R.id.tv_limit);
        assertEquals("Demo", limit.getText().toString());
        // Demo is shown in white on the yello colour resource.
        assertEquals(Color.WHITE, limit.getCurrentTextColor());
        assertEquals(app.getColor(R.color.yello), ((ColorDrawable) limit.getBackground()).getColor());

        // With billing ready but no purchase completed, all three buttons must leave the serial
        // row unchanged and the screen open.
        assertTrue(buy.billingReady);
        String[] before = db.getSerialRow();
        for (int button : new int[]{R.id.b_30day, R.id.b_365day, R.id.b_all_day}) {
            buy.findViewById(button).performClick();
            idle(10);
        }
        assertEquals(java.util.Arrays.asList(before), java.util.Arrays.asList(db.getSerialRow()));
        assertEquals("Demo", label());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void paidThirtyDaysWritesTheLimitAndReschedules() {
        MainActivity main = start();
        db.updateEnableDay(today(), "Enable");
        // Five enabled times today give five alarms that a successful purchase must reschedule.
        for (String hhMm : new String[]{"18:00", "19:00", "20:00", "21:00", "22:00"}) {
            db.insertSettingDay(today(), hhMm, "Bell", "", "No text sound", "No voice select", "Music", "1", "1");
        }
        // buy() is given the product id and the button to press.
        My_buy_more_time buy = buy(main, "alarm_clock_school_30", R.id.b_30day);
        assertEquals("Order Successful +30day", ShadowToast.getTextOfLatestToast());
        assertEquals("Limit 30", label());
        assertTrue(buy.isFinishing());
        String limits = db.getSerialRow()[2];
        // 30 days is stored as hex 1e between the fixed prefix and suffix.
        assertEquals(My_buy_more_time.limitPrefix + "1e" + My_buy_more_time.limitSuffix, limits);
        assertEquals(5, playerAlarms());
    }

    @Test
    public void paidYearAddsToTheDaysLeftAndNoLimitEndsThePurchases() {
        MainActivity main = start();
        buy(main, "alarm_clock_school_30", R.id.b_30day);
        buy(main, "alarm_clock_school_365", R.id.b_365day);
        assertEquals("Order Successful +365day", ShadowToast.getTextOfLatestToast());
        // A year adds to the days left: 30 + 365 = 395.
        assertEquals("Limit 395", label());

        buy(main, "no_limit", R.id.b_all_day);
        assertEquals("No Limit", label());
        main.findViewById(R.id.tv_label).performClick();
        // Once there is no limit, the label no longer opens the purchase screen, so no activity is
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void labelReadsOneToFourHexDigitsOfDays() {
        MainActivity main = start();
        buy(main, "alarm_clock_school_30", R.id.b_30day);
        // In the 30-day row the hex count "1e" sits at positions 69 and 70, so everything before
        // and after it is kept as it is.
        String prefix = db.getSerialRow()[2].substring(0, 69);
        String suffix = db.getSerialRow()[2].substring(71);
        // f is 15, 2d is 45, 16d is 365 and 111c is 4380, while fa0 is expected to read as No
        // Limit.
        String[] hex = {"f", "2d", "16d", "111c", "fa0"};
        String[] shown = {"Limit 15", "Limit 45", "Limit 365", "Limit 4380", "No Limit"};
        for (int i = 0; i < hex.length; i++) {
            storeLimit(prefix + hex[i] + suffix);
            assertEquals(shown[i], label());
        }
    }

    @Test
    public void aForeignOrTamperedRowFallsBackToThisDevicesDemo() {
        MainActivity main = start();
        buy(main, "alarm_clock_school_30", R.id.b_30day);
        String bought = db.getSerialRow()[2];

        ContentValues foreign = new ContentValues();
        // Replaces the stored serial with a different value, so the row no longer matches this
        // device.
        foreign.put("serial", "0123456789abcdef0123456789abcdef");
        db.getWritableDatabase().update("serial", foreign, "id = 1", null);
        MainActivity.refreshDayLimit();
        assertEquals("Demo", label());
        String[] row = db.getSerialRow();
        // The row is rewritten with this device's serialHex, demoKey and a limits of 1.
        assertEquals(MainActivity.serialHex, row[0]);
        assertEquals(MainActivity.demoKey, row[1]);
        assertEquals("1", row[2]);

        buy(main, "alarm_clock_school_30", R.id.b_30day);
        assertEquals("Limit 30", label());
        // Changing only the first character, or only the last, of a bought limits string is enough
        // to fall back to Demo.
        storeLimit("X" + bought.substring(1));
        assertEquals("Demo", label());
        assertEquals("1", db.getSerialRow()[2]);
        buy(main, "alarm_clock_school_30", R.id.b_30day);
        storeLimit(bought.substring(0, bought.length() - 1) + "X");
        assertEquals("Demo", label());
    }
}

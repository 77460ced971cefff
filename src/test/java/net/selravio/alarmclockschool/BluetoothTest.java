/*
 * Checks the Bluetooth relay screens and the bytes the app writes to the relay. pairRelay makes
 * the shadow adapter report one bonded, enabled device. relayChosen, or a tap in Bluetooth_list,
 * stores that device in the bluetooth table. Opening Bluetooth_test then starts a connect on
 * another thread, which awaitConnect waits out by sleeping and idling in turn. Once
 * ReceiverBluetooth.socket is connected, received drains what has been written to it since the
 * last call, so each assertion sees only the bytes of the step just taken.
 */
package net.selravio.alarmclockschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;

import net.selravio.alarmclockschook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;

/** Jobs 24 and 25, and the codes the other jobs send to the relay. */
public class BluetoothTest extends AppTestBase {

    /**
     * Address of the only bonded device; it is both what Bluetooth_list shows and what the tests
     * store in the bluetooth table.
     */
    static final String RELAY = "00:11:22:33:44:55";

    /** The device's owner has paired the relay and switched Bluetooth on. */
    static BluetoothAdapter pairRelay() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice relay = ShadowBluetoothDevice.newInstance(RELAY);
        shadowOf(relay).setName("HC-05");
        // The bonded set holds just this device, so Bluetooth_list shows exactly one row, named
        // "HC-05".
        shadowOf(adapter).setBondedDevices(Collections.singleton(relay));
        // aFailedConnectionDisablesSaving switches this off again after launch to make the connect
        // fail.
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The relay chosen and enabled in the app, as Bluetooth_test saves it. */
    void relayChosen() {
        ContentValues v = new ContentValues();
        v.put("bt_device", "HC-05");
        v.put("bt_address", RELAY);
        v.put("bt_status", "Enable");
        // Updates only row 1 with name, address and "Enable", the same fields a save from
        // Bluetooth_test writes, so tests can skip the list screens.
        new AlarmDatabaseHelper(app).getWritableDatabase().update("bluetooth", v, "id = 1", null);
    }

    /** The bytes the relay has received since the last call. */
    static byte[] received() throws Exception {
        // Needs a connected socket; while ReceiverBluetooth.socket is still null there is nothing
        // to read from.
        InputStream in = shadowOf(ReceiverBluetooth.socket).getOutputStreamSink();
        // Takes exactly what is available now. Reading it empties the sink, so the next call
        // returns only later bytes, or an empty array if nothing new was sent.
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes, 0, bytes.length));
        return bytes;
    }

    /**
     * The bytes expected when the stored on code is sent; OFF below is what the stored off code
     * sends.
     */
    static final byte[] ON = {(byte) 0xA0, 0x01, 0x01, (byte) 0xA2};
    static final byte[] OFF = {(byte) 0xA0, 0x01, 0x00, (byte) 0xA1};

    /** Lets the connect task run on its thread and report back. */
    static void awaitConnect(Bluetooth_test screen) throws InterruptedException {
        // Runs up to 200 rounds of a 10 ms sleep and a 10 ms idle, so about two seconds at most.
        // The sleep gives the connect thread time, and the idle runs what it posts back to the
        // main thread. A screen that never made a progressDialog would fail here on null, which is
        // why the seeded-address test asserts null instead.
        for (int i = 0; i < 200 && screen.progressDialog.isShowing(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertFalse(screen.progressDialog.isShowing());
    }

    Bluetooth_test openFromList(MainActivity main) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bluetooth, 0);
        Bluetooth_test stored = Robolectric.buildActivity(Bluetooth_test.class, shadowOf(main).getNextStartedActivity()).setup().get();
        stored.findViewById(R.id.b_edit).performClick();
        Bluetooth_list list = Robolectric.buildActivity(Bluetooth_list.class, shadowOf(stored).getNextStartedActivity()).setup().get();
        ListView devices = list.findViewById(R.id.listView);
        // Each row shows the device name and its address on two lines.
        assertEquals("HC-05\n" + RELAY, devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // Tapping the row stores the address before the next screen opens; right after the tap it
        // is the sixth value getBluetoothRow returns.
        assertEquals(RELAY, new AlarmDatabaseHelper(app).getBluetoothRow()[5]);
        // The list then starts Bluetooth_test again, and it is this new screen whose connect is
        // awaited.
        Bluetooth_test test = Robolectric.buildActivity(Bluetooth_test.class, shadowOf(list).getNextStartedActivity()).setup().get();
        awaitConnect(test);
        return test;
    }

    @Test
    public void listShowsPairedDevicesAndATapOpensTheTestScreenForIt() throws Exception {
        pairRelay();
        Bluetooth_test test = openFromList(launch());
        // Reached from the list, the screen runs in "send_test" mode. Opened from the main screen
        // with a stored relay, it runs in "send_main".
        assertEquals("send_test", test.mode);
        assertEquals("HC-05", text(test, R.id.tv_bt_deviec));
        assertEquals(RELAY, text(test, R.id.tv_bt_address));
        assertEquals("yes", ReceiverBluetooth.connectResult);
    }

    @Test
    public void listWithNothingPairedOrNoAdapterSaysSo() {
        launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // No bonded devices have been set, so the list comes up empty.
        Bluetooth_list list = Robolectric.buildActivity(Bluetooth_list.class).setup().get();
        assertEquals("Paired Bluetooth Devices Found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

        // With Bluetooth unsupported the default adapter is null. The list screen then shows a
        // toast, finishes, and starts the main screen with EXTRA_SEND_MAIN set to "send_main".
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Bluetooth_list none = Robolectric.buildActivity(Bluetooth_list.class).setup().get();
        assertTrue(ShadowToast.showedToast("Bluetooth Device Not Available"));
        assertTrue(none.isFinishing());
        assertEquals("send_main", shadowOf(none).getNextStartedActivity().getStringExtra("EXTRA_SEND_MAIN"));
    }

    @Test
    public void testScreenEditsCodesSendsThemAndSavesTheRelay() throws Exception {
        pairRelay();
        Bluetooth_test test = openFromList(launch());
        Button on = test.findViewById(R.id.b_sw_on);
        // The on button stays disabled until the enable switch is checked.
        assertFalse(on.isEnabled());
        ((Switch) test.findViewById(R.id.sw_enable_bt)).setChecked(true);
        assertTrue(on.isEnabled());

        test.findViewById(R.id.tv_off).performClick();
        // Tapping the off code opens an edit dialog, and its accepted text replaces the code
        // shown.
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext)).setText("A0020000");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("A0020000", text(test, R.id.tv_off));

        on.performClick();
        assertArrayEquals(ON, received());
        test.findViewById(R.id.b_sw_off).performClick();
        // The edited eight-character text is what gets sent, arriving as the four bytes listed.
        assertArrayEquals(new byte[]{(byte) 0xA0, 0x02, 0x00, 0x00}, received());

        // b_30day saves the relay, shows a toast and closes the screen.
        test.findViewById(R.id.b_30day).performClick();
        assertEquals("Bluetooth Save Success", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
        String[] row = new AlarmDatabaseHelper(app).getBluetoothRow();
        // The saved row in the helper's order: name, address, status, on code, off code, then the
        // last value.
        assertArrayEquals(new String[]{"HC-05", RELAY, "Enable", "A00101A2", "A0020000", "x"}, row);
    }

    @Test
    public void aCodeShorterThanEightCharactersIsRefused() throws Exception {
        pairRelay();
        Bluetooth_test test = openFromList(launch());
        test.findViewById(R.id.tv_on).performClick();
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext)).setText("A00101A");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Enter 8 characters", shadowOf(refused).getMessage().toString());
        assertEquals("A00101A2", text(test, R.id.tv_on));
    }

    @Test
    public void theSeededAddressIsNeverConnectedAndCannotBeSaved() {
        pairRelay();
        MainActivity main = launch();
        // Only the status is changed; name and address stay as the database created them, and with
        // that address the screen makes no connect attempt at all.
        new AlarmDatabaseHelper(app).updateBluetoothStatus("1", "Enable");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bluetooth, 0);
        Bluetooth_test stored = Robolectric.buildActivity(Bluetooth_test.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(100);
        // No progress dialog is ever created and no socket is opened, which is why awaitConnect is
        // not used here.
        assertNull(stored.progressDialog);
        assertNull(ReceiverBluetooth.socket);
        assertFalse(stored.findViewById(R.id.b_30day).isEnabled());
        assertFalse(stored.findViewById(R.id.b_sw_on).isEnabled());
        // Opening the screen leaves the stored status as it was.
        assertEquals("Enable", new AlarmDatabaseHelper(app).getBluetoothRow()[2]);
    }

    @Test
    public void aFailedConnectionDisablesSaving() throws Exception {
        BluetoothAdapter adapter = pairRelay();
        MainActivity main = launch();
        relayChosen();
        // Switched off after launch and after the relay is stored, so only the connect itself
        // fails.
        shadowOf(adapter).setEnabled(false);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bluetooth, 0);
        Bluetooth_test stored = Robolectric.buildActivity(Bluetooth_test.class, shadowOf(main).getNextStartedActivity()).setup().get();
        awaitConnect(stored);
        assertEquals("no", ReceiverBluetooth.connectResult);
        Button save = stored.findViewById(R.id.b_30day);
        assertFalse(save.isEnabled());
        // On a failed connect the save button is disabled, and its label gives the reason.
        assertEquals("Bluetooth Connect Failed. Can't Save", save.getText().toString());
    }

    @Test
    public void mainScreenSendsTheStoredCodesToTheChosenRelay() throws Exception {
        pairRelay();
        MainActivity main = launch();
        relayChosen();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bluetooth, 0);
        Bluetooth_test stored = Robolectric.buildActivity(Bluetooth_test.class, shadowOf(main).getNextStartedActivity()).setup().get();
        awaitConnect(stored);
        assertEquals("send_main", stored.mode);
        stored.findViewById(R.id.b_sw_off).performClick();
        // The test screen's off button sends the stored off code.
        assertArrayEquals(OFF, received());

        main.findViewById(R.id.b_music).performClick();
        // The 300 ms lets the main screen's music start; by then the on code has been sent.
        idle(300);
        assertArrayEquals(ON, received());
        // Stop sends the off code again, and each received call sees only the bytes from that one
        // button.
        main.findViewById(R.id.b_stop).performClick();
        assertArrayEquals(OFF, received());
    }

    @Test
    public void alarmsConnectTheRelaySwitchItOnAndOffAgain() throws Exception {
        pairRelay();
        launch();
        relayChosen();
        // Cleared so the loop below can tell when the receiver's connect has reported.
        ReceiverBluetooth.connectResult = "";
        new ReceiverStartBluetooth().onReceive(app, new Intent(app, ReceiverStartBluetooth.class));
        // Polls for about two seconds at most without idling the main looper, waiting only for
        // connectResult to be set.
        for (int i = 0; i < 200 && "".equals(ReceiverBluetooth.connectResult); i++) {
            Thread.sleep(10);
        }
        assertEquals("yes", ReceiverBluetooth.connectResult);
        // With the socket connected, the on receiver sends the on code at once.
        new ReceiverOnBluetooth().onReceive(app, new Intent(app, ReceiverOnBluetooth.class));
        assertArrayEquals(ON, received());

        Intent outside = new Intent(app, PlayerService.class);
        // The extras name a day that is no weekday, at 00:00. Running the service through create,
        // start and destroy leaves the off code written to the relay.
        outside.putExtra("day_", "Someday");
        outside.putExtra("hh_mm_", "00:00");
        Robolectric.buildService(PlayerService.class, outside).create().startCommand(0, 1).destroy();
        assertArrayEquals(OFF, received());
    }
}

/*
 * Shows the saved online radio stations in a list and lets the user test, edit or delete each one
 * from a long-press context menu. The cursor loaded by loadRadios backs both the list adapter and
 * the context menu, which moves it to the pressed position before reading columns. Testing plays
 * the station URL through one static MediaPlayer that playRadio, stopPlayer, item taps and
 * onDestroy all share, and each new stream releases the previous one. When the stored Bluetooth
 * mode is "Enable" and PlayerService.alarmState is "off", a test sends the stored on signal, and a
 * later tap or teardown sends the stored off signal. Adding and editing hand off to
 * My_add_radio_online and close this screen.
 */
package net.selravio.alarmclockschool;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.alarm.helpers.AlarmDatabaseHelper;
import app.alarm.helpers.OnlineRadioPreparedListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.selravio.alarmclockschook.R;

public class My_radio_online extends AppCompatActivity
{
    public AlarmDatabaseHelper dbHelper;
    public Cursor cursor;
    /**
     * Static, so the stream is not tied to one activity instance and can be stopped through
     * stopPlayer; it is set to null after every release.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Only the exact value "Enable" turns on the Bluetooth signals; any other value leaves them
     * off.
     */
    public static String bluetoothMode = null;

    /**
     * Menu item ids are the array indices, so an id maps straight back to its label, for example
     * id 2 gives "Delete".
     */
    public final String menuItems[] = { "Test", "Edit", "Delete" };
    /**
     * playerStatus starts empty and becomes "off" only after a Test, so the Bluetooth off signal
     * is sent only once a station has been tested here.
     */
    public String selectedId = "", 	radioName ="",  playerStatus ="";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_radio_online);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the display from sleeping while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dbHelper = new AlarmDatabaseHelper(this);
        // Must run after dbHelper is created, because the station list is queried through it.
        loadRadios();


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchNewIntent = new Intent(getBaseContext(), My_add_radio_online.class);
                launchNewIntent.putExtra("radio", "Add Radio Online");
                startActivity(launchNewIntent);
                // Finishing removes the list from the back stack; a new instance reloads it from
                // the database in onCreate.
                finish();
                return;
            }
        });



        // Reads the third column of the Bluetooth settings row; when no row exists the mode falls
        // back to "Disable".
        String[] row = dbHelper.getBluetoothRow();
        if (row != null)
            bluetoothMode = row[2];
        else
            bluetoothMode = "Disable";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderIcon(android.R.drawable.btn_star_big_on);
        // Positions the shared cursor on the long-pressed row so the header shows that station's
        // name.
        cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("radio_name")));

        for (int i = 0; i < menuItems.length; i++)
        {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        String menuItemName = menuItems[item.getItemId()];
        // Every action below reads the pressed row.
        cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);


        // Test
        if("Test".equals(menuItemName))
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A test needs a connected active network; getActiveNetworkInfo returns null when
            // there is none.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            {
                final String url = cursor.getString(cursor.getColumnIndex("radio_url"));
                radioName = cursor.getString(cursor.getColumnIndex("radio_name"));

                MainActivity.resetPlayback();
                // Marking the status "off" lets a later item tap or onDestroy know a test happened
                // and send the Bluetooth off signal.
                playerStatus = "off";


                // The connect and on signal are posted first with the same 300 ms delay as
                // playback, so on the main looper they run before the stream starts; they are
                // skipped while an alarm state other than "off" is reported.
                if ("Enable".equals(bluetoothMode) && "off".equals(PlayerService.alarmState))
                {
                    Toast.makeText(getApplicationContext(), "Bluetooth Connecting...", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            ReceiverBluetooth.connect(My_radio_online.this);
                            ReceiverBluetooth.sendStoredOn(My_radio_online.this);
                        }
                    }, 300);
                }

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        // url was captured as a final local, so the delayed run does not depend on
                        // where the cursor has moved since.
                        playRadio(My_radio_online.this, url);
                    }
                }, 300);
            } else {

                Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG).show();
            }


            return true;
        }


        // Edit
        if("Edit".equals(menuItemName))
        {
            // The id is passed as the "radio_id" extra together with the "Edit Radio Online"
            // title.
            selectedId = cursor.getString(cursor.getColumnIndex("id"));

            Intent launchNewIntent = new Intent(getBaseContext(), My_add_radio_online.class);
            launchNewIntent.putExtra("radio", "Edit Radio Online");
            launchNewIntent.putExtra("radio_id", selectedId);
            startActivity(launchNewIntent);
            finish();
            return true;
        }

        // Delete
        if("Delete".equals(menuItemName))
        {
            selectedId = cursor.getString(cursor.getColumnIndex("id"));
            radioName = cursor.getString(cursor.getColumnIndex("radio_name"));


            // check radio is in use
            String inUse;
            try
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Alarm settings refer to a station by its id in url_fm, so any matching row in
                // setting_ means the station is in use.
                Cursor check = db.rawQuery("SELECT url_fm  FROM setting_ where url_fm = ?",
                        new String[] { selectedId });
                if (check.getCount() <= 0)
                {
                    check.close();
                    inUse = "no";
                }
                else
                {
                    check.close();
                    inUse = "yes";
                }
                db.close();
            }
            catch (Exception e)
            {
                // On a failed lookup the flag is null, which is not "yes", so this table does not
                // block deletion.
                inUse = null;
            }
            String inUseDay = null;
            try
            {
                String found = "no";
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor check = db.rawQuery("SELECT url_fm  FROM setting_day where url_fm = ?",
                        new String[] { selectedId });
                if (check.getCount() <= 0)
                {
                    check.close();
                }
                else
                {
                    check.close();
                    found = "yes";
                }
                db.close();
                // Set only after the query succeeds; if it throws, inUseDay stays null and
                // likewise does not block deletion.
                inUseDay = found;
            }
            catch (Exception e)
            {
            }


            AlertDialog.Builder alertDialog = null;
            // If either table uses the station, only an OK dialog is built and no row is removed.
            if("yes".equals(inUse) || "yes".equals(inUseDay))
            {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Radio : " + radioName).setMessage("Radio is used can not delete")
                        // Set Positive button/yes click listener
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel the dialog
                                dialog.cancel();
                            }
                        });
            }
            else
            {
                // Set the Alert Dialog Message
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Delete Radio : " + radioName)
                        .setMessage("Are you sure want to delete?")
                        // Set Positive button/yes click listener
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // selectedId is read when the button is pressed; it was set from
                                // the pressed row before the dialog was shown.
                                String[] args = new String[] { selectedId };
                                db.delete("radio_online", "id = ?", args); // delete , return number of rows affected
                                Toast.makeText(My_radio_online.this,
                                        "Delete Radio : " + radioName,
                                        Toast.LENGTH_LONG).show();
                                // Reloading swaps in a fresh cursor, so the deleted station leaves
                                // the list and the context menu reads current rows.
                                loadRadios();
                            }
                        })
                        // Set Negative button/No click listener
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel the dialog
                                dialog.cancel();
                            }
                        });

            }

            // Display the alert dialog
            alertDialog.show();
            return true;
        }
        return true;
    }
    //-----------------------------------------------------------------------------
    public final void loadRadios()
    {
        // Replaces the cursor field that the context menu reads from, closing the previous one.
        if (cursor != null) {
            cursor.close();
        }
        // The new cursor stays open for the adapter and the context menu until the next reload or
        // onDestroy.
        cursor = dbHelper.getRadioList();
        ListView myList = findViewById(R.id.listView1);
        // Binds radio_name and radio_url to the two text views of each row layout.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                this, R.layout.activity_column_radio, cursor,
                new String[] { "radio_name", "radio_url" }, new int[] { R.id.tv_col_radio_name, R.id.tv_col_radio_url });

        myList.setAdapter(adapter);

        // Registration repeats on every reload and enables the long-press menu handled above.
        registerForContextMenu(myList);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap on any row stops the current stream rather than playing that row;
                // playback starts only through Test.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Toast.makeText(getApplicationContext(), "Stop Sound", Toast.LENGTH_SHORT).show();
                }


                 // Sends the stored off signal only when a test ran here with Bluetooth enabled
                 // and no alarm is active.
                 if ("off".equals(playerStatus) && "Enable".equals(bluetoothMode)
                        && "off".equals(PlayerService.alarmState))
                {
                    ReceiverBluetooth.sendStoredOff(My_radio_online.this);
                 }
            }
        });
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the shared player so a test stream does not keep playing after the list closes,
        // then closes the list cursor.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (cursor != null)
        {
            cursor.close();
        }

        // Same condition as the item tap, so closing the screen also switches the Bluetooth device
        // off after a test.
        if ("off".equals(playerStatus) && "Enable".equals(bluetoothMode) && "off".equals(PlayerService.alarmState))
        {
            ReceiverBluetooth.sendStoredOff(My_radio_online.this);
        }

    }

    //==================================================================
    // play radio
    //==================================================================
    public static void playRadio(final My_radio_online obj, final String url)
    {
        // obj supplies the context for the toasts and the station name shown in the message.
        try
        {
            // Releasing the old player first keeps at most one player alive.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the OnlineRadioPreparedListener attached after the try
            // block receives the prepared player, with obj passed to it.
            mediaPlayer.prepareAsync();  // prepare async to not block main thread
            Toast.makeText(obj.getApplicationContext(), "Play " + obj.radioName, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            // setDataSource or prepareAsync throwing for a URL it cannot use lands here with a
            // short notice.
            Toast.makeText(obj, "Radio online not found", Toast.LENGTH_SHORT).show();
        }

        // Setup on prepare listener
        mediaPlayer.setOnPreparedListener(new OnlineRadioPreparedListener(obj));
    }
    //==================================================================
    public static void stopPlayer()
    {
        // stop player
        try
        {
            // Static, so no activity instance is needed; a null player does nothing and errors
            // from release are ignored.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception e)
        {
        }
    }
    //==================================================================

}

/*
 * Handles the confirm button of the dialog where the switch-off command is typed. It trims the
 * EditText content, and when at least eight characters remain it copies the text into the
 * activity's static tvOff view. A shorter entry instead opens a warning dialog built on the
 * activity, which is why the activity is kept as a Context.
 */
package app.alarm.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.selravio.alarmclockschool.Bluetooth_test;

public class CommandOffConfirmListener implements DialogInterface.OnClickListener {
    public final Bluetooth_test bluetoothTest;
    public final EditText commandText;

    public CommandOffConfirmListener(Bluetooth_test bluetoothTest, EditText commandText) {
        this.bluetoothTest = bluetoothTest;
        this.commandText = commandText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String commandOff = commandText.getText().toString().trim();

        // Length is checked after trim. For example, " ABCDEFG " trims to seven characters and is
        // rejected, while "ABCDEFGH" passes.
        if (commandOff.length() < 8) {
            new AlertDialog.Builder(bluetoothTest)
                    .setTitle("Command Switch Off : Not complete")
                    .setMessage("Please Enter 8 characters")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else if (!"".equals(commandOff)) {
            // Copies the EditText content itself rather than the trimmed string, so spaces around
            // a valid entry still reach tvOff.
            Bluetooth_test.tvOff.setText(commandText.getText());
        } else {
            new AlertDialog.Builder(bluetoothTest)
                    .setTitle("Command Switch Off : Empty")
                    .setMessage("Please Enter Command Switch Off")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
}

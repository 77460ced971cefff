/*
 * Saves one time slot from the day-setting screen. It reads the shown time and asks the database
 * whether that day already has it; any clash shows a dialog and nothing is saved. Otherwise it
 * gathers the bell and time flags, the text and the two spinner choices. When every field is at
 * its "nothing" value the user must confirm a silent slot first. A successful write reschedules
 * alarms through ReceiverAlarm, shows a toast, opens My_select_day for the same day and finishes
 * this screen; a failed write only shows a toast.
 */
package app.alarm.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.selravio.alarmclockschool.My_select_day;
import net.selravio.alarmclockschool.My_setting_day;
import net.selravio.alarmclockschool.ReceiverAlarm;

/**
 * Save handler for one time slot of a day. With the button reading "SAVE TIME", the existing row
 * setDayArr[7] is updated. Otherwise a new row is inserted for the day.
 */
public class DaySaveClickListener implements View.OnClickListener {

    /**
     * The screen whose widgets and fields are read and written on each click.
     */
    private final My_setting_day daySetting;

    public DaySaveClickListener(My_setting_day daySetting) {
        this.daySetting = daySetting;
    }

    @Override
    public void onClick(View view) {
        // The button label picks the mode: "SAVE TIME" means an existing row is being edited, any
        // other text means a new row.
        if ("SAVE TIME".equals(daySetting.bSwitchOff.getText().toString())) {
            daySetting.selectedTime = daySetting.tvAlarmTimeSet.getText().toString();
            // The extra clause leaves out the row being edited, so saving a slot at its own
            // unchanged time is not taken as a duplicate.
            String result = daySetting.alarmDB.hasSettingDay(daySetting.day, daySetting.selectedTime, " and (id != '" + daySetting.setDayArr[7] + "')");
            // Only the exact answer "no" means free; any other result, null included, is treated
            // as a clash.
            if (!"no".equals(result)) {
                new AlertDialog.Builder(daySetting).setTitle("Duplicate time : [" + daySetting.selectedTime + "]")
                        .setMessage("Duplicate time Please set a new time.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                return;
                            }
                        }).show();
            } else {
                // An unchecked box is stored as an empty string, and the empty-slot check below
                // relies on that.
                String bellData = "";
                if (daySetting.cbBell.isChecked()) {
                    bellData = "Bell";
                }
                String timeData = "";
                if (daySetting.cbTime.isChecked()) {
                    timeData = "Time";
                }
                String textSoundFile = daySetting.etTextAlarm.getText().toString();
                // A blank text field is stored as "No text sound", which is also the value the
                // empty-slot check compares against.
                if (textSoundFile.isEmpty()) {
                    textSoundFile = "No text sound";
                }
                final  String voiceSoundFile = daySetting.spMp3.getSelectedItem().toString();
                // All five values must be at their defaults, for example both boxes unchecked, no
                // text, "No voice select" and "No Music / Radio Online", before the confirmation
                // dialog appears.
                if ("".equals(bellData) && "".equals(timeData)
                        && "No text sound".equals(textSoundFile)
                        && "No voice select".equals(voiceSoundFile)
                        && "No Music / Radio Online".equals(daySetting.spMusicFm.getSelectedItem().toString())) {
                    // Final copies let the dialog's anonymous listener capture these values.
                    final String bellDataFinal = bellData;
                    final String timeDataFinal = timeData;
                    final String textSoundFileFinal = textSoundFile;
                    new AlertDialog.Builder(daySetting).setTitle("Empty data time : [" + daySetting.selectedTime + "]")
                            .setMessage("Are you sure want turn off the sound.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The time and the music spinner are read again when "yes" is
                                    // pressed, not when the dialog opened; -1 from
                                    // updateSettingDay means the update failed.
                                    if (daySetting.alarmDB.updateSettingDay(daySetting.setDayArr[7], daySetting.tvAlarmTimeSet.getText().toString(), bellDataFinal, timeDataFinal, textSoundFileFinal, voiceSoundFile, daySetting.spMusicFm.getSelectedItem().toString(), daySetting.selectedRadio) != -1) {
                                        // Alarms are rescheduled only after the row is written, so
                                        // they are built from the saved data.
                                        new ReceiverAlarm().scheduleAlarms(daySetting);
                                        Toast.makeText(daySetting, "Save Time [" + daySetting.selectedTime + "]", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(daySetting.getBaseContext(), My_select_day.class);
                                        intent.putExtra("day", daySetting.day);
                                        daySetting.startActivity(intent);
                                        // Finishing after opening My_select_day keeps this edit
                                        // screen off the back stack.
                                        daySetting.finish();
                                        return;
                                    }
                                    Toast.makeText(daySetting, "Time not save", Toast.LENGTH_LONG).show();
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    return;
                                }
                            }).show();
                } else if (daySetting.alarmDB.updateSettingDay(daySetting.setDayArr[7], daySetting.tvAlarmTimeSet.getText().toString(), bellData, timeData, textSoundFile, voiceSoundFile, daySetting.spMusicFm.getSelectedItem().toString(), daySetting.selectedRadio) != -1) {
                    new ReceiverAlarm().scheduleAlarms(daySetting);
                    Toast.makeText(daySetting, "Save Time [" + daySetting.selectedTime + "]", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(daySetting.getBaseContext(), My_select_day.class);
                    intent.putExtra("day", daySetting.day);
                    daySetting.startActivity(intent);
                    daySetting.finish();
                } else {
                    Toast.makeText(daySetting, "Time not save", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Same steps as the edit branch, but each success inserts a new row instead of
            // updating one.
            daySetting.selectedTime = daySetting.tvAlarmTimeSet.getText().toString();
            // With no extra clause, any existing row at this time on this day counts as a clash.
            String result = daySetting.alarmDB.hasSettingDay(daySetting.day, daySetting.selectedTime, "");
            if (!"no".equals(result)) {
                new AlertDialog.Builder(daySetting).setTitle("Duplicate time : [" + daySetting.selectedTime + "]")
                        .setMessage("Duplicate time Please set a new time.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                return;
                            }
                        }).show();
            } else {
                String bellData = "";
                if (daySetting.cbBell.isChecked()) {
                    bellData = "Bell";
                }
                String timeData = "";
                if (daySetting.cbTime.isChecked()) {
                    timeData = "Time";
                }
                String textSoundFile = daySetting.etTextAlarm.getText().toString();
                if (textSoundFile.isEmpty()) {
                    textSoundFile = "No text sound";
                }
                final String voiceSoundFile = daySetting.spMp3.getSelectedItem().toString();
                if ("".equals(bellData) && "".equals(timeData)
                        && "No text sound".equals(textSoundFile)
                        && "No voice select".equals(voiceSoundFile)
                        && "No Music / Radio Online".equals(daySetting.spMusicFm.getSelectedItem().toString())) {
                    final String bellDataFinal = bellData;
                    final String timeDataFinal = timeData;
                    final String textSoundFileFinal = textSoundFile;
                    new AlertDialog.Builder(daySetting).setTitle("Empty data time : [" + daySetting.selectedTime + "]")
                            .setMessage("Are you sure want turn off the sound.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // insertSettingDay reports success as a boolean, unlike
                                    // updateSettingDay's -1 check; the literal "1" is passed as
                                    // the last argument.
                                    if (daySetting.alarmDB.insertSettingDay(daySetting.day, daySetting.tvAlarmTimeSet.getText().toString(), bellDataFinal, timeDataFinal, textSoundFileFinal, voiceSoundFile, daySetting.spMusicFm.getSelectedItem().toString(), daySetting.selectedRadio, "1")) {
                                        new ReceiverAlarm().scheduleAlarms(daySetting);
                                        Toast.makeText(daySetting, "Time inserted [" + daySetting.selectedTime + "]", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(daySetting.getBaseContext(), My_select_day.class);
                                        intent.putExtra("day", daySetting.day);
                                        daySetting.startActivity(intent);
                                        daySetting.finish();
                                        return;
                                    }
                                    Toast.makeText(daySetting, "Time not inserted", Toast.LENGTH_LONG).show();
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    return;
                                }
                            }).show();
                } else if (daySetting.alarmDB.insertSettingDay(daySetting.day, daySetting.tvAlarmTimeSet.getText().toString(), bellData, timeData, textSoundFile, voiceSoundFile, daySetting.spMusicFm.getSelectedItem().toString(), daySetting.selectedRadio, "1")) {
                    new ReceiverAlarm().scheduleAlarms(daySetting);
                    Toast.makeText(daySetting, "Time inserted [" + daySetting.selectedTime + "]", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(daySetting.getBaseContext(), My_select_day.class);
                    intent.putExtra("day", daySetting.day);
                    daySetting.startActivity(intent);
                    daySetting.finish();
                } else {
                    Toast.makeText(daySetting, "Time not inserted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

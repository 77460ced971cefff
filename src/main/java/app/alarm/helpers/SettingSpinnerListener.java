/*
 * Keeps a settings screen's chosen radio in step with its spinner. On each selection it reads that
 * row's id and fetches the radio URL and name through the screen's db helper, storing all three on
 * the screen. An empty selection only shows a short toast.
 */
package app.alarm.helpers;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.selravio.alarmclockschool.My_setting;

public class SettingSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final My_setting setting;

    public SettingSpinnerListener(My_setting setting) {
        this.setting = setting;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Reads id from the selected row of cursor_radio.
        Cursor radioCursor = setting.cursor_radio;
        // The spinner position is used directly as the cursor row, so the spinner must list
        // cursor_radio's rows in the same order.
        radioCursor.moveToPosition(position);
        setting.spr_url_id = radioCursor.getString(radioCursor.getColumnIndex("id"));
        setting.radio_url = setting.db.getRadioUrl(setting.spr_url_id);
        setting.radio_name = setting.db.getRadioName(setting.spr_url_id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
        Toast.makeText(setting, "Your Selected : " + "-", Toast.LENGTH_SHORT).show();
    }
}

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
        // Reads id from the row radioCursor currently points at; position and id are unused.
        Cursor radioCursor = setting.radioCursor;
        setting.selectedRadioId = radioCursor.getString(radioCursor.getColumnIndex("id"));
        // URL and name come from two separate lookups, and each is null on a database error.
        setting.radioUrlFromDb = setting.settingDb.getRadioUrl(setting.selectedRadioId);
        setting.radioName = setting.settingDb.getRadioName(setting.selectedRadioId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
        Toast.makeText(setting, "Your Selected : " + "-", Toast.LENGTH_SHORT).show();
    }
}

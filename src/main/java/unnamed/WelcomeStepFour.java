/*
 * Shows a date picker set to the stored birthday and writes each change straight to the settings
 * and the database. The picker counts months from 0, while the settings hold 1 to 12, so the month
 * is shifted by one each way. A stored 3 opens as picker month 2, and picking picker month 11
 * stores 12.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

/**
 * Welcome-page step for the birthday; each change is stored (month 1..12) and saved.
 */
public class WelcomeStepFour extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_step_four, container, false);

        DatePicker birthday = (DatePicker) view.findViewById(R.id.birthday);
        // Needs MainService.settings loaded; if it is null, this line throws a
        // NullPointerException.
        birthday.init(MainService.settings.userInfoYear, MainService.settings.userInfoMonth - 1, MainService.settings.userInfoDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year, int month, int day) {
                        MainService.settings.userInfoYear = year;
                        MainService.settings.userInfoMonth = month + 1;
                        MainService.settings.userInfoDay = day;
                        SettingsDb.updateSettings();
                    }
                });
        return view;
    }
}

/*
 * A preference screen for alarm settings whose "disable_all_alarms" entry starts a background pass
 * over every alarm slot on the band. initPreferences registers the activity as its own listener,
 * and onDialogResult attaches the click handler to that preference; onPreferenceChanged calls
 * onDialogResult again. The disablingAll flag is set on the UI thread at click time. It is cleared
 * by a main-looper post once the worker thread ends, so a second click during a pass is ignored.
 */
package evmero.mibandmaster.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.Alarm;
import unnamed.AppUtils;
import unnamed.AlarmDatabase;
import unnamed.TimerManager;
import unnamed.PreferenceHolder;

public class AlarmSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    Context appContext;
    boolean disablingAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // A missing band controller is only logged; creation goes on regardless.
        if(MainService.bandController == null) AppUtils.logError("AlarmSettingsActivity.onCreate MainService.mMiBandApi == null");
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle(getString(R.string.alarm_settings));
        setPreferenceKey("alarm_fragment_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change re-attaches the disable-all handler through onDialogResult, which
        // ignores its success flag.
        onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public void onDialogResult(boolean success) {
        final PreferenceHolder holder = getContentFragment();
        // Without a content fragment the preference keeps no handler until the next call.
        if (holder == null) return;
        holder.findPreference("disable_all_alarms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(disablingAll) return false;
                // When the band is not ready the click does nothing and gives no feedback.
                if(!MainService.bandController.isReady()) return false;
                disablingAll = true;
                // Disables every alarm on the band one by one, then marks it disabled locally
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean write_ok = true;
                        int alarms_count = MainService.bandController.getAlarmCount();
                        for (int i = 0; i < alarms_count; i++) {
                            // write_ok accumulates with &=, so the loop stops at the first failed
                            // index. A passing index shows progress such as "2/3" for the second
                            // of three slots.
                            write_ok &= MainService.sessionState.syncAlarmById((byte)i);
                            if(!write_ok) break;
                            AppUtils.showToast(MainService.context, (i+1)+"/"+alarms_count,0);
                            // The local record at the same index is changed only after the band
                            // write for that index succeeded, so a failure leaves it and all later
                            // records untouched.
                            Alarm alarm = AlarmDatabase.getAlarmByIndex(i);
                            if (alarm != null) {
                                alarm.enabled = 0;
                                AlarmDatabase.updateAlarm(alarm);
                            }
                        }
                        if(!write_ok) AppUtils.showToast(MainService.context, R.string.alarm_error_of_write,0);
                        else AppUtils.showToast(MainService.context, R.string.done,0);
                        // The list refresh and the flag reset run on the main thread, after the
                        // result toast has been issued.
                        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { TimerManager.updateListView(); disablingAll = false; }});
                    }
                }).start();
                // Returning false leaves the click unconsumed, so default preference handling
                // still runs.
                return false;
            }

        });
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}

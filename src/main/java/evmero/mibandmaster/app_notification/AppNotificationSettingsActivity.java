/*
 * A preference screen for app notification settings, hosted by MaterialPreferenceActivity.
 * initPreferences registers the activity as the screen's listener and sets the title, preference
 * key and toolbar color. onDialogResult attaches the handler for the "check_notification_service"
 * button. The handler either sends the user to grant notification access or runs the listener
 * self-test in AppNotificationService.
 */
package evmero.mibandmaster.app_notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.PreferenceHolder;

public class AppNotificationSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // A missing band controller is only logged; the screen still opens.
        if(MainService.bandController == null) {
            AppUtils.logError("AppNotificationSettingsActivity.onCreate MainService.mMiBandApi == null");
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle(getString(R.string.app_notification_settings));
        setPreferenceKey("app_notification_settings_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDialogResult(boolean success) {
        PreferenceHolder preferenceHolder = getContentFragment();
        // While there is no content fragment, there is nothing to attach a click handler to.
        if (preferenceHolder == null) return;

        // Clicking on check notification button
        Preference preference = preferenceHolder.findPreference("check_notification_service");
        // Without notification access, the click opens the system listener-access screen and shows
        // a toast. If the first intent action is not found, the second is tried. With access, the
        // service is restarted if needed and the self-test runs with the success toast enabled.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(AppUtils.hasNotificationAccess(context) == false) {
                    try {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                    catch(ActivityNotFoundException ex) {
                        startActivity(new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS"));
                    }
                    AppUtils.showToast(context, R.string.notification_no_access, Toast.LENGTH_LONG);
                }
                else {
                    MainService.restartNotificationServiceIfNeed();
                    AppNotificationService.checkNotificationService(true);
                }
                return false;

            }
        });
    }

    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change calls onDialogResult again, which attaches a fresh click listener
        // in place of the previous one.
        onDialogResult(false);
        onDialogCancel();
    }
}

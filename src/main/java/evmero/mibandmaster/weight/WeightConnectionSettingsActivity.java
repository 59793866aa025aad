/*
 * Preference screen for the weight scale connection: it opens the device search, unpairs the
 * stored scale, and edits the reconnect delay and the always-reconnect flag. Work is split across
 * two MaterialPreferenceActivity callbacks: onDialogResult binds click listeners and loads the
 * current MainService.settings values into the fields, while onDialogCancel rewrites the
 * summaries. onPreferenceChanged copies edited values back into the settings, clamps the delay,
 * saves, and then calls both callbacks to reload and re-summarise. onResume calls onDialogCancel
 * so that the pairing summary reflects an address chosen on the search screen.
 */
package evmero.mibandmaster.weight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import android.support.v7.app.AlertDialog;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.SettingsDb;
import unnamed.PreferenceHolder;

@SuppressWarnings("ALL")
public class WeightConnectionSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    /**
     * Application context used for toasts and activity starts; since it is not an activity
     * context, the starts add FLAG_ACTIVITY_NEW_TASK.
     */
    Context appContext;

    public void JloLLIaPa() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the summaries on return, for example after SearchWeightSettingsActivity stored
        // a new address.
        onDialogCancel();
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(MainService.settings == null)
        {
            AppUtils.logError("WeightConnectionSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
            return;
        }

        // The value is read by key, with the AppSettingsDefaults value passed as the fallback.
        MainService.settings.weightReconnectDelay = AppUtils.getIntPreference(sharedPreferences, "weight_reconnect_delay", AppSettingsDefaults.weightReconnectDelay);

        // The delay has a floor of 5 (seconds, per the summary unit): entering 2 stores 5, and the
        // reload below then puts 5 back into the field.
        if(MainService.settings.weightReconnectDelay < 5)
            MainService.settings.weightReconnectDelay = 5;

        // The checkbox is stored as an int, with 1 for checked; this matches the == 1 tests below
        // and in onDialogResult.
        MainService.settings.weightReconnectAlways = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weight_reconnect_always", AppSettingsDefaults.weightReconnectAlways);

        SettingsDb.updateSettings();

        // Turning always-reconnect on starts a sync at once; turning it off triggers nothing here.
        if(MainService.settings.weightReconnectAlways == 1)
        {
            MainService.startSyncIfNeeded();
        }

        // Reloads the fields from the clamped settings, then refreshes the summaries.
        onDialogResult(false);

        onDialogCancel();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);

        setTitle(getString(R.string.weight_connection));

        setPreferenceKey("weight_connection_preferences");

        setPrimaryColor(MainActivity.moduleWeight);
    }

    @Override
    public void onDialogResult(boolean isKeyChange) {
        if(MainService.settings == null)
        {
            AppUtils.logError("WeightConnectionSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        // Null before the content fragment exists, in which case nothing is bound or loaded.
        PreferenceHolder h = getContentFragment();
        if(h == null)return;

        // Listeners are set again on every onDialogResult call, each replacing the previous one.
        h.findPreference("pair_weight").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public void JloLLIaPa() {
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(appContext, SearchWeightSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        h.findPreference("unpair_weight").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public void JloLLIaPa() {
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The default MAC value means no scale is stored, so there is nothing to unpair
                // and a toast says a pairing is needed.
                if(MainService.settings.weightMacAddress.equals(AppSettingsDefaults.macAddressDefault))
                {
                    AppUtils.showToast(appContext,R.string.need_to_pair_weight, Toast.LENGTH_SHORT);
                    return false;
                }

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                // Settings and address are checked again because the answer comes
                                // later than the click that opened the dialog.
                                if(MainService.settings == null) return;

                                if(MainService.settings.weightMacAddress.equals(AppSettingsDefaults.macAddressDefault))
                                {
                                    AppUtils.showToast(appContext,R.string.need_to_pair_weight, Toast.LENGTH_SHORT);
                                    return;
                                }

                                // Bond removal and disconnect happen before the settings are
                                // cleared; with no controller, only the stored state is reset.
                                if(MainService.secondaryController != null)
                                {
                                    if(MainService.secondaryController.device != null)
                                    {
                                        MainService.secondaryController.removeBond(MainService.secondaryController.device);
                                    }

                                    MainService.secondaryController.disconnect();
                                }

                                // Resetting to macAddressDefault is what the checks above and the
                                // summary in onDialogCancel treat as unpaired.
                                MainService.settings.weightIsPaired = 0;
                                MainService.settings.weightMacAddress = AppSettingsDefaults.macAddressDefault;
                                SettingsDb.updateSettings();

                                AppUtils.showToast(appContext, getString(R.string.done), Toast.LENGTH_SHORT);

                                // Reload and re-summarise, so the unpair summary becomes empty.
                                onDialogResult(false);
                                onDialogCancel();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(WeightConnectionSettingsActivity.this);
                builder.setMessage(getString(R.string.confirm)).setPositiveButton(getString(R.string.unpair_weight), dialogClickListener)
                        .setNegativeButton(getString(R.string.close), dialogClickListener).show();

                return false;
            }
        });

        // Fields are filled from MainService.settings rather than SharedPreferences, so a clamped
        // or reset value is what shows.
        IntEditTextPreference pref = ((IntEditTextPreference) h.findPreference("weight_reconnect_delay"));
        pref.setText(String.valueOf(MainService.settings.weightReconnectDelay));

        ((CheckBoxPreference) h.findPreference("weight_reconnect_always")).setChecked((MainService.settings.weightReconnectAlways == 1));
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        return v;
    }

    @Override
    public void onDialogCancel()
    {
        if(MainService.settings == null)
        {
            AppUtils.logError("WeightConnectionSettingsActivity.onPostInitSummary MainService.mSettingsInfo == null");
            return;
        }

        PreferenceHolder h = getContentFragment();
        if(h == null)return;

        // The summary reads "paired <name> [<mac>]" only while an address is stored, without the
        // name while no controller exists. Otherwise it is empty.
        h.findPreference("unpair_weight").setSummary(
                !MainService.settings.weightMacAddress.equals(AppSettingsDefaults.macAddressDefault)?
                getString(R.string.paired)+" " + (MainService.secondaryController != null ? MainService.secondaryController.getModeName() + " " : "") + "[" + MainService.settings.weightMacAddress + "]":""
        );

        IntEditTextPreference pref = ((IntEditTextPreference) h.findPreference("weight_reconnect_delay"));
        // The summary is the field text followed by the seconds string, for example 30 and then
        // the sec text.
        pref.setSummary(pref.getText() +" "+getString(R.string.sec));
    }
}

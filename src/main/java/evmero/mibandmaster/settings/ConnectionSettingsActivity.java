/*
 * Runs the connection preference screen: pairing, unpairing, choosing the authentication method,
 * and two on/off options kept in MainService.settings. onDialogResult binds the click handlers and
 * copies the stored flags into the checkboxes. onDialogCancel rebuilds the pairing and method
 * summaries. Both run after each preference change, after an unpair and on each resume, so the
 * screen follows the stored settings even after other screens change them. A stored address equal
 * to the default one means no band is paired, and the unpair and method entries refuse to act in
 * that case.
 */
package evmero.mibandmaster.settings;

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
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import android.support.v7.app.AlertDialog;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

public class ConnectionSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    Context appContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context used by the listeners to start activities and show toasts. Those
        // starts therefore carry FLAG_ACTIVITY_NEW_TASK.
        appContext = getApplicationContext();
    }
    
    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Summaries are refreshed on each return, since the search and auth screens change the
        // address and method while this screen is in the background.
        onDialogCancel();
    }
    
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        // With no settings loaded, the change is only logged.
        if (MainService.settings == null)
        {
            AppUtils.logError("ConnectionSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
            return;
        }
        // Each known key is read back as 0 or 1, falling back to its default, and saved. Other
        // keys store nothing but still reach the refresh below.
        if (key.equals("discovery_on_connect"))
        {
            MainService.settings.discoveryOnConnect = AppUtils.getBooleanPreferenceAsInt(prefs, "discovery_on_connect", AppSettingsDefaults.discoveryOnConnect);
            SettingsDb.updateSettings();
        }
        else if (key.equals("connection_debug"))
        {
            MainService.settings.connectionDebug = AppUtils.getBooleanPreferenceAsInt(prefs, "connection_debug", AppSettingsDefaults.connectionDebug);
            SettingsDb.updateSettings();
        }
        // Rebinding and refreshing after every change keeps the checkboxes and summaries equal to
        // what was stored.
        onDialogResult(false);
        onDialogCancel();
    }
    
    @Override
    public void initPreferences(Bundle savedInstanceState)
    {
        setListener(this);
        setTitle(getString(R.string.connection));
        setPreferenceKey("connection_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }
    
    @Override
    public void onDialogResult(boolean saved)
    {
        if (MainService.settings == null)
        {
            AppUtils.logError("ConnectionSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }
        PreferenceHolder ph = getContentFragment();
        if (ph == null) return;
        // Each click listener returns false, which leaves the preference's default click handling
        // in place.
        ph.findPreference("pair_miband").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, SearchSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });
        ph.findPreference("unpair_miband").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The default address means nothing is paired, so a toast is shown instead of the
                // dialog.
                if (MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault))
                {
                    AppUtils.showToast(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
                    return false;
                }
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // The dialog may be answered later, so the settings and address are
                            // checked again before acting.
                            if (MainService.settings == null)
                            {
                                return;
                            }
                            if (MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault))
                            {
                                AppUtils.showToast(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                if (MainService.bandController != null)
                                {
                                    if (MainService.bandController.device != null)
                                    {
                                        // The bond is removed only if the controller holds a
                                        // device object, but the disconnect happens either way.
                                        MainService.bandController.removeBond(MainService.bandController.device);
                                    }
                                    MainService.bandController.disconnect(false);
                                }
                                MainService.settings.isPaired = 0;
                                // 3 is neither of the two listed methods, so the method summary
                                // falls to not_set. The default address makes the screen read as
                                // unpaired.
                                MainService.settings.authMethod = 3;
                                MainService.settings.macAddress = AppSettingsDefaults.macAddressDefault;
                                SettingsDb.updateSettings();
                                AppUtils.showToast(appContext, getString(R.string.done), Toast.LENGTH_SHORT);
                                // The same rebind and summary refresh as after a preference
                                // change, so the unpaired state shows at once.
                                onDialogResult(false);
                                onDialogCancel();
                            }
                        }
                    }
                };
                AlertDialog.Builder dialog = new AlertDialog.Builder(ConnectionSettingsActivity.this);
                dialog.setMessage(getString(R.string.confirm)).setPositiveButton(getString(R.string.unpair_miband), dialogClickListener).setNegativeButton(getString(R.string.close), dialogClickListener).show();
                return false;
            }
        });
        ph.findPreference("auth_method").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // A null address exits silently. The default address shows the need-to-pair toast
                // instead of opening the method screen.
                if (MainService.settings == null || MainService.settings.macAddress == null)
                {
                    return false;
                }
                else if (MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault))
                {
                    AppUtils.showToast(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
                    return false;
                }
                Intent intent = new Intent(appContext, AuthSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Makes the auth screen show Close and return here, instead of leading back to the
                // band search.
                intent.putExtra("run_from_settings", true);
                appContext.startActivity(intent);
                return false;
            }
        });
        ((CheckBoxPreference) ph.findPreference("discovery_on_connect")).setChecked(MainService.settings.discoveryOnConnect == 1);
        ((CheckBoxPreference) ph.findPreference("connection_debug")).setChecked(MainService.settings.connectionDebug == 1);
    }
    
    @Override
    public void onDialogCancel()
    {
        // With no settings loaded, the summaries are left as they are and only an error is logged.
        if (MainService.settings == null)
        {
            AppUtils.logError("ConnectionSettingsActivity.onPostInitSummary MainService.mSettingsInfo == null");
            return;
        }
        PreferenceHolder ph = getContentFragment();
        if (ph == null) return;
        // When paired, the summary reads "paired <name> [<address>]", otherwise it is empty.
        // bandController may be absent while an address is stored, and then the name is left out.
        ph.findPreference("unpair_miband").setSummary(!MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault)
                ? getString(R.string.paired) + " " + (MainService.bandController != null ? MainService.bandController.getDeviceName() : "") + " [" + MainService.settings.macAddress + "]" : "");
        // The method summary is empty when unpaired. authMethod 1 and 2 map to their names; any
        // other value, such as 3 after an unpair, maps to not_set.
        ph.findPreference("auth_method").setSummary(!MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault)
                ? getString(MainService.settings.authMethod == 1 ? R.string.auth_method1 : (MainService.settings.authMethod == 2 ? R.string.auth_method2 : R.string.not_set)) : "");
    }
}

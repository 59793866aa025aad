/*
 * Top-level weight settings screen whose only wired action opens WeightConnectionSettingsActivity.
 * MaterialPreferenceActivity drives it through initPreferences, which sets the preference store
 * key, title and colour, and through the listener callbacks: onDialogResult binds the click
 * handler, and onPreferenceChanged reruns onDialogResult and onDialogCancel unless
 * preferencesLocked is set.
 */
package evmero.mibandmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.MiBandApi;
import unnamed.PreferenceHolder;

@SuppressWarnings("ALL")
public class WeightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    /**
     * When true, onPreferenceChanged returns at once; it stays false within this class.
     */
    boolean preferencesLocked = false;
    Context appContext;

    public void JloLLIaPa() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
    }

    @Override
    public void onPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key)
    {
        // A lock guard that skips the reload and summary refresh while set.
        if(preferencesLocked)return;

        if(MainService.settings != null)
        {
            MiBandApi ctrl = MainService.bandController;
        }

        onDialogResult(false);

        onDialogCancel();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);

        setTitle(getString(R.string.weight_settings));

        setPreferenceKey("weight_preferences");

        setPrimaryColor(MainActivity.moduleWeight);
    }

    @Override
    public void onDialogResult(boolean isKeyChange) {
        if(MainService.settings == null)
        {
            AppUtils.logError("WeightSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        // Null until the content fragment exists, in which case no listener is bound.
        PreferenceHolder h = getContentFragment();

        if(h == null)return;

        // Set again on each onDialogResult; appContext is the application context, so the start
        // adds FLAG_ACTIVITY_NEW_TASK.
        h.findPreference("weight_connection").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public void JloLLIaPa() {
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(appContext, WeightConnectionSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        return v;
    }

    @Override
    public void onDialogCancel()
    {
        PreferenceHolder h = getContentFragment();
        if(h == null)return;

    }
}

/*
 * Shows one settings screen; preferenceKey names both its XML layout and its SharedPreferences
 * store. onCreatePreferences inflates the XML into that store. onViewCreated then has the host
 * fill the values and sets the time and date summaries. From onResume to onPause, every change to
 * the store is passed to the host's dispatchPreferenceChanged, and the summaries are redrawn. A
 * tap on one of the custom preference types opens that type's own dialog fragment under one shared
 * tag, so only one such dialog is open at a time. Other types fall back to the superclass's
 * dialogs.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.view.View;

import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekPreference;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MenuItemsMB3Preference;
import evmero.mibandmaster.view.material_preference.MenuItemsPreference;
import evmero.mibandmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.mibandmaster.view.material_preference.TimePreference;

/**
 * The preference list of a MaterialMainActivity: inflates res/xml/&lt;preferenceKey&gt;.xml, lets the
 * host fill it from the settings, then passes each change to the host and opens the dialogs of the
 * custom preferences.
 */
public class PreferenceHolder extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This is the same tag PreferenceFragmentCompat uses for its own dialogs, so the check in
     * onDisplayPreferenceDialog also sees a dialog the superclass opened.
     */
    private static final String DIALOG_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    /**
     * Names both the res/xml file and the store. If it is still null, onCreatePreferences takes it
     * from the host.
     */
    public String preferenceKey;

    /**
     * Casts the activity, so the fragment must be attached to a MaterialMainActivity. When the
     * fragment is detached, this returns null.
     */
    private MaterialMainActivity host() {
        return (MaterialMainActivity) getActivity();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A fragment re-created by the FragmentManager gets the key from its host, which sets it
        // again on every onCreate.
        if (preferenceKey == null)
            preferenceKey = host().preferenceKey;
        // Each screen keeps its values in its own store, so one editor's keys never reach another.
        getPreferenceManager().setSharedPreferencesName(preferenceKey);
        // Inflation comes after the store name is set, so the inflated preferences read and write
        // that store. getIdentifier gives 0 when res/xml has no file of this name, and inflating
        // resource 0 fails, so preferenceKey must match an existing file.
        setPreferencesFromResource(getResources().getIdentifier(preferenceKey, "xml",
                getContext().getPackageName()), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host fills the values from the settings before any change is listened to.
        host().confirm();
        host().cancel();
        // Runs after the host has written the values, so the summaries show the loaded times and
        // dates.
        showTimes(getPreferenceScreen());
    }

    /**
     * Time and date preferences do not set their own summary: it shows the value they hold.
     */
    private void showTimes(PreferenceGroup group) {
        // Walks nested groups depth first. Preferences of any other type keep whatever summary
        // they already have.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup)
                showTimes((PreferenceGroup) p);
            else if (p instanceof TimePreference)
                p.setSummary(((TimePreference) p).getTimeText());
            else if (p instanceof DatePreference)
                p.setSummary(((DatePreference) p).getFormattedDate());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only here, after onViewCreated, so the host's initial writes
        // are never dispatched back to it. onPause removes it, so changes made while paused are
        // not seen.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change can still arrive after the fragment has left its activity. host() would then
        // give null and the dispatch would fail.
        if (getActivity() == null)
            return;
        host().dispatchPreferenceChanged(sharedPreferences, key);
        // Redraws every time and date summary, because the changed key may belong to one of them.
        showTimes(getPreferenceScreen());
    }

    @Override
    public void onDisplayPreferenceDialog(Preference p) {
        // A dialog under this tag is still showing, for example after a quick second tap, so the
        // new request is dropped.
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG) != null)
            return;
        String key = p.getKey();
        DialogFragment f;
        // The first matching type wins. Each dialog is created from the preference key alone.
        if (p instanceof IntEditTextPreference)
            f = IntEditTextPreference.IntEditTextDialog.newInstance(key);
        else if (p instanceof FloatEditTextPreference)
            f = FloatEditTextPreference.FloatEditTextDialogFragment.newInstance(key);
        else if (p instanceof CustomEditTextPreference)
            f = CustomEditTextPreference.CustomEditTextDialogFragment.newInstance(key);
        else if (p instanceof TimePreference)
            f = TimePreference.TimePickerDialogFragment.newInstance(key);
        else if (p instanceof DatePreference)
            f = DatePreference.DateDialogFragment.newInstance(key);
        else if (p instanceof TimeDurationPickerPreference)
            f = TimeDurationPickerPreference.DurationDialogFragment.newInstance(key);
        else if (p instanceof ColorPreference)
            f = ColorPreference.ColorDialogFragment.newInstance(key);
        else if (p instanceof IconPreference)
            f = IconPreference.IconDialogFragment.newInstance(key);
        else if (p instanceof DaysOfWeekPreference)
            f = DaysOfWeekPreference.DaysOfWeekDialogFragment.newInstance(key);
        else if (p instanceof MenuItemsPreference)
            f = MenuItemsPreference.MenuItemsDialog.newInstance(key);
        else if (p instanceof MenuItemsMB3Preference)
            f = MenuItemsMB3Preference.MenuItemsMB3Dialog.newInstance(key);
        else {
            // Types not listed here get the superclass's handling.
            super.onDisplayPreferenceDialog(p);
            return;
        }
        // The target links the dialog back to this fragment, with request code 0.
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), DIALOG_TAG);
    }
}

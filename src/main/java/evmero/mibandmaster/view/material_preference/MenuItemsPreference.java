/*
 * Stores a menu item choice as a bit mask in a byte. The dialog sets five optional checkboxes from
 * the mask when it is bound. On a positive close it recomputes the mask from the boxes, passes its
 * decimal string to the change listener and persists it if accepted. onSetInitialValue is empty,
 * so flags stays 0 unless setFlags or the dialog changes it.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import evmero.mibandmaster2.R;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class MenuItemsPreference extends DialogPreference {

    /**
     * Bit 1 is steps, 2 distance, 4 calories, 8 pulse and 16 battery. Only the low five bits are
     * used, so the mask ranges from 0 to 31 and is always positive in a byte.
     */
    byte flags;

    public MenuItemsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }


    public void setFlags(byte flags) {
        this.flags = flags;
        // Persisted as a decimal string, so steps plus calories, 1|4=5, is stored as "5".
        persistString(String.valueOf(flags));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    public static class MenuItemsDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

        CheckBox stepsCheckBox;
        CheckBox distanceCheckBox;
        CheckBox caloriesCheckBox;
        CheckBox pulseCheckBox;
        CheckBox batteryCheckBox;

        public static MenuItemsDialog newInstance(String key){
            MenuItemsDialog fragment = new MenuItemsDialog();
            Bundle b=new Bundle(1);
            b.putString("key", key);
            fragment.setArguments(b);
            return fragment;
        }

        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            MenuItemsPreference preference= (MenuItemsPreference) getPreference();
            stepsCheckBox = (CheckBox) view.findViewById(R.id.steps_checkbox);
            // Each checkbox is looked up by id and set only if the layout contains it.
            if (stepsCheckBox != null) {
                // The byte is promoted to int before masking. For flags 5, 5&1=1 checks steps and
                // 5&2=0 leaves distance unchecked.
                stepsCheckBox.setChecked( (preference.flags & (1)) >0);
                          }
            distanceCheckBox = (CheckBox) view.findViewById(R.id.distance_checkbox);
            if (distanceCheckBox != null) {
                distanceCheckBox.setChecked( (preference.flags & (2)) >0);
            }
            caloriesCheckBox = (CheckBox) view.findViewById(R.id.calories_checkbox);
            if (caloriesCheckBox != null) {
                caloriesCheckBox.setChecked( (preference.flags & (4)) >0);
            }

            pulseCheckBox = (CheckBox) view.findViewById(R.id.pulse_checkbox);
            if (pulseCheckBox != null) {
                pulseCheckBox.setChecked( (preference.flags & (8)) >0);
            }

            batteryCheckBox = (CheckBox) view.findViewById(R.id.battery_checkbox);
            if (batteryCheckBox != null) {
                batteryCheckBox.setChecked( (preference.flags & (16)) >0);
            }
        }

        public void onDialogClosed(boolean positive) {
            if (positive) {
                MenuItemsPreference preference= (MenuItemsPreference) getPreference();
                // Resetting first makes an unchecked box clear its bit. Steps and pulse checked
                // gives 1|8=9, whatever was stored before.
                preference.flags = 0;
                // one bit per menu item: steps, distance, calories, pulse, battery
                if (stepsCheckBox.isChecked())
                    preference.flags |=1;

                if (distanceCheckBox.isChecked())
                    preference.flags |=2;


                if (caloriesCheckBox.isChecked())
                    preference.flags |=4;

                if (pulseCheckBox.isChecked())
                    preference.flags |=8;
                if (batteryCheckBox.isChecked())
                    preference.flags |=16;


                // For 9 the text is "9". flags has already changed before the listener is asked,
                // and only the persisted string depends on its answer.
                String text =String.valueOf(preference.flags);
                if (preference.callChangeListener(text)) {
                    preference.persistString(text);
                }
            }
        }
    }
}

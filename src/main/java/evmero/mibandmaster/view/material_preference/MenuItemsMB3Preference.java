/*
 * Dialog preference that holds a feature string. The dialog parses the preference's value into
 * FeatureItem rows shown in a DynamicRecyclingView. On a positive close it rebuilds the string
 * from those rows, offers it to the change listener and persists it if accepted. Because
 * onSetInitialValue is empty, value changes only through setValue or that dialog close.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.FeatureItem;
import unnamed.FeatureItemAdapter;
import unnamed.MiBand2Util;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class MenuItemsMB3Preference extends DialogPreference {

    String value;

    public MenuItemsMB3Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }


    public void setValue(String value) {
        this.value = value;
        persistString(value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    public static class MenuItemsMB3Dialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

        DynamicRecyclingView list;
        ArrayList<FeatureItem> items;

        public static MenuItemsMB3Dialog newInstance(String key){
            MenuItemsMB3Dialog fragment = new MenuItemsMB3Dialog();
            Bundle b=new Bundle(1);
            b.putString("key", key);
            fragment.setArguments(b);
            return fragment;
        }

        /**
         * The key is ignored, and this dialog's own preference is always returned.
         */
        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        void populateList() {
            MenuItemsMB3Preference preference= (MenuItemsMB3Preference) getPreference();

            items=new ArrayList<>();

            // The view gets its array and adapter only when parsing succeeds. Otherwise it shows
            // nothing, and items stays the list that onDialogClosed later builds from.
            if (MiBand2Util.parseFeatureString(items, preference.value)) {
                list.setArray(items);
                FeatureItemAdapter adapter = new FeatureItemAdapter(getContext(), list, items);
                list.setAdapter(adapter);
            }
        }


        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            MenuItemsMB3Preference preference= (MenuItemsMB3Preference) getPreference();
            list = (DynamicRecyclingView) view.findViewById(R.id.list);

            // Single choice lets only one row be marked at a time.
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            populateList();
        }

        public void onDialogClosed(boolean positive) {
            if (positive) {
                MenuItemsMB3Preference preference= (MenuItemsMB3Preference) getPreference();
                // A null build result keeps the previous value. If that value is also null,
                // nothing is reported or persisted.
                String r = MiBand2Util.buildFeatureString(items);

                if (r != null)
                    preference.value = r;


                String text =preference.value;
                if (text != null) {
                    if (preference.callChangeListener(text)) {
                        preference.persistString(text);
                    }
                }
            }
        }
    }
}

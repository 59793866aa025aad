/*
 * Numeric-input variant of the support EditTextPreference. The preference class only forwards its
 * constructors to the superclass. The nested dialog fragment, made by newInstance from a
 * preference key, changes the shared edit field to a digits keypad each time the dialog view is
 * bound.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;

public class IntEditTextPreference extends EditTextPreference {


    public IntEditTextPreference(Context context) {
        super(context);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static class IntEditTextDialog extends EditTextPreferenceDialogFragmentCompat {

        /**
         * The key goes into the fragment arguments under "key", the argument name the support
         * preference dialog base class reads to find its preference, so the lookup still works
         * after the fragment is recreated.
         */
        public static IntEditTextDialog newInstance(String key){
            IntEditTextDialog fragment = new IntEditTextDialog();
            Bundle b=new Bundle(1);
            b.putString("key", key);
            fragment.setArguments(b);
            return fragment;
        }


        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            EditText edittext = ((EditText) view.findViewById(android.R.id.edit));
            // setRawInputType switches the keyboard to a phone pad but leaves the digit key
            // listener that setInputType installed.
            edittext.setInputType((InputType.TYPE_CLASS_NUMBER));
            edittext.setRawInputType((InputType.TYPE_CLASS_PHONE));
            // With long press off, no text selection menu opens, so paste is not offered from it.
            edittext.setLongClickable(false);
            // Puts the cursor after the existing text, so for "250" it sits at position 3.
            int length = edittext.getText().length();
            edittext.setSelection(length);
        }

    }

}

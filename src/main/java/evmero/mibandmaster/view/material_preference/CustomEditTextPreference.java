/*
 * An EditTextPreference whose dialog puts the cursor after the existing text when it opens. The
 * fragment is created through newInstance with the preference key, and onBindDialogView adjusts
 * the EditText that the base class has already filled.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;

public class CustomEditTextPreference extends EditTextPreference {

	public CustomEditTextPreference(Context context) {
		super(context);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static class CustomEditTextDialogFragment extends EditTextPreferenceDialogFragmentCompat {
		/**
		 * Stores the key under "key", the argument the support base class reads to find its
		 * preference.
		 */
		public static CustomEditTextDialogFragment newInstance(String key) {
			CustomEditTextDialogFragment fragment = new CustomEditTextDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			// Runs after super, which fills in the text, so the length is that of the current
			// value; an empty value puts the cursor at 0.
			EditText et = (EditText) view.findViewById(android.R.id.edit);
			int pos = et.getText().length();
			et.setSelection(pos);
		}
	}
}

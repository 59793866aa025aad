/*
 * An EditTextPreference whose dialog limits its field to signed decimal numbers. When the dialog
 * binds, its fragment changes the input type, turns off long-press on the field and puts the
 * cursor after the current text. The value is still stored as a string by the base class.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;

public class FloatEditTextPreference extends EditTextPreference {

	public FloatEditTextPreference(Context context) {
		super(context);
	}

	public FloatEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static class FloatEditTextDialogFragment extends EditTextPreferenceDialogFragmentCompat {

		public static FloatEditTextDialogFragment newInstance(String key) {
			FloatEditTextDialogFragment fragment = new FloatEditTextDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);

			EditText et = (EditText) view.findViewById(android.R.id.edit);
			// Allows a minus sign and a decimal point besides digits, so text such as "-3.5" can
			// be typed.
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			et.setRawInputType(Configuration.KEYBOARD_12KEY);
			// With long-click off, a long press on the field no longer opens its text action menu.
			et.setLongClickable(false);
			// The cursor goes after the filled-in value, or to 0 if it is empty.
			int pos = et.getText().length();
			et.setSelection(pos);
		}
	}
}

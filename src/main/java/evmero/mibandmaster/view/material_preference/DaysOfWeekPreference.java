/*
 * Stores a set of weekdays as a bitmask in one byte, persisted as its decimal string. Bit 0 is
 * Monday and bit 6 is Sunday, so Monday, Wednesday and Friday give 1 + 4 + 16 = 21, stored as
 * "21". The dialog fragment sets seven checkboxes from the mask when it binds and rebuilds the
 * mask from them on a positive close. setDays sets the mask from code and refreshes the summary.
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

import unnamed.AppUtils;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class DaysOfWeekPreference extends DialogPreference {
	/**
	 * The largest mask, 0x7F for all seven days, is 127 and fits a signed byte.
	 */
	byte daysMask;

	public DaysOfWeekPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

	}

	/**
	 * Persists without calling the change listener, unlike the dialog path.
	 */
	public void setDays(byte days) {
		daysMask = days;
		setSummary(AppUtils.formatDaysOfWeek(getContext(), days));

		persistString(String.valueOf(days));
	}


	public static class DaysOfWeekDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
		public static DaysOfWeekDialogFragment newInstance(String key) {
			DaysOfWeekDialogFragment fragment = new DaysOfWeekDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		/**
		 * Kept as fields because onDialogClosed reads the same views that onBindDialogView found.
		 */
		CheckBox mondayCheckBox;
		CheckBox tuesdayCheckBox;
		CheckBox wednesdayCheckBox;
		CheckBox thursdayCheckBox;
		CheckBox fridayCheckBox;
		CheckBox saturdayCheckBox;
		CheckBox sundayCheckBox;

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			DaysOfWeekPreference preference = (DaysOfWeekPreference) getPreference();

			// A checkbox missing from the layout is skipped here and its field stays null.
			mondayCheckBox = (CheckBox) view.findViewById(R.id.monday_checkbox);
			if (mondayCheckBox != null)
				mondayCheckBox.setChecked((preference.daysMask & 1) > 0);

			tuesdayCheckBox = (CheckBox) view.findViewById(R.id.tuesday_checkbox);
			if (tuesdayCheckBox != null)
				tuesdayCheckBox.setChecked((preference.daysMask & 2) > 0);

			wednesdayCheckBox = (CheckBox) view.findViewById(R.id.wednesday_checkbox);
			if (wednesdayCheckBox != null)
				wednesdayCheckBox.setChecked((preference.daysMask & 4) > 0);

			thursdayCheckBox = (CheckBox) view.findViewById(R.id.thursday_checkbox);
			if (thursdayCheckBox != null)
				thursdayCheckBox.setChecked((preference.daysMask & 8) > 0);

			fridayCheckBox = (CheckBox) view.findViewById(R.id.friday_checkbox);
			if (fridayCheckBox != null)
				fridayCheckBox.setChecked((preference.daysMask & 0x10) > 0);

			saturdayCheckBox = (CheckBox) view.findViewById(R.id.saturday_checkbox);
			if (saturdayCheckBox != null)
				saturdayCheckBox.setChecked((preference.daysMask & 0x20) > 0);

			sundayCheckBox = (CheckBox) view.findViewById(R.id.sunday_checkbox);
			if (sundayCheckBox != null)
				sundayCheckBox.setChecked((preference.daysMask & 0x40) > 0);
		}

		@Override
		public void onDialogClosed(boolean positiveResult) {
			// When the user selects "OK", persist the new value
			if (positiveResult) {
				DaysOfWeekPreference preference = (DaysOfWeekPreference) getPreference();
				// Cleared first so unchecked days drop out of the new mask; all seven checkboxes
				// must have been found at bind time for the reads below.
				preference.daysMask = 0;

				if (mondayCheckBox.isChecked())
					preference.daysMask |= 1;
				if (tuesdayCheckBox.isChecked())
					preference.daysMask |= 2;
				if (wednesdayCheckBox.isChecked())
					preference.daysMask |= 4;
				if (thursdayCheckBox.isChecked())
					preference.daysMask |= 8;
				if (fridayCheckBox.isChecked())
					preference.daysMask |= 0x10;
				if (saturdayCheckBox.isChecked())
					preference.daysMask |= 0x20;
				if (sundayCheckBox.isChecked())
					preference.daysMask |= 0x40;

				// Example: only Saturday and Sunday checked gives 0x20 | 0x40 = 96, stored as
				// "96".
				String value = String.valueOf(preference.daysMask);
				if (preference.callChangeListener(value)) {
					preference.persistString(value);
				}
			}

		}

		@Override
		public Preference findPreference(CharSequence charSequence) {
			// Answers any key with this dialog's own preference.
			return getPreference();
		}
	}
}

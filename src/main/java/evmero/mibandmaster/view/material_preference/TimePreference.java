/*
 * Implements a preference holding an hour and a minute, persisted as one formatted time string and
 * edited in a 24-hour TimePicker dialog. The dialog fragment builds the picker in code and loads
 * it from the preference's public `hour` and `minute` fields. On OK it writes the picked time back
 * into those fields and persists the formatted string if the change listener accepts it. The
 * fields change only through setTime or a confirmed dialog.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.widget.TimePicker;

import unnamed.AppUtils;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class TimePreference extends DialogPreference {
	public int hour = 0;
	public int minute = 0;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class TimePickerDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
		public static TimePickerDialogFragment newInstance(String key) {
			TimePickerDialogFragment fragment = new TimePickerDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		/**
		 * Created in onCreateDialogView, and later read by onBindDialogView and onDialogClosed of
		 * the same fragment.
		 */
		TimePicker timePicker = null;

		@Override
		public Preference findPreference(CharSequence key) {
			return getPreference();
		}

		@Override
		public android.view.View onCreateDialogView(android.content.Context context) {
			// The picker is built in code and no dialog layout is inflated, since super is not
			// called.
			timePicker = new TimePicker(context);

			// Above API 19 this enlarges the hour, minute and separator labels by looking up the
			// framework's internal view ids. A lookup can find no view, so each result is
			// null-checked.
			if (android.os.Build.VERSION.SDK_INT > 19) {
				android.widget.TextView v = (android.widget.TextView) timePicker.findViewById(
						Resources.getSystem().getIdentifier("hours", "id", "android"));
				if (v != null) v.setTextSize(50);
				v = (android.widget.TextView) timePicker.findViewById(Resources.getSystem().getIdentifier("minutes", "id", "android"));
				if (v != null) v.setTextSize(50);
				v = (android.widget.TextView) timePicker.findViewById(Resources.getSystem().getIdentifier("separator", "id", "android"));
				if (v != null) v.setTextSize(50);
			}

			return timePicker;
		}

		@Override
		public void onBindDialogView(android.view.View view) {
			super.onBindDialogView(view);

			// 24-hour mode is switched on before the time is set, so hours 13 to 23 show as they
			// are.
			timePicker.setIs24HourView(true);

			TimePreference pref = (TimePreference) getPreference();
			// Below API 23 the setCurrentHour and setCurrentMinute calls are used, and newer
			// levels use setHour and setMinute.
			if (android.os.Build.VERSION.SDK_INT < 23) {
				timePicker.setCurrentHour(pref.hour);
				timePicker.setCurrentMinute(pref.minute);
			} else {
				timePicker.setHour(pref.hour);
				timePicker.setMinute(pref.minute);
			}
		}

		@Override
		public void onDialogClosed(boolean positiveResult) {
			if (positiveResult) {
				TimePreference pref = (TimePreference) getPreference();

				pref.hour = timePicker.getCurrentHour();
				pref.minute = timePicker.getCurrentMinute();

				// The formatted string is both what the listener receives and what gets persisted.
				String value = AppUtils.formatTime(pref.hour, pref.minute);

				if (pref.callChangeListener(value))
					pref.persistString(value);
			}
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	/**
	 * Updates the fields and persists straight away, without asking the change listener.
	 */
	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		persistString(AppUtils.formatTime(hour, minute));
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {

	}

	/**
	 * Built from the in-memory fields, not read back from storage.
	 */
	public String getTimeText() {
		return AppUtils.formatTime(hour, minute);
	}
}

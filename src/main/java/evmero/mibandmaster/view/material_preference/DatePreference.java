/*
 * Holds a date as separate day, month and year fields and persists it as dot-separated text such
 * as "05.03.1990". The static helpers format and parse that text, falling back to
 * AppSettingsDefaults values for parts that are missing or not numeric. onSetInitialValue loads
 * the fields from the stored or default text. DateDialogFragment shows them in a DatePicker, and a
 * positive close writes the picked date back to the fields and to storage.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppSettingsDefaults;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class DatePreference extends DialogPreference {
	/**
	 * Month is kept 1-based as in the stored text; the dialog converts to and from the 0-based
	 * month DatePicker uses.
	 */
	private int day = 0;
	private int month = 0;
	private int year = 0;
	private String dateValue;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pads day and month to two digits but not the year: formatDate(5, 3, 1990) gives
	 * "05.03.1990", and year 90 gives "05.03.90".
	 */
	public static String formatDate(int day, int month, int year) {
		return String.format("%02d", day) + '.' + String.format("%02d", month) + '.' + year;
	}

	/**
	 * The dot is escaped because split takes a regex. For "12.07", parseDay gives 12 and
	 * parseMonth 7, but parseYear finds no index 2, logs and returns userInfoYear; for
	 * "ab.07.1990", parseDay returns userInfoDay.
	 */
	public static int parseDay(String value) {
		try {
			String[] date = value.split("\\.");
			return Integer.parseInt(date[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("MBM", "getDay ArrayIndexOutOfBoundsException");
		} catch (NumberFormatException e) {
			Log.e("MBM", "getDay NumberFormatException");
		}
		return AppSettingsDefaults.userInfoDay;
	}

	public static int parseMonth(String value) {
		try {
			String[] date = value.split("\\.");
			return Integer.parseInt(date[1]);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("MBM", "getMonth ArrayIndexOutOfBoundsException");
		} catch (NumberFormatException e) {
			Log.e("MBM", "getMonth NumberFormatException");
		}
		return AppSettingsDefaults.userInfoMonth;
	}

	public static int parseYear(String value) {
		try {
			String[] date = value.split("\\.");
			return Integer.parseInt(date[2]);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("MBM", "getYear ArrayIndexOutOfBoundsException");
		} catch (NumberFormatException e) {
			Log.e("MBM", "getYear NumberFormatException");
		}
		return AppSettingsDefaults.userInfoYear;
	}

	public String getFormattedDate() {
		return formatDate(this.day, this.month, this.year);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		dateValue = null;
		String stringValue = null;

		// With restoreValue the fallback is the default value or, if there is none, today's date
		// in the same format, and a persisted string overrides either; otherwise the default value
		// is used directly.
		if (restoreValue) {
			if (defaultValue == null) {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				stringValue = format.format(calendar.getTime());
			} else
				stringValue = defaultValue.toString();

			stringValue = getPersistedString(stringValue);
		} else
			stringValue = defaultValue.toString();

		dateValue = stringValue;
		// Each part is parsed on its own, so one bad part falls back without affecting the others.
		year = parseYear(dateValue);
		month = parseMonth(dateValue);
		day = parseDay(dateValue);
	}

	/**
	 * Persists directly without calling the change listener.
	 */
	public void setDate(int day, int month, int year) {
		this.year = year;
		this.month = month;
		this.day = day;

		persistString(formatDate(this.day, this.month, this.year));
	}


	public static class DateDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
		DatePicker datePicker = null;

		public static DateDialogFragment newInstance(String key) {
			DateDialogFragment fragment = new DateDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateDialogView(Context context) {
			// Built in code instead of inflated; the spinner form is shown without the calendar.
			datePicker = new DatePicker(getContext());
			datePicker.setCalendarViewShown(false);
			return datePicker;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			DatePreference preference = (DatePreference) getPreference();
			// Example: fields 5, 3 and 1990 lead to updateDate(1990, 2, 5).
			datePicker.updateDate(preference.year, preference.month - 1, preference.day);
		}

		@Override
		public void onDialogClosed(boolean positiveResult) {
			// When the user selects "OK", persist the new value
			if (positiveResult) {
				DatePreference preference = (DatePreference) getPreference();
				// The fields take the picker values before the change listener is consulted.
				preference.year = datePicker.getYear();
				preference.month = datePicker.getMonth() + 1;
				preference.day = datePicker.getDayOfMonth();
				String value = formatDate(preference.day, preference.month, preference.year);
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

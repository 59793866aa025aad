/*
 * Implements a preference whose value is a single long duration that is persisted and edited in a
 * picker dialog. The nested dialog fragment inflates and styles a picker, stores it in the
 * preference's `picker` field, and loads it from `duration`. On OK it offers the picked value to
 * the change listener before storing it and refreshing the summary. Because `picker` is shared,
 * the dialog must create its view before it binds or closes.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import android.support.v7.app.AlertDialog;
import mobi.upod.timedurationpicker.TimeDurationPicker;
import unnamed.DurationFormatter;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class TimeDurationPickerPreference extends DialogPreference
{
	/**
	 * Assigned by the dialog fragment's onCreateDialogView and read by its bind and close steps,
	 * so it stays null until a dialog view exists.
	 */
	TimeDurationPicker picker = null;
	/**
	 * Mirrors the value last given to setDuration, and the summary text is formatted from it.
	 */
	long duration = 0;

	public TimeDurationPickerPreference(Context context)
	{
		this(context, null);
	}

	public TimeDurationPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	public static class DurationDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment
	{
		/**
		 * The key goes in the arguments bundle under the name the base dialog fragment reads to
		 * find its preference.
		 */
		public static DurationDialogFragment newInstance(String key) {
			DurationDialogFragment f = new DurationDialogFragment();
			Bundle b = new Bundle(1);
			b.putString("key", key);
			f.setArguments(b);

			return f;
		}

		protected TimeDurationPicker styleDurationPicker(TimeDurationPicker picker) {
			picker.setDurationDisplayBackgroundColor(MainActivity.toolbarColor);
			return picker;
		}

		@Override
		public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
			// Clears the title and icon already placed on the builder, so the dialog shows only
			// the picker and its buttons.
			super.onPrepareDialogBuilder(builder.setTitle((CharSequence) null).setIcon((Drawable) null));
		}

		@Override
		public View onCreateDialogView(Context context) {
			// The base view is discarded, and the inflated picker becomes the whole dialog
			// content.
			super.onCreateDialogView(context);
			final TimeDurationPickerPreference preference = (TimeDurationPickerPreference)getPreference();
			preference.picker = styleDurationPicker((TimeDurationPicker) LayoutInflater.from(getContext())
					.inflate(R.layout.time_duration_picker_dialog, null));

			return preference.picker;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			final TimeDurationPickerPreference preference = (TimeDurationPickerPreference)getPreference();
			// Opens the picker at the stored value rather than at the picker's own default.
			preference.picker.setDuration(preference.duration);
		}

		@Override
		public void onDialogClosed(boolean positiveResult) {
			if (positiveResult) {
				final TimeDurationPickerPreference preference = (TimeDurationPickerPreference)getPreference();
				final long newValue = preference.picker.getDuration();

				// The listener may reject the value, and then nothing is persisted and the summary
				// is left as it was.
				if (preference.callChangeListener(Long.valueOf(newValue))) {
					preference.setDuration(newValue);
					preference.refreshSummary();
				}
			}
		}

		@Override
		public Preference findPreference(CharSequence key) {
			// Ignores the key and always hands back this fragment's own preference.
			return getPreference();
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an int and widened to long, with 0 when the attribute is
		// absent.
		return (long) a.getInt(index, 0);
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A stored value wins, with 0 if none is persisted; otherwise the default from
		// onGetDefaultValue is turned back into a long through its text.
		this.setDuration(restoreValue ? getPersistedLong(0) : Long.parseLong(defaultValue.toString()));
		refreshSummary();
	}

	/**
	 * The field is updated first, then the value is persisted, dependents are told, and the UI is
	 * redrawn. The summary is not touched here, so callers follow with refreshSummary.
	 */
	public void setDuration(long millis) {
		duration = millis;
		persistLong(millis);
		notifyDependencyChange(shouldDisableDependents());
		notifyChanged();
	}

	public void refreshSummary() {
		setSummary(DurationFormatter.format(this.duration));
	}
}

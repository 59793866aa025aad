/*
 * Stores a chosen icon as the decimal string of an int and offers a dialog of icons. The fragment
 * maps each image view id to an icon value from IconUtils, then loads and prepares each icon's
 * drawable. It marks the current icon with MainActivity.colorLine, moves the mark on click and
 * writes the clicked value to selectedIcon. Only a positive close accepted by the change listener
 * persists it.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import evmero.mibandmaster.MainActivity;

import java.util.Map;

import android.support.v4.util.ArrayMap;
import unnamed.IconUtils;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class IconPreference extends DialogPreference {
	/**
	 * Written by setSelectedIcon and by clicks in the dialog; onSetInitialValue does not set it.
	 */
	int selectedIcon;


	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

	}

	public void setSelectedIcon(int selectedIcon) {
		this.selectedIcon = selectedIcon;
		persistString(String.valueOf(selectedIcon));
	}



	public static class IconDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
		/**
		 * Key under which each icon view keeps its icon value as a tag; it differs from the color
		 * dialog's key.
		 */
		final int tagKey = -1412622186;
		View rootView;
		/**
		 * This map is static and shared by all dialog instances. newInstance fills it, and
		 * onBindDialogView builds it if it is still empty.
		 */
		static ArrayMap<Integer, Integer> iconMap;

		public IconDialogFragment() {
		}

		public static IconDialogFragment newInstance(String key) {
			// Rebuilt for every new dialog, whereas the color dialog builds its map only while it
			// is null.
			iconMap = IconUtils.buildIconMap();
			
			IconDialogFragment fragment = new IconDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			rootView = view;
			IconPreference preference = (IconPreference) getPreference();
			if (iconMap == null) {
				iconMap = IconUtils.buildIconMap();
			}

			for (Map.Entry<Integer, Integer> entry : iconMap.entrySet()) {
				ImageView imageView = (ImageView) view.findViewById(entry.getKey());
				if (imageView != null) {
					// Unboxed comparison, so matching is by value.
					if (entry.getValue() == preference.selectedIcon) {
						imageView.setBackgroundColor(MainActivity.colorLine);
					}
					imageView.setTag(tagKey, entry.getValue());
					imageView.setOnClickListener(iconClickListener);

					// Each icon found in the layout gets its drawable loaded from the view's
					// context at bind time.
					imageView.setImageDrawable(IconUtils.prepareIconDrawable(IconUtils.loadIcon(view.getContext(), entry.getValue())));
				}
			}
		}

		View.OnClickListener iconClickListener = new View.OnClickListener() {
			public void JloLLIaPa() {
			}

			@Override
			public void onClick(View view) {
				// Clears all backgrounds first, so only the clicked icon stays marked.
				if (rootView != null)
					for (Map.Entry<Integer, Integer> entry : iconMap.entrySet()) {
						ImageView imageView = (ImageView) rootView.findViewById(entry.getKey());
						if (imageView != null) {
							imageView.setBackgroundColor(0);
						}
					}

				view.setBackgroundColor(MainActivity.colorLine);
				IconPreference preference = (IconPreference) getPreference();
				// The value stays in memory until the dialog closes.
				preference.selectedIcon = Integer.valueOf(view.getTag(tagKey).toString());
			}
		};

		@Override
		public void onDialogClosed(boolean positiveResult) {
			// When the user selects "OK", persist the new value
			if (positiveResult) {
				IconPreference preference = (IconPreference) getPreference();
				String value = String.valueOf(preference.selectedIcon);
				// A listener returning false stops the value from being persisted.
				if (preference.callChangeListener(value)) {
					preference.persistString(value);
				}
			}
		}

		@Override
		public Preference findPreference(CharSequence charSequence) {
			return getPreference();
		}
	}
}

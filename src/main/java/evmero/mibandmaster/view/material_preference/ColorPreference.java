/*
 * Stores a chosen color as the decimal string of an int and offers a dialog of color swatches.
 * ColorDialogFragment maps each swatch view id to a color value and marks the current swatch with
 * MainActivity.colorLine as its background. A click moves that mark and writes the value into the
 * preference's selectedColor. Only a positive close whose change listener accepts the value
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
import evmero.mibandmaster2.R;

import java.util.Map;

import android.support.v4.util.ArrayMap;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class ColorPreference extends DialogPreference {
	/**
	 * In-memory choice, written by setSelectedColor and by swatch clicks; onSetInitialValue does
	 * not set it.
	 */
	int selectedColor;


	public ColorPreference(Context context, AttributeSet attrs) {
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
	 * Persists at once without calling the change listener, unlike the dialog path.
	 */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
		persistString(String.valueOf(selectedColor));
	}

	
	
	public static class ColorDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
		/**
		 * Key under which each swatch view carries its color value as a tag.
		 */
		final int tagKey = -1412622185;
		View rootView;
		/**
		 * This map is static and shared by every dialog instance. Only buildColorMap fills it, and
		 * newInstance or onBindDialogView builds it when it is still null.
		 */
		static ArrayMap<Integer, Integer> colorMap;

		public ColorDialogFragment() {
		}

		/**
		 * Replaces the shared map with a new one of twelve view-id-to-color entries on every call.
		 */
		public static ArrayMap<Integer, Integer> buildColorMap(){
			colorMap = new ArrayMap<>();
			
			colorMap.put(R.id.color1, 0xFF0000);
			colorMap.put(R.id.color2, 0x00FF00);
			colorMap.put(R.id.color3, 0x0000FF);
			colorMap.put(R.id.color4, 0xFFFF00);
			colorMap.put(R.id.color5, 0xFF00FF);
			colorMap.put(R.id.color6, 0x00FFFF);
			colorMap.put(R.id.color7, 0xFFFFFF);
			colorMap.put(R.id.color8, 0x060200);
			colorMap.put(R.id.color9, 0x000206);
			colorMap.put(R.id.color10, 0x020006);
			colorMap.put(R.id.color11, 0x040600);
			colorMap.put(R.id.color12, 0x060002);
			
			return colorMap;
		}
		
		/**
		 * The "key" argument is the name the support dialog base class reads to find its
		 * preference.
		 */
		public static ColorDialogFragment newInstance(String key) {
			if (colorMap == null)
				colorMap = buildColorMap();
			
			ColorDialogFragment fragment = new ColorDialogFragment();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onBindDialogView(View view) {
			super.onBindDialogView(view);
			rootView = view;
			ColorPreference preference = (ColorPreference) getPreference();
			if (colorMap == null)
				colorMap = buildColorMap();

			// Views missing from the layout are skipped; the comparison unboxes the map value, so
			// it matches by value.
			for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
				ImageView imageView = (ImageView) view.findViewById(entry.getKey());
				if (imageView != null) {
					if (entry.getValue() == preference.selectedColor) {
						imageView.setBackgroundColor(MainActivity.colorLine);
					}
					// The tag lets the shared click listener recover the color from the clicked
					// view alone.
					imageView.setTag(tagKey, entry.getValue());
					imageView.setOnClickListener(colorClickListener);
				}
			}
		}

		View.OnClickListener colorClickListener = new View.OnClickListener() {
			public void JloLLIaPa() {
			}

			@Override
			public void onClick(View view) {
				// Clears every swatch background to 0 before highlighting the clicked one, so only
				// that swatch stays marked.
				if (rootView != null)
					for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
						ImageView imageView = (ImageView) rootView.findViewById(entry.getKey());
						if (imageView != null) {
							imageView.setBackgroundColor(0);
						}
					}

				view.setBackgroundColor(MainActivity.colorLine);
				ColorPreference preference = (ColorPreference) getPreference();
				// Reads the tag back through its string form; the choice stays in memory until the
				// dialog closes.
				preference.selectedColor = Integer.valueOf(view.getTag(tagKey).toString());
			}
		};

		@Override
		public void onDialogClosed(boolean positiveResult) {
			// When the user selects "OK", persist the new value
			if (positiveResult) {
				ColorPreference preference = (ColorPreference) getPreference();
				String value = String.valueOf(preference.selectedColor);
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

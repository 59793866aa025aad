/*
 * Shows contacts as name-and-number rows for a selection list. Recycled row views are reused, and
 * new ones are inflated with a theme matching MainActivity's light or dark setting.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

	ArrayList<ContactItem> items;
	Context context;
	LayoutInflater inflater;

	public ContactAdapter(Context context, ArrayList<ContactItem> items) {
		this.context = context;
		this.items = items;

		// Without an action bar the inflater stays null, and getView falls back to inflating from
		// the given context.
		if (MainActivity.actionBar != null) {
			Context themedContext = MainActivity.actionBar.getThemedContext();
			if (themedContext != null) {
				themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
				inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
	}

	public void doNothing() {}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = (inflater != null ? inflater : LayoutInflater.from(context)).inflate(R.layout.contact_item, parent, false);

		ContactItem item = (ContactItem) getItem(position);
		TextView label = null;

		label = (TextView) convertView.findViewById(R.id.name);
		label.setText(item.name);

		// The all-contacts entry has no single number and shows an asterisk instead.
		if (item.id.equals("all_contacts")) {
			label = (TextView) convertView.findViewById(R.id.number);
			label.setText("*");
		} else {
			label = (TextView) convertView.findViewById(R.id.number);
			label.setText(item.number);
		}

		return convertView;
	}
}

/*
 * Shows NamedItem entries as single-label rows. Recycled views are reused, and new ones are
 * inflated through an inflater themed from MainActivity's light or dark setting when the action
 * bar exists.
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

public class NamedItemAdapter extends BaseAdapter {

    ArrayList<NamedItem> items;
    Context context;
    LayoutInflater inflater;

    public NamedItemAdapter(Context context, ArrayList<NamedItem> items) {
        this.context = context;
        this.items = items;

        if (MainActivity.actionBar != null) {
            Context themedContext = MainActivity.actionBar.getThemedContext();
            if (themedContext != null) {
                // Setting the theme on the action bar's context makes the rows inflated through
                // this inflater follow the app's light or dark choice.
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
        // Ids are positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Without the themed inflater the given context inflates it.
        if (convertView == null) convertView = (inflater != null ? inflater : LayoutInflater.from(context)).inflate(R.layout.item, parent, false);

        NamedItem item = (NamedItem)getItem(position);
        TextView label;

        // A null item leaves the row's previous text, which on a recycled row belongs to another
        // item.
        if (convertView != null && item != null) {
            label = (TextView) convertView.findViewById(R.id.name);
            label.setText(item.name);
        }

        return convertView;
    }

}

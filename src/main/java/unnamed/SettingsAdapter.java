/*
 * Feeds a list view with SettingsItem rows, each showing a title, an optional summary and an icon.
 * The constructor tries to take a layout inflater from the action bar's themed context, styled
 * light or dark by MainActivity.lightTheme. If that fails, getView builds an inflater from the
 * passed context instead. Either way it fills each recycled or new row from the item at that
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    ArrayList<SettingsItem> items;
    LayoutInflater inflater;
    Context context;

    public SettingsAdapter(Context context, ArrayList<SettingsItem> items) {
        this.context = context;
        this.items = items;

        if (MainActivity.actionBar != null) {
            Context themedContext = MainActivity.actionBar.getThemedContext();
            if (themedContext != null) {
                themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public void JloLLIaPa() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions; SettingsFragment reads the SettingsItem's own id field instead of
        // this value.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Without the themed inflater, rows are inflated from the plain passed context and so
            // carry that context's theme.
            LayoutInflater rowInflater = inflater != null ? inflater : LayoutInflater.from(context);
            convertView = rowInflater.inflate(R.layout.preferences_item, parent, false);
        }

        SettingsItem item = (SettingsItem)getItem(position);

        TextView title = (TextView)convertView.findViewById(android.R.id.title);
        title.setText(item.title);

        // The summary must not be null. An empty one hides the view, and the other branch must set
        // VISIBLE again because a recycled row may arrive with its summary hidden.
        if(item.summary.isEmpty()) {
            TextView summary = (TextView)convertView.findViewById(android.R.id.summary);
            summary.setVisibility(View.GONE);
        } else {
            TextView summary = (TextView)convertView.findViewById(android.R.id.summary);
            summary.setText(item.summary);
            summary.setVisibility(View.VISIBLE);
        }

        ImageView icon = (ImageView)convertView.findViewById(android.R.id.icon);
        icon.setImageDrawable(IconUtils.prepareIconDrawable(ContextCompat.getDrawable(context, item.iconRes)));

        return convertView;
    }
}

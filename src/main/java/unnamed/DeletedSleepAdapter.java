/*
 * Feeds a list view with SleepPeriod records, one row per record, and shows each record's start
 * and end time joined by an arrow. The constructor picks a layout inflater once. It prefers the
 * action bar's themed context, styled light or dark transparent, so rows take that theme. getView
 * reuses recycled rows and fills only the title text.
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

/**
 * Lists SleepPeriod items, one row per record, titled with the start and end time.
 */
public class DeletedSleepAdapter extends BaseAdapter {

    ArrayList<SleepPeriod> items;
    LayoutInflater inflater;
    Context context;

    public DeletedSleepAdapter(Context context, ArrayList<SleepPeriod> items) {
        this.context = context;
        this.items = items;

        // Without an action bar the passed context is used as it is; otherwise
        // MainActivity.lightTheme chooses between the light and dark transparent styles.
        Context themedContext = context;
        if (MainActivity.actionBar != null) {
            themedContext = MainActivity.actionBar.getThemedContext();
            if(themedContext == null) {
                return;
            }
            themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        }

        inflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Row ids are just the positions, so an id follows the position rather than the record
        // when the list changes.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is passed in and the constructor
        // obtained an inflater.
        if(convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.deleted_sleep_item, parent, false);
        }

        SleepPeriod item = (SleepPeriod)getItem(position);
        if(convertView != null) {
            String title = AppUtils.formatTime(item.startTime) +" -> "+ AppUtils.formatTime(item.endTime);
            TextView titleView = (TextView)convertView.findViewById(R.id.title);
            titleView.setText(title);
        }
        return convertView;
    }
}

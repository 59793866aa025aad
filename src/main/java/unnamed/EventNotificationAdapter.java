/*
 * Binds event notification rules to list rows: each row shows the rule's event name, its N
 * parameter and an enable switch, a tap opens the editor, and a long press starts a drag in
 * EventNotificationFragment.listView. The constructor takes the inflater from the action bar's
 * themed context, and getView depends on it, so rows can only be built if MainActivity.actionBar
 * and its themed context existed at construction. Switch toggles change the EventItem in place and
 * write it to EventNotificationDB, the table EventProcessor loads its rules from.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.event_notification.EventNotificationEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class EventNotificationAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<EventItem> items;

    public EventNotificationAdapter(Context context, ArrayList<EventItem> items) {
        // Save data
        this.context = context;
        this.items = items;

        // Get current theme
        if (MainActivity.actionBar != null) {
            // setTheme is applied to the shared action-bar context before its inflater is fetched,
            // so rows inflate with the light or dark transparent style chosen by
            // MainActivity.lightTheme.
            Context actionBarContext = MainActivity.actionBar.getThemedContext();
            if (actionBarContext != null) {
                if (MainActivity.lightTheme)
                    actionBarContext.setTheme(R.style.AppThemeLight_Transparent);
                else
                    actionBarContext.setTheme(R.style.AppThemeDark_Transparent);
                // If either null check above fails, inflater stays null.
                inflater = (LayoutInflater) actionBarContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id and returns -1 when position is out of range, such as
        // a position captured by an older row after the list shrank.
        try { return getItem(position).hashCode(); } catch (IndexOutOfBoundsException x) { return -1; }
    }

    @Override
    public boolean hasStableIds() {
        // Reporting stable ids relies on getItemId giving the same hashCode for an item while it
        // stays in the list.
        return true;
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView, so no listener or
     * background from an earlier row carries over. Rows whose mibandVersion differs from the
     * current setting get the moduleHeartrate background color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Current item
        final EventItem item = (EventItem)getItem(position);

        // Get inflater
        View gridView = inflater.inflate(R.layout.event_notification_item, parent, false);

        // Set title
        String title = context.getResources().getStringArray(R.array.events_array)[item.eventId];
        // item.eventId must be a valid index into events_array.
        if (title != null) {
            TextView butText = (TextView) gridView.findViewById(R.id.event_name);
            butText.setText(title);
        }

        // Set params
        TextView nText = (TextView) gridView.findViewById(R.id.param_n);
        if (nText != null) {
            // EventProcessor dispatches missed-call and call-start rules without reading paramN,
            // so their N line is hidden; for example, eventId 4 with paramN 120 shows "N = 120".
            if (item.eventId != EventProcessor.missedCallType && item.eventId != EventProcessor.callStartType)
                nText.setText("N = " + item.paramN);
            else
                nText.setVisibility(View.GONE);
        }

        // Enabled
        SwitchCompat enabledSwitch = (SwitchCompat) gridView.findViewById(R.id.enabled_switch);
        // !!! Hack: Uncheck without call listener
        enabledSwitch.setOnCheckedChangeListener(null);
        // With the listener detached, setting the checked state from item.enabled does not run the
        // toggle below, which would otherwise flip enabled and write the row on every bind.
        enabledSwitch.setChecked(item.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Flips enabled from its stored value rather than from isChecked, clears triggered so
            // threshold rules can fire again on their next match, then saves the row.
            item.enabled = (item.enabled == 1) ? 0 : 1;
            item.triggered = 0;
            EventNotificationDB.updateRow(item);
            }
        });

        // Edit button
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
                // context that is not an Activity; setting it keeps the launch working whatever
                // kind of context appContext holds.
                Intent intent = new Intent(EventNotificationFragment.appContext,
                        EventNotificationEditActivity.class);
                intent.putExtra("id", item.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EventNotificationFragment.appContext.startActivity(intent);
            }
        });

        // Remove button
        gridView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starts a drag keyed by this row's id; returning false leaves the long click
                // unconsumed.
                EventNotificationFragment.listView.startDrag(getItemId(position));
                return false;
            }
        });

        // Paint background
        if (MainService.settings.mibandVersion != item.mibandVersion)
            ((RelativeLayout) gridView.findViewById(R.id.back)).setBackgroundColor(MainActivity.moduleHeartrate);

        return gridView;
    }

}

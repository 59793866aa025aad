/*
 * Turns a list of call notification rules into rows for a draggable list. Each row shows the
 * contact name and an enabled switch, and gets a highlighted background when the rule targets a
 * different band version than the current settings. Flipping the switch writes the rule straight
 * back through CallNotificationDB, a tap opens the edit screen for the rule's id, and a long press
 * starts a drag on the fragment's list using the item's id. Rows are inflated with a theme picked
 * from MainActivity's light or dark flag.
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
import evmero.mibandmaster.call_notification.CallNotificationEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class CallNotificationAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter keeps a reference to the caller's list, so changes made to that list show on the
     * next redraw.
     */
    ArrayList<CallNotification> items;
    LayoutInflater inflater;

    public CallNotificationAdapter(Context context, ArrayList<CallNotification> items) {
        this.context = context;
        this.items = items;

        // The inflater is only created when the action bar and its themed context exist, and the
        // theme set here applies to every row inflated later.
        if (MainActivity.actionBar != null) {
            Context actionBarContext = MainActivity.actionBar.getThemedContext();
            if (actionBarContext != null) {
                actionBarContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) actionBarContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public void doNothing() {}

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
        // Ids come from the item's hash code, so they follow the item rather than its position,
        // which hasStableIds and the drag both rely on; an out-of-range index gives -1.
        try {
            return Long.valueOf(items.get(i).hashCode());
        }
        catch (IndexOutOfBoundsException ioobe) {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final CallNotification item = (CallNotification) getItem(i);
        // A new row is inflated on every call, and the view passed in is not reused.
        View listItem = inflater.inflate(R.layout.call_notification_item, viewGroup, false);

        // The rule for every caller has no contact of its own and shows a fixed label.
        String contactName = item.contactId.equals("all_contacts") ? context.getString(R.string.all_contacts)
                : AppUtils.getContactName(MainService.context, item.contactId);
        // When the lookup returns null, the layout's default text stays in place.
        if (contactName != null) {
            ((TextView) listItem.findViewById(R.id.contact_name)).setText(contactName);
        }

        SwitchCompat itemSwitch = (SwitchCompat) listItem.findViewById(R.id.enabled_switch);
        // Clearing the listener before setChecked keeps the initial state from firing the toggle
        // and writing the row to the database.
        itemSwitch.setOnCheckedChangeListener(null);
        itemSwitch.setChecked(item.enabled == 1);
        itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void doNothing() {}

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The stored flag is flipped rather than copied from b, so 1 becomes 0 and 0
                // becomes 1, and then the whole row is written back.
                item.enabled = item.enabled == 1 ? 0 : 1;

                CallNotificationDB.updateRow(item);
            }
        });

        listItem.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {}

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallNotificationFragment.context, CallNotificationEditActivity.class);
                // The edit screen gets the rule's database id under the key id.
                intent.putExtra("id", item.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CallNotificationFragment.context.startActivity(intent);
            }
        });

        listItem.setOnLongClickListener(new View.OnLongClickListener() {
            public void doNothing() {}

            @Override
            public boolean onLongClick(View view) {
                // Returning false means the long press is not reported as consumed.
                CallNotificationFragment.listView.startDrag(getItemId(i));
                return false;
            }
        });

        // Rules saved for another band version than the one in the current settings get a
        // highlighted background.
        if (MainService.settings.mibandVersion != item.mibandVersion)
            ((RelativeLayout) listItem.findViewById(R.id.back)).setBackgroundColor(MainActivity.moduleHeartrate);

        return listItem;
    }
}

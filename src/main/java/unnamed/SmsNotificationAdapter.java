/*
 * Backs a list of SMS notification rules, one row per SmsNotification. Each row shows the contact,
 * optional content filters and an enable switch; toggling the switch saves the rule through
 * SmsNotificationDB, tapping opens the edit screen for the rule's id, and a long press starts a
 * drag in the fragment's list using the row id. Rows whose band version differs from the current
 * setting are tinted.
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
import evmero.mibandmaster.sms_notification.SmsNotificationEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class SmsNotificationAdapter extends BaseAdapter {

    Context context;

    LayoutInflater inflater;

    public ArrayList<SmsNotification> items;

    /**
     * The inflater comes from the action bar's themed context set to the light or dark transparent
     * theme; with no action bar or context it stays null and getView cannot inflate rows.
     */
    public SmsNotificationAdapter(Context context, ArrayList<SmsNotification> items) {
        this.context = context;
        this.items = items;

        if(MainActivity.actionBar != null) {
            Context actionBarContext = MainActivity.actionBar.getThemedContext();
            if (actionBarContext != null) {
                actionBarContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) actionBarContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public void unused() {}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the item's hashCode, and a position outside the list gives -1 instead of throwing;
     * the long-press drag passes this id on.
     */
    @Override
    public long getItemId(int position) {
        try {
            return items.get(position).hashCode();
        } catch (IndexOutOfBoundsException e) {
            return -1L;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A new row is inflated on every call and convertView is not reused. Rules with empty include
     * and exclude text use the plain layout; otherwise the filter layout shows "+" before the
     * include text and "-" before the exclude text, hiding whichever one is empty.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        final SmsNotification item = (SmsNotification) getItem(position);

        if(item.filterContentInclude.isEmpty() && item.filterContentExclude.isEmpty()) {
            view = inflater.inflate(R.layout.sms_notification_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.sms_notification_item_filter, parent, false);

            TextView include = (TextView) view.findViewById(R.id.filter_include);
            if(include != null) {
                if (!item.filterContentInclude.isEmpty()) {
                    include.setText("+" + item.filterContentInclude);
                } else {
                    include.setVisibility(View.GONE);
                }
            }

            TextView exclude = (TextView) view.findViewById(R.id.filter_exclude);
            if(exclude != null) {
                if (!item.filterContentExclude.isEmpty()) {
                    exclude.setText("-" + item.filterContentExclude);
                } else {
                    exclude.setVisibility(View.GONE);
                }
            }
        }

        // The layout's default text stays when no contact name is found.
        // The rule for every sender has no contact of its own and shows a fixed label.
        String contactName = item.contactId.equals("all_contacts") ? context.getString(R.string.all_contacts)
                : AppUtils.getContactName(MainService.context, item.contactId);
        if(contactName != null) {
            TextView txt1 = (TextView) view.findViewById(R.id.contact_name);
            txt1.setText(contactName);
        }

        // The listener is attached only after setChecked, so showing the stored state does not
        // trigger a save.
        SwitchCompat switch1 = (SwitchCompat) view.findViewById(R.id.enabled_switch);
        switch1.setOnCheckedChangeListener(null);
        switch1.setChecked(item.enabled == 1);

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void unused() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored 0/1 flag on each change and writes the whole item back to the
                // database.
                item.enabled = (item.enabled == 1) ? 0 : 1;
                SmsNotificationDB.updateRow(item);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void unused() {}

            @Override
            public void onClick(View v) {
                // Started from the fragment's static context, which needs FLAG_ACTIVITY_NEW_TASK;
                // the edit screen receives the rule's id as the "id" extra.
                Intent intent = new Intent(SmsNotificationFragment.context, SmsNotificationEditActivity.class);
                intent.putExtra("id", item.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SmsNotificationFragment.context.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public void unused() {}

            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long press is not reported as consumed.
                SmsNotificationFragment.recyclerView.startDrag(getItemId(position));
                return false;
            }
        });

        // Rules saved for a different band version than the current setting get the heart-rate
        // module color as background.
        if(MainService.settings.mibandVersion != item.mibandVersion) {
            RelativeLayout main = (RelativeLayout) view.findViewById(R.id.back);
            main.setBackgroundColor(MainActivity.moduleHeartrate);
        }

        return view;
    }
}

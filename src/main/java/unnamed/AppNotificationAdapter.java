/*
 * Builds one row view per app notification entry, choosing a layout with or without a filter
 * summary depending on whether the entry has any include or exclude filter. Each row shows the app
 * name and icon and an enable switch that writes its change straight back through
 * AppNotificationDB.updateRow. A click on a row opens the edit screen for the entry's id, and a
 * long click starts a drag in the fragment's list. Rows read AppNotificationFragment's static
 * context and listView, so the fragment must have created its view before rows are built or
 * touched.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.app_notification.AppNotificationEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class AppNotificationAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    public ArrayList<AppNotificationInfo> items;

    /**
     * Rows are inflated through the action bar's themed context, with the transparent light or
     * dark style chosen from MainActivity.lightTheme; if the action bar or its themed context is
     * null, inflater stays null.
     */
    public AppNotificationAdapter(Context context, ArrayList<AppNotificationInfo> list) {
        this.context = context;
        this.items = list;
        if (MainActivity.actionBar != null) {
            Context tContext = MainActivity.actionBar.getThemedContext();
            if (tContext != null) {
                tContext.setTheme((MainActivity.lightTheme) ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) tContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Ids are the entries' hashCode values, which hasStableIds declares stable; an index outside
     * the list yields -1 instead of throwing.
     */
    @Override
    public long getItemId(int i) {
        try {
            return items.get(i).hashCode();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int i, View v, ViewGroup parent) {
        // The view v is never reused, so every call inflates a fresh layout and nothing carries
        // over from another row, such as the inactive background or a hidden filter line.
        final AppNotificationInfo info = (AppNotificationInfo) getItem(i);
        View view;

        // Any one non-empty string among the four filters selects the filter layout.
        if (!info.filterHeaderInclude.isEmpty() || !info.filterContentInclude.isEmpty() || !info.filterHeaderExclude.isEmpty() || !info.filterContentExclude.isEmpty()) {
            view = inflater.inflate(R.layout.app_notification_item_filter, parent, false);

            TextView includeText = (TextView) view.findViewById(R.id.filter_include);
            if(includeText != null)
            {
                // A header and a content include filter join with " + ". For header "Bob" and
                // content "hi" the line reads "+Bob + hi", and for the header alone it reads
                // "+Bob". With neither set, the line is hidden.
                String text = null;

                if(!info.filterHeaderInclude.isEmpty() && !info.filterContentInclude.isEmpty())
                {
                    text = info.filterHeaderInclude + " + " + info.filterContentInclude;
                }
                else if(!info.filterHeaderInclude.isEmpty())
                {
                    text = info.filterHeaderInclude;
                }
                else if(!info.filterContentInclude.isEmpty())
                {
                    text = info.filterContentInclude;
                }

                if(text != null)
                    includeText.setText("+" + text);
                else
                    includeText.setVisibility(View.GONE);
            }

            TextView excludeText = (TextView) view.findViewById(R.id.filter_exclude);
            if(excludeText != null)
            {
                // Built like the include line but prefixed with "-", so a content exclude of "ad"
                // on its own shows "-ad".
                String text = null;

                if(!info.filterHeaderExclude.isEmpty() && !info.filterContentExclude.isEmpty())
                {
                    text = info.filterHeaderExclude + " + " + info.filterContentExclude;
                }
                else if(!info.filterHeaderExclude.isEmpty())
                {
                    text = info.filterHeaderExclude;
                }
                else if(!info.filterContentExclude.isEmpty())
                {
                    text = info.filterContentExclude;
                }

                if(text != null)
                    excludeText.setText("-" + text);
                else
                    excludeText.setVisibility(View.GONE);
            }
        }
        else {
            view = inflater.inflate(R.layout.app_notification_item, parent, false);
        }

        // The package name "all_apps" marks an entry not tied to one installed app, so it gets the
        // all-apps label and a generic icon instead of a package lookup.
        if(info.packageName.equals("all_apps"))
        {
            ((TextView) view.findViewById(R.id.app_name)).setText(context.getString(R.string.all_apps));
            ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(IconUtils.prepareIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_apps_white_24dp)));
        }
        else
        {
            ((TextView) view.findViewById(R.id.app_name)).setText(AppUtils.getAppName(context, info.packageName));

            // When no icon is found, the layout's default image stays.
            Drawable icon = AppUtils.getAppIcon(context, info.packageName);
            if (icon != null)
                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(icon);
        }

        SwitchCompat enabledSwitch = (SwitchCompat) view.findViewById(R.id.enabled_switch);
        // The listener is cleared before setChecked so that setting the initial state does not
        // fire the toggle below and write to the database.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(info.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Flips the stored value instead of reading b; this relies on the switch having
                // been set from info.enabled above. For example, enabled 1 becomes 0 when the user
                // turns the switch off.
                info.enabled = (info.enabled == 1) ? 0 : 1;
                AppNotificationDB.updateRow(info);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppNotificationFragment.context, AppNotificationEditActivity.class);
                intent.putExtra("id", info.id);
                // The fragment's context is the application context, and starting an activity from
                // outside an activity requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                AppNotificationFragment.context.startActivity(intent);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Passes the same hashCode-based id that getItemId gives; returning false leaves
                // the long click unconsumed.
                AppNotificationFragment.listView.startDrag(getItemId(i));
                return false;
            }
        });

        ImageView category = (ImageView) view.findViewById(R.id.call_category);
        if(category != null)
        {
            // The category marker shows only for entries whose category is 0.
            category.setVisibility(info.category == 0 ? View.VISIBLE : View.GONE);
        }

        // Entries saved for a version other than the current settings' version are drawn with the
        // inactive item background.
        if(MainService.settings.mibandVersion != info.mibandVersion)
        {
            ((RelativeLayout)view.findViewById(R.id.back)).setBackgroundColor(MainActivity.inactiveItemColor);
        }

        return view;
    }
}

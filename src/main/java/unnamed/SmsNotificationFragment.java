/*
 * Shows the stored SMS notification rules in a reorderable list, with an add button and an
 * empty-state block. onCreateView sets up the action bar and binds views into static fields.
 * updateListView then reloads the rules from SmsNotificationDB and gives the view a new adapter.
 * After a drag swap, the table is rebuilt in the list's current order, and adding a third or later
 * rule requires BandController.authenticate to succeed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.sms_notification.SmsChooseContactActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class SmsNotificationFragment extends BaseFragment
{
    public static ArrayList<SmsNotification> notifications;
    static DynamicRecyclingView recyclerView;
    static RelativeLayout firstItemBlock;
    static ImageView firstItemIcon;
    public static Context context;

    /**
     * Needs onCreateView to have bound context and the views first. If the database read returns
     * null, the view keeps its old contents.
     */
    public static void updateListView()
    {
        notifications = SmsNotificationDB.getList();
        if (notifications == null)
        {
            AppUtils.logError("SmsNotificationFragment.UpdateListView mList == null");
            return;
        }
        recyclerView.setArray(notifications);
        // The empty-state block shows only when there are no rules, and its icon is then tinted
        // with labelColor.
        firstItemBlock.setVisibility((notifications.size() == 0 ? View.VISIBLE : View.GONE));
        if (notifications.size() == 0)
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
        SmsNotificationAdapter adapter = new SmsNotificationAdapter(context, notifications);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem settingsItem = menu.findItem(R.id.toolbar_action_settings);
        settingsItem.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_empty, menu);
    }

    /**
     * Returns true for every item, so any selection counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notification_fragment, container, false);
        context = getActivity().getApplicationContext();
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(context.getString(R.string.sms));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
        {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }
        firstItemBlock = (RelativeLayout) view.findViewById(R.id.first_item_block);
        firstItemIcon = (ImageView) view.findViewById(R.id.first_item_icon);
        recyclerView = (DynamicRecyclingView) view.findViewById(R.id.list);
        recyclerView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        recyclerView.setLongClickable(true);
        // After a drag-and-drop swap, rewrite the table in the new list order
        recyclerView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                // Drops and recreates the table, then inserts each item in list order. Because
                // toContentValues writes no id, the rows get new autoincrement ids in that order,
                // and the reload afterwards picks up those ids.
                SmsNotificationDB.dropTable(SmsNotificationDB.database);
                SmsNotificationDB.createTable(SmsNotificationDB.database);
                for (int i = 0; i < notifications.size(); i++) {
                    SmsNotificationDB.insertRow(notifications.get(i));
                }
                SmsNotificationDB.fixList();
                updateListView();
            }
        });
        updateListView();
        Button addButton = (Button) view.findViewById(R.id.add_button);
        if (addButton != null)
        {
            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!BandController.authenticate())
                    {
                        // When authentication fails, two rules are the limit: at two or more, the
                        // popup shows and the contact picker does not open.
                        if (notifications != null && notifications.size() >= 2)
                        {
                            BandController.showBuyPopup(context, R.string.pro_add_item_limit);
                            return;
                        }
                    }
                    Intent intent = new Intent(context, SmsChooseContactActivity.class);
                    startActivity(intent);
                }
            });
        }
        // A long toast warns the user when the service settings are loaded and notificationEnabled
        // is 0.
        if (MainService.settings != null && MainService.settings.notificationEnabled == 0)
            AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);
        return view;
    }
}

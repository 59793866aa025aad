/*
 * Shows the stored call notification entries in a drag-reorderable list built on
 * CallNotificationDB and CallNotificationAdapter. The list, the view and the application context
 * are held in static fields, so the static updateListView can reload the list once onCreateView
 * has run. Ending a drag rewrites the table in the list's current order and reloads it. This
 * screen does not check notification listener access; it only warns when notifications are
 * globally off.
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
import evmero.mibandmaster.call_notification.CallChooseContactActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class CallNotificationFragment extends BaseFragment
{
    public static ArrayList<CallNotification> callList;
    static DynamicRecyclingView listView;
    public static Context context;

    static RelativeLayout firstItemBlock;
    static ImageView firstItemIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.notification_fragment, container, false);

        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(context.getString(R.string.calls));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = (RelativeLayout) rootView.findViewById(R.id.first_item_block);
        firstItemIcon = (ImageView) rootView.findViewById(R.id.first_item_icon);

        listView = ((DynamicRecyclingView) rootView.findViewById(R.id.list));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // Drops and recreates the call table, inserts every entry in the current callList order so
        // the stored order matches the list, then reloads. The re-inserted rows get new ids from
        // the table.
        listView.setOnEndSwapRunnable(new Runnable() {
            public void run() {
                CallNotificationDB.dropTable(CallNotificationDB.db);
                CallNotificationDB.createTable(CallNotificationDB.db);
                for(int i = 0; i < callList.size(); i++)
                {
                    CallNotificationDB.insertRow(callList.get(i));
                }
                CallNotificationDB.refreshList();
                updateListView();
            }
        });

        updateListView();

        Button addButton = (Button) rootView.findViewById(R.id.add_button);
        if(addButton != null)
        {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without successful authentication the list is capped at two entries; a third
                    // add shows the limit popup instead of opening the contact chooser.
                    if (!BandController.authenticate() && callList != null && callList.size() >= 2) {
                        BandController.showBuyPopup(context, R.string.pro_add_item_limit);
                        return;
                    }
                    Intent i = new Intent(context, CallChooseContactActivity.class);
                    startActivity(i);
                }
            });
        }

        // A null settings object skips the warning.
        if(MainService.settings != null && MainService.settings.notificationEnabled == 0) {
            AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * This screen has no settings action, so the base menu's settings item is hidden each time the
     * menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        // Hide menu items
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the base menu
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate a specific menu for this fragment
        inflater.inflate(R.menu.toolbar_menu_empty, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item selection is reported as handled without doing anything, so no selection
        // reaches the base class.
        return true;
    }

    /**
     * Works like the app list: it needs onCreateView to have set the static views. A null list
     * from the database is logged and leaves the current display; an empty list shows the
     * first-item hint.
     */
    public static void updateListView() {
        callList = CallNotificationDB.getList();

        if (callList == null) {
            AppUtils.logError("CallNotificationFragment.UpdateListView mList == null");
            return;
        }

        listView.setArray(callList);

        if (callList.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        }
        else {
            firstItemBlock.setVisibility(View.GONE);
        }

        CallNotificationAdapter adapter = new CallNotificationAdapter(context, callList);
        listView.setAdapter(adapter);
    }

}

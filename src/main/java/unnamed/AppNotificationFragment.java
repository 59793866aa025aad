/*
 * Shows the stored app notification entries in a drag-reorderable list. The list, its view and the
 * application context live in static fields that AppNotificationAdapter and the static
 * updateListView also use. onCreateView wires the views and loads the list from AppNotificationDB.
 * Without notification listener access it opens that settings screen; with access, it makes sure
 * the notification service runs. When a drag ends, the table is rewritten in the list's current
 * order and the list is reloaded from it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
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
import evmero.mibandmaster.app_notification.AppChooseActivity;
import evmero.mibandmaster.app_notification.AppNotificationService;
import evmero.mibandmaster.app_notification.AppNotificationSettingsActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class AppNotificationFragment extends BaseFragment
{
    /**
     * The last list loaded from AppNotificationDB; it is null until updateListView first succeeds
     * and is replaced by a new list on each reload.
     */
    public static ArrayList<AppNotificationInfo> appList;
    static DynamicRecyclingView listView;
    public static Context context;

    static RelativeLayout firstItemBlock;
    static ImageView firstItemIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.notification_fragment, container, false);

        // The application context is kept here; the adapter and the settings menu start activities
        // from it.
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(context.getString(R.string.apps));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = (RelativeLayout) rootView.findViewById(R.id.first_item_block);
        firstItemIcon = (ImageView) rootView.findViewById(R.id.first_item_icon);

        listView = ((DynamicRecyclingView) rootView.findViewById(R.id.list));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // Saves a new order by dropping and recreating the table and then inserting each entry in
        // list order, so the stored rows follow the order shown. The reload afterwards replaces
        // appList and the adapter with what the database now holds.
        listView.setOnEndSwapRunnable(new Runnable() {
            public void run() {
                AppNotificationDB.dropTable(AppNotificationDB.database);
                AppNotificationDB.createTable(AppNotificationDB.database);
                for(int i = 0; i < appList.size(); i++)
                {
                    AppNotificationDB.insert(appList.get(i));
                }
                AppNotificationDB.fixList();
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
                    // Without successful authentication at most two entries can be added. With two
                    // or more listed, the limit popup appears and the chooser does not open; with
                    // one, it opens.
                    if (!BandController.authenticate() && appList != null && appList.size() >= 2) {
                        BandController.showBuyPopup(context, R.string.pro_add_item_limit);
                        return;
                    }
                    Intent i = new Intent(context, AppChooseActivity.class);
                    startActivity(i);
                }
            });
        }

        // Without notification listener access, open its settings screen
        if (!AppUtils.hasNotificationAccess(context)) {
            try {
                Intent refresh = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(refresh);
            }
            catch (ActivityNotFoundException e) {
                // Used when no activity handles the Settings constant: retries with an alternative
                // action string.
                Intent refresh = new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS");
                startActivity(refresh);
            }
            AppUtils.showToast(context, R.string.notification_no_access, Toast.LENGTH_LONG);
        } else {
            // With access granted, the service is restarted if needed and then checked. A warning
            // shows when the global notification setting is 0; a null settings object skips that
            // warning.
            MainService.restartNotificationServiceIfNeed();
            AppNotificationService.checkNotificationService(false);
            if(MainService.settings != null && MainService.settings.notificationEnabled == 0) {
                AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Only the base menu is built here; its settings item is handled in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks
        switch (item.getItemId())
        {
            case R.id.toolbar_action_settings:
                Intent intent = new Intent(context, AppNotificationSettingsActivity.class);
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Depends on onCreateView having set listView, firstItemBlock, firstItemIcon and context. If
     * loading returns null, the method logs and returns, leaving the previous list and adapter in
     * place.
     */
    public static void updateListView() {
        appList = AppNotificationDB.loadList();

        if (appList == null) {
            AppUtils.logError("AppNotificationFragment.UpdateListView mList == null");
            return;
        }

        listView.setArray(appList);

        // An empty list shows the first-item hint block with its icon tinted in the label color;
        // otherwise the block is hidden.
        if (appList.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        }
        else {
            firstItemBlock.setVisibility(View.GONE);
        }

        // A new adapter is made on every reload, so the rows always reflect the freshly loaded
        // list.
        AppNotificationAdapter adapter = new AppNotificationAdapter(context, appList);
        listView.setAdapter(adapter);
    }
}

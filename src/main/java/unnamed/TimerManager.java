/*
 * Hosts the alarm list screen: it sets up the action bar, the draggable list and the add button,
 * and on each refresh reloads alarms from AlarmDatabase into a new AlarmAdapter. The list view,
 * the context and the alarm list are static so that AlarmAdapter's handlers can call
 * updateListView and start activities without a fragment reference. onCreateView must run before
 * updateListView can do anything, because it sets the context and the views that the refresh
 * touches.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.AlarmSettingsActivity;
import evmero.mibandmaster.alarm.ChooseAlarmActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class TimerManager extends BaseFragment {

    public static DynamicRecyclingView listView;
    static RelativeLayout firstItemBlock;
    static ImageView firstItemIcon;
    /**
     * The last list loaded by updateListView, or null after a failed load; the reorder runnable
     * writes it back to the database in its current order.
     */
    public static ArrayList<Alarm> alarms;
    /**
     * Application context set in onCreateView; while it is null, updateListView only logs an
     * error.
     */
    public static Context context;

    @Override
    public void doNothing() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alarm_fragment, container, false);
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(context.getString(R.string.alarms));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor) MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = (RelativeLayout) rootView.findViewById(R.id.first_item_block);
        firstItemIcon = (ImageView) rootView.findViewById(R.id.first_item_icon);

        listView = (DynamicRecyclingView) rootView.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // After reordering, rewrite the whole table in the new order
        listView.setOnEndSwapRunnable(new Runnable() {
            public void doNothing() {}

            @Override
            public void run() {
                // Rebuilding the table gives the rows new database ids in the list's current
                // order. The list is then reloaded so rows carry those ids, and the next alarm is
                // recomputed from the rebuilt table.
                AlarmDatabase.dropTable(AlarmDatabase.mDB);
                AlarmDatabase.createTable(AlarmDatabase.mDB);
                for (int i = 0; i < alarms.size(); i++) {
                    AlarmDatabase.insertAlarm(alarms.get(i));
                }
                AlarmDatabase.fixList();
                updateListView();
                MainService.sessionState.updateNextAlarm();
            }
        });

        updateListView();

        Button addNewAlarmButton = (Button) rootView.findViewById(R.id.add_button);
        if (addNewAlarmButton != null) {
            addNewAlarmButton.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    // The inner if is the whole body of the outer one: without authentication, two
                    // or more alarms show the upgrade popup and stop here. An authenticated user,
                    // or a null or shorter list, goes straight to the chooser. Example:
                    // unauthenticated with 2 alarms is blocked, and with 1 alarm it proceeds.
                    if (!BandController.authenticate())
                        if (alarms != null && alarms.size() >= 2) {
                            BandController.showBuyPopup(
                                    context,
                                    R.string.pro_add_item_limit
                            );
                            return;
                        }
                    startActivity(new Intent(context, ChooseAlarmActivity.class));
                }
            });
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.toolbar_action_settings:
                Intent intent = new Intent(context, AlarmSettingsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from the fragment's activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads all alarms again, hands them to the list view, toggles the empty-state block and
     * installs a new adapter; nothing is cached between calls. When the load returns null, the
     * views keep showing the previous list.
     */
    public static void updateListView() {
        if (context == null) AppUtils.logError("AlarmFragment.UpdateListView mContext == null"); else {
            alarms = AlarmDatabase.getAllAlarms();
            if (alarms == null) AppUtils.logError("AlarmFragment.UpdateListView mList == null"); else {

                // The list view and the new adapter receive the same list object.
                listView.setArray(alarms);

                if (alarms.size() == 0) {
                    // The empty-state icon is tinted with the theme's label colour each time the
                    // block is shown.
                    firstItemIcon.setColorFilter(
                            MainActivity.labelColor,
                            PorterDuff.Mode.SRC_ATOP
                    );
                    firstItemBlock.setVisibility(View.VISIBLE);
                } else firstItemBlock.setVisibility(View.GONE);

                AlarmAdapter listAdapter = new AlarmAdapter(context, alarms);
                listView.setAdapter(listAdapter);

            }
        }
    }

}

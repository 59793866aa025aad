/*
 * Shows the event notification rules in a draggable list and lets the user add and reorder them.
 * onCreateView styles the action bar, stores the views in static fields and fills the list through
 * updateListView. updateListView re-reads the table, installs a new adapter and shows a
 * placeholder when there are no rules. When a drag ends, the table is rebuilt from the in-memory
 * list so the stored order follows it.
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

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.event_notification.ChooseEventActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class EventNotificationFragment extends BaseFragment {

	public static Context appContext;
	static DynamicRecyclingView listView;
	public static ArrayList<EventItem> events;
	static RelativeLayout firstItemBlock;
	static ImageView firstItemIcon;

	@Override
	public void doNothing() {}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View rootView = layoutInflater.inflate(R.layout.event_fragment, viewGroup, false);

		// The application context is kept statically for updateListView and the add button
		// handler.
		appContext = getActivity().getApplicationContext();

		if (!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();
		MainActivity.actionBar.setTitle(appContext.getString(R.string.events));
		MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
		if (MainActivity.statusbarChangeColor)
			MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

		firstItemBlock = (RelativeLayout) rootView.findViewById(R.id.first_item_block);
		firstItemIcon = (ImageView) rootView.findViewById(R.id.first_item_icon);

		listView = (DynamicRecyclingView) rootView.findViewById(R.id.list);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setLongClickable(true);
		listView.setOnEndSwapRunnable(new Runnable() {
			public void doNothing() {}

			@Override
			public void run() {
				// Dropping and recreating the table, then inserting each event in list order,
				// stores the current order; the rows get fresh ids because insertRow leaves id
				// out.
				EventNotificationDB.dropTable(EventNotificationDB.database);
				EventNotificationDB.ensureTable(EventNotificationDB.database);
				for (int i = 0; i < events.size(); i++) {
					EventNotificationDB.insertRow(events.get(i));
				}
				EventNotificationDB.fixList();
				updateListView();
			}
		});

		updateListView();

		Button addButton = (Button) rootView.findViewById(R.id.add_button);
		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {
				public void doNothing() {}

				@Override
				public void onClick(View view) {
					// Without authentication only one event is allowed. For example, with one
					// event already saved, the button shows the purchase popup instead of the
					// chooser.
					if (!BandController.authenticate() && events != null && events.size() >= 1) {
						BandController.showBuyPopup(appContext, R.string.pro_add_item_limit);
					} else
						startActivity(new Intent(appContext, ChooseEventActivity.class));
				}
			});
		}

		// Warns with a toast when notifications are switched off in the service settings.
		if (MainService.settings != null && MainService.settings.notificationEnabled == 0)
			AppUtils.showToast(appContext, R.string.notification_off, 1);

		return rootView;
	}

	/**
	 * Depends on listView, firstItemIcon and firstItemBlock set in onCreateView, so it can only
	 * run after the view exists. A failed read leaves the current list and adapter in place.
	 */
	public static void updateListView() {
		events = EventNotificationDB.getList();
		if (events == null) {
			AppUtils.logError("EventNotificationFragment.UpdateListView mList == null");
			return;
		}

		listView.setArray(events);

		// An empty list shows the tinted first-item placeholder in place of rows.
		if (events.size() == 0) {
			firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
			firstItemBlock.setVisibility(View.VISIBLE);
		} else {
			firstItemBlock.setVisibility(View.GONE);
		}

		// A new adapter is built over the freshly read list on every refresh.
		EventNotificationAdapter adapter = new EventNotificationAdapter(appContext, events);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The settings action is hidden on this screen.
		menu.findItem(R.id.toolbar_action_settings).setVisible(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.toolbar_menu_empty, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection is reported as handled, and no action is taken.
		return true;
	}
}

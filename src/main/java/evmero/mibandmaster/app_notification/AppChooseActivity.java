/*
 * Lists installed apps, with an "all apps" entry first, and opens the app-notification editor for
 * the chosen package. onCreate sets the theme, toolbar and status-bar colour, then loads the list
 * with system apps excluded. The show_all_apps switch reloads it through loadApps, which builds a
 * new adapter and click listener each time. A tap passes the item's packageName as "new_package"
 * and finishes this picker.
 */
package evmero.mibandmaster.app_notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AppListAdapter;
import unnamed.AppItem;

public class AppChooseActivity extends AppCompatActivity {
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_choose_activity);
        appContext = getApplicationContext();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_app));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { AppChooseActivity.this.onBackPressed(); }}); }
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_layout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        // The first load leaves out system apps, whatever the switch shows.
        loadApps(false);
        SwitchCompat showSystem = (SwitchCompat) findViewById(R.id.show_all_apps);
        // Each toggle rebuilds the whole list with the matching system-app setting.
        showSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { loadApps(isChecked); }});
    }

    void loadApps(boolean showSystem) {
        // The showSystem flag is passed straight to getInstalledApps.
        final ArrayList<AppItem> apps = AppUtils.getInstalledApps(appContext, showSystem);
        // Inserting at index 0 shifts every installed app down one row, so position 0 sends
        // "all_apps" and position 1 sends the first installed app.
        apps.add(0, new AppItem(getString(R.string.all_apps), "all_apps"));
        final AppListAdapter itemAdapter = new AppListAdapter(AppChooseActivity.this, apps);
        final ListView listView = (ListView) findViewById(R.id.apps_list);
        listView.setAdapter(itemAdapter);
        // The listener is replaced on every reload and captures this call's list, so positions
        // always match the adapter currently shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppItem selectedApp = apps.get(position);
                Intent intent = new Intent(appContext, AppNotificationEditActivity.class);
                intent.putExtra("new_package", selectedApp.packageName);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                AppChooseActivity.this.finish();
            }

        });
    }
}

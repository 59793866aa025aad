/*
 * Shows six alarm repeat modes and opens the alarm editor for a new alarm using the chosen mode.
 * onCreate applies the theme, sets up the toolbar and status-bar colour, and builds the list. A
 * tap passes the item's id as "new_alarm_repeat_mode" and then finishes this picker, so going back
 * from the editor does not return here.
 */
package evmero.mibandmaster.alarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.ItemAdapter;
import unnamed.ListItem;

public class ChooseAlarmActivity extends AppCompatActivity {
    static Context appContext;
    ArrayList<ListItem> repeatModes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);
        // The static field holds the application context, which is later used to start the editor.
        appContext = getApplicationContext();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_alarm));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            // The toolbar's up arrow behaves like the back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ChooseAlarmActivity.this.onBackPressed(); }}); }
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_layout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        // Each item id equals its list position, from 0 to 5.
        repeatModes = new ArrayList<ListItem>();
        repeatModes.add(new ListItem(0,getString(R.string.alarm_repeat_mode0)));
        repeatModes.add(new ListItem(1,getString(R.string.alarm_repeat_mode1)));
        repeatModes.add(new ListItem(2,getString(R.string.alarm_repeat_mode2)));
        repeatModes.add(new ListItem(3,getString(R.string.alarm_repeat_mode3)));
        repeatModes.add(new ListItem(4,getString(R.string.alarm_repeat_mode4)));
        repeatModes.add(new ListItem(5,getString(R.string.alarm_repeat_mode5)));
        final ItemAdapter itemAdapter = new ItemAdapter(ChooseAlarmActivity.this, repeatModes);
        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by position in the same list the adapter shows, so tapping
                // the third row sends id 2.
                ListItem selectedItem = repeatModes.get(position);
                Intent intent = new Intent(appContext, AlarmEditActivity.class);
                intent.putExtra("new_alarm_repeat_mode", selectedItem.id);
                // Starting an activity from the application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                ChooseAlarmActivity.this.finish();
            }

        });
    }
}

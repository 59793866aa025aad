/*
 * Lists the names from the events string array and, when one is tapped, opens the event
 * notification editor for that event and closes itself. Each list item's id is its position in the
 * array. That position is passed as the "new_event" extra, and the editor uses it to look the same
 * name up again for its title.
 */
package evmero.mibandmaster.event_notification;

import android.content.Context;
import android.content.Intent;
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

import unnamed.NamedItem;
import unnamed.NamedItemAdapter;

public class ChooseEventActivity extends AppCompatActivity
{
    static Context appContext;

    ArrayList<NamedItem> eventList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so that the light or dark
        // transparent style chosen in MainActivity applies to the layout inflated below.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);

        // The application context is kept so the click listener can start the editor; starting an
        // activity from a non-activity context is why FLAG_ACTIVITY_NEW_TASK is added further
        // down.
        appContext = getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_event));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(0xffffffff);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        eventList = new ArrayList<NamedItem>();
        String[] tmp = getResources().getStringArray(R.array.events_array);
        for (int i = 0; i < tmp.length; i++)
        {
            // The item's id is its array index, so the first name gets 0, the second gets 1, and
            // so on; the editor indexes events_array with this same number.
            NamedItem event = new NamedItem(i, tmp[i]);
            eventList.add(event);
        }

        NamedItemAdapter adapter = new NamedItemAdapter(this, eventList);

        ListView imagelist = (ListView)findViewById(R.id.list);
        imagelist.setAdapter(adapter);
        imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // pos is used as a direct index into eventList, the list the adapter was built
                // from.
                NamedItem event = eventList.get(pos);

                Intent intent = new Intent(appContext, EventNotificationEditActivity.class);
                intent.putExtra("new_event", event.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);

                // Finishing here removes the chooser, so leaving the editor does not come back to
                // this list.
                finish();
            }
        });
    }
}

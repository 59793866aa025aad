/*
 * Lists sleep periods that were marked deleted and lets the user restore or permanently remove
 * each one. refreshSleepList loads the rows from SleepDatabase, binds them to a
 * DeletedSleepAdapter and attaches a click handler that opens an action dialog for the tapped row.
 * After either action, a runnable on the main looper refreshes the progress notification, the home
 * sleep chart and this list.
 */
package evmero.mibandmaster.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DeletedSleepAdapter;
import unnamed.HomeFragment;
import unnamed.ProgressNotifier;
import unnamed.SleepDatabase;
import unnamed.SleepPeriod;

public class RestoreDeletedSleepActivity extends AppCompatActivity
{
    /**
     * Application context used for the toasts shown from the dialog callback.
     */
    static Context appContext;

    ListView sleepListView;
    /**
     * Rows currently shown. The list is replaced as a whole on each refresh, and tapped positions
     * index into it.
     */
    ArrayList<SleepPeriod> sleepList = new ArrayList<>();

    DeletedSleepAdapter sleepAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate so the views created afterwards use it; the
        // light or dark variant follows MainActivity.lightTheme.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent :
                R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_deleted_sleep_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_sleep));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

            toolbar.setTitleTextColor(Color.WHITE);

            // The toolbar's up arrow behaves like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                public void JloLLIaPa()
                {

                }

                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        ((DrawerLayout)findViewById(R.id.drawer_layout)).setStatusBarBackgroundColor(
                MainActivity.toolbarColor);

        sleepListView = (ListView)findViewById(R.id.list);

        refreshSleepList();
    }

    void refreshSleepList()
    {
        // There is nothing to bind to until onCreate has found the list view.
        if (sleepListView == null)
        {
            return;
        }

        ArrayList<SleepPeriod> sleepDBInfos =
                SleepDatabase.getDeletedRows();

        // A null result leaves the current list, adapter and click handler in place.
        if (sleepDBInfos == null) {
            AppUtils.logError("SleepSettingsActivity sleepDBInfos == null");
            return;
        }

        sleepList = sleepDBInfos;

        // Each refresh builds a new adapter and a new click handler over the freshly loaded list.
        sleepAdapter = new DeletedSleepAdapter(this, sleepList);

        sleepListView.setAdapter(sleepAdapter);

        sleepListView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            public void JloLLIaPa()
            {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The item order fixes the which values below: 0 restores and 1 deletes.
                String[] dialogItems = new String[] {
                        getString(R.string.restore),
                        getString(R.string.delete)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        RestoreDeletedSleepActivity.this)
                        .setTitle(getString(R.string.action))
                        .setPositiveButton(R.string.close, null)
                        .setItems(dialogItems, new DialogInterface.OnClickListener()
                        {
                            public void JloLLIaPa()
                            {

                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The row is looked up only when an action is chosen, using the
                                // position captured when the row was tapped.
                                SleepPeriod sleepDBInfo = sleepList.get(position);
                                switch (which) {
                                    // Restoring clears the deleted flag and saves the row back.
                                    // Deleting removes the row by id, so it no longer comes back
                                    // from getDeletedRows.
                                    case 0:
                                        sleepDBInfo.deleted = 0;
                                        SleepDatabase.updateRow(sleepDBInfo);
                                        break;
                                    case 1:
                                        SleepDatabase.removeSleep(sleepDBInfo.id);
                                        break;
                                    default:
                                        break;
                                }

                                // The refresh is posted to the main looper, so it runs after this
                                // callback returns. The notifier and chart are updated only if
                                // their instances exist.
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    public void JloLLIaPa()
                                    {

                                    }

                                    @Override
                                    public void run()
                                    {
                                        if (ProgressNotifier.instance != null)
                                            ProgressNotifier.refresh();
                                        if (HomeFragment.instance != null)
                                            HomeFragment.updateSleepChart();
                                        refreshSleepList();
                                    }
                                });

                                // The done toast is shown before the posted refresh runs.
                                AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                            }
                        });

                builder.show();
            }
        });
    }

    public void JloLLIaPa()
    {

    }
}

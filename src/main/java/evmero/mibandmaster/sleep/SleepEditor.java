/*
 * Adds a sleep period by hand or replaces an existing one, and can mark an existing one deleted.
 * onCreate reads the mode from the intent, fills two "dd.MM.yy HH:mm" text fields and attaches the
 * save and delete handlers. Saving parses the times, checks the span length, requires that
 * findSleep returns no other sleep, and requires synced step data for the span. It then runs
 * SleepAnalyzer over that data and stores the single period it returns with the manual flag set.
 * Each successful change refreshes the progress notification and home sleep chart on the main
 * looper, then closes the editor.
 */
package evmero.mibandmaster.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.ActivityData2;
import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.ProgressNotifier;
import unnamed.SleepAnalyzer;
import unnamed.SleepDatabase;
import unnamed.SleepPeriod;
import unnamed.StepsDB;

public class SleepEditor extends AppCompatActivity
{
    /**
     * Application context used for the toasts shown from the click handlers.
     */
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The dialog-style theme is set before super.onCreate so the views use it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog :
                R.style.AppThemeDark_Dialog);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sleep_editor);

        appContext = getApplicationContext();

        Intent intent = getIntent();
        if (intent == null)
        {
            AppUtils.logError("SleepEditor.onCreate intent == null");
            return;
        }

        // The extra add_sleep = true selects add mode; otherwise sleep_id names the row to edit. A
        // missing sleep_id reads as -1, and add mode also uses -1 as its id.
        boolean addSleepMode = intent.getBooleanExtra("add_sleep", false);

        SleepPeriod sleepDBInfo = null;
        final int sleepId;
        if (addSleepMode)
        {
            sleepId = -1;
            setTitle(getString(R.string.sleep_editor_add));
        }
        else
        {
            setTitle(getString(R.string.sleep_editor_edit));

            sleepId = intent.getIntExtra("sleep_id", -1);
            if (sleepId == -1) {
                AppUtils.logError("SleepEditor.onCreate sleepId == -1");
                return;
            }

            // In edit mode the row must exist: its start and end fill the fields, and its id is
            // passed to the overlap lookup.
            sleepDBInfo = SleepDatabase.getRow(sleepId);
            if (sleepDBInfo == null)
            {
                AppUtils.logError("SleepEditor.onCreate sleepDBInfo == null");
                return;
            }
        }

        final EditText startInput = (EditText)findViewById(R.id.start_sleep_time);
        final EditText endInput = (EditText)findViewById(R.id.end_sleep_time);

        if (addSleepMode)
        {
            // Add mode proposes yesterday 23:00 to today 11:00; on the 15th of a month the fields
            // read 14.MM.yy 23:00 and 15.MM.yy 11:00.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);

            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
            String startTime = sdf.format(cal.getTime());

            startInput.setText(startTime);

            cal.add(Calendar.HOUR_OF_DAY, 12);
            String endTime = sdf.format(cal.getTime());

            endInput.setText(endTime);
        }
        else
            if (sleepDBInfo != null)
            {
                Calendar cal = Calendar.getInstance();
                // Stored times are in seconds, so they are multiplied by 1000 for Calendar.
                cal.setTimeInMillis(sleepDBInfo.startTime * 1000L);

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
                String startTime = sdf.format(cal.getTime());

                startInput.setText(startTime);

                cal.setTimeInMillis(sleepDBInfo.endTime * 1000L);
                String endTime = sdf.format(cal.getTime());

                endInput.setText(endTime);
            }

        // Copy shared by both handlers: findSleep skips this id, edit mode removes this row, and
        // delete reloads it.
        final int id = sleepId;

        Button save = (Button)findViewById(R.id.save_sleep);
        if (addSleepMode)
        {
            save.setText(getString(R.string.add));
        }

        save.setOnClickListener(new View.OnClickListener()
        {
            public void JloLLIaPa()
            {

            }

            @Override
            public void onClick(View v)
            {
                String startTime = startInput.getText().toString();
                String endTime = endInput.getText().toString();

                // Input must match the same pattern the fields were filled with. A mismatch stops
                // with a toast that names the start or end field.
                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                Date startDate;
                try
                {
                    startDate = dateFormat.parse(startTime);
                } catch (ParseException ex)
                {
                    AppUtils.showToast(appContext, R.string.wrong_start_time_format, Toast.LENGTH_SHORT);
                    return;
                }

                Date endDate;
                try
                {
                    endDate = dateFormat.parse(endTime);
                } catch (ParseException ex)
                {
                    AppUtils.showToast(appContext, R.string.wrong_end_time_format, Toast.LENGTH_SHORT);
                    return;
                }

                Log.d("MBM", "startDate=" + startDate);
                Log.d("MBM", "endDate=" + endDate);

                int startTimestamp = (int)(startDate.getTime() / 1000);
                // The end field names the last minute of sleep, so 60 s is added to include it:
                // 23:00 to 07:00 gives 8 × 3600 + 60 = 28860 s.
                int endTimestamp = ((int)(endDate.getTime() / 1000)) + 60;

                Log.d("MBM", "startTimestamp=" + startTimestamp);
                Log.d("MBM", "endTimestamp=" + endTimestamp);

                // A start equal to the end minute passes here with a length of 60 s, and is then
                // rejected by the 20-minute minimum.
                if (startTimestamp > endTimestamp)
                {
                    AppUtils.showToast(appContext, R.string.start_more_than_end, Toast.LENGTH_SHORT);
                    return;
                }

                // The bounds are 1200 s and 57600 s. With the added minute, 23:00 to 23:19 gives
                // 1140 + 60 = 1200 s and is accepted.
                final int minSleep = 20 * 60; // 20 minutes minimum
                final int maxSleep = 16 * 60 * 60; // 16 hours maximum

                int sleepLength = endTimestamp - startTimestamp;
                if (sleepLength < minSleep)
                {
                    AppUtils.showToast(appContext, R.string.sleep_min, Toast.LENGTH_SHORT);
                    return;
                }

                if (sleepLength > maxSleep)
                {
                    AppUtils.showToast(appContext, R.string.sleep_max, Toast.LENGTH_SHORT);
                    return;
                }

                // findSleep is given the span and this row's id (-1 when adding). Any row it
                // returns blocks the save and shows a toast asking the user to delete sleeps
                // first.
                ArrayList<SleepPeriod> existingSleeps =
                        SleepDatabase.findSleep(startTimestamp, endTimestamp, id, false);
                if (existingSleeps == null || existingSleeps.size() == 0)
                {
                    ArrayList<ActivityData2> chartDataList = StepsDB.
                            getData(startTimestamp, endTimestamp);
                    if (chartDataList == null)
                    {
                        AppUtils.logError("SleepEditor.saveButton activityData == null");
                        return;
                    }

                    // No step rows for the span, or a start or end later than lastSyncTime, stops
                    // the save with the no-data toast.
                    if (chartDataList.size() == 0 || startTimestamp > MainService.settings.lastSyncTime ||
                            endTimestamp > MainService.settings.lastSyncTime)
                    {
                        AppUtils.showToast(appContext, R.string.no_data_for_period, Toast.LENGTH_SHORT);
                        return;
                    }

                    // The four analyzer steps run in this order on the step data for this span
                    // only. The result must be exactly one period; otherwise the save stops with
                    // sync_error and the log records how many periods were found.
                    SleepAnalyzer sleepAnalyzer = new SleepAnalyzer(chartDataList, true);
                    sleepAnalyzer.prepareData();
                    sleepAnalyzer.detectPeriods();
                    sleepAnalyzer.filterPeriods();
                    sleepAnalyzer.computeStages();

                    ArrayList<SleepPeriod> sleepPeriods = sleepAnalyzer.getSleepPeriods();

                    if (sleepPeriods.size() != 1)
                    {
                        AppUtils.logError("SleepEditor.saveButton sleepPeriods.size() = " +
                                sleepPeriods.size());
                        AppUtils.showToast(appContext, R.string.sync_error, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Editing replaces the old row: it is removed by id before the newly analyzed
                    // period is added.
                    if (!addSleepMode)
                    {
                        SleepDatabase.removeSleep(id);
                    }

                    SleepPeriod sleepPeriod = sleepPeriods.get(0);
                    // Every period saved from this editor is stored with manually set to 1.
                    sleepPeriod.manually = 1;
                    SleepDatabase.addSleep(sleepPeriod);

                    // Posted to the main looper, so it runs after this handler returns and after
                    // finish() has been requested.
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
                        }
                    });

                    AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                    SleepEditor.this.finish();
                }
                else
                {
                    AppUtils.showToast(appContext, R.string.need_to_delete_sleeps, Toast.LENGTH_SHORT);
                }
            }
        });

        ImageButton delete = (ImageButton)findViewById(R.id.delete_sleep);
        if (addSleepMode)
        {
            delete.setVisibility(View.GONE);
        }
        else
        {
            delete.setOnClickListener(new View.OnClickListener()
            {
                public void JloLLIaPa()
                {

                }

                @Override
                public void onClick(View view)
                {
                    Log.d("MBM", "delete sleep id=" + id);
                    // Delete re-reads the row by id and sets its deleted flag to 1 instead of
                    // removing it. This is the flag that RestoreDeletedSleepActivity resets to 0
                    // when restoring.
                    SleepPeriod sleepDBInfo = SleepDatabase.getRow(id);
                    if (sleepDBInfo == null) {
                        AppUtils.logError("SleepEditor.onCreate.deleteButton.onClick sleepDBInfo == null");
                        return;
                    }

                    sleepDBInfo.deleted = 1;
                    SleepDatabase.updateRow(sleepDBInfo);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
                        }
                    });

                    AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                    SleepEditor.this.finish();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void JloLLIaPa()
    {

    }
}

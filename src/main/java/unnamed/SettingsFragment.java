/*
 * Builds the main settings screen. It shows and restyles the action bar, lists a fixed set of
 * SettingsItem entries through SettingsAdapter and, on a tap, passes the entry's id to
 * openSection. openSection maps each id to an action: most start a settings activity, two open web
 * pages with ACTION_VIEW, one offers to compose a mail and one asks before closing the app. The
 * fragment also inflates an empty toolbar menu, hides the settings action in it and reports every
 * option selection as handled.
 */
package unnamed;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.settings.AboutActivity;
import evmero.mibandmaster.settings.ConnectionSettingsActivity;
import evmero.mibandmaster.settings.DataSettingsActivity;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster.settings.MiBandSettingsActivity;
import evmero.mibandmaster.settings.UiSettingsActivity;
import evmero.mibandmaster.sleep.SleepSettingsActivity;
import evmero.mibandmaster.steps.StepsSettingsActivity;
import evmero.mibandmaster.weight.WeightSettingsActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends BaseFragment {
    /**
     * Application context kept statically; openSection starts most activities from it, which is
     * why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    static Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment,container,false);

        appContext = getActivity().getApplicationContext();

        // Requires MainActivity.actionBar to be set; the bar is shown only if hidden and then
        // restyled with the settings title and MainActivity.toolbarColor.
        if (!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle(appContext.getString(R.string.settings));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        // The drawer's status bar background is recoloured only when
        // MainActivity.statusbarChangeColor is set.
        if (MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }

        ListView settingView = (ListView)view.findViewById(R.id.list);
        // The first argument of each SettingsItem is the id openSection switches on, not the row
        // position: ids run 0 to 6 and 8 to 13, so the Data row sits at position 7 but carries id
        // 8.
        final ArrayList<SettingsItem> settings = new ArrayList<SettingsItem>();
        settings.add(new SettingsItem(0, getString(R.string.connection), getString(R.string.connect_hint), R.drawable.connect));
        settings.add(new SettingsItem(1, getString(R.string.bracelet), getString(R.string.bracelet_hint), R.drawable.bracelet));
        settings.add(new SettingsItem(2, getString(R.string.google_fit), getString(R.string.google_fit_hint), R.drawable.baseline_sync_white_48dp));
        settings.add(new SettingsItem(3, getString(R.string.ui_settings), getString(R.string.ui_hint), R.drawable.ui));
        settings.add(new SettingsItem(4, getString(R.string.sleep), getString(R.string.sleep_hint), R.drawable.sleep_white));
        settings.add(new SettingsItem(5, getString(R.string.steps), getString(R.string.steps_hint), R.drawable.steps_white));
        settings.add(new SettingsItem(6, getString(R.string.heartrate), getString(R.string.heartrate_hint), R.drawable.pulse_white));
        settings.add(new SettingsItem(8, getString(R.string.data_settings), getString(R.string.data_hint), R.drawable.data));
        settings.add(new SettingsItem(9, getString(R.string.faq), getString(R.string.faq_hint), R.drawable.faq));
        // Entries from here on pass an empty summary, which SettingsAdapter hides.
        settings.add(new SettingsItem(10, getString(R.string.privacy), "", R.drawable.privacy));
        settings.add(new SettingsItem(11, getString(R.string.report_error), "", R.drawable.report));
        settings.add(new SettingsItem(12, getString(R.string.about), "", R.drawable.info));
        settings.add(new SettingsItem(13, getString(R.string.exit_app), "", R.drawable.exit));

        // The adapter receives appContext, which it uses to load icons and as the fallback source
        // for its inflater.
        settingView.setAdapter(new SettingsAdapter(appContext, settings));

        settingView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void JloLLIaPa() {}

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If MainService.context is null the whole process ends with System.exit(0)
                // instead of opening a section.
                if(MainService.context==null)
                    System.exit(0);
                // The id is read from the clicked item itself, so reordering the list does not
                // change which action a row runs.
                int s = ((SettingsItem)parent.getItemAtPosition(position)).id;
                openSection(s);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void JloLLIaPa() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Requires the menu to contain toolbar_action_settings, since findItem would return null
        // otherwise; the item is hidden while this screen is shown.
        MenuItem attrItem = menu.findItem(R.id.toolbar_action_settings);
        attrItem.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_empty, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true reports every selection as handled without acting on it.
        return true;
    }

    /**
     * Runs the action for a SettingsItem id; an id without a case does nothing. Activity screens
     * are started from appContext with FLAG_ACTIVITY_NEW_TASK.
     */
    void openSection(int i) {
        Intent intent;
        DialogInterface.OnClickListener dialogClickListener;
        switch(i) {
            case 0:
                intent = new Intent(appContext, ConnectionSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            break;
            case 1:
                intent = new Intent(appContext, MiBandSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 2:
                // The Google Fit screen opens only when BandController.authenticate() returns
                // true; otherwise BandController.showBuyPopup is shown with R.string.func_limit
                // and the switch ends.
                if(!BandController.authenticate()) {
                    BandController.showBuyPopup(appContext, R.string.func_limit);
                    break;
                }
                intent = new Intent(appContext, GoogleFitSyncActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 3:
                intent = new Intent(appContext, UiSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 4:
                intent = new Intent(appContext, SleepSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 5:
                intent = new Intent(appContext, StepsSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 6:
                intent = new Intent(appContext, HeartrateSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 7:
                intent = new Intent(appContext, WeightSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 8:
                intent = new Intent(appContext, DataSettingsActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case 9:
                // The FAQ address gets the device language code appended as the lang parameter,
                // e.g. lang=de on a German locale, and is opened through the fragment's own
                // startActivity.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/faq.php?lang=" + Locale.getDefault().getLanguage()));
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/app/privacy2/"));
                startActivity(intent);
                break;
            // Case 12 comes before case 11; the order of labels does not matter because every case
            // ends with break.
            case 12:
                intent = new Intent(appContext, AboutActivity.class);
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 11:
                // One listener serves both buttons: only BUTTON_POSITIVE asks
                // AppUtils.getEmailIntent for an intent, and nothing starts if it returns null;
                // the negative button just dismisses the dialog.
                dialogClickListener = new DialogInterface.OnClickListener() {
                    public void JloLLIaPa() {}

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = AppUtils.getEmailIntent();
                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                };

                // The dialog is built on the activity rather than appContext because an
                // AlertDialog needs an activity window.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.faq_disclaimer))
                        .setPositiveButton(getString(R.string.send_email), dialogClickListener)
                        .setNegativeButton(getString(R.string.close), dialogClickListener).show();
                break;
            case 13:
                dialogClickListener = new DialogInterface.OnClickListener() {
                    public void JloLLIaPa() {}

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirming starts MainService as a foreground service with the extra
                            // close=true, then finishAffinity finishes this activity and the ones
                            // below it in the task that share its affinity.
                            Intent mStartServiceIntent = new Intent(appContext, MainService.class);
                            mStartServiceIntent.putExtra("close", true);
                            ContextCompat.startForegroundService(appContext, mStartServiceIntent);

                            Activity activity = getActivity();
                            // getActivity() returns null once the fragment is detached, in which
                            // case only the service request is sent.
                            if (activity != null) {
                                activity.finishAffinity();
                            }
                        }
                    }
                };
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.confirm))
                        .setPositiveButton(getString(R.string.exit_app), dialogClickListener)
                        .setNegativeButton(getString(R.string.close), dialogClickListener).show();
                break;
        }
    }
}

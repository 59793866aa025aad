/*
 * Runs the data preference screen: a log-to-file switch, the distance unit, a link to the user
 * info screen, and import and export of the app's database file. A change of distance unit is
 * written to the band on a worker thread. Meanwhile the importing flag makes onPreferenceChanged
 * ignore every event, and the flag is cleared on the main thread only after the preferences are
 * reloaded. Import goes through a file picker whose result replaces the database and rebuilds
 * MainService's data store, settings and utilities before reconnecting. Export shares the database
 * file from external storage through a chooser.
 */
package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import java.io.File;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.MiBandDatabaseHelper;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

public class DataSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    /**
     * Request code that ties the picker result in onActivityResult to the import entry.
     */
    static int importRequestCode = 148;
    Context appContext;
    /**
     * Set before the distance-unit worker starts, and cleared by the runnable it posts to the main
     * thread after onDialogResult has reset the list. Any preference event in between is dropped,
     * including one raised by that reset.
     */
    boolean importing;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }
    
    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
    
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        if (importing)
        {
            return;
        }
        // The branches below need both the settings and the band controller; without either, the
        // change is only logged and not stored.
        if (MainService.settings == null || MainService.bandController == null)
        {
            AppUtils.logError("DataSettingsActivity.onPreferenceSettingsChanged MainService.settings == null || MainService.mMiBandApi == null");
            return;
        }
        if (key.equals("log_file"))
        {
            // Stored as 0 or 1, with the default applied when the preference has no value.
            final int logParam = AppUtils.getBooleanPreferenceAsInt(prefs, "log_file", AppSettingsDefaults.logFile);
            MainService.settings.logFile = logParam;
            SettingsDb.updateSettings();
        }
        else if (key.equals("distance_unit"))
        {
            // With no connection nothing is written. The list is reset from the stored unit, so
            // the user's pick is undone on screen.
            if (!MainService.bandController.isConnected())
            {
                onDialogResult(false);
                onDialogCancel();
                return;
            }
            importing = true;
            // Read on the main thread before the worker starts, so the worker only sees this final
            // copy.
            final int distUnit = AppUtils.getIntPreference(prefs, "distance_unit", AppSettingsDefaults.distanceUnit);
            // Writes the unit to the band off the UI thread, then refreshes the preferences
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the band is ready and the write fails, an error toast is shown and
                    // nothing is stored. If the band is not ready, the write is skipped and the
                    // unit is stored anyway. For example, ready with setOption3 returning false
                    // gives the toast; not ready gives a saved unit.
                    if (MainService.bandController.isReady() && !MainService.bandController.miBand2Util.setOption3(distUnit == 1))
                    {
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        MainService.settings.distanceUnit = distUnit;
                        SettingsDb.updateSettings();
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() { public void run() { onDialogResult(false); importing = false; } });
                }
            }).start();
            // The refresh for this branch happens in the posted runnable once the worker ends, not
            // here.
            return;
        }
        onDialogResult(false);
        onDialogCancel();
    }
    
    @Override
    public void initPreferences(Bundle savedInstanceState)
    {
        setListener(this);
        setTitle(getString(R.string.data_settings));
        setPreferenceKey("data_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }
    
    @Override
    public void onDialogResult(boolean saved)
    {
        if (MainService.settings == null)
        {
            AppUtils.logError("DataSettingsActivity.onCreatePreferences MainService.settings == null");
            return;
        }
        PreferenceHolder ph = getContentFragment();
        if (ph == null) return;
        ph.findPreference("user_info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, UserInfoSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });
        ph.findPreference("import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent chooseFile;
                Intent intent;
                // Any file type is offered. The chosen file is checked only by whether it exists
                // and whether copyDatabaseFile accepts it.
                chooseFile = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(chooseFile, "Select a file");
                startActivityForResult(intent, importRequestCode);
                return false;
            }
        });
        ph.findPreference("export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The path joins the external storage root, the helper's folder name and its
                // database file name, and the file is shared as a file URI.
                File dbFolder = new File(Environment.getExternalStorageDirectory(), "/" + MiBandDatabaseHelper.folderName + "/" + MiBandDatabaseHelper.databaseFileName);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dbFolder));

                startActivity(Intent.createChooser(intent, getString(R.string.export_db)));
                return false;
            }
        });
        ((CheckBoxPreference) ph.findPreference("log_file")).setChecked(MainService.settings.logFile == 1);
        ((ListPreference) ph.findPreference("distance_unit")).setValueIndex(MainService.settings.distanceUnit);
    }
    
    @Override
    public void onDialogCancel()
    {
    
    }
    
    @Override
    public void onActivityResult(int requestCode, int resCode, Intent intent)
    {
        // Stays 0 unless a URI came back. The failing steps below set it back to 0, which picks
        // the sync_error toast instead of done.
        int finalResult = 0;
        super.onActivityResult(requestCode, resCode, intent);
        // A cancelled picker or another request code leaves the screen unchanged and shows no
        // toast.
        if (resCode == Activity.RESULT_OK && requestCode == importRequestCode)
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                finalResult = 1;
                String path = AppUtils.getPathFromUri(this, uri);
                // A URI that cannot be turned into a path ends here with its own toast and skips
                // the final one.
                if (path == null)
                {
                    AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
                    return;
                }
                AppUtils.log("DataSettingsActivity.onActivityResult importDB path=" + path);
                try
                {
                    File selectedFile = new File(path);
                    if (selectedFile.exists())
                    {
                        MainService.bandController.syncInProcess = false;
                        if (MainService.dataStore.copyDatabaseFile(selectedFile))
                        {
                            // After a good copy, the data store is rebuilt over the new file, the
                            // settings are reloaded, and the utilities are reinitialised with
                            // them. Only then does the band reconnect.
                            MainService.dataStore = new MiBandDatabaseHelper(appContext);
                            MainService.settings = SettingsDb.getSettings();
                            MainService.initUtils();
                            MainService.bandController.connect(false);
                        }
                        else finalResult = 0;
                    }
                    else
                    {
                    finalResult = 0;
                    }
                }
                catch (NullPointerException t)
                {
                    AppUtils.logError("DataSettingsActivity.onActivityResult NullPointerException: " + t.getMessage());
                    finalResult = 0;
                }
            }
            AppUtils.showToast(appContext, getString(finalResult != 0 ? R.string.done : R.string.sync_error), Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Lets the user pick one of two band authentication methods and starts a new pairing connection
 * with it. A pick stores authMethod as list position plus one, clears isPaired and saves the
 * settings. It then disconnects the band controller, raises its pairing flag and connects again.
 * Method 1 closes the screen at once. Method 2 keeps it open with a "connecting" snackbar and a
 * 25-second timeout that reports failure and disconnects if pairing is still set. onDestroy clears
 * the pairing flag and MainService.foregroundActivity.
 */
package evmero.mibandmaster.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AuthMethodAdapter;
import unnamed.AuthMethodItem;
import unnamed.SettingsDb;

public class AuthSettingsActivity extends AppCompatActivity
{
    static Context appContext;
    /**
     * Static so the timeout runnable can reach the snackbar. It is built in onCreate, so a timeout
     * must only be scheduled after that.
     */
    public static Snackbar snackbar;
    /**
     * Built once and reused. The handler beside it is replaced each time a timeout is scheduled.
     */
    public static Runnable timeoutRunnable;
    public static Handler timeoutHandler;
    TextView prevButton;
    
    // Reports a failed connection if still connecting after 25 seconds
    void scheduleTimeout()
    {
        // Creating the runnable only once keeps a single instance, which is what lets
        // removeCallbacks below find and cancel an earlier pending run.
        if (timeoutRunnable == null)
        {
            timeoutRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The flag is read when the delay ends, not when it was scheduled. If anything
                    // has cleared pairing by then, onDestroy included, nothing happens.
                    if (MainService.bandController.pairing)
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                snackbar.setText(getString(R.string.connect_failed));
                                snackbar.setDuration(Snackbar.LENGTH_LONG);
                                snackbar.show();
                                MainService.bandController.disconnect(false);
                            }
                        });
                    }
                }
            };
        }
        // Cancels the timeout left by an earlier pick. Two quick picks then give one 25 s window
        // counted from the last pick, not two failure reports.
        if (timeoutHandler != null)
        {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(timeoutRunnable, 25000);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_settings_activity);
        appContext = getApplicationContext();
        MainService.foregroundActivity = AuthSettingsActivity.this;
        Intent intent = getIntent();
        // The extra is true only when the screen is opened from the connection settings. Otherwise
        // the screen follows the band search, so the button reads Prev and leads back there.
        final boolean runFromSettings = intent != null && intent.getBooleanExtra("run_from_settings", false);
        prevButton = (TextView) findViewById(R.id.prev_button);
        prevButton.setText(getString(runFromSettings ? R.string.close : R.string.prev));
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                if (!runFromSettings)
                {
                    Intent intent = new Intent(appContext, SearchSettingsActivity.class);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        });
        // Without a band controller the screen stops here. The snackbar and the method list are
        // never set up, and only the back button works.
        if (MainService.bandController == null)
        {
            AppUtils.logError("AuthSettingsActivity.onCreate MainService.mMiBandApi == null");
            return;
        }
        snackbar = Snackbar.make((CoordinatorLayout)findViewById(R.id.coordinator_layout), "", Snackbar.LENGTH_INDEFINITE);
        ((TextView)(snackbar.getView().findViewById(R.id.snackbar_text))).setTextColor(Color.WHITE);
        if (MainService.bandController == null || !MainService.bandController.isAdapterEnabled())
        {
            Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the system to turn Bluetooth on. The list is still filled, and each pick checks
            // the adapter again.
            startActivityForResult(intent1, 1001);
        }
        ListView listView = (ListView) findViewById(R.id.list);
        if (listView != null)
        {
            ArrayList<AuthMethodItem> values = new ArrayList<AuthMethodItem>();
            values.add(new AuthMethodItem(getString(R.string.auth_method1), getString(R.string.auth_method1_desc)));
            values.add(new AuthMethodItem(getString(R.string.auth_method2), getString(R.string.auth_method2_desc)));
            AuthMethodAdapter authMethodAdapter = new AuthMethodAdapter(appContext, values);
            listView.setAdapter(authMethodAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Checked again at click time. If the adapter is off, the user is prompted
                    // again and nothing is stored.
                    if (MainService.bandController == null || !MainService.bandController.isAdapterEnabled())
                    {
                        Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent1, 1001);
                        return;
                    }
                    // A position maps to a stored method by adding one: the first row gives 1 and
                    // the second gives 2.
                    MainService.settings.authMethod = position + 1;
                    AppUtils.log("AuthSettingsActivity change auth_method=" + MainService.settings.authMethod);
                    // Any earlier pairing is marked void, and the choice is saved before the
                    // reconnect starts.
                    MainService.settings.isPaired = 0;
                    SettingsDb.updateSettings();
                    if (MainService.settings.authMethod == 1)
                    {
                        // Method 1 closes the screen, but the disconnect and connect below still
                        // run after finish.
                        finish();
                    }
                    else
                    {
                        snackbar.setText(getString(R.string.connecting));
                        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                        scheduleTimeout();
                    }
                    // The old link is dropped first. Pairing is then raised before connect, so a
                    // scheduled timeout sees the flag set.
                    MainService.bandController.disconnect(false);
                    AppUtils.log("AuthSettingsActivity connect to address=" + MainService.settings.macAddress);
                    MainService.bandController.pairing = true;
                    MainService.bandController.connect(true);
                }
            });
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (MainService.bandController != null)
        {
            // Clearing pairing here turns any still-pending timeout into a no-op when it fires.
            MainService.bandController.pairing = false;
        }
        MainService.foregroundActivity = null;
    }
}

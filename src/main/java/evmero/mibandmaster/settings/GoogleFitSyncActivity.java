/*
 * Settings screen where the user turns Google Fit sync on or off and starts manual uploads of step
 * or heart-rate data. onCreate stores the context, the activity and each widget in static fields,
 * so other classes can call the static refreshStatus and showSyncPercent without an instance. Both
 * methods do nothing to the screen until onCreate has run. refreshStatus shows either the connect
 * button or the two sync buttons, depending on whether Fit permissions are held. onActivityResult
 * calls refreshStatus again after a successful permission request.
 */
package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import unnamed.DataSync;
import unnamed.AppUtils;
import unnamed.SettingsDb;

public class GoogleFitSyncActivity extends AppCompatActivity {

    /**
     * These static fields are shared by every instance and are only set in onCreate, so they refer
     * to the views of the most recently created screen.
     */
    static Context appContext;
    static Activity activity;

    static TextView accessStatusView;
    static TextView percentView;
    static Button connectButton;
    static Button syncStepsButton;
    static Button syncHeartRateButton;
    static CheckBox enabledCheckBox;

    /**
     * Posts to the main looper, so a background sync thread can call this safely. For example, 45
     * shows "45%", while 0 or any negative value hides the label.
     */
    public static void showSyncPercent(final int percent){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (percentView != null){
                    if (percent > 0) {
                        percentView.setVisibility(View.VISIBLE);
                        percentView.setText(percent + "%");
                    }
                    else{
                        percentView.setVisibility(View.GONE);
                    }
                }
            }
        });
        
    }
    
    /**
     * Does nothing before onCreate has set activity. The status text starts as "no" and becomes
     * "yes" only when permissions are found. Each call attaches new click listeners, replacing any
     * set by an earlier call.
     */
    public static void refreshStatus(){

        if (activity != null) {

            String permissionGranted = appContext.getString(R.string.no);
            
            if (enabledCheckBox != null) {
                // The checked-change listener is already attached when onCreate calls this. A
                // state change here therefore saves gfSync again and runs connectIfEnabled.
                enabledCheckBox.setChecked(MainService.settings.gfSync == 1);
            }
            
            if (DataSync.hasFitPermissions(appContext)) {
                
                permissionGranted = appContext.getString(R.string.yes);

                if (connectButton != null) {
                    connectButton.setVisibility(View.GONE);
                }

                if (syncStepsButton != null) {

                    syncStepsButton.setVisibility(View.VISIBLE);

                    syncStepsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap during a running sync only shows a toast, so a second sync is
                            // not started from this button.
                            if (DataSync.syncInProgress){
                                AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            }
                            else{    

                                // The sync runs on a new thread so the upload does not block the
                                // UI thread. The toast is shown from that thread before the sync
                                // starts.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(appContext, appContext.getString(R.string.sync));

                                        DataSync.syncAllStepsData(appContext, true);
                                    }
                                }).start();                                                           

                            }
                        }
                    });

                }

                // Mirrors the steps button, but uploads heart-rate data instead.
                if (syncHeartRateButton != null) {

                    syncHeartRateButton.setVisibility(View.VISIBLE);

                    syncHeartRateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (DataSync.syncInProgress){
                                AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            }
                            else{    

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(appContext, appContext.getString(R.string.sync));

                                        DataSync.syncAllHeartrateData(appContext, true);
                                    }
                                }).start();                                                           

                            }
                        }
                    });

                }

            }
            else{

                if (connectButton != null) {

                    connectButton.setVisibility(View.VISIBLE);

                    connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Passing the activity lets the permission result come back to
                            // onActivityResult, where request code 5000 triggers a refresh.
                            DataSync.requestFitPermissions(activity, appContext);

                        }
                    });

                }    

                // Without permissions, both sync buttons are hidden, so no sync can be started
                // from this screen.
                if (syncStepsButton != null) {
                    syncStepsButton.setVisibility(View.GONE);
                }

                if (syncHeartRateButton != null) {
                    syncHeartRateButton.setVisibility(View.GONE);
                }        

            }

            if (accessStatusView != null) {
                accessStatusView.setText(permissionGranted);
            }

        }
    }

    /**
     * Requests permissions only when sync is enabled and they are not yet granted. Unchecking the
     * box saves the setting but asks for nothing.
     */
    void connectIfEnabled() {
        
        if (MainService.settings.gfSync == 1 && !DataSync.hasFitPermissions(appContext)) {
            DataSync.requestFitPermissions(activity, appContext);
        }    
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK together with request code 5000 refreshes the screen. A cancelled or
        // unrelated result leaves it unchanged.
        switch (resultCode){
            case Activity.RESULT_OK:{
                switch (requestCode){
                    // Google Fit permission request
                    case 5000:{
                        refreshStatus();
                    } break;
                }
            } break;
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(evmero.mibandmaster.MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_fit_activity);

        // The application context is used for strings, toasts and permission checks. The activity
        // is kept separately because the permission request needs it.
        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);;
            getSupportActionBar().setTitle(appContext.getString(R.string.google_fit));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(evmero.mibandmaster.MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

        ((DrawerLayout)findViewById(R.id.drawer_layout)).setStatusBarBackgroundColor(evmero.mibandmaster.MainActivity.toolbarColor);

        accessStatusView = (TextView) findViewById(R.id.access_gf_status);
        percentView = (TextView) findViewById(R.id.process_percent);
        
        connectButton = (Button) findViewById(R.id.connect_gf);
        syncStepsButton = (Button) findViewById(R.id.sync_steps);
        syncHeartRateButton = (Button) findViewById(R.id.sync_heartrate);

        enabledCheckBox = (CheckBox) findViewById(R.id.enabled);
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The checkbox state is stored as 1 or 0 in the shared settings and saved right
                // away, before any permission request.
                MainService.settings.gfSync = isChecked ? 1 : 0;
                SettingsDb.updateSettings();    
                
                connectIfEnabled();
            }
        });
        
        // Runs last, after every view has been looked up, so it can fill the status text, the
        // checkbox and the button visibility on first display.
        refreshStatus();

    }

}

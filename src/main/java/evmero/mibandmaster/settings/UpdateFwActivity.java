/*
 * Shows the band's firmware, resource and font update state and starts those updates, either from
 * downloads or from a file the user picks. onCreate binds the views to static fields. The static
 * showProgress and refreshUpdateState methods post their work to the main looper, so any thread
 * can call them. They null-check each view before touching it. Every update action runs the same
 * gate on a new thread: it needs bandController.isReady(), refuses while firmwareUpdateInProcess
 * is set, and otherwise sets that flag before the work starts. A file from the picker (request
 * 120) or from the launch intent goes to confirmFirmwareFile, then flashFirmwareFile once the user
 * says yes.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;
import unnamed.BandController;
import unnamed.AppUtils;
import unnamed.FirmwareChecker;
import unnamed.FirmwareInfo;
import unnamed.FirmwareType;
import unnamed.UpgradeMiBand2FirmwareRunnable;
import unnamed.SettingsDb;

/**
 * The screen needs MainService to be running. onCreate checks MainService.context and restarts the
 * screen after starting the service when it is missing.
 */
public class UpdateFwActivity  extends AppCompatActivity {
    /**
     * The application context, set in onCreate. Static methods and worker threads use it for
     * strings and toasts, and it stays valid after this activity instance is finished.
     */
    public static Context appContext;

    /**
     * The progress label and bar, written only by posted runnables in showProgress and
     * refreshUpdateState.
     */
    public static TextView progressText;
    public static ProgressBar progressBar;

    /**
     * These view fields are static so the static refresh methods can reach them. They hold the
     * views of the most recently created screen, and every use checks them for null first.
     */
    public static Button fwUpdateButton;
    public static Button resUpdateButton;
    public static Button fontUpdateButton;
    public static TextView currentFwVersion;
    public static TextView currentResVersion;
    public static TextView lastFwVersion;
    public static TextView lastResVersion;
    public static RelativeLayout fwUpdateBlock;
    public static RelativeLayout resUpdateBlock;
    public static RelativeLayout fontUpdateBlock;

    /**
     * Updates the progress row on the main thread. A progress of -1 hides the bar, and any other
     * value shows it at that value. A null text leaves the label as it is, so showProgress(40,
     * null) shows the bar at 40 and keeps the current message.
     */
    public static void showProgress(final int progress, final String text) {
        // A new main-looper Handler is made on each call. The runnable reads the static views when
        // it runs, not when it is posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressText != null && text != null) {
                    progressText.setText(text);
                }
                if (progressBar != null) {
                    if (progress != -1) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Compares the band's firmware and resource versions with the latest ones known to
     * FirmwareChecker. For each kind it either enables a highlighted update button or greys the
     * button out. It then sets the label to need_update or no_need_update. It runs on the main
     * thread via a posted runnable, so callers on worker threads may use it.
     */
    public static void refreshUpdateState() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Versions are compared only while the band is connected and authenticated.
                // Otherwise the else branch below greys out every update button and hides the
                // version labels.
                if (MainService.bandController.isConnected() && MainService.bandController.isAuthenticated()) {
                    // Stays empty when FirmwareChecker has no latest firmware version yet. The
                    // empty string is what gets parsed as the latest version below.
                    String curentVersionLast = "";
                    if (FirmwareChecker.fwVersion != null) {
                        curentVersionLast = FirmwareChecker.fwVersion;
                        if (lastFwVersion != null) {
                            lastFwVersion.setVisibility(View.VISIBLE);
                            lastFwVersion.setText(appContext.getString(R.string.last_version) + ": " + curentVersionLast);
                        }
                    }
                    String curentVersionLastRes = "";
                    // Resource versions exist only for the Mi Band 3 series, so the resource row
                    // is filled only for it.
                    if (MainService.bandController.isMiBand3Series()) {
                        if (FirmwareChecker.resVersion != null) {
                            curentVersionLastRes = FirmwareChecker.resVersion;
                            if (lastResVersion != null) {
                                lastResVersion.setVisibility(View.VISIBLE);
                                lastResVersion.setText(appContext.getString(R.string.last_version) + ": " + curentVersionLastRes);
                            }
                        }
                    }
                    // Set by either the resource or the firmware comparison, and used afterwards
                    // only to pick the summary text.
                    boolean needUpdate = false;
                    if (MainService.bandController != null) {
                        if (MainService.bandController.deviceProfile != null) {
                            // Until the device profile is initialized nothing is compared, and the
                            // buttons and summary text keep their previous state.
                            if (MainService.bandController.deviceProfile.initialized) {
                                String currentVersion = MainService.bandController.deviceProfile.getFirmwareVersion();
                                // Both firmware versions go through AppUtils.parseVersion and are
                                // then compared as plain ints.
                                int current = AppUtils.parseVersion(currentVersion);
                                int last = AppUtils.parseVersion(curentVersionLast);
                                if (MainService.bandController.isMiBand3Series() && MainService.bandController.deviceProfile.profile != null) {
                                    String resRevision = String.valueOf(MainService.bandController.deviceProfile.profile.getResourceVersion());
                                    // Stays -1 if the band's resource revision is not a number.
                                    // Integer.valueOf throws NumberFormatException, which is only
                                    // logged.
                                    int currentRes = -1;
                                    try {
                                        currentRes = Integer.valueOf(resRevision);
                                    }
                                    catch (NumberFormatException e) {
                                        Log.e("MBM", e.getMessage());
                                    }
                                    // Stays -1 when no latest resource version is known, because
                                    // Integer.valueOf("") throws. In that case currentRes <
                                    // lastRes can only hold for a currentRes below -1, so a band
                                    // with revision 20 gets no resource update.
                                    int lastRes = -1;
                                    try {
                                        lastRes = Integer.valueOf(curentVersionLastRes);
                                    }
                                    catch (NumberFormatException e) {
                                        Log.e("MBM", e.getMessage());
                                    }
                                    // An update is offered when the band's revision is behind. For
                                    // example, currentRes 14 and lastRes 17 enable the resource
                                    // button and show "your version: 14".
                                    if (resRevision.isEmpty() || currentRes < lastRes){
                                        needUpdate = true;
                                        if (resUpdateButton != null) {
                                            resUpdateButton.setEnabled(true);
                                            resUpdateButton.setTextColor(MainActivity.textColor);
                                            resUpdateButton.setBackgroundColor(appContext.getResources().getColor(R.color.proColor));
                                            // A new listener replaces the old one on every
                                            // refresh, so the button always runs a fresh
                                            // gate-and-download.
                                            resUpdateButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Every update path uses the same gate on a worker
                                                    // thread. If the band is not ready it returns
                                                    // silently. If it is busy it shows wait_firmware and
                                                    // returns. Otherwise it marks the band busy before
                                                    // starting the download. Nothing on this screen
                                                    // clears firmwareUpdateInProcess.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if( !MainService.bandController.isReady() ) {
                                                                return;
                                                            }
                                                            if(MainService.bandController.firmwareUpdateInProcess) {
                                                                AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                                                return;
                                                            }
                                                            MainService.bandController.firmwareUpdateInProcess = true;
                                                            FirmwareChecker.downloadRes();
                                                        }
                                                    }).start();
                                                }
                                            });
                                        }
                                        if (lastResVersion != null) {
                                            lastResVersion.setVisibility(View.VISIBLE);
                                        }
                                        if (currentResVersion != null) {
                                            currentResVersion.setVisibility(View.VISIBLE);
                                            currentResVersion.setText(appContext.getString(R.string.your_version) + ": " + resRevision);
                                        }
                                    }
                                    else {
                                        // Up to date: the button is greyed and disabled, the
                                        // latest-version line is hidden and the band's revision is
                                        // shown as the latest. These labels change only when
                                        // resUpdateButton is bound.
                                        if (resUpdateButton != null) {
                                            resUpdateButton.setEnabled(false);
                                            resUpdateButton.setTextColor(MainActivity.colorLine);
                                            resUpdateButton.setBackgroundColor(MainActivity.colorBackgroundAlt);
                                            if (lastResVersion != null) {
                                                lastResVersion.setVisibility(View.GONE);
                                            }
                                            if (currentResVersion != null) {
                                                currentResVersion.setVisibility(View.VISIBLE);
                                                currentResVersion.setText(appContext.getString(R.string.your_version_latest) + ": " + resRevision);
                                            }
                                        }
                                    }
                                }
                                // An empty firmware version from the band forces an update offer,
                                // whatever the parsed numbers are. Otherwise the update is offered
                                // only when current < last, for example parsed 100 against 105.
                                if (currentVersion.isEmpty() || current < last) {
                                    needUpdate = true;
                                    if (fwUpdateButton != null) {
                                        fwUpdateButton.setEnabled(true);
                                        fwUpdateButton.setTextColor(MainActivity.textColor);
                                        fwUpdateButton.setBackgroundColor(appContext.getResources().getColor(R.color.proColor));
                                        fwUpdateButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Runs the same gate as the resource button, except
                                                // that it ends in FirmwareChecker.downloadFirmware.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if( !MainService.bandController.isReady() ) {
                                                            return;
                                                        }
                                                        if(MainService.bandController.firmwareUpdateInProcess) {
                                                            AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                                            return;
                                                        }
                                                        MainService.bandController.firmwareUpdateInProcess = true;
                                                        FirmwareChecker.downloadFirmware();
                                                    }
                                                }).start();
                                            }
                                        });
                                    }
                                    // The text of this line was already set from
                                    // FirmwareChecker.fwVersion above, so here it is only made
                                    // visible.
                                    if (lastFwVersion != null) {
                                        lastFwVersion.setVisibility(View.VISIBLE);
                                    }
                                    if (currentFwVersion != null) {
                                        currentFwVersion.setVisibility(View.VISIBLE);
                                        currentFwVersion.setText(appContext.getString(R.string.your_version) + ": " + currentVersion);
                                    }
                                }
                                else {
                                    // The band's version is at least the latest known one, so the
                                    // firmware button is disabled and its version is shown as the
                                    // latest.
                                    if (fwUpdateButton != null) {
                                        fwUpdateButton.setEnabled(false);
                                        fwUpdateButton.setTextColor(MainActivity.colorLine);
                                        fwUpdateButton.setBackgroundColor(MainActivity.colorBackgroundAlt);
                                        if (lastFwVersion != null) {
                                            lastFwVersion.setVisibility(View.GONE);
                                        }
                                        if (currentFwVersion != null) {
                                            currentFwVersion.setVisibility(View.VISIBLE);
                                            currentFwVersion.setText(appContext.getString(R.string.your_version_latest) + ": " + currentVersion);
                                        }
                                    }
                                }
                                // Either comparison can set needUpdate, so a pending resource
                                // update alone still gives the need_update text.
                                if (needUpdate) {
                                    if (progressText != null) {
                                        progressText.setText(appContext.getString(R.string.need_update));
                                    }
                                }
                                else {
                                    if (progressText != null) {
                                        progressText.setText(appContext.getString(R.string.no_need_update));
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // нет связи или нет авторизации
                    if (progressText != null) {
                        // Tells no authentication apart from no connection, because the outer test
                        // needs both.
                        if (MainService.bandController.isConnected()) {
                            progressText.setText(appContext.getString(R.string.no_auth));
                        }
                        else {
                            progressText.setText(appContext.getString(R.string.no_connect));
                        }
                    }
                    if (resUpdateButton != null) {
                        resUpdateButton.setEnabled(false);
                        resUpdateButton.setTextColor(MainActivity.colorLine);
                        resUpdateButton.setBackgroundColor(MainActivity.colorBackgroundAlt);
                        if (lastResVersion != null) {
                            lastResVersion.setVisibility(View.GONE);
                        }
                        if (currentResVersion != null) {
                            currentResVersion.setVisibility(View.GONE);
                        }
                    }
                    if (fwUpdateButton != null) {
                        fwUpdateButton.setEnabled(false);
                        fwUpdateButton.setTextColor(MainActivity.colorLine);
                        fwUpdateButton.setBackgroundColor(MainActivity.colorBackgroundAlt);
                        if (lastFwVersion != null) {
                            lastFwVersion.setVisibility(View.GONE);
                        }
                        if (currentFwVersion != null) {
                            currentFwVersion.setVisibility(View.GONE);
                        }
                    }
                    // The font button is disabled only here. The connected branch leaves it as it
                    // is, so while connected its state depends on the layout and on anything else
                    // that sets it.
                    if (fontUpdateButton != null) {
                        fontUpdateButton.setEnabled(false);
                        fontUpdateButton.setTextColor(MainActivity.colorLine);
                        fontUpdateButton.setBackgroundColor(MainActivity.colorBackgroundAlt);
                    }
                }
            }
        });
    }

    /**
     * Asks the user to confirm flashing the file at path. A null path, which means the URI could
     * not be turned into a file path, shows open_file_error and stops.
     */
    void confirmFirmwareFile(final String path) {
        if(path == null) {
            AppUtils.showToast(appContext, getString(R.string.open_file_error), 1);
            return;
        }

        // One listener serves both buttons. Only the positive button goes on to flash, and close
        // or dismissing the dialog does nothing.
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        flashFirmwareFile(path);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                }
            }
        };

        // The dialog shows the full path together with the disclaimer, so the user sees exactly
        // which file will be written.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.firmware_from_file_confirm) + "\n" + path + "\n\n" + getString(R.string.fw_disclaimer))
                .setPositiveButton(getString(R.string.yes), callback)
                .setNegativeButton(getString(R.string.close), callback)
                .show();
    }

    /**
     * Reads the whole file into memory, finds its type for Mi Band 2/3, then flashes it through
     * the same busy-flag gate as the download buttons. The file is read on the calling thread, and
     * only the flashing moves to a worker thread.
     */
    void flashFirmwareFile(final String path) {
        if(path == null) {
            return;
        }

        byte[] buffer = null;
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(path, "r");
            // The buffer is sized from the file length and filled completely by readFully. If
            // opening or reading fails, the exception is only printed.
            buffer = new byte[(int) raf.length()];
            raf.readFully(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays INVALID for bands that are not Mi Band 2 or 3. The Mi Band 1 path below uses only
        // the file path, not this type.
        FirmwareType fileType = FirmwareType.INVALID;

        // Only Mi Band 2/3 files are typed by their content. An INVALID result stops here, before
        // the gate, so firmwareUpdateInProcess is not set.
        if( MainService.bandController.isMiBand2Or3() ){
            fileType = UpgradeMiBand2FirmwareRunnable.detectType(buffer);
            if(fileType == FirmwareType.INVALID){
                AppUtils.showToast(appContext, getString(R.string.fw_type_invalid), 1);
                return;
            }
            else {
                String t = "";
                // Tells the user which kind of file was found. Any other type gives an empty toast
                // text.
                switch(fileType) {
                    case FIRMWARE:
                        t = getString(R.string.fw_type_firmware);
                        break;
                    case FONT:
                        t = getString(R.string.fw_type_font);
                        break;
                    case RESOURCE:
                        t = getString(R.string.fw_type_resource);
                        break;
                    default:
                        break;
                }
                AppUtils.showToast(appContext, t, 1);
            }
        }

        // Built before the thread starts, so the worker only needs the final path and type.
        final FirmwareInfo updateFile = new FirmwareInfo(path, fileType);
        AppUtils.log("UpdateFwActivity.onActivityResult fwFromFile path=" + path);
        // Same gate as the update buttons. Once the flag is set, Mi Band 2/3 get the typed
        // FirmwareInfo and other bands get the raw path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!MainService.bandController.isReady()) {
                    return;
                }
                if (MainService.bandController.firmwareUpdateInProcess) {
                    AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                    return;
                }
                MainService.bandController.firmwareUpdateInProcess = true;
                if (MainService.bandController.isMiBand2Or3()) {
                    MainService.bandController.runUpdateMiBand2Firmware(updateFile);
                } else {
                    MainService.bandController.runUpdateMiBand1Firmware(path);
                }
            }
        }).start();
    }

    /**
     * Handles the intent that opened the screen. The file URI comes from the intent data or, as
     * for a share, from EXTRA_STREAM. With no file it starts the async version checks, skipping
     * them when the auto-update flag is set. With a file it first requires
     * BandController.authenticate().
     */
    void handleLaunchIntent(){
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }

        Uri fwfile = intent.getData();
        if(fwfile == null){
            fwfile = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if(fwfile == null){
            // The checks are skipped when the screen was opened by the auto-update flow. The
            // resource check also runs only for the Mi Band 3 series.
            if(!intent.getBooleanExtra("isRunFromAutoUpdateFirmware", false)) {
                FirmwareChecker.checkFirmwareVersionAsync();
                if (MainService.bandController.isMiBand3Series()) {
                    FirmwareChecker.checkResVersionAsync();
                }
            }
        }
        else {
            // Flashing a file is a limited function: without authentication a purchase popup is
            // shown and nothing is flashed.
            if (!BandController.authenticate()) {
                BandController.showBuyPopup(appContext, R.string.func_limit);
                return;
            }
            String path = AppUtils.getPathFromUri(this, fwfile);
            confirmFirmwareFile(path);
        }
    }

    /**
     * Receives the picker result. Code 120 matches the startActivityForResult call in onCreate,
     * and a cancelled pick (not RESULT_OK) is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 120:
                if(resultCode == RESULT_OK) {
                    String filePath = AppUtils.getPathFromUri(this, data.getData());
                    confirmFirmwareFile(filePath);
                }
                break;
            default:
        }
    }

    /**
     * Sets up the screen. The order matters: first the theme, then the service check, then view
     * binding, the first refresh, the listeners and finally handling the launch intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log("UpdateFwActivity.onCreate");
        // The theme is set before super.onCreate and setContentView so that the window and layout
        // are created with it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent :  R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_fw_activity);

        // Assigned before the service check, so the static methods have a context even on the
        // relaunch path.
        appContext = this.getApplicationContext();

        // Если сервис не запущен, то запустим его и запустим туда свою активити, а саму закроемся.
        if(MainService.context == null) {
            AppUtils.log("UpdateFwActivity.onCreate start MainService");
            Intent svc = new Intent(appContext, MainService.class);
            ContextCompat.startForegroundService(appContext, svc);
            this.finish();
            // The relaunch carries only the file URI, moved into the intent data if it came as
            // EXTRA_STREAM. Other extras, such as isRunFromAutoUpdateFirmware, are not copied.
            Intent intent = new Intent(appContext, UpdateFwActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri firmUri = getIntent().getData();
            if(firmUri == null){
                firmUri = (Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if(firmUri != null){
                intent.setData(firmUri);
            }
            appContext.startActivity(intent);
            // The rest of setup is skipped. This instance is finishing, and the relaunched one
            // does the binding.
            return;
        }


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.miband_firmware));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer layout is used without a null check, so the layout must contain
        // drawer_layout.
        mDrawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // The static view fields are bound here. refreshUpdateState and showProgress from other
        // threads update nothing until this is done.
        progressText = (TextView) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        fwUpdateBlock = (RelativeLayout) findViewById(R.id.update_fw_block);
        currentFwVersion = (TextView) findViewById(R.id.current_version_fw);
        lastFwVersion = (TextView) findViewById(R.id.last_version_fw);
        fwUpdateButton = (Button) findViewById(R.id.update_button_fw);

        resUpdateBlock = (RelativeLayout) findViewById(R.id.update_res_block);
        currentResVersion = (TextView) findViewById(R.id.current_version_res);
        lastResVersion = (TextView) findViewById(R.id.last_version_res);
        resUpdateButton = (Button) findViewById(R.id.update_button_res);

        fontUpdateBlock = (RelativeLayout) findViewById(R.id.update_font_block);
        fontUpdateButton = (Button) findViewById(R.id.update_font_button);

        // The resource block is shown only for the Mi Band 3 series and the font block only for
        // the Mi Band 2 series, matching the checks in refreshUpdateState.
        if(!MainService.bandController.isMiBand3Series()) {
            resUpdateBlock.setVisibility(View.GONE);
        }
        else {
            resUpdateBlock.setVisibility(View.VISIBLE);
        }
        if(!MainService.bandController.isMiBand2Series()) {
            fontUpdateBlock.setVisibility(View.GONE);
        }
        else {
            fontUpdateBlock.setVisibility(View.VISIBLE);
        }

        // The first refresh is posted to the main looper, so it runs after onCreate returns with
        // every view already bound.
        refreshUpdateState();

        TextView loadFwFromFile = (TextView)findViewById(R.id.load_fw_from_file);
        if(loadFwFromFile != null) {
            loadFwFromFile.setText(Html.fromHtml("<u>" + getString(R.string.update_firmware_from_file) + "</u>"));
            loadFwFromFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BandController.authenticate()) {
                        BandController.showBuyPopup(appContext, R.string.func_limit);
                        return;
                    }
                    Intent intent = new Intent()
                            .setType("*/*")
                            .setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 120 must match the case in onActivityResult, which turns the
                    // returned URI into a path.
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 120 );
                }
            });
        }

        final CheckBox checkAutoUpdate = (CheckBox) this.findViewById(R.id.check_update);
        if(checkAutoUpdate != null){
            // The setting is stored as an int, 1 for on and 0 for off. Each toggle writes it back
            // through SettingsDb.updateSettings.
            checkAutoUpdate.setChecked(MainService.settings.checkUpdate == 1);
            checkAutoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MainService.settings.checkUpdate = isChecked ? 1 : 0;
                    SettingsDb.updateSettings();
                }
            });
        }

        // The font listener is set once here, while the firmware and resource listeners are set in
        // refreshUpdateState. It uses the same gate and ends in FirmwareChecker.downloadFont.
        if (fontUpdateButton != null) {
            fontUpdateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MainService.bandController.isReady()) {
                                return;
                            }
                            if (MainService.bandController.firmwareUpdateInProcess) {
                                AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                return;
                            }
                            MainService.bandController.firmwareUpdateInProcess = true;
                            FirmwareChecker.downloadFont();
                        }
                    }).start();
                }
            });
        }

        // Runs last, so a file from the launch intent is confirmed on a fully built screen with
        // appContext set.
        handleLaunchIntent();
    }
}

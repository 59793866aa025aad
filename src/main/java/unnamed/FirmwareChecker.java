/*
 * Checks an update server for newer band firmware and resource packages, then downloads them,
 * verifies them and hands them to the band controller for flashing. checkFirmwareVersion and
 * checkResVersion each fetch a short text reply from a per-model script. The reply has a version=
 * line, a crc32= line and, for firmware, a font_crc32= line. Those values go into the static
 * fields, and UpdateFwActivity is opened when the server is newer, or refreshed when it is already
 * open. downloadFirmware, downloadRes and downloadFont read those fields later, so a check must
 * run first. Every early exit of a download clears firmwareUpdateInProcess.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.UpdateFwActivity;
import evmero.mibandmaster2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * All state is static and shared by both checks and all three downloads; the async variants write
 * it from background threads.
 */
public class FirmwareChecker {

    /**
     * Expected CRC32 of the firmware file, compared in downloadFirmware; stays 0 until a reply
     * with a parseable crc32= line is read.
     */
    public static long fwCrc32;
    public static long resCrc32;
    /**
     * Expected CRC32 of the font file, filled from the optional third reply line and compared in
     * downloadFont.
     */
    public static long fontCrc32;
    /**
     * Null until checkFirmwareVersion reads a version= line; downloadFirmware aborts while it is
     * null, and it is also the version part of the firmware file name.
     */
    public static String fwVersion;
    public static String resVersion;
    /**
     * Set by the firmware check when it opens UpdateFwActivity, so that the resource check does
     * not open a second one; reset when no firmware update is offered.
     */
    public static boolean updateLaunched = false;

    /** The update host's firmware folder; the "Settings" preference update_base_url points it elsewhere (tests). */
    static String serverUrl() {
        return AppUtils.getBaseUrl(MainService.context, "update_base_url", "https://updates.example") + "/firmware/";
    }

    // ---- prefix for core fw version script
    public static String getFwVersionScript() {
        // 1S is tested before 1A, and any other Mi Band 1 model falls through to the plain script
        // name.
        if (MainService.bandController.isMiBand1S()) {
            return "get_last_fw_version_miband1s";
        }
        if (MainService.bandController.isMiBand1A()) {
            return "get_last_fw_version_miband1a";
        }
        return "get_last_fw_version_miband1";
    }

    // ---- prefix firmware
    public static String getMiliProPrefix() {
        String result = "Mili_pro";
        if (AppUtils.parseVersion(MainService.bandController.deviceProfile.getFirmwareVersion()) < AppUtils.parseVersion("1.0.0.53")) {
            result = "Mili_pro_53";
        } else if (MainService.bandController.deviceProfile.pnpProductVersion == 258
                || MainService.bandController.deviceProfile.pnpProductVersion == 260) {
            result = "Mili_pro_tph";
        } else if (MainService.bandController.deviceProfile.pnpProductVersion == 261) {
            result = "Mili_pro_tph_as7000";
        } else if (MainService.bandController.deviceProfile.pnpProductVersion == 259) {
            result = "Mili_pro_i";
        } else if (MainService.bandController.deviceProfile.pnpProductVersion == 262) {
            result = "Mili_pro_tph_indian";
        }
        return result;
    }

    /**
     * Only the two Mi Band 3 variants get a prefix; any other band gets an empty string, which
     * still yields a script or file name, just without a prefix.
     */
    public static String getFwPrefix() {
        if (MainService.bandController.isMiBand3()) {
            return "Mili_wuhan";
        }
        if (MainService.bandController.isMiBand3Nfc()) {
            return "Mili_chongqing_new_fw";
        }
        return "";
    }

    /**
     * Same model split as getFwPrefix; with an empty prefix downloadRes would build a name like
     * "_12.res".
     */
    public static String getResPrefix() {
        if (MainService.bandController.isMiBand3()) {
            return "Mili_wuhan_new_res";
        }
        if (MainService.bandController.isMiBand3Nfc()) {
            return "Mili_chongqing_new_res_ext";
        }
        return "";
    }

    // ---- get version and crc
    public static void checkFirmwareVersion() {
        Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable");
        try {
            String prefix = "";
            // The band series picks the script name; a band in none of the three series leaves the
            // prefix empty.
            if (MainService.bandController.isMiBand1Series()) {
                prefix = getFwVersionScript();
            } else if (MainService.bandController.isMiBand2Series()) {
                prefix = getMiliProPrefix();
            } else if (MainService.bandController.isMiBand3Series()) {
                prefix = getFwPrefix();
            }

            // E.g. prefix Mili_pro gives serverUrl() + "Mili_pro.php".
            String urlStr = serverUrl() + prefix + ".php";
            URL url = new URL(urlStr);
            Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable url=" + urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int responseCode = connection.getResponseCode();
            // A non-200 reply returns before any static field is touched, so values from an
            // earlier check stay in place.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                AppUtils.logError("MiBandApi.CheckFirmwareVersionsRunnable responseCode=" + responseCode);
                return;
            }

            InputStreamReader is = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(is);

            // read version
            String line1 = br.readLine();
            if (line1 == null || !line1.startsWith("version=")) {
                AppUtils.logError("MiBandApi.CheckFirmwareVersionsRunnable !line1.startsWith(\"version=\"");
                return;
            }
            String newVersion = line1.substring(8);

            // device info not read yet
            if (MainService.bandController.deviceProfile.hardwareVersion == -1
                    && MainService.bandController.deviceProfile.hardwareRevision == null) {
                // Without hardware data from the band, nothing can be compared; this returns
                // before fwVersion is stored, so the previous value is kept.
                br.close();
                is.close();
                return;
            }

            // compare versions
            int oldVersion = AppUtils.parseVersion(MainService.bandController.deviceProfile.getFirmwareVersion());
            // Both sides go through the same parser; -1 is treated below as unparseable and blocks
            // an automatic launch.
            int newVersionInt = AppUtils.parseVersion(newVersion);
            Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable oldVersion=" + oldVersion);
            Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable newVersion=" + newVersionInt);
            // Stored even when no update will be offered, so a download started by hand from the
            // activity can still build the file name.
            fwVersion = newVersion;

            // read fw crc32
            String line2 = br.readLine();
            // Without a crc32= line, fwCrc32 keeps its old value and neither launch nor refresh
            // happens, but the font line is still read.
            if (line2 != null && line2.startsWith("crc32=")) {
                // found
                String val = line2.substring(6);
                try {
                    // Parsed as a decimal long; "crc32=" is 6 characters, so the digits start at
                    // index 6.
                    fwCrc32 = Long.valueOf(val);

                    // update firmware activity
                    if (UpdateFwActivity.appContext == null) {
                        // check
                        if (oldVersion != -1 && newVersionInt != -1 && oldVersion < newVersionInt) {
                            // run update firmware activity with action check fw version
                            updateLaunched = true;
                            // Reached only when no UpdateFwActivity is open, both versions parsed
                            // and the installed one is lower; updateLaunched is already true here,
                            // so checkResVersion will refresh rather than launch.
                            Intent i = new Intent(MainService.context, UpdateFwActivity.class);
                            i.putExtra("isRunFromAutoUpdateFirmware", true);
                            // Android needs this flag to start an activity from a context that is
                            // not an Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainService.context.startActivity(i);
                        } else {
                            // nothing
                            br.close();
                            is.close();
                            // No newer firmware: the method returns before the font line is read,
                            // so fontCrc32 is updated only when an update is launched or the
                            // activity is already open.
                            updateLaunched = false;
                            return;
                        }
                    } else {
                        // refresh activity state
                        UpdateFwActivity.refreshUpdateState();
                    }
                } catch (NumberFormatException e) {
                    // A malformed crc32 value skips both launch and refresh, but reading continues
                    // with the font line.
                    AppUtils.logError(e.getMessage());
                }
            }

            // read font crc32
            String line3 = br.readLine();
            if (line3 != null && line3.startsWith("font_crc32=")) {
                // found
                String val = line3.substring(11);
                try {
                    // "font_crc32=" is 11 characters, hence substring(11).
                    fontCrc32 = Long.valueOf(val);
                } catch (NumberFormatException e) {
                    AppUtils.logError(e.getMessage());
                }
            }

            br.close();
            is.close();
        } catch (Exception e) {
        }
    }

    public static void checkFirmwareVersionAsync() {
        // Each call starts a fresh thread, so network I/O stays off the caller's thread;
        // concurrent calls are not coordinated.
        new Thread(new Runnable() {
            public void run() {
                FirmwareChecker.checkFirmwareVersion();
            }
        }).start();
    }

    public static void checkResVersion() {
        // refresh resource info from the firmware source
        if (MainService.bandController.isMiBand3Series()) {
            // Mi Band 3 models re-read the version profile here; other bands rely on a profile
            // already stored in deviceProfile.
            MainService.bandController.deviceProfile.profile = MainService.bandController.miBand2Util.getVersion();
        }
        // check
        if (MainService.bandController.deviceProfile.profile == null) {
            // With no profile there is no installed resource version to compare, so the server is
            // not contacted at all.
            AppUtils.logError("MiBandApi.CheckResVersionRunnable mOtherVersion == null");
            return;
        }

        // Resource versions are plain integers, unlike the dotted firmware versions.
        int oldVersion = MainService.bandController.deviceProfile.profile.getResourceVersion();

        try {
            String prefix = getResPrefix();
            // Only Mi Band 3 variants have a resource prefix; the reply has the same version= and
            // crc32= lines as the firmware script.
            URL urlFwVersion = new URL(serverUrl() + prefix + ".php");

            HttpURLConnection connection = (HttpURLConnection) urlFwVersion.openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // read
                InputStreamReader is = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(is);

                String line1 = br.readLine();
                if (line1 != null && line1.startsWith("version=")) {
                    String sub = line1.substring(8);
                    int newVersion = -1;
                    try {
                        // E.g. "version=12" gives 12; a non-numeric value leaves -1, which blocks
                        // an automatic launch below.
                        newVersion = Integer.valueOf(sub);
                    } catch (NumberFormatException e) {
                        AppUtils.logError(e.getMessage());
                    }
                    Log.d("MBM", "MiBandApi.CheckResVersionRunnable oldVersion=" + oldVersion);
                    Log.d("MBM", "MiBandApi.CheckResVersionRunnable newVersion=" + newVersion);
                    // Kept as the raw string because downloadRes puts it into the file name.
                    resVersion = sub;

                    // read res crc32
                    String line2 = br.readLine();
                    if (line2 != null && line2.startsWith("crc32=")) {
                        // found
                        String val = line2.substring(6);
                        try {
                            resCrc32 = Long.valueOf(val);

                            // update firmware activity
                            if (UpdateFwActivity.appContext == null && !updateLaunched) {
                                // check
                                if (newVersion != -1 && oldVersion < newVersion) {
                                    // run update firmware activity with action check fw version
                                    Intent i = new Intent(MainService.context, UpdateFwActivity.class);
                                    // Launched only when no activity is open, the firmware check
                                    // has not already launched one, and the server version is
                                    // higher. If the activity is open or updateLaunched is set,
                                    // the state is refreshed instead.
                                    i.putExtra("isRunFromAutoUpdateFirmware", true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainService.context.startActivity(i);
                                } else {
                                    // nothing
                                    br.close();
                                    is.close();
                                    // No newer resource: returns with resVersion and resCrc32
                                    // still updated for a manual download.
                                    return;
                                }
                            } else {
                                // refresh activity state
                                UpdateFwActivity.refreshUpdateState();
                            }
                        } catch (NumberFormatException e) {
                            AppUtils.logError(e.getMessage());
                        }
                    }

                    br.close();
                    is.close();
                } else {
                    AppUtils.logError("MiBandApi.CheckResVersionRunnable !line1.startsWith(\"version=\"");
                }
            } else {
                AppUtils.logError("MiBandApi.CheckResVersionRunnable responseCode=" + connection.getResponseCode());
            }
        } catch (Exception e) {
            // Network and parsing failures are logged; static fields set before the failure keep
            // their new values.
            AppUtils.logError(e.getMessage());
        }
    }

    public static void checkResVersionAsync() {
        // Same threading pattern as checkFirmwareVersionAsync.
        new Thread(new Runnable() {
            public void run() {
                FirmwareChecker.checkResVersion();
            }
        }).start();
    }

    public static void downloadFirmware() {
        // Nothing to fetch until checkFirmwareVersion has stored a version; the in-process flag is
        // released so another update can start.
        if (fwVersion == null) {
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }

        // file
        String fileName = "";
        // Mi Band 1 models use fixed names; e.g. a Mi Band 1S with fwVersion "4.16" gives
        // Mili_hr_4.16.fw.
        if (MainService.bandController.isMiBand1()) {
            fileName = "Mili_" + fwVersion + ".fw";
        } else if (MainService.bandController.isMiBand1A()) {
            fileName = "Mili_1a_" + fwVersion + ".fw";
        } else if (MainService.bandController.isMiBand1S()) {
            fileName = "Mili_hr_" + fwVersion + ".fw";
        } else if (MainService.bandController.isMiBand2Series()) {
            // The prefix is recomputed from the band's current firmware version, so it matches the
            // script that checkFirmwareVersion queried, e.g. Mili_pro_1.0.1.81.fw.
            fileName = getMiliProPrefix() + "_" + fwVersion + ".fw";
        } else if (MainService.bandController.isMiBand3Series()) {
            fileName = getFwPrefix() + "_" + fwVersion + ".fw";
        }

        // download file
        String url = serverUrl() + fileName;
        // Downloads are cached under mibandmaster/fw on external storage, and later runs reuse
        // them.
        String filePath = Environment.getExternalStorageDirectory() + "/mibandmaster/fw/" + fileName;

        Log.d("MBM", "firmwareFile=" + fileName);
        Log.d("MBM", "firmwareUrl=" + url);

        // fwVersion comes from the server reply and ends up in the path, so the final file must
        // resolve directly inside the fw folder.
        if (!isInFwFolder(filePath)) {
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }

        File file = new File(filePath);
        // A cached file skips the download but still goes through the CRC32 check below.
        if (!file.exists()) {
            Log.d("MBM", "!file.exists()");

            // download file
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_downloading));
            // downloadFile gets the bare file name and the URL; its boolean result decides whether
            // the flow continues.
            boolean downloadOk = AppUtils.downloadFile(fileName, url);
            if (!downloadOk) {
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_error));
                MainService.bandController.firmwareUpdateInProcess = false;
                Log.d("MBM", "Util.DownloadAndUpdateFirmware failed");
                return;
            }
            Log.d("MBM", "Util.DownloadAndUpdateFirmware ok");
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_ok));
        }

        // check crc32
        long fileCRC32 = AppUtils.calcCrc32(filePath);
        Log.d("MBM", "Util.DownloadAndUpdateFirmware fileCRC32=" + fileCRC32);
        Log.d("MBM", "Util.DownloadAndUpdateFirmware mLastFwVersionCRC32=" + fwCrc32);

        // check
        if (fileCRC32 != fwCrc32) {
            // A bad file, downloaded or cached, is deleted so the next attempt downloads it again
            // instead of failing on the same copy.
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.incorrent_checksum));
            MainService.bandController.firmwareUpdateInProcess = false;
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            return;
        }

        // check connection
        if (!MainService.bandController.isReady()) {
            // The file stays on disk when the band is not ready, so a retry needs no download.
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }

        // flash
        FirmwareInfo info = new FirmwareInfo(filePath, FirmwareType.FIRMWARE);
        // Mi Band 2 and 3 take a typed FirmwareInfo; Mi Band 1 models take only the path.
        if (MainService.bandController.isMiBand2Or3()) {
            MainService.bandController.runUpdateMiBand2Firmware(info);
        } else {
            MainService.bandController.runUpdateMiBand1Firmware(filePath);
        }
    }

    public static void downloadRes() {
        // Requires a prior checkResVersion that read a version= line.
        if (resVersion == null) {
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }

        // file
        String fileName = getResPrefix() + "_" + resVersion + ".res";

        // download file
        String url = serverUrl() + fileName;
        // E.g. prefix Mili_wuhan_new_res with resVersion "12" gives Mili_wuhan_new_res_12.res.
        String filePath = Environment.getExternalStorageDirectory() + "/mibandmaster/fw/" + fileName;
        // resVersion also comes from the server, so the same folder guard applies.
        if (!isInFwFolder(filePath)) {
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // download file
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_downloading));
            boolean downloadOk = AppUtils.downloadFile(fileName, url);
            if (!downloadOk) {
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_error));
                MainService.bandController.firmwareUpdateInProcess = false;
                Log.d("MBM", "Util.DownloadAndUpdateRes failed");
                return;
            }
            Log.d("MBM", "Util.DownloadAndUpdateRes ok");
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_ok));
        }

        // check crc32
        long fileCRC32 = AppUtils.calcCrc32(filePath);

        // check
        if (fileCRC32 != resCrc32) {
            // Compared against resCrc32 from checkResVersion; a mismatch deletes the file so it is
            // fetched again next time.
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.incorrent_checksum));
            MainService.bandController.firmwareUpdateInProcess = false;
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            return;
        }

        // check connection
        if (!MainService.bandController.isReady()) {
            MainService.bandController.firmwareUpdateInProcess = false;
            return;
        }

        // flash
        FirmwareInfo info = new FirmwareInfo(filePath, FirmwareType.RESOURCE);
        // Resources always take the Mi Band 2/3 flashing path, tagged as RESOURCE.
        MainService.bandController.runUpdateMiBand2Firmware(info);

    }

    /**
     * Both paths are made canonical, so "..", "." and symbolic links are resolved before
     * comparing. E.g. fwVersion "1/../../x" resolves to mibandmaster/x.fw, whose parent is not the
     * fw folder, so the result is false. A name like "a/b.fw" also fails because its parent is
     * fw/a.
     */
    private static boolean isInFwFolder(String filePath) {
        try {
            File base = new File(Environment.getExternalStorageDirectory() + "/mibandmaster/fw/").getCanonicalFile();
            File target = new File(filePath).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            // If canonical resolution fails, the path is rejected.
            return false;
        }
    }

    /**
     * Only the Mi Band 2 series has a font file; any other band just releases the in-process flag.
     */
    public static void downloadFont() {
        if (MainService.bandController.isMiBand2Series()) {
            // font file
            String fileName = "Mili_pro.ft";

            // download
            String filePath = Environment.getExternalStorageDirectory() + "/mibandmaster/fw/" + fileName;
            // The font name has no version in it, so one cached file is reused; if fontCrc32
            // changes, the mismatch deletes it and the next call downloads it again.
            String url = serverUrl() + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                // download file
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.font_downloading));
                boolean downloadOk = AppUtils.downloadFile(fileName, url);
                if (!downloadOk) {
                    UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_error));
                    MainService.bandController.firmwareUpdateInProcess = false;
                    return;
                }
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.loading_ok));
            }

            // check crc32
            long fileCRC32 = AppUtils.calcCrc32(filePath);

            // check
            if (fileCRC32 != fontCrc32) {
                // fontCrc32 stays 0 when the firmware check never read a font_crc32= line.
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.incorrent_checksum));
                MainService.bandController.firmwareUpdateInProcess = false;
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
                return;
            }

            // check connection
            if (!MainService.bandController.isReady()) {
                MainService.bandController.firmwareUpdateInProcess = false;
                return;
            }

            // flash
            FirmwareInfo info = new FirmwareInfo(filePath, FirmwareType.FONT);
            // Fonts take the same Mi Band 2 flashing path, tagged as FONT.
            MainService.bandController.runUpdateMiBand2Firmware(info);

        } else {
            // stop
            MainService.bandController.firmwareUpdateInProcess = false;
        }
    }

}

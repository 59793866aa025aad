/*
 * Routes connection debug messages to ConnectionDebugPopup when
 * MainService.settings.connectionDebug is nonzero. showDebugPopup opens the popup, and log
 * delivers text to it, retrying on the main thread while the popup instance is still null.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import evmero.mibandmaster.ConnectionDebugPopup;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;

public class DebugPopupLauncher {

    public static void showDebugPopup() {
        if (MainService.settings != null && MainService.settings.connectionDebug != 0) {
            // Nothing opens while a popup instance exists, so repeated calls after it is up add no
            // second popup. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start
            // it.
            if (MainActivity.appContext != null && ConnectionDebugPopup.instance == null) {
                try {
                    Intent intent = new Intent(MainActivity.appContext, ConnectionDebugPopup.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.appContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void log(final String message) {
        if (MainService.settings == null || MainService.settings.connectionDebug == 0) return;
        logWithRetry(message, 0);
    }

    public static void logWithRetry(final String message, final int attempt) {
        // This is checked again on every retry, so turning debug off stops the pending retries.
        if (MainService.settings == null || MainService.settings.connectionDebug == 0) return;

        if (ConnectionDebugPopup.instance != null) {
            ConnectionDebugPopup.addMessage(message);
        } else if (attempt <= 15) {
            // Popup not open yet: retry shortly on the main thread
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Attempts 0 to 15 each repost after 100 ms, so a message waits about 1.6 s
                    // for the popup. At attempt 16 it is dropped if the popup is still missing.
                    logWithRetry(message, attempt + 1);
                }
            }, 100);
        }
    }
}

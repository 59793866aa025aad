/*
 * Keeps app-wide static state: the PRO level, a token length limit, the last connection status, a
 * status message and an exiting flag. authenticate reports PRO only once level is non-zero, and
 * checkProduct compares a token length with a limit passed in. The other methods open the PRO
 * offer screen, build click listeners for PRO-only settings, send an alert byte to the band
 * through MainService, and set or clear the exiting flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.Preference;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

/**
 * The PRO gate and the app-control statics. The gate answers free unless ProBilling verified a
 * purchase: only ProBilling sets level, after checkProduct accepted the purchase token.
 */
public class BandController {

    /** Status or anti-tamper message (set by MainService and SettingsDb). */
    public static String lastMessage = "";
    /** Set when the app is ending; MainService then skips its screens. */
    public static boolean exiting = false;
    /** 0 for a free user; ProBilling sets the PRO marker after a verified purchase. */
    public static int level = 0;
    /** A purchase token must be longer than this to count. */
    public static int limit = 20;
    /** The last connection status the band code reported (0 auth ok, 3 user disconnect, 4 GATT error). */
    public static int connectionStatus = -1;

    /** True only after a verified purchase. */
    public static boolean authenticate() {
        // Any non-zero level counts as PRO, so the default 0 keeps every user on the free tier.
        return level != 0;
    }

    /** True when a purchase token of tokenLength characters is a valid one. */
    public static boolean checkProduct(int limit, int tokenLength) {
        // The comparison is strictly greater: with limit 20, a 20-character token fails and a
        // 21-character token passes.
        return tokenLength > limit;
    }

    /** Opens the PRO offer with the message of the limit the user reached. */
    public static void showBuyPopup(Context context, int messageRes) {
        if (context == null) return;
        Intent intent = new Intent().setClassName(context, "evmero.mibandmaster.BuyProPopup");
        intent.putExtra("message", messageRes);
        // Starting an activity from a context that is not an Activity, such as a service, needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity opens the offer in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Summary text of a PRO-only option. */
    public static String getUnlockHint(Context context) {
        return context.getString(R.string.func_limit);
    }

    /** Click listener of a PRO-only option: it opens the PRO offer. */
    public static Preference.OnPreferenceClickListener createLimitListener(final Context context) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showBuyPopup(context, R.string.func_limit);
                // Returning true marks the click as handled, so the preference runs no default
                // action.
                return true;
            }
        };
    }

    public static void setConnectionStatus(int status) {
        connectionStatus = status;
    }

    /** Alert level cue to the band: 1 when charging starts, 2 when it stops. */
    public static void notifyBand(int alertLevel) {
        // Returns without sending anything while the service's controller or its alert sender is
        // still null.
        if (MainService.bandController == null || MainService.bandController.alertUtil == null) return;
        // The int is narrowed to a byte, so only its low eight bits reach the band.
        MainService.bandController.alertUtil.sendAlert((byte) alertLevel);
    }

    /** Re-arms the app after the database opened (initUtils). */
    public static void loadConfig() {
        exiting = false;
    }

    /** Ends the app's screens: set when the database cannot be used. */
    public static void exitApp() {
        exiting = true;
        AppUtils.logError("BandController.exitApp " + lastMessage);
    }
}

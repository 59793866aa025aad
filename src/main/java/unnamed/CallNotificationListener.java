/*
 * Reacts to phone call state changes by showing a call alert on the band when a call rings and
 * clearing it when the call is answered or ends. On ringing, onCallStateChanged may first tell the
 * headset controller, then processNotification picks the enabled rule for the caller's contact,
 * falling back to the all-contacts rule. showNotification then queues that rule on
 * MainService.trackerHolder and raises the call counter. Off-hook and idle states stop alerts and
 * remove queued call entries, and the static lastCallStateTime and ringNotified fields carry state
 * from one callback to the next.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class CallNotificationListener extends PhoneStateListener {
    /**
     * Time of the last handled state change, set at the end of each onCallStateChanged call that
     * passes the guards; it is used to ignore off-hook or idle states that arrive within 200 ms.
     */
    static long lastCallStateTime;
    /**
     * Set when the headset controller was told of an incoming call, so onCallEnded is only sent
     * after a matching onIncomingCall.
     */
    static boolean ringNotified = false;

    void processNotification(String number) {
        ArrayList<CallNotification> notificationList;

        // The table is re-read only when marked dirty; otherwise the cached list is used as is.
        if (CallNotificationDB.dirty)
            notificationList = CallNotificationDB.getList();
        else
            notificationList = CallNotificationDB.cache;

        if (notificationList == null) {
            AppUtils.logError("CallNotificationListener.ProcessNotification notificationList == null");
            return;
        }

        String contact_id = null;
        String contact_name = null;
        CallNotification notification = null;

        // With no contact match, contact_id stays null, so only the all-contacts rule can apply
        // and the raw number is shown as the name.
        contact_id = AppUtils.getContactIdByNumber(MainService.context, number);
        if (contact_id != null)
            contact_name = AppUtils.getContactName(MainService.context, contact_id);
        else
            AppUtils.logError("CallNotificationListener.ProcessNotification contact_id by number not found");
        if (contact_name == null) {
            contact_name = number;
            AppUtils.logError("CallNotificationListener.ProcessNotification name = number");
        }

        // A rule for the caller's own contact wins and returns at once, while an all-contacts rule
        // is only remembered; if several exist, the last one seen is used when no contact rule
        // matches. Example: with rules [all_contacts, 42] and a caller whose contact id is 42, the
        // rule for 42 is shown.
        for (int i = 0; i < notificationList.size(); i++) {
            CallNotification item = notificationList.get(i);

            if (item.enabled != 1)
                continue;
            if (item.mibandVersion != MainService.settings.mibandVersion)
                continue;
            if (item.contactId.equals("all_contacts"))
                notification = item;
            if (contact_id != null && item.contactId.equals(contact_id)) {
                AppUtils.logInfo("CallNotificationListener.ProcessNotification found custom notification");
                showNotification(item, contact_name);
                return;
            }
        }
        if (notification != null) {
            AppUtils.logInfo("CallNotificationListener.ProcessNotification use default notification");
            showNotification(notification, contact_name);
        }
    }

    /**
     * Copies the rule's icon, vibration, text, timing and mode settings into a call-category queue
     * entry, with the contact name as its text and the default level.
     */
    void showNotification(CallNotification notification, String contact_name) {
        NotificationEntry entry = new NotificationEntry(
            NotificationQueue.categoryCall,
            notification.notificationIcon, // notification_icon
            notification.notificationIcon2, // notification_icon2
            notification.notificationIconSwapDelay, // notification_icon_swap_delay
            notification.vibrationTime, // vibration_time
            notification.vibrationDelay, // vibration_delay
            notification.vibrationCount, // vibration_count
            notification.color, // color
            notification.userText, // user_text
            notification.textType, // text_type
            AppSettingsDefaults.defaultLevel,
            notification.notificationTemplate, // notification_template
            notification.notificationType, // notification_type
            notification.notificationDelay, // notification_delay
            notification.notificationRepeatCount, // notification_repeat_count
            notification.notificationRepeatDelay, // notification_repeat_delay
            contact_name,
            "",
            notification.notificationScreenOn, // notification_screen_on
            notification.notificationSilentMode, // notification_silent_mode
            notification.notificationVibrateMode, // notification_vibrate_mode
            notification.notificationNormalMode, // notification_normal_mode
            notification.textTranslit, // text_translit
            "Call"
        );

        // An entry judged a duplicate of one already queued is dropped, so it is not queued,
        // counted or saved.
        boolean skip = NotificationQueue.isDuplicate(entry);

        if (!skip) {
            // The entry is queued and the queue processed right away, then the profile's call
            // count is raised and the stats are saved.
            MainService.trackerHolder.addNotification(entry);
            MainService.trackerHolder.processQueue();
            MainService.userProfile.callNotificationCount++;

            StatsDatabase.updateSettings();
            if (StatsInfoFragment.appContext != null) {
                // The counter refresh is posted to the main looper so the view update runs on the
                // main thread; it is skipped while the stats fragment has no context.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void doNothing() {}

                    @Override
                    public void run() {
                        StatsInfoFragment.updateCounters();
                    }
                });
            }
            return;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // If any service object this method needs is missing, nothing is handled.
        if (MainService.settings == null || MainService.bandController == null || MainService.bandController.alertUtil == null || MainService.trackerHolder == null) {
            AppUtils.logError("CallNotificationListener.onCallStateChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAlertUtil == null || MainService.mNotificationProcessor == null");
            return;
        }

        // Contact lookup needs READ_CONTACTS, so without it no state is handled and
        // lastCallStateTime is not updated. The check is skipped when the service context is null.
        if (MainService.context != null && ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logError("CallNotificationListener.onCallStateChanged !PERMISSION_GRANTED");
            return;
        }

        AppUtils.logInfo("CallNotificationListener.onCallStateChanged state="+state+", incomingNumber="+incomingNumber);

        switch (state) {
            // Answering and hanging up are handled alike. Example: a ringing state handled at 1000
            // ms and an idle state at 1150 ms give a gap of 150, so the idle state is ignored,
            // though lastCallStateTime still moves to 1150.
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_IDLE:
                // ignore a state change that follows the previous one within 200 ms
                if (System.currentTimeMillis() - lastCallStateTime > 200) {
                    if (MainService.headsetController != null) {
                        if (ringNotified) {
                            MainService.headsetController.onCallEnded();
                            ringNotified = false;
                        }
                        // An active headset session is stopped whenever the call leaves the
                        // ringing state.
                        if (MainService.headsetController.active) {
                            MainService.headsetController.stop();
                        }
                    }

                    // Removes queued call entries and stops any alert still running on the band.
                    MainService.trackerHolder.removeById(NotificationQueue.categoryCall);
                    MainService.bandController.alertUtil.stopAlerts();
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                if (MainService.headsetController != null && MainService.headsetController.config != null)
                {
                    // The headset is only told of the call when callConnect is 1 and muteMethod is
                    // 0.
                    if (MainService.headsetController.config.callConnect == 1 && MainService.settings.muteMethod == 0) {
                        MainService.headsetController.onIncomingCall();
                        ringNotified = true;
                    }
                }

                // The band notification is processed on every ringing state, whether or not the
                // headset was told.
                processNotification(incomingNumber);
                break;
        }

        // Recorded for every state, ringing included, so an off-hook or idle state right after
        // ringing also falls inside the 200 ms window.
        lastCallStateTime = System.currentTimeMillis();
    }

    public void doNothing() {}
}

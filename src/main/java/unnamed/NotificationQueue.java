/*
 * Keeps pending entries in one list behind one lock and drains it on a single worker thread. The
 * worker takes the head, filters it, sleeps out its delay and repeats, and hands each send to the
 * band's alert helper by display type. The list object is also the monitor for waiting: waitMs
 * waits on it and removeById notifies it, so a removal cuts a pending delay short. Once the list
 * is empty the worker clears its own reference, so the next processQueue call starts a fresh
 * thread.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.notification.NotificationTemplateActivity;

import java.util.ArrayList;

/**
 * Queue of pending band notifications (MainService.trackerHolder). Sources add entries and call
 * processQueue; one worker thread then sends them one by one through the band's AlertUtil: it
 * drops an entry that the notification switch, the ringer mode or the screen state filters out,
 * waits its delay, and sends it notificationRepeatCount times, notificationRepeatDelay seconds
 * apart. Removing an entry by id also cancels the repeats of the entry being sent.
 */
public class NotificationQueue
{
    // Entry ids of the sources other than app notifications (those carry the Android
    // notification id, which these negative values never equal).
    public static final int SOURCE_TEST = -1;
    public static final int categoryCall = -2;
    public static final int TYPE_SMS = -3;
    public static final int TYPE_EVENT = -4;
    public static final int typeAlarm = -5;

    // Display types (notification_type): the values of the *_notification_type_values arrays.
    public static final int TYPE_ICON = 0;
    public static final int TYPE_TWO_ICONS = 1;
    public static final int TYPE_VIBRATION = 2;
    public static final int TYPE_USER_TEXT = 3;
    /** The title (app title, caller, sender, alarm label) as text pieces. */
    public static final int TYPE_TEXT_PIECES = 4;
    /** The content (message, alarm time) as text pieces; the title when there is no content. */
    public static final int TYPE_TEXT_PIECES_ALT = 5;
    public static final int TYPE_TEMPLATE = 6;
    /** The band's own call alert. */
    public static final int TYPE_NO_OPTIONS = 7;
    /** The band's own message alert (SMS for SMS entries, mail otherwise). */
    public static final int TYPE_NO_OPTIONS_ALT = 8;
    public static final int TYPE_COLOR = 9;
    /** Title and content together as one text alert. */
    public static final int TYPE_TEXT_ONLY = 10;

    /**
     * Also the lock for current and worker: every read or change of the list, current and worker
     * happens while holding it, and waitMs waits on it.
     */
    final ArrayList<NotificationEntry> queue = new ArrayList<>();
    /** The entry being sent, null while idle. */
    NotificationEntry current;
    /** Set by removeById when the entry being sent is removed. */
    volatile boolean cancelled;
    /**
     * Non-null while a worker runs; processEntries sets it back to null under the lock just before
     * returning, so processQueue never takes a finished thread for a running one.
     */
    Thread worker;

    /**
     * Only queues the entry; nothing is sent until processQueue runs, though a worker already
     * running picks it up on its next loop.
     */
    public void addNotification(NotificationEntry entry)
    {
        synchronized (queue)
        {
            queue.add(entry);
        }
    }

    /**
     * Starts the worker unless it runs already; callers are on the main thread, so sending (which
     * sleeps between alerts) happens on the worker.
     */
    public void processQueue()
    {
        synchronized (queue)
        {
            // A running worker checks the list again before it exits, so an entry added meanwhile
            // is still sent without a second thread.
            if (worker != null)
                return;
            worker = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    processEntries();
                }
            }, "NotificationQueue");
            worker.start();
        }
    }

    /**
     * Drops the queued entries with this id and stops the repeats of the entry being sent when it
     * has this id.
     */
    public void removeById(int id)
    {
        synchronized (queue)
        {
            // Walks backwards so that removing at i does not shift entries that are still to be
            // checked.
            for (int i = queue.size() - 1; i >= 0; i--)
                if (queue.get(i).id == id)
                    queue.remove(i);
            // The entry being sent has already left the list, so it is found through current.
            // Setting cancelled and notifying wakes waitMs at once; waitMs then returns false,
            // which ends the entry's remaining delay and repeats.
            if (current != null && current.id == id)
            {
                cancelled = true;
                queue.notifyAll();
            }
        }
    }

    /**
     * True when an equal entry (same source, display settings and texts) is queued or being sent.
     */
    public static boolean isDuplicate(NotificationEntry entry)
    {
        // Reads the service's queue; with no queue nothing counts as a duplicate.
        NotificationQueue q = MainService.trackerHolder;
        if (q == null)
            return false;
        synchronized (q.queue)
        {
            if (q.current != null && isSame(q.current, entry))
                return true;
            for (NotificationEntry e : q.queue)
                if (isSame(e, entry))
                    return true;
        }
        return false;
    }

    /**
     * Compares source id, display settings and texts only. Delay, repeat count and repeat delay,
     * textPieces, the icon swap delay, textTranslit and the screen and ringer flags are ignored,
     * so entries that differ only there count as equal; TextUtils.equals treats two nulls as
     * equal.
     */
    static boolean isSame(NotificationEntry a, NotificationEntry b)
    {
        return a.id == b.id && a.notificationType == b.notificationType && a.notificationIcon == b.notificationIcon
                && a.notificationIcon2 == b.notificationIcon2 && a.vibrationTime == b.vibrationTime
                && a.vibrationDelay == b.vibrationDelay && a.vibrationCount == b.vibrationCount && a.color == b.color
                && a.textType == b.textType && TextUtils.equals(a.userText, b.userText)
                && TextUtils.equals(a.notificationTemplate, b.notificationTemplate) && TextUtils.equals(a.appName, b.appName)
                && TextUtils.equals(a.title, b.title) && TextUtils.equals(a.content, b.content);
    }

    /**
     * Worker loop: takes one entry at a time under the lock and sends it with the lock released,
     * until the list is empty.
     */
    void processEntries()
    {
        while (true)
        {
            NotificationEntry entry;
            synchronized (queue)
            {
                // worker is cleared inside the same lock that processQueue uses, so an entry added
                // after this check always meets either this loop or a new worker.
                if (queue.isEmpty())
                {
                    current = null;
                    worker = null;
                    return;
                }
                // Oldest entry first; it leaves the list before sending, so removeById reaches it
                // only through current.
                entry = queue.remove(0);
                current = entry;
                // Reset for each entry, so cancelling the previous entry does not cancel this one.
                cancelled = false;
            }
            // Sending runs outside the synchronized block, so sources can add or remove entries
            // during the long waits; waitMs also releases the lock while it waits.
            send(entry);
        }
    }

    /**
     * False when the entry must not go out now: notifications are switched off, the flag of the
     * current ringer mode is 0, or the screen is on and the entry is not for a lit screen.
     */
    static boolean passesFilters(NotificationEntry entry)
    {
        if (MainService.settings == null || MainService.settings.notificationEnabled == 0)
        {
            AppUtils.log("NotificationQueue notifications disabled, drop " + entry.appName);
            return false;
        }
        AudioManager audioManager = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        // Picks the flag matching the ringer: silent, vibrate, or the normal flag for any other
        // mode.
        int flag = mode == AudioManager.RINGER_MODE_SILENT ? entry.notificationSilentMode
                : mode == AudioManager.RINGER_MODE_VIBRATE ? entry.notificationVibrateMode : entry.notificationNormalMode;
        if (flag == 0)
        {
            AppUtils.log("NotificationQueue ringer mode " + mode + " off, drop " + entry.appName);
            return false;
        }
        PowerManager powerManager = (PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE);
        // isInteractive counts as a lit screen here; an entry with notificationScreenOn 0 is
        // dropped then.
        if (powerManager.isInteractive() && entry.notificationScreenOn == 0)
        {
            AppUtils.log("NotificationQueue screen on, drop " + entry.appName);
            return false;
        }
        return true;
    }

    void send(NotificationEntry entry)
    {
        // The filters see the device state at send time, after the entry may have waited in the
        // list, not the state when it was queued.
        if (!passesFilters(entry))
            return;
        // The delay is in seconds, so 5 waits 5000 ms, and the long factor keeps large values from
        // overflowing int. A removal during the delay drops the entry before anything is sent.
        if (!waitMs(entry.notificationDelay * 1000L))
            return;
        // A repeat count of 0 or less still sends once. Example: count 3 with repeat delay 10
        // sends right after the initial delay, then about 10 s and 20 s later, plus the time each
        // send takes.
        int count = Math.max(entry.notificationRepeatCount, 1);
        for (int i = 0; i < count; i++)
        {
            if (i > 0 && !waitMs(entry.notificationRepeatDelay * 1000L))
                return;
            // bandController is read again for every send, so each repeat uses the controller
            // current at that moment.
            dispatch(MainService.bandController, entry);
        }
    }

    /**
     * Waits ms milliseconds; false when the entry being sent was removed meanwhile.
     */
    boolean waitMs(long ms)
    {
        // An absolute deadline lets a spurious wakeup resume waiting only for the time left rather
        // than restarting the full wait.
        long end = System.currentTimeMillis() + ms;
        synchronized (queue)
        {
            long left;
            while (!cancelled && (left = end - System.currentTimeMillis()) > 0)
            {
                try
                {
                    // wait releases the lock, so removeById and addNotification can run in the
                    // meantime.
                    queue.wait(left);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait like a cancel.
                    return false;
                }
            }
            // Zero or negative ms skip the loop and only report whether the entry has been
            // cancelled.
            return !cancelled;
        }
    }

    /**
     * Sends one entry by its display type.
     */
    void dispatch(MiBandApi band, NotificationEntry entry)
    {
        AlertUtil alert = band.alertUtil;
        byte textAlert = entry.textType == 1 ? AlertUtil.typeCall : AlertUtil.typeMail;
        // Null texts become empty and piece counts below 1 become 1, so the alert helpers never
        // get null text or zero pieces.
        String title = entry.title == null ? "" : entry.title;
        String content = entry.content == null ? "" : entry.content;
        int pieces = Math.max(entry.textPieces, 1);
        int type = entry.notificationType;
        AppUtils.log("NotificationQueue.dispatch " + entry.appName + " type=" + type);

        if (type == TYPE_ICON)
            alert.sendNotificationIcon(entry.notificationIcon);
        else if (type == TYPE_TWO_ICONS)
        {
            alert.sendNotificationIcon(entry.notificationIcon);
            // The swap delay goes straight to waitMs, so it is in milliseconds, unlike the entry's
            // delays in seconds; a removal during it skips the second icon.
            if (waitMs(entry.notificationIconSwapDelay))
                alert.sendNotificationIcon(entry.notificationIcon2);
        }
        else if (type == TYPE_VIBRATION)
            alert.sendCustomAlert(entry.vibrationTime, entry.vibrationDelay, entry.vibrationCount);
        else if (type == TYPE_USER_TEXT)
            sendText(band, textAlert, entry.userText, entry.textTranslit);
        else if (type == TYPE_TEXT_PIECES)
            alert.sendAlertTextPieces(textAlert, title, pieces, entry.textTranslit);
        else if (type == TYPE_TEXT_PIECES_ALT)
            alert.sendAlertTextPieces(textAlert, content.isEmpty() ? title : content, pieces, entry.textTranslit);
        else if (type == TYPE_TEMPLATE)
            sendTemplate(band, entry, title, content);
        else if (type == TYPE_NO_OPTIONS)
            alert.sendCallAlert();
        else if (type == TYPE_NO_OPTIONS_ALT)
        {
            // SMS entries carry the source id TYPE_SMS, so the id, not a display setting, chooses
            // the SMS alert over the mail alert.
            if (entry.id == TYPE_SMS)
                alert.sendSmsAlert();
            else
                alert.sendMailAlert();
        }
        else if (type == TYPE_COLOR)
            alert.sendAlertColor(entry.color);
        else if (type == TYPE_TEXT_ONLY)
            alert.sendAlertTitle(textAlert, title, content, entry.textTranslit);
        else
            AppUtils.logError("NotificationQueue.dispatch unknown type " + type);
    }

    /**
     * A text alert on bands that have one; otherwise the text goes out as a mail alert's title.
     */
    static void sendText(MiBandApi band, byte textAlert, String text, int textTranslit)
    {
        if (band.isTextAlertSupported())
            band.alertUtil.sendAlertText(textAlert, text, textTranslit);
        else
            band.alertUtil.sendAlertTitle(AlertUtil.typeMail, text, "", textTranslit);
    }

    /**
     * Runs the template string element by element (see NotificationTemplateActivity): I icon,
     * V vibration, D pause, T/C user text, H/G title pieces, R/E content pieces, N call alert,
     * M mail alert, J colour, B title and content.
     */
    void sendTemplate(MiBandApi band, NotificationEntry entry, String title, String content)
    {
        AlertUtil alert = band.alertUtil;
        String template = entry.notificationTemplate == null ? "" : entry.notificationTemplate;
        for (NotificationElement element : NotificationTemplateActivity.parseTemplateString(template))
        {
            // Checked before each element, so a removal stops the template between elements, while
            // an element already sending finishes. A D element's own waitMs result is not used; a
            // cancel during the pause is caught here on the next pass.
            if (cancelled)
                return;
            // variant 1 picks the call text alert for T, H and R elements and any other value the
            // mail alert; B always uses the mail alert.
            byte textAlert = element.variant == 1 ? AlertUtil.typeCall : AlertUtil.typeMail;
            int type = element.type;
            if (type == NotificationTemplateActivity.typeI)
                alert.sendNotificationIcon(element.icon);
            else if (type == NotificationTemplateActivity.typeV)
                alert.sendCustomAlert(element.vibration, 0, 1);
            else if (type == NotificationTemplateActivity.typeD)
                waitMs(element.delay);
            else if (type == NotificationTemplateActivity.typeT)
                sendText(band, textAlert, element.text, entry.textTranslit);
            else if (type == NotificationTemplateActivity.typeH)
                alert.sendAlertTextPieces(textAlert, title, element.value, entry.textTranslit);
            else if (type == NotificationTemplateActivity.typeR)
                alert.sendAlertTextPieces(textAlert, content, element.value, entry.textTranslit);
            else if (type == NotificationTemplateActivity.typeN)
                alert.sendCallAlert();
            else if (type == NotificationTemplateActivity.typeM)
                alert.sendMailAlert();
            else if (type == NotificationTemplateActivity.typeJ)
                alert.sendAlertColor(element.color);
            else if (type == NotificationTemplateActivity.typeB)
                alert.sendAlertTitle(AlertUtil.typeMail, title, content, entry.textTranslit);
        }
    }
}

/*
 * Mutable record of one SMS notification rule: which contact it matches, how the band shows and
 * vibrates it, when and how often it fires, and in which phone states. The constructor copies
 * every column in table order without checking anything. Callers must therefore pass the values in
 * exactly that order.
 */
package unnamed;

/**
 * One row of the SMS notification table (SmsNotificationDB), fields in column order.
 */
public class SmsNotification {

    public int id;
    public String contactId;
    public int notificationIcon;
    public int notificationIcon2;
    public int notificationIconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public int color;
    public String userText;
    public int textType;
    public int textPieces;
    public String notificationTemplate;
    public int notificationType;
    public int notificationDelay;
    public int notificationRepeatCount;
    public int notificationRepeatDelay;
    /**
     * Include and exclude filters are held as raw strings; nothing here parses or checks them.
     */
    public String filterContentInclude;
    public String filterContentExclude;
    public int mibandVersion;
    /**
     * Four int flags, one per phone state (screen on, silent, vibrate, normal), each kept as the
     * stored value.
     */
    public int notificationScreenOn;
    public int notificationSilentMode;
    public int notificationVibrateMode;
    public int notificationNormalMode;
    public int textTranslit;
    /**
     * An int column value rather than a boolean.
     */
    public int enabled;

    /**
     * Twenty-six positional arguments, most of them int, in field order. A swapped or inserted
     * argument still compiles and shifts every later column silently.
     */
    public SmsNotification(int id, String contactId, int notificationIcon, int notificationIcon2, int notificationIconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText, int textType, int textPieces, String notificationTemplate, int notificationType, int notificationDelay, int notificationRepeatCount, int notificationRepeatDelay, String filterContentInclude, String filterContentExclude, int mibandVersion, int notificationScreenOn, int notificationSilentMode, int notificationVibrateMode, int notificationNormalMode, int textTranslit, int enabled) {
        this.id = id;
        this.contactId = contactId;
        this.notificationIcon = notificationIcon;
        this.notificationIcon2 = notificationIcon2;
        this.notificationIconSwapDelay = notificationIconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.color = color;
        this.userText = userText;
        this.textType = textType;
        this.textPieces = textPieces;
        this.notificationTemplate = notificationTemplate;
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.notificationRepeatCount = notificationRepeatCount;
        this.notificationRepeatDelay = notificationRepeatDelay;
        this.filterContentInclude = filterContentInclude;
        this.filterContentExclude = filterContentExclude;
        this.mibandVersion = mibandVersion;
        this.notificationScreenOn = notificationScreenOn;
        this.notificationSilentMode = notificationSilentMode;
        this.notificationVibrateMode = notificationVibrateMode;
        this.notificationNormalMode = notificationNormalMode;
        this.textTranslit = textTranslit;
        this.enabled = enabled;
    }
}

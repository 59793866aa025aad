/*
 * Carries everything needed to send one band notification: what to show (notificationType with its
 * icon, vibration, text, template or colour settings), when and how often to send it, and the
 * ringer-mode and screen flags that decide whether it goes out at all. NotificationQueue reads
 * these fields in its filters, send loop and dispatch, and compares most of them when looking for
 * duplicates.
 */
package unnamed;

/**
 * One pending band notification. Every source (app listener, call listener, SMS receiver, event
 * processor, alarms, the edit screens' tests) builds it through the one constructor below, by
 * argument position. The id is the Android notification id for app notifications, or one of the
 * NotificationQueue source constants for the other sources.
 */
public class NotificationEntry
{
    public int id;
    public int notificationIcon;
    /**
     * Second icon, shown after notificationIconSwapDelay in the two-icon display type.
     */
    public int notificationIcon2;
    public int notificationIconSwapDelay;
    /**
     * The three vibration values are passed as they are to the band's custom vibration alert.
     */
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public int color;
    public String userText;
    /**
     * 1 selects the call text alert and any other value the mail text alert.
     */
    public int textType;
    /**
     * Piece count for the text-pieces display types; values below 1 are sent as 1.
     */
    public int textPieces;
    /**
     * Template string for the template display type; null is treated as empty.
     */
    public String notificationTemplate;
    public int notificationType;
    /** Seconds before the first send. */
    public int notificationDelay;
    /** Number of sends (1 = once). */
    public int notificationRepeatCount;
    /** Seconds between two sends. */
    public int notificationRepeatDelay;
    /**
     * A null title or content is sent as empty text.
     */
    public String title;
    public String content;
    /**
     * For notificationScreenOn and the three ringer-mode flags, 0 drops the entry in that state
     * and any other value lets it through.
     */
    public int notificationScreenOn;
    public int notificationSilentMode;
    public int notificationVibrateMode;
    public int notificationNormalMode;
    /**
     * Passed through unchanged to every text alert.
     */
    public int textTranslit;
    /**
     * Shown in log lines and compared when looking for duplicates.
     */
    public String appName;

    public NotificationEntry(int id, int notificationIcon, int notificationIcon2, int notificationIconSwapDelay,
                             int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText,
                             int textType, int textPieces, String notificationTemplate, int notificationType,
                             int notificationDelay, int notificationRepeatCount, int notificationRepeatDelay,
                             String title, String content, int notificationScreenOn, int notificationSilentMode,
                             int notificationVibrateMode, int notificationNormalMode, int textTranslit, String appName)
    {
        this.id = id;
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
        this.title = title;
        this.content = content;
        this.notificationScreenOn = notificationScreenOn;
        this.notificationSilentMode = notificationSilentMode;
        this.notificationVibrateMode = notificationVibrateMode;
        this.notificationNormalMode = notificationNormalMode;
        this.textTranslit = textTranslit;
        this.appName = appName;
    }
}

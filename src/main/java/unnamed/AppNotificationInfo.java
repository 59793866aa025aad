/*
 * Holds one app's notification rule as a row in public, mutable fields. The constructor copies its
 * 32 arguments in field order without checking them. Long runs of int parameters mean a swapped
 * argument compiles and goes to the wrong column. A new column has to be added to the fields, the
 * constructor and every call that builds one.
 */
package unnamed;

/**
 * One row of the app notification table (AppNotificationDB), fields in column order. category:
 * 0 calls only, 1 messages only, 2 all.
 */
public class AppNotificationInfo {

    public int id;
    /**
     * packageName, userText, notificationTemplate and the four filter texts are the only reference
     * fields. They keep what the caller passed, null included.
     */
    public String packageName;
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
    public String filterHeaderInclude;
    public String filterContentInclude;
    public String filterHeaderExclude;
    public String filterContentExclude;
    /**
     * Codes 0, 1 and 2 as in the class comment. Other values are stored without checks.
     */
    public int category;
    public int mibandVersion;
    public int notificationIgnoreTime;
    public int notificationScreenOn;
    public int notificationSilentMode;
    public int notificationVibrateMode;
    public int notificationNormalMode;
    public int textTranslit;
    public int showAppName;
    public int ignoreGroup;
    public int enabled;

    /**
     * Positional arguments in field order, copied unchanged with no defaults or range checks.
     */
    public AppNotificationInfo(int id, String packageName, int notificationIcon, int notificationIcon2, int notificationIconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText, int textType, int textPieces, String notificationTemplate, int notificationType, int notificationDelay, int notificationRepeatCount, int notificationRepeatDelay, String filterHeaderInclude, String filterContentInclude, String filterHeaderExclude, String filterContentExclude, int category, int mibandVersion, int notificationIgnoreTime, int notificationScreenOn, int notificationSilentMode, int notificationVibrateMode, int notificationNormalMode, int textTranslit, int showAppName, int ignoreGroup, int enabled) {
        this.id = id;
        this.packageName = packageName;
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
        this.filterHeaderInclude = filterHeaderInclude;
        this.filterContentInclude = filterContentInclude;
        this.filterHeaderExclude = filterHeaderExclude;
        this.filterContentExclude = filterContentExclude;
        this.category = category;
        this.mibandVersion = mibandVersion;
        this.notificationIgnoreTime = notificationIgnoreTime;
        this.notificationScreenOn = notificationScreenOn;
        this.notificationSilentMode = notificationSilentMode;
        this.notificationVibrateMode = notificationVibrateMode;
        this.notificationNormalMode = notificationNormalMode;
        this.textTranslit = textTranslit;
        this.showAppName = showAppName;
        this.ignoreGroup = ignoreGroup;
        this.enabled = enabled;
    }
}

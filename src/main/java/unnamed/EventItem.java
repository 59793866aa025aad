/*
 * A plain mutable record of one stored event rule. It holds the event and its threshold, the same
 * icon, vibration, colour, text, timing, repeat, band-version and phone-mode fields as a call
 * notification, and both enabled and triggered. All fields are public and non-final, so a row can
 * be changed in memory without touching the table.
 */
package unnamed;

/**
 * One row of the event notification table (EventNotificationDB), fields in column order. eventId
 * indexes events_array; paramN is the event's threshold; triggered marks a fired rule.
 */
public class EventItem {

    public int id;
    public int eventId;
    public int paramN;
    public int notificationIcon;
    public int notificationIcon2;
    public int notificationIconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public int color;
    public String userText;
    public int textType;
    public String notificationTemplate;
    public int notificationType;
    public int notificationDelay;
    public int notificationRepeatCount;
    public int notificationRepeatDelay;
    public int mibandVersion;
    public int notificationScreenOn;
    public int notificationSilentMode;
    public int notificationVibrateMode;
    public int notificationNormalMode;
    public int textTranslit;
    public int enabled;
    /**
     * An int like enabled, and the constructor's last argument.
     */
    public int triggered;

    /**
     * Takes 25 arguments in field order, 23 of them ints. A swapped pair of int arguments still
     * compiles but lands in the wrong columns, so call sites must follow this exact order. Each
     * value is stored as given, with no range checks on the ids, thresholds or flags.
     */
    public EventItem(int id, int eventId, int paramN, int notificationIcon, int notificationIcon2, int notificationIconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText, int textType, String notificationTemplate, int notificationType, int notificationDelay, int notificationRepeatCount, int notificationRepeatDelay, int mibandVersion, int notificationScreenOn, int notificationSilentMode, int notificationVibrateMode, int notificationNormalMode, int textTranslit, int enabled, int triggered) {
        this.id = id;
        this.eventId = eventId;
        this.paramN = paramN;
        this.notificationIcon = notificationIcon;
        this.notificationIcon2 = notificationIcon2;
        this.notificationIconSwapDelay = notificationIconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.color = color;
        this.userText = userText;
        this.textType = textType;
        this.notificationTemplate = notificationTemplate;
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.notificationRepeatCount = notificationRepeatCount;
        this.notificationRepeatDelay = notificationRepeatDelay;
        this.mibandVersion = mibandVersion;
        this.notificationScreenOn = notificationScreenOn;
        this.notificationSilentMode = notificationSilentMode;
        this.notificationVibrateMode = notificationVibrateMode;
        this.notificationNormalMode = notificationNormalMode;
        this.textTranslit = textTranslit;
        this.enabled = enabled;
        this.triggered = triggered;
    }
}

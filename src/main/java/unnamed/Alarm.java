/*
 * Holds one alarm row in public, mutable fields that callers read and change directly. The
 * constructor copies its 41 arguments in field order and checks none of them. Most parameters are
 * consecutive ints, so two swapped arguments still compile and silently land in the wrong columns.
 * Adding or moving a column means changing the field list, the constructor and every call that
 * builds an Alarm, all in the same order.
 */
package unnamed;

/**
 * One row of the alarm table (AlarmDatabase), fields in column order. repeatMode: 0 once, 1 periodic
 * reminder in a time window, 2 weekly, 3 smart, 4 native band alarm (slot alarmIndex), 5 timer,
 * 10 one-shot re-remind.
 */
public class Alarm {

    /**
     * The row's id, stored exactly as given.
     */
    public int id;
    public int repeatMode;
    /**
     * label, userText and notificationTemplate are the only reference fields. They keep whatever
     * the caller passed, including null.
     */
    public String label;
    public int timerId;
    /**
     * Only used as a band slot with repeatMode 4, according to the class comment.
     */
    public int alarmIndex;
    public int alarmRepeatEnabled;
    public int alarmRepeatInterval;
    public int errorOfWrite;
    public int smartNative;
    public int smartTime;
    public int smartMinNextTime;
    public int enabled;
    public int repeatIntervalHour;
    public int repeatIntervalMinute;
    public int repeatDays;
    public int repeatStartTimeHour;
    public int repeatStartTimeMinute;
    public int repeatEndTimeHour;
    public int repeatEndTimeMinute;
    public int timerTimeHour;
    public int timerTimeMinute;
    public int timerDuration;
    public int timerIntervalHour;
    public int timerIntervalMinute;
    public int timerStartTime;
    public int hour;
    public int minute;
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
    public int notificationRepeatCount;
    public int notificationRepeatDelay;
    public int mibandVersion;

    /**
     * The arguments are positional, in exactly the field order above. Nothing is validated or
     * defaulted, so an out-of-range repeatMode or hour is stored as given.
     */
    public Alarm(int id, int repeatMode, String label, int timerId, int alarmIndex, int alarmRepeatEnabled, int alarmRepeatInterval, int errorOfWrite, int smartNative, int smartTime, int smartMinNextTime, int enabled, int repeatIntervalHour, int repeatIntervalMinute, int repeatDays, int repeatStartTimeHour, int repeatStartTimeMinute, int repeatEndTimeHour, int repeatEndTimeMinute, int timerTimeHour, int timerTimeMinute, int timerDuration, int timerIntervalHour, int timerIntervalMinute, int timerStartTime, int hour, int minute, int notificationIcon, int notificationIcon2, int notificationIconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText, int textType, String notificationTemplate, int notificationType, int notificationRepeatCount, int notificationRepeatDelay, int mibandVersion) {
        this.id = id;
        this.repeatMode = repeatMode;
        this.label = label;
        this.timerId = timerId;
        this.alarmIndex = alarmIndex;
        this.alarmRepeatEnabled = alarmRepeatEnabled;
        this.alarmRepeatInterval = alarmRepeatInterval;
        this.errorOfWrite = errorOfWrite;
        this.smartNative = smartNative;
        this.smartTime = smartTime;
        this.smartMinNextTime = smartMinNextTime;
        this.enabled = enabled;
        this.repeatIntervalHour = repeatIntervalHour;
        this.repeatIntervalMinute = repeatIntervalMinute;
        this.repeatDays = repeatDays;
        this.repeatStartTimeHour = repeatStartTimeHour;
        this.repeatStartTimeMinute = repeatStartTimeMinute;
        this.repeatEndTimeHour = repeatEndTimeHour;
        this.repeatEndTimeMinute = repeatEndTimeMinute;
        this.timerTimeHour = timerTimeHour;
        this.timerTimeMinute = timerTimeMinute;
        this.timerDuration = timerDuration;
        this.timerIntervalHour = timerIntervalHour;
        this.timerIntervalMinute = timerIntervalMinute;
        this.timerStartTime = timerStartTime;
        this.hour = hour;
        this.minute = minute;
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
        this.notificationRepeatCount = notificationRepeatCount;
        this.notificationRepeatDelay = notificationRepeatDelay;
        this.mibandVersion = mibandVersion;
    }
}

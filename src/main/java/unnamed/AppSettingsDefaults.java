/*
 * Holds the app's default values and limits as public static fields that other classes read; it
 * has no methods or behaviour of its own. The fields are not final, so an assignment anywhere
 * replaces the default for every later reader in the same process. Several defaults sit inside
 * limits from the second group, and several template strings repeat one another. Changing one
 * value can therefore call for a matching change elsewhere.
 */
package unnamed;

/**
 * Default values, one field per meaning. The first group holds one default per settings column,
 * in SettingsDb's column order and named like the SettingsInfo field (the band and scale MAC
 * columns share macAddressDefault, "no device"); SettingsDb.insertDefaultRow and the
 * MiBandDatabaseHelper migrations read them. The other groups hold the limits and the defaults
 * of the theme, the notification rules, alarms and function-button profiles.
 */
public class AppSettingsDefaults {

    // ---- settings columns (SettingsDb order)
    public static int priority = 0;
    public static int authMethod = 3;
    /**
     * Yes/no settings in this group are ints holding 0 or 1, unlike the boolean theme flags
     * further down.
     */
    public static int isPaired = 0;
    public static int mibandVersion = 0;
    /**
     * One string serves both MAC columns, so changing it moves the no-device marker of the band
     * and the scale together.
     */
    public static String macAddressDefault = "FF:FF:FF:FF:FF:FF";
    public static String name = "";
    public static int notificationEnabled = 1;
    public static int lastSyncTime = 0;
    public static int lastHrSyncTime = 0;
    public static int hrConstMeasureMode = 0;
    /**
     * A float, unlike the int columns around it; its 10.0 lies above the floor of 1.0 held in
     * scaleFactorLow.
     */
    public static float hrIntervalMeasure = 10.0F;
    /**
     * 60 lies inside minHrRest to maxHrRest, 40 to 100.
     */
    public static int hrRest = 60;
    /**
     * 200 lies inside the 100 to 300 range that maxItemsPerPage and maxHistoryEntries give for
     * hr_max.
     */
    public static int hrMax = 200;
    /**
     * 8000 lies inside minStepsGoal to maxStepsGoal, 100 to 100000.
     */
    public static int stepsGoal = 8000;
    /**
     * Start and end of the measuring window both default to 0:00, so the window starts where it
     * ends.
     */
    public static int hrMeasureStartTimeHour = 0;
    public static int hrMeasureStartTimeMinute = 0;
    public static int hrMeasureEndTimeHour = 0;
    public static int hrMeasureEndTimeMinute = 0;
    public static int hrChartPeriod = 0;
    public static int hrChartInterval = 0;
    public static int funcButtonProfileId = 1;
    public static int funcButtonEnabled = 1;
    public static int liftWristBright = 0;
    public static int flipWrist = 0;
    public static int antiLost = 0;
    public static int hourFormat24 = 1;
    public static int goalRemind = 1;
    public static int distanceUnit = 0;
    public static int timeType = 0;
    public static int menuItems = 63;
    public static String menuItemsMb3Str = "SHWANM";
    public static int connectedBroadcast = 0;
    public static int silentConfigMode = 0;
    public static int silentConfigLiftWrist = 0;
    /**
     * A start of 23:00 is later than the end of 7:00, so this default window runs across midnight.
     */
    public static int silentConfigStartTimeHour = 23;
    public static int silentConfigStartTimeMinute = 0;
    public static int silentConfigEndTimeHour = 7;
    public static int silentConfigEndTimeMinute = 0;
    public static int sedentaryConfigEnabled = 0;
    public static int sedentaryConfigInterval = 60;
    public static int sedentaryConfigSilentPeriod = 0;
    /**
     * The sedentary window runs 8:00 to 21:00, and its silent break of 12:00 to 14:00 lies inside
     * it.
     */
    public static int sedentaryConfigStartTimeHour = 8;
    public static int sedentaryConfigStartTimeMinute = 0;
    public static int sedentaryConfigEndTimeHour = 21;
    public static int sedentaryConfigEndTimeMinute = 0;
    public static int sedentaryConfigSilentStartTimeHour = 12;
    public static int sedentaryConfigSilentStartTimeMinute = 0;
    public static int sedentaryConfigSilentEndTimeHour = 14;
    public static int sedentaryConfigSilentEndTimeMinute = 0;
    /**
     * Height is an int and weight a float, so the two user-info columns take different types.
     */
    public static int userInfoHeight = 176;
    public static float userInfoWeight = 70.0F;
    public static int userInfoGender = 0;
    public static int userInfoYear = 1991;
    public static int userInfoMonth = 1;
    public static int userInfoDay = 1;
    public static int wayLocation = 1;
    public static int hrAvg = 0;
    public static int logFile = 1;
    public static int homeBlockDistance = 0;
    public static int ttsEnabled = 0;
    public static int heartrateUseAbsoluteValues = 0;
    public static int fullHrState = 0;
    public static int realtimeSteps = 1;
    public static int checkUpdate = 1;
    public static int discoveryOnConnect = 0;
    public static int intervalSync = 0;
    public static int weatherEnabled = 0;
    /**
     * The city name and its numeric id are separate defaults, and nothing here derives one from
     * the other, so a different default city needs both changed.
     */
    public static String weatherCity = "Moscow";
    public static int weatherCityId = 524901;
    public static int weatherInterval = 60;
    public static int weatherProvider = 0;
    public static int weatherLastTime = 0;
    public static int weatherUseLocation = 0;
    public static int weatherUseCachedLocation = 0;
    /**
     * Cached coordinates start at 0.0, 0.0, with weatherUseCachedLocation off.
     */
    public static float weatherCachedLat = 0.0F;
    public static float weatherCachedLon = 0.0F;
    public static int lockScreen = 0;
    public static int gfSync = 0;
    public static int checkUpdateApp = 1;
    public static int nightmodeConfigMode = 0;
    /**
     * The same 23:00 to 7:00 pair as the silent-mode defaults, so this window also crosses
     * midnight.
     */
    public static int nightmodeConfigStartTimeHour = 23;
    public static int nightmodeConfigStartTimeMinute = 0;
    public static int nightmodeConfigEndTimeHour = 7;
    public static int nightmodeConfigEndTimeMinute = 0;
    public static int toastRunMifit = 1;
    public static int toastAuthOk = 1;
    public static int weightVersion = 0;
    public static int weightIsPaired = 0;
    public static int weightLastSyncTime = 0;
    public static int weightReconnectDelay = 60;
    public static int weightReconnectAlways = 0;
    public static String languageMiband = "system";
    public static int notificationDataType = 0;
    public static int connectionDebug = 0;
    public static int emoticons = 0;
    public static int muteMethod = 0;
    public static int dontShowDiscount = 0;

    // ---- limits the settings screens clamp to
    public static float scaleFactorLow = 1.0F;  // lowest heart-rate measure interval, minutes
    public static int minHrRest = 40;
    public static int maxHrRest = 100;
    public static int maxItemsPerPage = 100;  // lowest hr_max
    public static int maxHistoryEntries = 300;  // highest hr_max
    public static int minStepsGoal = 100;
    public static int maxStepsGoal = 100000;
    /**
     * Floors for the notification-rule vibration settings; the rule defaults of 300, 300 and 2 sit
     * above 50, 50 and 1.
     */
    public static int minVibrationTime = 50;
    public static int minVibrationDelay = 50;
    public static int minVibrationCount = 1;
    /**
     * A cap of 5 function-button profiles, while new settings point at funcButtonProfileId 1.
     */
    public static int maxFuncButtonProfiles = 5;
    public static int maxTapCount = 5;
    public static int maxTimerCount = 10;

    // ---- theme and device icons
    public static boolean lightTheme = false;
    public static boolean lightNotification = false;
    public static boolean transparentNotification = false;
    public static boolean statusbarChangeColor = false;
    /**
     * Both band models map to the same bracelet drawable id.
     */
    public static int miBand1Icon = evmero.mibandmaster2.R.drawable.bracelet;
    public static int miBand2Icon = evmero.mibandmaster2.R.drawable.bracelet;

    // ---- notification rules (app, call, SMS, event, alarm) and their template elements
    public static int defaultEnabled = 1;
    public static int defaultNotificationIcon = 0;
    public static int defaultNotificationIcon2 = 0;
    public static int defaultIconSwapDelay = 0;
    public static int defaultVibrationTime = 300;
    public static int defaultVibrationDelay = 300;
    public static int defaultVibrationCount = 2;
    public static int defaultColor = 393728;
    public static String defaultUserText = "";
    public static int defaultTextType = 0;
    public static int defaultTextPieces = 1;
    public static int defaultTextTranslit = 0;
    public static int defaultTextMode = 0;
    public static int defaultTextOption = 0;
    // Templates of new call, SMS and event rules, in NotificationTemplateActivity's language: a
    // vibration, then the caller or sender as a call text (H) and the message as a mail text (E)
    // on Mi Band 2 and 3, the band's call alert (N) on Mi Band 1, title and content (B) for
    // Mi Band 3 events.
    public static String defaultTemplate = "V(500)D(1000)H(1)E(2)";
    /**
     * defaultTemplateMiBand1 and defaultTemplateExtended hold the same string as
     * vibrationPatternNotify below, and defaultTemplateMiBand3 matches vibrationPatternBeep. Each
     * is a separate field, so editing one leaves the others unchanged.
     */
    public static String defaultTemplateMiBand1 = "V(500)D(1000)N()";
    public static String defaultTemplateMiBand3 = "V(500)D(1000)B()";
    public static String defaultTemplateExtended = "V(500)D(1000)N()";
    // new rules show their default template (NotificationQueue.TYPE_TEMPLATE)
    public static int defaultNotificationType = 6;
    /**
     * The MiBand1 and MiBand3 variants hold the same 6 as the general value, as do the three
     * event-rule types further down. Making one band differ means changing its own field in each
     * group.
     */
    public static int defaultNotificationTypeMiBand1 = 6;
    public static int defaultNotificationTypeMiBand3 = 6;
    public static int defaultNotificationDelay = 0;
    public static int defaultRepeatCount = 1;
    public static int defaultRepeatDelay = 5;
    public static int defaultScreenOn = 1;
    public static int defaultSilentMode = 1;
    public static int defaultVibrateMode = 1;
    public static int defaultNormalMode = 1;
    // The enabled flag of new SMS and event rules (defaultExtraMode) and of new call rules
    // (defaultFilterMode): on, as new app rules (defaultEnabled).
    public static int defaultExtraMode = 1;
    public static int defaultFilterMode = 1;
    public static String emptyTextAc = "";
    public static String filterContent = "";
    public static int category = 2;
    public static int notificationIgnoreTime = 3;
    public static int showAppName = 1;
    public static int ignoreGroup = 1;
    public static int defaultEventNotificationType = 6;
    public static int defaultEventNotificationTypeMiBand1 = 6;
    public static int defaultEventNotificationTypeMiBand3 = 6;
    public static int defaultParamN = 0;
    public static int defaultSentCount = 0;
    public static int defaultLevel = 0;
    /**
     * These four patterns open with the same V(500)D(1000) as the templates above and differ only
     * in their last element.
     */
    public static String vibrationPatternIntensity = "V(500)D(1000)I(5)";
    public static String vibrationPatternNotify = "V(500)D(1000)N()";
    public static String vibrationPatternText = "V(500)D(1000)T(text)";
    public static String vibrationPatternBeep = "V(500)D(1000)B()";
    public static int defaultIcon = 0;
    public static int defaultVibration = 0;
    public static int defaultDelay = 500;
    /**
     * The same word appears as the argument of T(text) in vibrationPatternText.
     */
    public static String defaultText = "text";
    public static String defaultTitle = "";
    public static int defaultValue = 0;
    public static int defaultVariant = 0;
    public static int defaultAppIcon = 0;
    public static int defaultAppVibration = 0;
    public static int defaultDisplayDelay = 0;
    public static int defaultStartDelay = 0;
    public static int defaultRepeatInterval = 0;
    /**
     * Quiet start and end both default to 0:00, so the quiet window starts where it ends.
     */
    public static int defaultQuietStartHour = 0;
    public static int defaultQuietStartMinute = 0;
    public static int defaultQuietEndHour = 0;
    public static int defaultQuietEndMinute = 0;
    public static int alertMode = 0;

    // ---- alarms and timers
    public static int defaultHour = 7;
    /**
     * Together with defaultHour this gives 7:00, the same as defaultStartHour and
     * defaultStartMinute below.
     */
    public static int defaultMinute = 0;
    public static int defaultDay = 1;
    public static int defaultMonth = 1;
    public static int defaultYear = 1991;
    public static int defaultRepeatDays = 127;
    public static String defaultLabel = "";
    /**
     * A repeat count of 3 every 10 is preset even though defaultAlarmRepeatEnabled starts at 0.
     */
    public static int defaultAlarmRepeatCount = 3;
    public static int defaultAlarmRepeatEnabled = 0;
    public static int defaultAlarmRepeatInterval = 10;
    public static int defaultAlarmRepeatMode = 0;
    public static int defaultSmartMode = 0;
    public static int defaultSmartNative = 0;
    public static int defaultSmartTime = 30;
    /**
     * The only nonzero timer default; the id, remaining time, start and both state fields all
     * start at 0.
     */
    public static int defaultTimerDuration = 300000;
    public static int defaultTimerId = 0;
    public static int defaultTimerRemaining = 0;
    public static int defaultTimerStart = 0;
    public static int defaultTimerState = 0;
    public static int defaultTimerStateOnScreen = 0;
    /**
     * An interval of 1:00 inside a 7:00 to 22:00 window, with the last run at 0:00.
     */
    public static int defaultIntervalHour = 1;
    public static int defaultIntervalMinute = 0;
    public static int defaultStartHour = 7;
    public static int defaultStartMinute = 0;
    public static int defaultEndHour = 22;
    public static int defaultEndMinute = 0;
    public static int defaultLastRunHour = 0;
    public static int defaultLastRunMinute = 0;
    public static int alarmSource = 0;

    // ---- function-button profiles and actions
    public static String defaultProfileName = "Profile 1";
    public static String defaultPlayerPackage = "";
    public static int defaultTimeInterval = 500;
    public static int defaultHeadsetConnect = 0;
    public static int defaultHeadsetDisconnect = 0;
    /**
     * Of the headset and call triggers, only call connect is on for a new profile.
     */
    public static int defaultCallConnect = 1;
    /**
     * Low latency always is on, while track-name display and its transliteration are off.
     */
    public static int defaultLowLatencyAlways = 1;
    public static int defaultShowTrackName = 0;
    public static int defaultTrackNameTranslit = 0;
    public static int defaultLongTapEndCall = 0;  // a PRO option: off for new profiles (the v39 migration gives old rows 1)
    /**
     * Both action fields, plain and on-call, default to 0.
     */
    public static int defaultAction = 0;
    public static int defaultActionOnCall = 0;
}

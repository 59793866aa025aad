/*
 * Carries one settings row in memory. It has 98 public fields, set from the constructor's 98
 * positional parameters, plus dbInitError, which the constructor never touches and so starts at 0.
 */
package unnamed;

/**
 * The settings row: one public field per column of the settings table, in SettingsDb's column
 * order, plus the runtime-only dbInitError. SettingsDb.parseSettings builds it and
 * SettingsDb.buildValues writes it back.
 */
public class SettingsInfo {

    /**
     * No field is checked or defaulted here; each holds exactly what the constructor got. All
     * fields are public, so any holder can change them before the row is written back.
     */
    public int priority;
    public int authMethod;
    /**
     * Many int fields have names of on/off settings, but the type allows any int and nothing in
     * this class restricts it, so readers must cope with other numbers.
     */
    public int isPaired;
    public int mibandVersion;
    /**
     * Six fields are Strings: macAddress, name, menuItemsMb3Str, weatherCity, weightMacAddress and
     * languageMiband. The constructor stores whatever reference it is given, null included.
     */
    public String macAddress;
    public String name;
    public int notificationEnabled;
    /**
     * Time values such as lastSyncTime are held in an int, which tops out at 2147483647. This
     * class does not fix their unit.
     */
    public int lastSyncTime;
    public int lastHrSyncTime;
    public int hrConstMeasureMode;
    /**
     * One of four float fields, with userInfoWeight, weatherCachedLat and weatherCachedLon. A
     * float keeps only about seven significant digits.
     */
    public float hrIntervalMeasure;
    public int hrRest;
    public int hrMax;
    public int stepsGoal;
    /**
     * Clock times are split into separate hour and minute fields. Nothing here keeps hours within
     * 0-23 or minutes within 0-59, or requires the end to come after the start. A window across
     * midnight, 22:00 to 06:00, is simply start 22, 0 and end 6, 0.
     */
    public int hrMeasureStartTimeHour;
    public int hrMeasureStartTimeMinute;
    public int hrMeasureEndTimeHour;
    public int hrMeasureEndTimeMinute;
    public int hrChartPeriod;
    public int hrChartInterval;
    public int funcButtonProfileId;
    public int funcButtonEnabled;
    public int liftWristBright;
    public int flipWrist;
    public int antiLost;
    public int hourFormat24;
    public int goalRemind;
    public int distanceUnit;
    public int timeType;
    public int menuItems;
    /**
     * A String beside the int menuItems. Neither menu field is derived from the other here, so
     * they can disagree.
     */
    public String menuItemsMb3Str;
    public int connectedBroadcast;
    public int silentConfigMode;
    public int silentConfigLiftWrist;
    public int silentConfigStartTimeHour;
    /**
     * The silent, sedentary and nightmode groups each repeat this same hour and minute layout for
     * their start and end.
     */
    public int silentConfigStartTimeMinute;
    public int silentConfigEndTimeHour;
    public int silentConfigEndTimeMinute;
    public int sedentaryConfigEnabled;
    public int sedentaryConfigInterval;
    public int sedentaryConfigSilentPeriod;
    public int sedentaryConfigStartTimeHour;
    public int sedentaryConfigStartTimeMinute;
    public int sedentaryConfigEndTimeHour;
    public int sedentaryConfigEndTimeMinute;
    /**
     * The sedentary group has a second window, for its silent period, with its own four hour and
     * minute fields.
     */
    public int sedentaryConfigSilentStartTimeHour;
    public int sedentaryConfigSilentStartTimeMinute;
    public int sedentaryConfigSilentEndTimeHour;
    public int sedentaryConfigSilentEndTimeMinute;
    public int userInfoHeight;
    public float userInfoWeight;
    public int userInfoGender;
    public int userInfoYear;
    /**
     * The date is kept as three separate ints. Nothing here checks that they form a real date, or
     * says whether month counts from 0 or 1.
     */
    public int userInfoMonth;
    public int userInfoDay;
    public int wayLocation;
    public int hrAvg;
    public int logFile;
    public int homeBlockDistance;
    public int ttsEnabled;
    public int heartrateUseAbsoluteValues;
    public int fullHrState;
    public int realtimeSteps;
    public int checkUpdate;
    public int discoveryOnConnect;
    public int intervalSync;
    public int weatherEnabled;
    public String weatherCity;
    /**
     * weatherCity and weatherCityId are independent fields; this class does not keep them in step.
     */
    public int weatherCityId;
    public int weatherInterval;
    public int weatherProvider;
    public int weatherLastTime;
    public int weatherUseLocation;
    public int weatherUseCachedLocation;
    /**
     * As floats, the cached coordinates lose precision: a longitude near 123 is stored in steps of
     * about 0.00001 degree.
     */
    public float weatherCachedLat;
    public float weatherCachedLon;
    public int lockScreen;
    public int gfSync;
    public int checkUpdateApp;
    public int nightmodeConfigMode;
    public int nightmodeConfigStartTimeHour;
    public int nightmodeConfigStartTimeMinute;
    public int nightmodeConfigEndTimeHour;
    public int nightmodeConfigEndTimeMinute;
    public int toastRunMifit;
    public int toastAuthOk;
    /**
     * The weight fields repeat the band's connection set: a MAC address, a version, a paired value
     * and a last sync time. Each is independent of its band counterpart.
     */
    public String weightMacAddress;
    public int weightVersion;
    public int weightIsPaired;
    public int weightLastSyncTime;
    public int weightReconnectDelay;
    public int weightReconnectAlways;
    public String languageMiband;
    public int notificationDataType;
    public int connectionDebug;
    public int emoticons;
    public int muteMethod;
    public int dontShowDiscount;

    /** Not a column: set at startup when the database could not be opened or read. */
    public int dbInitError;

    /**
     * 98 positional parameters, many of the same type. Swapping two neighbouring ints or Strings
     * still compiles and silently stores each value in the wrong field, so every call must follow
     * this exact order.
     */
    public SettingsInfo(
            int priority,
            int authMethod,
            int isPaired,
            int mibandVersion,
            String macAddress,
            String name,
            int notificationEnabled,
            int lastSyncTime,
            int lastHrSyncTime,
            int hrConstMeasureMode,
            float hrIntervalMeasure,
            int hrRest,
            int hrMax,
            int stepsGoal,
            int hrMeasureStartTimeHour,
            int hrMeasureStartTimeMinute,
            int hrMeasureEndTimeHour,
            int hrMeasureEndTimeMinute,
            int hrChartPeriod,
            int hrChartInterval,
            int funcButtonProfileId,
            int funcButtonEnabled,
            int liftWristBright,
            int flipWrist,
            int antiLost,
            int hourFormat24,
            int goalRemind,
            int distanceUnit,
            int timeType,
            int menuItems,
            String menuItemsMb3Str,
            int connectedBroadcast,
            int silentConfigMode,
            int silentConfigLiftWrist,
            int silentConfigStartTimeHour,
            int silentConfigStartTimeMinute,
            int silentConfigEndTimeHour,
            int silentConfigEndTimeMinute,
            int sedentaryConfigEnabled,
            int sedentaryConfigInterval,
            int sedentaryConfigSilentPeriod,
            int sedentaryConfigStartTimeHour,
            int sedentaryConfigStartTimeMinute,
            int sedentaryConfigEndTimeHour,
            int sedentaryConfigEndTimeMinute,
            int sedentaryConfigSilentStartTimeHour,
            int sedentaryConfigSilentStartTimeMinute,
            int sedentaryConfigSilentEndTimeHour,
            int sedentaryConfigSilentEndTimeMinute,
            int userInfoHeight,
            float userInfoWeight,
            int userInfoGender,
            int userInfoYear,
            int userInfoMonth,
            int userInfoDay,
            int wayLocation,
            int hrAvg,
            int logFile,
            int homeBlockDistance,
            int ttsEnabled,
            int heartrateUseAbsoluteValues,
            int fullHrState,
            int realtimeSteps,
            int checkUpdate,
            int discoveryOnConnect,
            int intervalSync,
            int weatherEnabled,
            String weatherCity,
            int weatherCityId,
            int weatherInterval,
            int weatherProvider,
            int weatherLastTime,
            int weatherUseLocation,
            int weatherUseCachedLocation,
            float weatherCachedLat,
            float weatherCachedLon,
            int lockScreen,
            int gfSync,
            int checkUpdateApp,
            int nightmodeConfigMode,
            int nightmodeConfigStartTimeHour,
            int nightmodeConfigStartTimeMinute,
            int nightmodeConfigEndTimeHour,
            int nightmodeConfigEndTimeMinute,
            int toastRunMifit,
            int toastAuthOk,
            String weightMacAddress,
            int weightVersion,
            int weightIsPaired,
            int weightLastSyncTime,
            int weightReconnectDelay,
            int weightReconnectAlways,
            String languageMiband,
            int notificationDataType,
            int connectionDebug,
            int emoticons,
            int muteMethod,
            int dontShowDiscount) {
        // Each parameter goes straight to the field of the same name. Adding a column means adding
        // a field, a parameter at its column position and an assignment here, and updating every
        // caller and SettingsDb.
        this.priority = priority;
        this.authMethod = authMethod;
        this.isPaired = isPaired;
        this.mibandVersion = mibandVersion;
        this.macAddress = macAddress;
        this.name = name;
        this.notificationEnabled = notificationEnabled;
        this.lastSyncTime = lastSyncTime;
        this.lastHrSyncTime = lastHrSyncTime;
        this.hrConstMeasureMode = hrConstMeasureMode;
        this.hrIntervalMeasure = hrIntervalMeasure;
        this.hrRest = hrRest;
        this.hrMax = hrMax;
        this.stepsGoal = stepsGoal;
        this.hrMeasureStartTimeHour = hrMeasureStartTimeHour;
        this.hrMeasureStartTimeMinute = hrMeasureStartTimeMinute;
        this.hrMeasureEndTimeHour = hrMeasureEndTimeHour;
        this.hrMeasureEndTimeMinute = hrMeasureEndTimeMinute;
        this.hrChartPeriod = hrChartPeriod;
        this.hrChartInterval = hrChartInterval;
        this.funcButtonProfileId = funcButtonProfileId;
        this.funcButtonEnabled = funcButtonEnabled;
        this.liftWristBright = liftWristBright;
        this.flipWrist = flipWrist;
        this.antiLost = antiLost;
        this.hourFormat24 = hourFormat24;
        this.goalRemind = goalRemind;
        this.distanceUnit = distanceUnit;
        this.timeType = timeType;
        this.menuItems = menuItems;
        this.menuItemsMb3Str = menuItemsMb3Str;
        this.connectedBroadcast = connectedBroadcast;
        this.silentConfigMode = silentConfigMode;
        this.silentConfigLiftWrist = silentConfigLiftWrist;
        this.silentConfigStartTimeHour = silentConfigStartTimeHour;
        this.silentConfigStartTimeMinute = silentConfigStartTimeMinute;
        this.silentConfigEndTimeHour = silentConfigEndTimeHour;
        this.silentConfigEndTimeMinute = silentConfigEndTimeMinute;
        this.sedentaryConfigEnabled = sedentaryConfigEnabled;
        this.sedentaryConfigInterval = sedentaryConfigInterval;
        this.sedentaryConfigSilentPeriod = sedentaryConfigSilentPeriod;
        this.sedentaryConfigStartTimeHour = sedentaryConfigStartTimeHour;
        this.sedentaryConfigStartTimeMinute = sedentaryConfigStartTimeMinute;
        this.sedentaryConfigEndTimeHour = sedentaryConfigEndTimeHour;
        this.sedentaryConfigEndTimeMinute = sedentaryConfigEndTimeMinute;
        this.sedentaryConfigSilentStartTimeHour = sedentaryConfigSilentStartTimeHour;
        this.sedentaryConfigSilentStartTimeMinute = sedentaryConfigSilentStartTimeMinute;
        this.sedentaryConfigSilentEndTimeHour = sedentaryConfigSilentEndTimeHour;
        this.sedentaryConfigSilentEndTimeMinute = sedentaryConfigSilentEndTimeMinute;
        this.userInfoHeight = userInfoHeight;
        this.userInfoWeight = userInfoWeight;
        this.userInfoGender = userInfoGender;
        this.userInfoYear = userInfoYear;
        this.userInfoMonth = userInfoMonth;
        this.userInfoDay = userInfoDay;
        this.wayLocation = wayLocation;
        this.hrAvg = hrAvg;
        this.logFile = logFile;
        this.homeBlockDistance = homeBlockDistance;
        this.ttsEnabled = ttsEnabled;
        this.heartrateUseAbsoluteValues = heartrateUseAbsoluteValues;
        this.fullHrState = fullHrState;
        this.realtimeSteps = realtimeSteps;
        this.checkUpdate = checkUpdate;
        this.discoveryOnConnect = discoveryOnConnect;
        this.intervalSync = intervalSync;
        this.weatherEnabled = weatherEnabled;
        this.weatherCity = weatherCity;
        this.weatherCityId = weatherCityId;
        this.weatherInterval = weatherInterval;
        this.weatherProvider = weatherProvider;
        this.weatherLastTime = weatherLastTime;
        this.weatherUseLocation = weatherUseLocation;
        this.weatherUseCachedLocation = weatherUseCachedLocation;
        this.weatherCachedLat = weatherCachedLat;
        this.weatherCachedLon = weatherCachedLon;
        this.lockScreen = lockScreen;
        this.gfSync = gfSync;
        this.checkUpdateApp = checkUpdateApp;
        this.nightmodeConfigMode = nightmodeConfigMode;
        this.nightmodeConfigStartTimeHour = nightmodeConfigStartTimeHour;
        this.nightmodeConfigStartTimeMinute = nightmodeConfigStartTimeMinute;
        this.nightmodeConfigEndTimeHour = nightmodeConfigEndTimeHour;
        this.nightmodeConfigEndTimeMinute = nightmodeConfigEndTimeMinute;
        this.toastRunMifit = toastRunMifit;
        this.toastAuthOk = toastAuthOk;
        this.weightMacAddress = weightMacAddress;
        this.weightVersion = weightVersion;
        this.weightIsPaired = weightIsPaired;
        this.weightLastSyncTime = weightLastSyncTime;
        this.weightReconnectDelay = weightReconnectDelay;
        this.weightReconnectAlways = weightReconnectAlways;
        this.languageMiband = languageMiband;
        this.notificationDataType = notificationDataType;
        this.connectionDebug = connectionDebug;
        this.emoticons = emoticons;
        this.muteMethod = muteMethod;
        this.dontShowDiscount = dontShowDiscount;
    }
}

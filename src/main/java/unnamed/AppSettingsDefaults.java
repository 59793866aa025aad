package unnamed;

/**
 * All fields are public static and not final, so an assignment anywhere changes the default for
 * the whole process. Fields with no initializer take Java's defaults: 0 for ints and false for
 * booleans. Those zeros and falses are the defaults for tabs, theme, modes, device fields and the
 * like.
 */
public class AppSettingsDefaults {
	public static int defaultMaxItemsPerPage = 100;
	public static int defaultMaxHistoryEntries = 300;

	public static int defaultFitnessTab;
	public static int defaultSleepTab;
	public static int defaultEventsTab;
	public static int defaultTheme;

	/**
	 * The lower bound 0.25 has to stay below the upper bound 5.0, or the chart range is empty or
	 * inverted.
	 */
	public static float defaultChartsMaxY = 5.0F;
	public static float defaultChartsMinY = 0.25F;

	public static int defaultChartsArgb;

	public static int defaultInfoQuality = 2;
	public static int defaultInfoContent = 3;

	public static int defaultFitnessChartsTop = 1;

	public static int defaultFitnessTabStyle = 1;
	public static int defaultSleepTabStyle = 1;

	public static int defaultTextPadding = 1;
	public static int defaultTextBold = 1;

	public static int defaultTextSizeSmall = 300;
	public static int defaultTextSizeMedium = 300;
	public static int defaultTextSizeLarge = 750;

	public static String defaultText = "text";

	// Vibration patterns: V = vibrate (ms), D = delay (ms), then the action
	public static String defaultPatternIntensity = "V(500)D(1000)I(5)";
	public static String defaultPatternNotify = "V(500)D(1000)N()";
	/**
	 * The argument inside T(...) is a separate literal equal to defaultText, not a reference to
	 * it. Changing defaultText leaves this pattern unchanged, so edit both together.
	 */
	public static String defaultPatternText = "V(500)D(1000)T(text)";
	public static String defaultPatternBeep = "V(500)D(1000)B()";

	public static int defaultRotationTimes = 2;

	public static int defaultSearchMode;

	public static boolean defaultHeartRateMax;

	public static int defaultNotifyRepeat = 1;
	public static int defaultNotifyDelay = 5;
	public static String defaultNotifyText = "";
	public static String defaultNotifyTitle = "";
	public static int defaultNotifyMode;
	public static int defaultNotifyEnabled = 1;
	public static int defaultNotifyFlags = 393728;

	public static int defaultScreenOnEnabled = 1;
	public static int defaultScreenOnMode;

	public static int defaultPairTimeout = 50;
	public static int defaultPairMode;

	public static int defaultDelayShort = 200;
	public static int defaultDelayMedium = 500;
	public static int defaultDelayLong = 500;

	public static String defaultCustomText = "text";

	public static boolean defaultHeartRateMin;
	public static boolean defaultChartsPairingError;
	public static boolean defaultAutoContinuousHeartRate = true;
	public static int defaultChartsHidden;
	public static int defaultAutoHeartRateInterval = 3;
	public static int defaultRefreshTime;
	/**
	 * -1 sets this apart from the 0 that every int field without an initializer gets, such as
	 * defaultDeviceType below.
	 */
	public static int defaultLastDeviceType = -1;

	public static String defaultMacAddress = "FF:FF:FF:FF:FF:FF";
	public static String defaultDeviceName = "";
	public static int defaultDeviceType;
	public static int defaultDeviceVersion;
	public static int defaultDeviceState;

	public static int defaultStepsGoal = 8000;
	public static int defaultCaloriesGoal = 1000;
	public static int defaultDistanceGoal = 32000;
	public static int defaultGoalNotify = 1;
	public static int defaultGoalVibrate = 1;

	public static int defaultInactivityEnabled;
	public static int defaultInactivityStart;
	public static int defaultInactivityEnd;
	public static int defaultInactivityVibrate = 1;
	public static int defaultInactivityInterval = 60;

	/**
	 * The three limits keep the order low < high < upper limit (40 < 100 < 200); a reordered edit
	 * would make the ranges overlap.
	 */
	public static int defaultHeartRateLowAlert = 40;
	public static int defaultHeartRateHighAlert = 100;
	public static int defaultHeartRateUpperLimit = 200;

	/**
	 * Each color is copied from a ChartColors field when this class initializes, because an int
	 * assignment copies the value. Later changes to ChartColors do not reach these fields. Several
	 * fields share one source: steps, the steps chart and the background all take primary.
	 */
	public static int defaultColorSteps = ChartColors.primary;
	public static int defaultColorCalories = ChartColors.secondary;
	public static int defaultColorDistance = ChartColors.tertiary;
	public static int defaultColorHeartRate = ChartColors.accent;
	public static int defaultColorCaloriesChart = ChartColors.secondary;
	public static int defaultColorDistanceChart = ChartColors.tertiary;
	public static int defaultColorHeartRateChart = ChartColors.accent;
	public static int defaultColorSleepDeep = ChartColors.highlight;
	public static int defaultColorStepsChart = ChartColors.primary;
	public static int defaultColorSleepLight = ChartColors.highlight;
	public static int defaultColorSleepAwake = ChartColors.muted;
	public static int defaultColorBackground = ChartColors.primary;

	public static int defaultFirstButtonVolume = 100;
	public static int defaultSecondButtonVolume = 100;
	public static int defaultFirstButtonPress = 202;
	public static int defaultSecondButtonPress = 202;
	public static int defaultFirstButtonLongPress = 201;
	public static int defaultSecondButtonLongPress = 201;
	public static int defaultFirstButtonCode = 21;
	public static int defaultSecondButtonCode = 21;
	public static int defaultFirstButtonDelay = 10;
	public static int defaultSecondButtonDelay = 10;
	public static int defaultButtonMode = 0;
	public static String defaultButtonApp = "";

	public static int defaultSmartAlarmWindow = 30;
	public static int defaultSmartAlarmEnabled = 0;
	public static int defaultAlarmSnoozeMinutes = 10;
	public static int defaultAlarmMode = 0;
	public static int defaultAlarmSound = 0;
	public static int defaultAlarmVibrate = 0;
	public static int defaultAlarmRepeat = 1;
	public static int defaultAlarmSkip = 0;
	public static int defaultAlarmVolume = 10;
	// Bit mask of the week days
	public static int defaultAlarmDays = 127;
	public static int defaultAlarmHour = 7;
	public static int defaultAlarmMinute = 0;

	public static int defaultDayStartHour = 7;
	public static int defaultDayStartMinute = 0;
	public static int defaultNightStartHour = 22;
	public static int defaultNightStartMinute = 0;

	public static int defaultReminderInterval = 10;
	public static int defaultReminderCount = 3;
	public static int defaultReminderMode = 0;
	public static int defaultReminderDelay = 5;
	public static int defaultReminderTimeout = 300000;

	public static int defaultVibrationMode = 0;
	public static int defaultVibrationEnabled = 1;
	public static int defaultVibrationType = 0;
	public static int defaultVibrationStrength = 50;
	public static int defaultVibrationOn = 300;
	public static int defaultVibrationOff = 300;

	public static String defaultAlarmName = "Alarm";
	public static int defaultAlarmSnoozeCount = 6;
	public static int defaultAlarmRampSeconds = 25;
	public static int defaultAlarmMaxVolume = 100;

	public static int defaultCallEnabled = 1;
	public static int defaultCallDelay = 0;
	public static int defaultCallMode = 0;
	public static int defaultCallContactsOnly = 0;
	public static int defaultCallVibrate = 1;
	public static int defaultCallVolume = 100;

	public static int defaultSmsVolume = 100;
	public static int defaultSmsEnabled = 1;
	public static int defaultSmsDelay = 10;
	public static int defaultSmsVibrate = 1;

	public static int defaultAppsEnabled = 1;
	public static int defaultAppsDelay = 1000;
	public static String defaultProfileName = "Profile 1";
	public static String defaultAppsFilter = "all_apps";
	public static int defaultAppsRepeat = 10;
	public static int defaultAppsScreenOff = 0;
	public static int defaultAppsSilent = 0;
	public static int defaultAppsShowTitle = 1;
	public static int defaultAppsShowText = 1;
	public static int defaultAppsShowIcon = 0;
	public static int defaultAppsOngoing = 0;
	public static int defaultAppsGroup = 1;
	public static int defaultAppsDuplicates = 1;
	public static int defaultAppsLocked = 0;
	public static int defaultAppsWhileActive = 0;
	public static int defaultAppsTransliterate = 1;
	public static int defaultAppsUppercase = 1;
	public static int defaultAppsLimit = 0;

	public static int defaultScreensEnabled = 1;
	/**
	 * 63 is binary 111111, so the low six bits are set. The order string below also has six
	 * letters.
	 */
	public static int defaultScreensMask = 63;
	public static String defaultScreensOrder = "SHWANM";
	public static int defaultScreensLocked = 0;
	public static int defaultScreensRotate = 0;

	public static int defaultDndEnabled = 1;
	/**
	 * The start hour 23 is later than the end hour 7, so this span crosses midnight. Code that
	 * reads these fields must not assume start < end.
	 */
	public static int defaultDndStartHour = 23;
	public static int defaultDndStartMinute = 0;
	public static int defaultDndEndHour = 7;
	public static int defaultDndEndMinute = 0;

	public static int defaultNightModeEnabled = 0;
	/**
	 * Like the DND window, 23:00 to 7:00 crosses midnight.
	 */
	public static int defaultNightModeStartHour = 23;
	public static int defaultNightModeStartMinute = 0;
	public static int defaultNightModeEndHour = 7;
	public static int defaultNightModeEndMinute = 0;

	public static int defaultIdleEnabled = 0;
	public static int defaultIdleInterval = 60;
	public static int defaultIdleVibrate = 1;
	/**
	 * The break from 12:00 to 14:00 falls inside the idle window of 8:00 to 21:00.
	 */
	public static int defaultIdleStartHour = 8;
	public static int defaultIdleStartMinute = 0;
	public static int defaultIdleEndHour = 21;
	public static int defaultIdleEndMinute = 0;
	public static int defaultIdleBreakStartHour = 12;
	public static int defaultIdleBreakStartMinute = 0;
	public static int defaultIdleBreakEndHour = 14;
	public static int defaultIdleBreakEndMinute = 0;

	public static int defaultHeight = 176;
	public static float defaultWeight = 70.0F;
	/**
	 * This takes the value of MiBand2Util.reservedByte at class initialization rather than a
	 * literal.
	 */
	public static int defaultGender = MiBand2Util.reservedByte;
	public static int defaultBirthYear = 1991;
	public static int defaultBirthMonth = 1;
	public static int defaultBirthDay = 1;
	public static int defaultWearHand = 1;

	public static int defaultWeatherEnabled = 0;
	public static int defaultWeatherUnits = 0;
	public static int defaultWeatherAutoLocation = 1;
	public static int defaultWeatherNotify = 0;
	public static int defaultWeatherForecastDays = 0;
	public static int defaultWeatherWind = 0;
	public static int defaultWeatherHumidity = 0;
	public static int defaultWeatherPressure = 0;
	public static String defaultCityName = "Moscow";
	public static int defaultCityId = 524901;
	public static int defaultWeatherInterval = 60;
	public static int defaultWeatherProvider = WeatherProvider.primary;
	public static int defaultTemperatureUnit = 0;
	public static int defaultShowTemperature = 1;

	public static int defaultLocationMode = 0;
	public static float defaultLatitude = 0.0F;
	public static float defaultLongitude = 0.0F;

	public static int defaultDistanceUnit = 0;
	public static int defaultTimeFormat = 0;
	public static int defaultDateFormat = 1;
	public static int defaultShowDate = 1;
	public static int defaultShowTime = 1;
	public static String defaultLanguage = "system";

	public static int defaultLogLevel = 5;
	public static int defaultDebugEnabled = 0;

	public static int defaultBackupEnabled = 0;
	public static int defaultBackupInterval = 0;
	public static int defaultBackupTime = 0;
	public static int defaultBackupLocation = 0;
	public static int defaultBackupKeep = 2;
	public static int defaultBackupMode = 0;
}

/*
 * Evaluates the stored event notification rules against incoming values and queues a band
 * notification for each rule that matches. Every public method follows the same path: take the
 * rule list from EventNotificationDB, skip disabled rules and rules of other types, compare the
 * value with the rule's paramN, and hand matches to dispatchEvent. Threshold rules keep a
 * triggered flag that is set and saved when they fire, and cleared and saved when the value leaves
 * the firing range, so each fires once per crossing. Call-start, missed-call and time rules carry
 * no such flag. dispatchEvent turns a rule into a NotificationEntry and queues it on
 * MainService.trackerHolder.
 */
package unnamed;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

// Checks the event notification rules and dispatches the matching ones
public class EventProcessor {

    // Event types
    public static int callStartType = 1;
    /**
     * The adapter uses eventId as an index into events_array, so each type's value is also the
     * position of its title there.
     */
    public static int callRingingType = 2;
    public static int callEndedType = 3;
    public static int missedCallType = 0;
    public static int levelRisesAboveType = 4;
    public static int levelFallsBelowType = 5;
    public static int timeBeforeType = 6;
    public static int timeAfterType = 7;
    public static int batteryPercentType = 8;
    public static int sensorAboveType = 9;
    public static int tempAboveType = 10;
    public static int humidityAboveType = 11;

    // The first reported call state is skipped, later only real changes are confirmed
    static boolean firstCall = true;
    /**
     * Starts false, so the first change compared after the skipped report is a change to true.
     */
    static boolean lastCallActive;

    /**
     * Dispatches every enabled call-start rule on each call, with no threshold and no triggered
     * state.
     */
    public static void notifyCallStart() {
        ArrayList<EventItem> list;
        // getList is used when the cache is marked stale, otherwise the cached list is reused; a
        // null result means no rules are checked.
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1 && eventItem.eventId == callStartType) {
                    dispatchEvent(eventItem);
                }
            }
        }
    }

    /**
     * levelRisesAbove rules fire at or below paramN and re-arm above it, while levelFallsBelow
     * rules fire at or above paramN and re-arm below it. Example with paramN 100 for a rises-above
     * rule: 90 sets triggered from 0 to 1 and dispatches, 95 does nothing because the rule is
     * already triggered, and 105 resets triggered to 0.
     */
    public static void checkLevelEvents(int oldHeartRate) {
        ArrayList<EventItem> list;
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1) {
                    if (eventItem.eventId == levelRisesAboveType) {
                        if (oldHeartRate > eventItem.paramN) {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                // The flag is written back with updateRow, so it survives the next
                                // getList reload.
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                // The row is saved before dispatch, so the rule is already marked
                                // as fired when its notification is queued.
                                dispatchEvent(eventItem);
                            }
                        }
                    }
                    else if (eventItem.eventId == levelFallsBelowType) {
                        if (oldHeartRate < eventItem.paramN) {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First confirms call-state changes to the band. Then it checks callRinging and callEnded
     * rules against oldHeartRate with the same fire-once logic as checkLevelEvents: ringing rules
     * fire at or below paramN and ended rules at or above it.
     */
    public static void handleCallState(int oldHeartRate, boolean callActive) {
        // Skip the first reported call state, then confirm only real changes
        if (firstCall)
            firstCall = false;
        else {
            // lastCallActive is not written on the skipped first report. So a first report of true
            // followed by another true still differs from the initial false and sends
            // notifyBand(1). After that, only a change sends 1 (now active) or 2 (now inactive).
            if (lastCallActive != callActive) {
                if (callActive)
                    BandController.notifyBand(1);
                else
                    BandController.notifyBand(2);
                lastCallActive = callActive;
            }
        }

        ArrayList<EventItem> list;
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1) {
                    if (eventItem.eventId == callRingingType) {
                        if (oldHeartRate > eventItem.paramN) {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                    }
                    else if (eventItem.eventId == callEndedType) {
                        if (oldHeartRate < eventItem.paramN) {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the rule's icon, vibration, color, text, template, timing, repeat and mode settings
     * into a TYPE_EVENT entry, adding the default text pieces from AppSettingsDefaults, two empty
     * strings and the string "Event".
     */
    static void dispatchEvent(EventItem eventItem) {
        NotificationEntry notificationEntry = new NotificationEntry(NotificationQueue.TYPE_EVENT,
                eventItem.notificationIcon, eventItem.notificationIcon2, eventItem.notificationIconSwapDelay,
                eventItem.vibrationTime, eventItem.vibrationDelay, eventItem.vibrationCount,
                eventItem.color, eventItem.userText, eventItem.textType, AppSettingsDefaults.defaultTextPieces,
                eventItem.notificationTemplate, eventItem.notificationType, eventItem.notificationDelay, eventItem.notificationRepeatCount,
                eventItem.notificationRepeatDelay, "", "", eventItem.notificationScreenOn, eventItem.notificationSilentMode, eventItem.notificationVibrateMode,
                eventItem.notificationNormalMode, eventItem.textTranslit, "Event");
        // An entry is skipped while NotificationQueue.isDuplicate reports it. This also limits
        // repeats from rules without a triggered flag.
        if(!NotificationQueue.isDuplicate(notificationEntry) ) {
            // The entry is added first and processQueue runs after, so the queue already holds it
            // when processing starts.
            MainService.trackerHolder.addNotification(notificationEntry);
            MainService.trackerHolder.processQueue();
        }
    }

    /**
     * CallStateListener calls this on a ringing-to-idle transition; it dispatches every enabled
     * missed-call rule.
     */
    public static void notifyMissedCall() {
        AppUtils.log("EventProcessor.OnMissedCall");

        ArrayList<EventItem> list;
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1 && eventItem.eventId == missedCallType) {
                    dispatchEvent(eventItem);
                }
            }
        }
    }

    /**
     * Derives three values from oldHeartRate and the step settings, then checks four rule types.
     * Each fires once when its value reaches paramN and re-arms when the value drops below it:
     * sensorAbove compares oldHeartRate itself, tempAbove compares af, humidityAbove compares cf,
     * and batteryPercent compares curPercents.
     */
    public static void checkSensorEvents(int oldHeartRate) {
        // Values derived from the current count, compared with the event thresholds
        float af = AppUtils.stepsToDistance(oldHeartRate, (float) MainService.settings.userInfoHeight);
        // A distanceUnit of 1 converts af from meters to miles before comparison, so a tempAbove
        // rule's paramN is read in the chosen unit.
        if (MainService.settings.distanceUnit == 1)
            af = AppUtils.metersToMiles(af);
        float cf = AppUtils.stepsToCalories(oldHeartRate, MainService.settings.userInfoWeight,
                MainService.settings.userInfoHeight);
        // Example: 7500 steps against a goal of 10000 gives 75. A goal of 0 makes the float
        // division Infinity, or NaN if steps is also 0, which the int cast turns into
        // Integer.MAX_VALUE, or 0.
        int curPercents = (int)(((float)MainService.bandController.steps / (float)MainService.settings.stepsGoal) * 100f);

        ArrayList<EventItem> list;
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1) {
                    if (eventItem.eventId == sensorAboveType) {
                        // The boundary counts as reached: with paramN 50, a value of 50 fires.
                        if (oldHeartRate >= eventItem.paramN) {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                    }
                    else if (eventItem.eventId == tempAboveType) {
                        if (af >= eventItem.paramN) {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                    }
                    else if (eventItem.eventId == humidityAboveType) {
                        if (cf >= eventItem.paramN) {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                    }
                    else if (eventItem.eventId == batteryPercentType) {
                        if (curPercents >= eventItem.paramN) {
                            if (eventItem.triggered == 0) {
                                eventItem.triggered = 1;
                                EventNotificationDB.updateRow(eventItem);
                                dispatchEvent(eventItem);
                            }
                        }
                        else {
                            if (eventItem.triggered == 1) {
                                eventItem.triggered = 0;
                                EventNotificationDB.updateRow(eventItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * timeBefore rules match while oldHeartRate is at or below paramN, and timeAfter rules while
     * it is at or above. They are dispatched on every call that matches; with paramN 600 and a
     * value of 600, both kinds dispatch.
     */
    public static void checkTimeEvents(int oldHeartRate) {
        ArrayList<EventItem> list;
        if (EventNotificationDB.listStale)
            list = EventNotificationDB.getList();
        else
            list = EventNotificationDB.cachedList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EventItem eventItem = list.get(i);
                if (eventItem.enabled == 1) {
                    if (eventItem.eventId == timeBeforeType) {
                        if (oldHeartRate <= eventItem.paramN) {
                            dispatchEvent(eventItem);
                        }
                    }
                    else if (eventItem.eventId == timeAfterType) {
                        if (oldHeartRate >= eventItem.paramN) {
                            dispatchEvent(eventItem);
                        }
                    }
                }
            }
        }
    }

}

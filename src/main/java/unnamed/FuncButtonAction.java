/*
 * A plain mutable record of one button binding: its profile, the tap count that selects it, the
 * actions for normal use and during a call, a timer with an option to show its state on screen,
 * and a feedback vibration pattern.
 */
package unnamed;

/**
 * One row of the function-button action table (FuncButtonActionDb), fields in column order.
 */
public class FuncButtonAction {

    public int id;
    public int profileId;
    /**
     * HeadsetController picks the row whose tapCount equals the counted taps. If several rows
     * match, the last in list order wins.
     */
    public int tapCount;
    public int action;
    public int actionOnCall;
    public int timerId;
    public int timerStateOnScreen;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;

    public FuncButtonAction(int id, int profileId, int tapCount, int action, int actionOnCall, int timerId, int timerStateOnScreen, int vibrationTime, int vibrationDelay, int vibrationCount) {
        this.id = id;
        this.profileId = profileId;
        this.tapCount = tapCount;
        this.action = action;
        this.actionOnCall = actionOnCall;
        this.timerId = timerId;
        this.timerStateOnScreen = timerStateOnScreen;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
    }
}

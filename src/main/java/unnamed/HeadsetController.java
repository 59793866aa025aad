/*
 * Each band press increments tapCount and restarts a grouping timer, and when the timer fires,
 * runTaps receives the total. runTaps finds the matching action, charges a free use when the user
 * is not authenticated, and runs a media, volume, timer or call action followed by a feedback
 * vibration. A self-repeating ten-second check sends due alarm reminders until a press or stop
 * cancels them. inCall, set by onIncomingCall and cleared when the call ends, decides which
 * variant of an action a tap runs. All posted work runs on the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.func_button.FuncButtonResetPopup;

/**
 * The function-button engine: the band's button presses (ButtonCallback) are counted into taps
 * and run as the current profile's action for that tap count, with the action's feedback
 * vibration; it also rings the phone for "find phone", mutes or ends a call, turns the function
 * button on and off, repeats an alarm reminder until a tap, and counts a free user's uses.
 */
public class HeadsetController {
    /** Actions of R.array.func_button_actions. */
    public static final int ACTION_PLAY_PAUSE = 1, ACTION_NEXT = 2, ACTION_PREVIOUS = 3,
            ACTION_TIMER = 4, ACTION_VOLUME_UP = 5, ACTION_VOLUME_DOWN = 6;
    /** Actions of R.array.func_button_actions_on_call. */
    public static final int CALL_ACTION_ANSWER = 1, CALL_ACTION_END = 2, CALL_ACTION_MUTE = 3;
    /** Function-button uses a free user has before the reset popup. */
    public static final int freeUses = 20;

    /** The current profile (the one settings.funcButtonProfileId names). */
    public FuncButtonProfile config;
    /** A ring or an alarm reminder is running. */
    public boolean active;
    /**
     * Wall-clock milliseconds before which checkRemind stays quiet. The value 0 lets the next
     * check fire at once.
     */
    public long nextRemindTime;
    /**
     * Incremented on each reminder. stop does not reset it.
     */
    public int remindCount;
    /**
     * No method here sets this to an alarm; null means no reminder is running, and stop clears it.
     */
    public Alarm remindAlarm;
    public int usageCount;

    final Context context;
    /**
     * Bound to the main looper, so tap grouping, reminder checks and status-bar updates run on the
     * UI thread whichever thread calls in.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taps counted since the grouping timer last fired.
     */
    int tapCount;
    boolean inCall;
    Ringtone ringtone;
    /**
     * Records that muteCall lowered the ring stream, so unmuteRing undoes only a mute made here.
     */
    boolean ringMuted;

    /**
     * The count is read and zeroed before the action runs, so taps that arrive during the action
     * start a fresh group.
     */
    final Runnable tapsDone = new Runnable() {
        @Override
        public void run() {
            int taps = tapCount;
            tapCount = 0;
            runTaps(taps);
        }
    };

    /**
     * Reposts itself every ten seconds, so a reminder can fire up to ten seconds after its due
     * time.
     */
    final Runnable remindCheck = new Runnable() {
        @Override
        public void run() {
            checkRemind();
            handler.postDelayed(this, 10000);
        }
    };

    public HeadsetController(Context context) {
        this.context = context;
        // config is loaded once here, while runTaps looks up actions by the id that settings holds
        // at each run.
        config = ProfileDatabase.getRow(MainService.settings.funcButtonProfileId);
        // The free uses outlive a restart of the app; only the reset popup starts them again.
        usageCount = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("func_button_uses", 0);
        handler.postDelayed(remindCheck, 10000);
    }

    /** One press of the band's button: it ends a reminder or a ring, else it counts as a tap. */
    public void onButtonTap() {
        // A press while a reminder or ring is running only stops it and is not counted, so it
        // cannot also trigger an action.
        if (remindAlarm != null || ringtone != null) {
            stop();
            return;
        }
        tapCount++;
        // Each press restarts the timer, so presses closer together than timeInterval join one
        // group. Example: with timeInterval 500, presses at 0, 300 and 700 ms run three taps at
        // 1200 ms.
        handler.removeCallbacks(tapsDone);
        handler.postDelayed(tapsDone, config.timeInterval);
    }

    /** Runs the action that the current profile binds to this many taps. */
    void runTaps(int taps) {
        // With the button turned off, a group is discarded without running an action or charging a
        // use.
        if (MainService.settings.funcButtonEnabled != 1) return;
        FuncButtonAction found = null;
        for (FuncButtonAction action : FuncButtonActionDb.getListByProfile(MainService.settings.funcButtonProfileId)) {
            if (action.tapCount == taps) found = action;
        }
        // No matching action means nothing happens and no use is charged.
        if (found == null) return;
        // An unauthenticated user pays one use per recognised group, saved at once. The 21st use
        // opens the reset popup instead of running the action.
        if (!BandController.authenticate()) {
            context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("func_button_uses", ++usageCount).apply();
            if (usageCount > freeUses) {
                context.startActivity(new Intent(context, FuncButtonResetPopup.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        // During a call only actionOnCall is used, so a call action of 0 does nothing.
        if (inCall) runCallAction(found.actionOnCall);
        else runAction(found);
        // the statistics screen counts the button's uses
        MainService.userProfile.keyCount++;
        StatsDatabase.updateSettings();
        // The feedback vibration is sent only when the action has a count and the band's alert
        // helper exists. It follows the action and the stats update.
        if (found.vibrationCount > 0 && MainService.bandController.alertUtil != null)
            MainService.bandController.alertUtil.sendCustomAlert(found.vibrationTime, found.vibrationDelay, found.vibrationCount);
    }

    void runAction(FuncButtonAction action) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Unknown codes, including 0, fall to default and do nothing.
        switch (action.action) {
            case ACTION_PLAY_PAUSE:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case ACTION_NEXT:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case ACTION_PREVIOUS:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case ACTION_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                break;
            case ACTION_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                break;
            case ACTION_TIMER:
                Alarm timer = AlarmDatabase.getAlarmByColumn(action.timerId, "id");
                if (timer == null) return;
                // Toggles the timer: enabled 1 becomes disabled, and any other value becomes
                // enabled. If the lookup returns null, the action ends before this point.
                AlarmUtil.setAlarmEnabled(timer, timer.enabled != 1);
                if (action.timerStateOnScreen == 1) MainService.sessionState.showAlarmStatus(timer);
                break;
            default: break;
        }
    }

    /**
     * Codes other than the three, such as 0, are ignored. Without the needed permission the
     * platform throws SecurityException, which is logged, and the call is left untouched.
     */
    void runCallAction(int callAction) {
        if (callAction == CALL_ACTION_END) endCall();
        else if (callAction == CALL_ACTION_MUTE) muteCall();
        else if (callAction == CALL_ACTION_ANSWER) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
            } catch (SecurityException e) {
                AppUtils.logError("HeadsetController.answer " + e.getMessage());
            }
        }
    }

    /** A media key to the profile's player, or to the active media session when none is chosen. */
    void sendMediaKey(int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // A chosen player gets a down event and then an up event by broadcast. Otherwise both go
        // to AudioManager, which routes them to the active media session.
        if (config.playerPackage != null && config.playerPackage.length() > 0) {
            for (KeyEvent event : new KeyEvent[]{down, up}) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(config.playerPackage)
                        .putExtra(Intent.EXTRA_KEY_EVENT, event));
            }
        } else {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.dispatchMediaKeyEvent(down);
            audio.dispatchMediaKeyEvent(up);
        }
    }

    /** Repeats a due alarm reminder on the band every alarmRepeatInterval minutes until a tap. */
    void checkRemind() {
        if (remindAlarm == null || System.currentTimeMillis() < nextRemindTime) return;
        active = true;
        remindCount++;
        // Example: an interval of 5 schedules the next reminder 300000 ms later. An interval of 0
        // or less is raised to one minute.
        nextRemindTime = System.currentTimeMillis() + Math.max(1, remindAlarm.alarmRepeatInterval) * 60000L;
        // The band controller may not exist yet, so both it and its alert helper are checked
        // before vibrating.
        if (MainService.bandController != null && MainService.bandController.alertUtil != null)
            MainService.bandController.alertUtil.sendCustomAlert(remindAlarm.vibrationTime, remindAlarm.vibrationDelay, remindAlarm.vibrationCount);
    }

    /** Turns the function button on (the headset is plugged, or the status-bar button). */
    public void turnOn() {
        setEnabled(1);
    }

    public void turnOff() {
        setEnabled(0);
    }

    /**
     * The setting is changed and saved on the calling thread, while the status-bar refresh is
     * posted to the main looper.
     */
    void setEnabled(int enabled) {
        MainService.settings.funcButtonEnabled = enabled;
        SettingsDb.updateSettings();
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainService.updateStatusBarIcons();
                MainService.notifyStatusBar();
            }
        });
    }

    /** Find phone: the band asks the phone to ring. */
    public void startRing() {
        // The ringtone is created once and reused while it is non-null. stopRing clears it, so the
        // next ring fetches the default again.
        if (ringtone == null) ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) ringtone.play();
        active = true;
    }

    public void stopRing() {
        if (ringtone != null) ringtone.stop();
        ringtone = null;
    }

    /** Ends a ring and an alarm reminder. */
    public void stop() {
        // Leaves remindCount and any muted ring as they are.
        stopRing();
        remindAlarm = null;
        nextRemindTime = 0;
        active = false;
    }

    public void muteCall() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Mutes the ring stream, not the call audio, and records the mute so that endCall or
        // onCallEnded can undo it.
        audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        ringMuted = true;
    }

    private void unmuteRing() {
        // Unmutes only if muteCall ran, so a ring muted elsewhere stays muted.
        if (!ringMuted) return;
        ringMuted = false;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
    }

    public void endCall() {
        try {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
            AppUtils.logError("HeadsetController.endCall " + e.getMessage());
        }
        // inCall clears even if ending the call threw, so later taps run normal actions.
        inCall = false;
        unmuteRing();
    }

    /** While a call rings, taps run the actions' on-call variants. */
    public void onIncomingCall() {
        inCall = true;
    }

    public void onCallEnded() {
        inCall = false;
        unmuteRing();
    }

    /** A new track: its name goes to the band (as the title, the artist below it) when the profile says so. */
    public void onTrackChanged(String artist, String track) {
        // Returns early when there is no profile, the setting is off, the track is missing or
        // there is no alert helper. A missing artist becomes an empty line.
        if (config == null || config.showTrackName != 1 || track == null || MainService.bandController.alertUtil == null) return;
        MainService.bandController.alertUtil.sendAlertTitle(AlertUtil.typeMail, track, artist == null ? "" : artist, config.trackNameTranslit);
    }
}

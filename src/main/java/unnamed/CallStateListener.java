/*
 * Tracks phone call state changes and tells EventProcessor about a missed call when the state goes
 * from ringing straight back to idle. lastState holds the previous state, so each callback is
 * judged as a transition, and callStarted records whether the current call began by ringing.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// Process telephony events
public class CallStateListener extends PhoneStateListener {

    /**
     * Starts at idle, so a first idle callback counts as a repeat and is ignored.
     */
    int lastState = TelephonyManager.CALL_STATE_IDLE;
    boolean callStarted;

    @Override
    public void onCallStateChanged(int state,String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);

        // Ignore repeated states
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Ring but no pickup - a miss
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    EventProcessor.notifyMissedCall();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                callStarted = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off hook without ringing first
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    callStarted = false;
                }
                break;
        }
        lastState = state;
    }
}

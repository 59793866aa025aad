/*
 * Runs HeartrateUtil's start and stop work on the looper it is given, so Bluetooth writes happen
 * off the posting thread. Codes 0 to 5 map to watchdog, continuous start/stop, manual start/stop
 * and interval start, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HeartrateHandler extends Handler {
    final HeartrateUtil util;

    HeartrateHandler(HeartrateUtil util_ptr, Looper looper) {
        super(looper);
        util = util_ptr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                util.watchDog();
                break;
            case 1:
                util.startContinuousMeasure();
                break;
            case 2:
                util.stopContinuousMeasure();
                break;
            case 3:
                util.startManualMeasure();
                break;
            case 4:
                util.stopManualMeasure();
                break;
            case 5:
                util.startIntervalMeasure();
                break;
        }
    }
}

/*
 * Delivers watchdog ticks on the looper it is built with: each message whose what is 0 calls the
 * SensorUtil's onWatchDog, and other messages are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WatchDogHandler extends Handler {
    final SensorUtil sensorUtil;

    WatchDogHandler(SensorUtil sensorUtil, Looper looper) {
        super(looper);
        this.sensorUtil = sensorUtil;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            this.sensorUtil.onWatchDog();
        }
    }

    public void onEmpty() {
    }
}

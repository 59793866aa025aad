/*
 * Parses a notification with its code at index 2, then releases the latch so the waiting
 * writeWithNotify caller resumes.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

class LatchListener implements NotifyListener
{
    final HMNotifyResponse response;

    final CountDownLatch latch;

    LatchListener(HMNotifyResponse response, CountDownLatch latch) {
        this.response = response;
        this.latch = latch;
    }

    @Override
    public void onNotify(byte[] data) {
        response.parse(data, 1);
        latch.countDown();
    }
}

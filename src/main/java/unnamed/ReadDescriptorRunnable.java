/*
 * Starts one GATT descriptor read, and if it cannot start, stores an error status in the client,
 * logs it, clears pending and signals the client's condition while holding its lock, waking
 * whoever waits on that condition. Status 0xff01 means the client had no gatt, and 0xff02 means
 * the read request was refused.
 */
package unnamed;

import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

class ReadDescriptorRunnable implements Runnable {
    final BtClient client;

    BluetoothGattDescriptor descriptor;

    ReadDescriptorRunnable(
            BtClient btClient, BluetoothGattDescriptor btGattDescriptor) {
        client = btClient;
        descriptor = btGattDescriptor;
    }

    @Override
    public void run() {
        // The gatt is read from the client when the task runs, not when it is built, so a gatt
        // that was closed and nulled in between is caught here.
        if (client.gatt == null) {
            AppUtils.logError("BtClient.SynchronizedReadDescriptorRunnable mBluetoothGatt == null");
            DebugPopupLauncher.log("[ERROR] Read descriptor failed! (gatt is null)");
            client.lock.lock();
            try {
                client.status = 0xff01;
                Log.d("MBM", "NOTIFY: synchronizedReadDescriptor(): " + client.status);
                client.pending = false;
                client.condition.signal();
            } finally {
                client.lock.unlock();
            }
            return;
        }
        if (!client.gatt.readDescriptor(descriptor)) {
            AppUtils.logError("BtClient.SynchronizedReadDescriptorRunnable !readDescriptor");
            DebugPopupLauncher.log("[ERROR] Read descriptor failed! (return false)");
            client.lock.lock();
            try {
                client.status = 0xff02;
                Log.d("MBM", "NOTIFY: synchronizedReadDescriptor(): " + client.status);
                client.pending = false;
                client.condition.signal();
            } finally {
                client.lock.unlock();
            }
        }
    }

    public void doNothing() {
    }
}

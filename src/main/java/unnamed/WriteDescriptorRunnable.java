/*
 * Writes a byte array to one GATT descriptor, and if the write cannot start, sets the client's
 * status to 0xff01 for a null gatt or 0xff02 for a refused request, then clears pending and
 * signals the condition under the client's lock.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

class WriteDescriptorRunnable implements Runnable {
    final BluetoothGatt gatt;
    final BluetoothGattDescriptor descriptor;
    final byte[] value;
    final BtClient client;

    WriteDescriptorRunnable(BtClient btClient, BluetoothGatt btGatt, BluetoothGattDescriptor btGattDescriptor, byte[] bArr) {
        client = btClient;
        gatt = btGatt;
        descriptor = btGattDescriptor;
        value = bArr;
    }

    @Override
    public void run() {
        if (gatt == null) {
            AppUtils.logError("BtClient.SynchronizedWriteDescriptorRunnable mBluetoothGatt == null");
            DebugPopupLauncher.log("[ERROR] Write descriptor failed! (gatt is null)");
            client.lock.lock();
            try {
                client.status = 0xff01;
                client.pending = false;
                client.condition.signal();
            } finally {
                client.lock.unlock();
            }
            return;
        }
        // writeDescriptor sends whatever value the descriptor holds, so it must be set first; the
        // gatt used is the one captured at construction, not the client's current one.
        descriptor.setValue(value);
        if (!gatt.writeDescriptor(descriptor)) {
            AppUtils.logError("BtClient.SynchronizedWriteDescriptorRunnable !writeDescriptor");
            DebugPopupLauncher.log("[ERROR] Write descriptor failed! (return false)");
            client.lock.lock();
            try {
                client.status = 0xff02;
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

/*
 * Starts one GATT characteristic read for a BtClient, and when the read cannot start, records an
 * error status, clears the client's pending flag and signals its condition under the client's lock
 * so a thread waiting on that condition wakes. A null gatt gives status 0xff01 and a request the
 * stack refuses gives 0xff02; when the request is accepted, the runnable returns without touching
 * the shared fields.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

class ReadCharacteristicRunnable implements Runnable {

    final BluetoothGatt gatt;
    final BluetoothGattCharacteristic characteristic;
    final BtClient client;

    ReadCharacteristicRunnable(
            BtClient btClient,
            BluetoothGatt btGatt,
            BluetoothGattCharacteristic btGattCharacteristic
    ) {
        client = btClient;
        gatt = btGatt;
        characteristic = btGattCharacteristic;
    }

    @Override
    public void run() {
        if (gatt == null) {
            AppUtils.logError("BtClient.SynchronizedReadCharacteristicRunnable mBluetoothGatt == null");
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (gatt is null)");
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
        // readCharacteristic returning true only means the request was started; the value arrives
        // later through the GATT callback, so nothing is signalled on that path.
        if (!gatt.readCharacteristic(characteristic)) {
            Log.e("MBM", "BtClient.SynchronizedReadCharacteristicRunnable !readCharacteristic");
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (return false)");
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

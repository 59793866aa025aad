/*
 * Writes a byte array to one GATT characteristic for a BtClient, and when the write cannot be
 * started, reports failure through the client's shared status, pending flag and condition under
 * its lock so a waiting thread resumes. 0xff01 marks a null gatt and 0xff02 a write the stack
 * refused; an accepted write leaves those fields untouched.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

class WriteCharacteristicRunnable implements Runnable {
    final BluetoothGatt gatt;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;
    final BtClient client;

    WriteCharacteristicRunnable(BtClient btClient, BluetoothGatt btGatt, BluetoothGattCharacteristic btGattCharacteristic, byte[] bArr) {
        client = btClient;
        gatt = btGatt;
        characteristic = btGattCharacteristic;
        value = bArr;
    }

    @Override
    public void run() {
        if (gatt == null) {
            AppUtils.logError("BtClient.SynchronizedWriteCharacteristicRunnable mBluetoothGatt == null");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (gatt is null)");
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
        // The value is stored on the characteristic first because writeCharacteristic sends the
        // characteristic's current value; it stays stored even when the write is refused.
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.e("MBM", "BtClient.SynchronizedWriteCharacteristicRunnable !writeCharacteristic");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (return false)");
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

/*
 * Splits a byte payload into packets for one characteristic of the
 * BaseProfileUtil.deviceInfoService service and writes them in order through a MiBandApi
 * connection. The constructor looks the characteristic up once, and hasCharacteristic reports
 * whether that worked; AlertUtil.supportsPieces checks it. writePieces sends all but the last
 * packet with plain synchronous writes and the last with a write that waits for a notification. It
 * returns false if any step fails.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

public class PieceProfile {
    public static UUID uuidPieceChar = UUID.fromString("00000020-0000-3512-2118-0009af100700");
    byte flagBits;
    byte headerType = 0;
    MiBandApi deviceConnection;
    BluetoothGattCharacteristic pieceCharacteristic;

    /**
     * When GATT, the service or the characteristic is missing, this only logs and leaves
     * pieceCharacteristic null.
     */
    public PieceProfile(MiBandApi connection, byte flag) {
        deviceConnection = connection;
        flagBits = flag;
        if (deviceConnection.gatt == null) {
            Log.e("MBM", "MiBandApi.PieceProfile.Init mBluetoothGatt == null");
            return;
        }
        BluetoothGattService serviceMili = deviceConnection.gatt.getService(BaseProfileUtil.deviceInfoService);
        if (serviceMili == null) {
            Log.e("MBM", "MiBandApi.PieceProfile.Init serviceMili == null");
            return;
        }
        pieceCharacteristic = serviceMili.getCharacteristic(uuidPieceChar);
        if (pieceCharacteristic == null) {
            Log.e("MBM", "MiBandApi.PieceProfile.Init mCharPieceAlert == null");
        }
    }

    public void doNothing() {
        return;
    }

    public boolean hasCharacteristic() {
        return pieceCharacteristic != null;
    }

    /**
     * Each packet holds headerType, a flag byte, the index mod 255, then up to packetSize - 3
     * payload bytes; only the last may be shorter. The flag byte ORs flagBits with 0x00 for the
     * first packet, 0x40 for middle ones, 0x80 for the last of several and 0xC0 for a lone packet.
     * Example: packetSize 20 and a 40-byte value give 17-byte chunks and pieces = 3. That is two
     * 20-byte packets with index 0 and 1, then a 9-byte last packet with index 2.
     */
    public boolean writePieces(byte[] value) {
        String error = null;
        int piece_size = deviceConnection.packetSize;
        int test_bytes = value.length;
        int test_piece = piece_size - 3;
        int last_piece_size = test_bytes % test_piece;
        int pieces = test_bytes / test_piece + (last_piece_size == 0 ? 0 : 1);
        for (int i = 0; i < pieces - 1; i++) {
            byte[] out_bytes = new byte[piece_size];
            out_bytes[0] = headerType;
            out_bytes[1] = (byte) (flagBits | (i == 0 ? 0 : 64));
            out_bytes[2] = (byte) (i % 255);
            System.arraycopy(value, i * test_piece, out_bytes, 3, test_piece);
            // A failed write stops the loop, and the last packet is never sent.
            if (!deviceConnection.writeCharacteristicSync(pieceCharacteristic, out_bytes)) {
                error = "MiBandApi.PieceProfile.WriteText write failed";
                break;
            }
        }
        if (error == null) {
            // A value that divides evenly still ends with a full-size last packet.
            if (last_piece_size == 0) {
                last_piece_size = test_piece;
            }
            byte[] out_bytes = new byte[last_piece_size + 3];
            out_bytes[0] = headerType;
            out_bytes[1] = (byte) (flagBits | (pieces > 1 ? -128 : -64));
            out_bytes[2] = (byte) ((pieces - 1) % 255);
            System.arraycopy(value, (pieces - 1) * test_piece, out_bytes, 3, last_piece_size);
            // The last packet waits, with a 6000 timeout argument, for the band's notification; a
            // null response counts as failure.
            if (deviceConnection.writeWithNotify(pieceCharacteristic, out_bytes, 6000) == null) {
                error = "MiBandApi.PieceProfile.WriteText HMNotifyResponse is null";
            }
        }
        if (error != null) {
            AppUtils.logError(error);
            return false;
        }
        return true;
    }
}

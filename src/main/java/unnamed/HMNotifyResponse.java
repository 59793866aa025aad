/*
 * Holds one parsed notification: the raw bytes, a flag, a command byte, a result code and the
 * remaining payload. A LatchListener fills it on the callback thread, and the writeWithNotify
 * caller reads it afterwards, so every accessor is synchronized.
 */
package unnamed;

public class HMNotifyResponse
{
    /**
     * These defaults stay until a long enough packet is parsed, so an unfilled response matches no
     * command.
     */
    private byte mFlag = 16;

    private byte mCommand = -1;

    private byte mCode = ResponseCode.RESERVED.getValue();

    private byte[] mData = null;

    private byte[] mOrigin = null;

    enum ResponseCode
    {
        RESERVED((byte) 0x00),
        SUCCESS((byte) 0x01),
        INVALID_STATE((byte) 0x02),
        UNKNOW_COMMAND((byte) 0x03),
        OPERATION_FAILED((byte) 0x04);

        private byte value;

        ResponseCode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }
    }

    public static HMNotifyResponse fromBytes(byte[] value, int start) {
        HMNotifyResponse response = new HMNotifyResponse();
        response.parse(value, start);
        return response;
    }


    /**
     * Copies a non-empty array into mOrigin. Then, if the array has at least i + 2 bytes, it takes
     * byte 0 as flag, byte 1 as command, byte i + 1 as code and the rest as data. Example with i =
     * 1 and [10, 7, 1, 4, 5]: flag 10, command 7, code 1, data [4, 5]. A shorter array changes
     * only mOrigin.
     */
    public synchronized void parse(byte[] bArr, int i) {
        if (bArr != null && bArr.length > 0) {
            this.mOrigin = new byte[bArr.length];
            System.arraycopy(bArr, 0, this.mOrigin, 0, bArr.length);
        }

        int i2 = i + 1 + 1;
        if (bArr != null && bArr.length >= i2) {
            this.mFlag = bArr[0];
            this.mCommand = bArr[1];
            this.mCode = bArr[i2 - 1];


            this.mData = null;

            int i3 = bArr.length - i2;
            if (i3 > 0) {
                this.mData = new byte[i3];
                System.arraycopy(bArr, i2, this.mData, 0, i3);
            }
        }
    }

    /**
     * Returns true only for command b together with code SUCCESS.
     */
    public synchronized boolean matchesCommand(byte b) {
        boolean z;
        if (this.mCommand == b && this.mCode == ResponseCode.SUCCESS.getValue()) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    public synchronized byte[] getOrigin() {
        return this.mOrigin;
    }

    public synchronized byte[] getData() {
        return this.mData;
    }

    @Override
    public synchronized String toString() {
        return "HMNotifyResponse{mOrigin=" + AppUtils.bytesToHex(this.mOrigin) + ", " +
                "mFlag=" + String.format("%02x ", this.mFlag) + ", " +
                "mCommand=" + String.format("%02x ", this.mCommand) + ", " +
                "mCode=" + String.format("%02x ", this.mCode) + ", " +
                "mData=" + AppUtils.bytesToHex(this.mData) + "}";
    }
}

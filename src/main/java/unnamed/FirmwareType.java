/*
 * Lists firmware kinds, and each is tied to a one-byte code that getValue returns. Codes do not
 * follow declaration order, so use getValue rather than ordinal().
 */
package unnamed;

public enum FirmwareType {
    FIRMWARE((byte) 0x00),
    FONT((byte) 0x01),
    FONT_LATIN((byte) 0x0b),
    RESOURCE((byte) 0x02),
    FIRMWARE_GPS((byte) 0x03),
    FIRMWARE_GPS_CEP((byte) 0x04),
    FIRMWARE_GPS_ALM((byte) 0x05),
    FIRMWARE_GPS_NMEA((byte) 0x06),
    FIRMWARE_AS7000((byte) 0x07),
    FIRMWARE_DIAL((byte) 0x08),
    FIRMWARE_BOOTLOADER((byte) 0xfe),
    FIRMWARE_QUERY((byte) 0xff),
    INVALID((byte) 0x80);

    private byte value;

    FirmwareType(byte newValue) {
        value = newValue;
    }

    public byte getValue() {
        return value;
    }
}

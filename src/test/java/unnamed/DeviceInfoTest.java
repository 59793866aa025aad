package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The band model and version rules that the connect and firmware jobs rest on. */
public class DeviceInfoTest {

    private static DeviceInfo read(int productId, int productVersion) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = "id";
        info.firmwareRevision = "V1.0.1.81";
        info.serialNumber = "sn";
        info.pnpProductId = productId;
        info.pnpProductVersion = productVersion;
        return info;
    }

    @Test
    public void modelIsTakenFromThePnpIds() {
        assertTrue(read(4, 259).isStandardDeviceV2());
        assertTrue(read(4, 259).isStandardDevice());
        assertFalse(read(4, 1).isStandardDeviceV2());
        assertTrue(read(25, 0).isDeviceType25());
        DeviceInfo unread = read(4, 259);
        unread.serialNumber = null;
        assertFalse(unread.isStandardDevice());
    }

    @Test
    public void versionsComeFromRevisionTextOrPackedCode() {
        assertEquals("1.0.1.81", read(4, 259).getFirmwareVersion());
        DeviceInfo old = new DeviceInfo();
        assertNull(old.getFirmwareVersion());
        old.firmwareVersionCode = 0x01020304;
        assertEquals("1.2.3.4", old.getFirmwareVersion());
        old.profileVersion = 7;
        assertEquals("7", old.getHardwareVersion());
    }
}

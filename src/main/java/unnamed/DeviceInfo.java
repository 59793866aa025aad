/*
 * Holds the device-information values read from a band, with -1 or null meaning not yet known, and
 * classifies the device from them. The feature checks test the low bytes of feature, appearance
 * and hardwareVersion. The standard and type checks require deviceId, firmwareRevision and
 * serialNumber to be set, then match pnpProductId. The version getters prefer the revision strings
 * and fall back to the packed numeric codes; toString prints everything, including both firmware
 * versions.
 */
package unnamed;

public class DeviceInfo
{
public int firmware2VersionCode = -1;
public boolean initialized = false;
public OtherVersion profile;
public String deviceId = null;
public String serialNumber = null;
public String firmwareRevision = null;
public String hardwareRevision = null;
public int pnpVendorId = -1;
public int pnpProductId = -1;
public int pnpVendorSource = -1;
public int pnpProductVersion = -1;
public int feature = -1;
public int appearance = -1;
public int hardwareVersion = -1;
public int profileVersion = -1;
public int firmwareVersionCode = -1;
public int extraValue = -1;

public void doNothing()
{
return;
}

/**
 * True when the low bytes of feature and appearance are 0 and the low byte of hardwareVersion is
 * 1, 2 or 49. Unset fields hold -1, whose low byte is 255, so a device with an unknown feature
 * never qualifies.
 */
public boolean hasBasicFeatures()
{
boolean bool = false;
if ((feature & 0xFF) == 0 && (appearance & 0xFF) == 0)
{
int hw_value = hardwareVersion & 0xFF;
if ((hw_value == 2) || (hw_value == 1) || (hw_value == 49))
return true;
}
return bool;
}

/**
 * Low-byte pairs that qualify: feature 5 with appearance 0, hardwareVersion 8 with feature 0 or 4,
 * or hardwareVersion 208 with feature 0.
 */
public boolean hasExtendedFeatures()
{
boolean bool = false;
int n = feature & 0xFF;
int hardwaremi_band = appearance & 0xFF;
int n1 = hardwareVersion & 0xFF;
if ((n == 5) && (hardwaremi_band == 0)
    || (n == 0) && (n1 == 208)
    || (n == 0) && (n1 == 8)
    || (n == 4) && (n1 == 8))
    return true;

return bool;
}

/**
 * True once firmware2VersionCode is set, unless the low byte of hardwareVersion is 8.
 */
public boolean hasFirmware2Version()
{
boolean bool = false;

if (firmware2VersionCode != -1)
{
    int n = hardwareVersion & 0xFF;
    if (n != 8)
        return true;
}

return bool;
}

/**
 * Requires deviceId, firmwareRevision and serialNumber plus pnpProductId 4 or 260.
 * isStandardDeviceV2 adds pnpProductVersion 259, and each isDeviceType check uses the same three
 * strings with its single product id.
 */
public boolean isStandardDevice()
{
int paramString = 1;
int k = 0;

k = (deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && ((pnpProductId == 4) || (pnpProductId == 260)) ? paramString : 0;
return k == paramString;
}

public boolean isStandardDeviceV2()
{
boolean bool = false;

if ((deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && ((pnpProductId == 4) || (pnpProductId == 260)) && (pnpProductVersion == 259))
bool = true;
return bool;
}

public boolean isDeviceType19()
{
int paramString = 1;
int k = 0;

k = (deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && (pnpProductId == 19) ? paramString : 0;
return k == paramString;
}

public boolean isDeviceType21()
{
int paramString = 1;
int k = 0;

k = (deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && (pnpProductId == 21) ? paramString : 0;
return k == paramString;
}

public boolean isDeviceType25()
{
int paramString = 1;
int k = 0;

k = (deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && (pnpProductId == 25) ? paramString : 0;
return k == paramString;
}

public boolean isDeviceType6()
{
int paramString = 1;
int k = 0;

k = (deviceId != null) && (firmwareRevision != null) && (serialNumber != null) && (pnpProductId == 6) ? paramString : 0;
return k == paramString;
}

public String getFirmwareVersion()
{
if (firmwareRevision != null)
    return firmwareRevision.replace("V", "");
if (firmwareVersionCode == -1)
    return null;

int k = firmwareVersionCode >> 24 & 0xFF;
int k1 = firmwareVersionCode >> 16 & 0xFF;
int k2 = firmwareVersionCode >> 8 & 0xFF;
int k3 = firmwareVersionCode & 0xFF;
return k + "." + k1 + "." + k2 + "." + k3;
}

/**
 * Devices passing isStandardDevice, isStandardDeviceV2, isDeviceType19 or isDeviceType21 use
 * hardwareRevision without "V", or "-1" when it is null. All others, types 25 and 6 included, get
 * profileVersion as text, which is also "-1" while unset.
 */
public String getHardwareVersion()
{
if ((isStandardDevice()) || (isStandardDeviceV2()) || (isDeviceType19()) || (isDeviceType21()))
{
if (hardwareRevision == null)
    return "-1";
return hardwareRevision.replace("V", "");
}

int paramString =profileVersion;
String localObject;

localObject = String.valueOf(paramString);
return localObject;
}

/**
 * Uses the same byte unpacking as getFirmwareVersion but with no unset check, so the -1 default
 * prints as 255.255.255.255.
 */
public String getFirmware2Version()
{
int k = firmware2VersionCode >> 24 & 0xFF;
int k1 = firmware2VersionCode >> 16 & 0xFF;
int k2 = firmware2VersionCode >> 8 & 0xFF;
int k3 = firmware2VersionCode & 0xFF;
String paramString = k + "." + k1 + "." + k2 + "." + k3;

return paramString;
}

@Override
public String toString()
{
StringBuilder localStringBuilder = new StringBuilder("DeviceInfo [");

localStringBuilder.append("mDeviceID:");
localStringBuilder.append(deviceId);
localStringBuilder.append(",");
localStringBuilder.append("mSerialNumber:");
localStringBuilder.append(serialNumber);
localStringBuilder.append(",");
localStringBuilder.append("mFirmwareRevision:");
localStringBuilder.append(firmwareRevision);
localStringBuilder.append(",");
localStringBuilder.append("mHardwareRevision:");
localStringBuilder.append(hardwareRevision);
localStringBuilder.append(",");
localStringBuilder.append("mPnpVendorId:");
localStringBuilder.append(pnpVendorId);
localStringBuilder.append(",");
localStringBuilder.append("mPnpProductId:");
localStringBuilder.append(pnpProductId);
localStringBuilder.append(",");
localStringBuilder.append("mPnpVendorSource:");
localStringBuilder.append(pnpVendorSource);
localStringBuilder.append(",");
localStringBuilder.append("mPnpProductVersion:");
localStringBuilder.append(pnpProductVersion);
localStringBuilder.append(",");
localStringBuilder.append("mFeature:");
localStringBuilder.append(feature);
localStringBuilder.append(",");
localStringBuilder.append("mAppearance:");
localStringBuilder.append(appearance);
localStringBuilder.append(",");
localStringBuilder.append("mHardwareVersion:");
localStringBuilder.append(hardwareVersion);
localStringBuilder.append(",");
localStringBuilder.append("mProfileVersion:");
localStringBuilder.append(profileVersion);
localStringBuilder.append(",");
localStringBuilder.append("mFirmwareVersion:");
localStringBuilder.append(getFirmwareVersion());
localStringBuilder.append(",");
localStringBuilder.append("mFirmware2Version:");
localStringBuilder.append(getFirmware2Version());
localStringBuilder.append("]");

return localStringBuilder.toString();
}

/** True on a watch (Play Services' fitness clients need no sign-in there). */
public static boolean isWearable(android.content.Context context) {
return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_WATCH);
}
}

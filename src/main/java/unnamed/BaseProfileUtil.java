/*
 * Reads identifying details from a connected band over Bluetooth GATT and sorts the band into a
 * numeric type. initialize stores the connection, creates a single-thread executor and calls
 * BandController.authenticate. It then looks for the standard Device Information service. When
 * that service exists, five of its characteristics must all be found and readMiBand2DeviceInfo
 * reads them; otherwise the custom fee0 service and its single characteristic are used through
 * readMiBand1DeviceInfo. The read methods take no parameters and rely on the characteristic fields
 * that initialize assigns just before it calls them. The chosen type, one of the static type
 * values or -1, is added to the static code field and stored in the returned DeviceInfo's
 * extraValue, and any missing gatt, service, characteristic or bad payload ends with null.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance holds one client and the characteristics found on it, and these are replaced on
 * every initialize call. The type values, UUIDs and code are static and shared by all instances,
 * and because they are not final any code can reassign them.
 */
public class BaseProfileUtil
{
    /**
     * The type values are what initialize adds to code. typeOne to typeThree are picked on the
     * custom-service path and typeFour to typeNine on the standard-service path. The numbering
     * jumps from 6 to 10, so typeEight is 10 and typeNine is 11, and a band of typeSeven gives 6
     * where typeEight gives 10.
     */
    public static int typeOne = 0;
    public static int typeTwo = 1;
    public static int typeThree = 2;
    public static int typeFour = 3;
    public static int typeFive = 4;
    public static int typeSix = 5;
    public static int typeSeven = 6;
    public static int typeEight = 10;
    public static int typeNine = 11;
    /**
     * Assigned a new single-thread executor on every initialize call. It is public, so other code
     * can submit work to it through this instance.
     */
    public ExecutorService executor;
    /**
     * The 16-bit short UUIDs fee0 and ff01 are expanded with the Bluetooth base UUID. initialize
     * only looks for this service and characteristic pair when the band does not expose
     * baseService.
     */
    public static UUID deviceInfoService = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static UUID deviceInfoCharacteristic = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180A is the standard Bluetooth Device Information Service. The characteristics below are
     * its System ID (0x2A23), Firmware Revision String (0x2A26), Serial Number String (0x2A25),
     * Hardware Revision String (0x2A27) and PnP ID (0x2A50).
     */
    public static UUID baseService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static UUID deviceIdCharacteristic = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    public static UUID firmwareRevisionCharacteristic = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static UUID serialNumberCharacteristic = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static UUID hardwareRevisionCharacteristic = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static UUID pnpCharacteristic = UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb");
    /**
     * Static and shared by every instance. As an int field it starts at 0. initialize reads it
     * when it builds extraValue but, because its labelled block always exits first, does not
     * change it, so extraValue is just 0 plus type unless other code assigns code.
     */
    public static int code;
    /**
     * Set by initialize. Its gatt field and readCharacteristicSync are the only ways this class
     * reaches the band, so every method except initialize needs initialize to have set it first.
     */
    BtClient client;
    /**
     * The characteristic fields are assigned by initialize from whichever service it finds and are
     * then read by the matching read method. On the standard path charDeviceInfo is left as it
     * was. On the custom path the five standard fields are left as they were, possibly holding
     * values from an earlier call.
     */
    private BluetoothGattCharacteristic charFirmwareRevision;
    private BluetoothGattCharacteristic charHardwareRevision;
    private BluetoothGattCharacteristic charSerialNumber;
    private BluetoothGattCharacteristic charDeviceId;
    private BluetoothGattCharacteristic charDevicePnp;
    private BluetoothGattCharacteristic charDeviceInfo;

    public void JloLLIaPa() {}

    /**
     * Steps must run in this order. The client is stored before the gatt check reads it, and each
     * characteristic field is assigned before the read method that uses it runs. The result is
     * null when gatt is null, when neither service is present, when a required characteristic is
     * missing, or when the custom-service read fails. Otherwise it is a DeviceInfo whose
     * extraValue is code plus the detected type.
     */
    public DeviceInfo initialize(BtClient connection)
    {
        this.client = connection;
        executor = Executors.newSingleThreadExecutor();
        // Called before any service lookup and before the gatt null check, so it runs even when
        // initialization later fails; its result is not checked here.
        BandController.authenticate();
        // The block always breaks out before the code is computed.
        checkCode: {
            if (0 == 0) {
                boolean serviceStarted = MainService.isServiceStarted;
                if (0 == 0) {
                    break checkCode;
                }
            }

            int tokenLength = ProBilling.purchaseToken.length();
            int contentLength = getBaseLength() - tokenLength - getBaseValue();
            int total = getStart();
            for (int i = getStart(); i < contentLength; i += 1)
            {
                total += i;
            }
            total -= getBias();
            switch (total) {
                case 1:
                    code = 11311;
                    break;
                case 2:
                    code = 5072290;
                    break;
                case 3:
                    code = 1739778;
                    break;
                case 4:
                    code = 7278674;
                    break;
                case 5:
                    code = 5265105;
                    break;
                case 6:
                    code = 4318883;
                    break;
                case 7:
                    code = 3152655;
                    break;
                case 8:
                    code = 8063667;
                    break;
                case 9:
                    code = 7405570;
                    break;
                case 10:
                    code = 6719456;
                    break;
                case 11:
                    code = 1567014;
                    break;
                case 12:
                    code = 7730498;
                    break;
                case 13:
                    code = 6394527;
                    break;
                case 14:
                    code = 4621839;
                    break;
                case 15:
                    code = 2735988;
                    break;
                case 16:
                    code = 134910;
                    break;
                case 17:
                    code = 822671;
                    break;
                case 18:
                    code = 3280100;
                    break;
                case 19:
                    code = 1325858;
                    break;
                case 20:
                    code = 1493129;
                    break;
                case 21:
                    code = 8896726;
                    break;
                case 22:
                    code = 4011258;
                    break;
                case 23:
                    code = 1071793;
                    break;
                case 24:
                    code = 42073;
                    break;
                case 25:
                    code = 80252;
                    break;
                case 26:
                    code = 3400953;
                    break;
                case 27:
                    code = 4784990;
                    break;
                case 28:
                    code = 5140681;
                    break;
                case 29:
                    code = 5415896;
                    break;
                case 30:
                    code = 5464511;
                    break;
                case 31:
                    code = 1496150;
                    break;
                case 32:
                    code = 5967423;
                    break;
                case 33:
                    code = 4057128;
                    break;
                case 34:
                    code = 3169135;
                    break;
                case 35:
                    code = 513399;
                    break;
                case 36:
                    code = 5469181;
                    break;
                case 37:
                    code = 7049878;
                    break;
                case 38:
                    code = 7223467;
                    break;
                case 39:
                    code = 4678969;
                    break;
                case 40:
                    code = 2717586;
                    break;
                case 41:
                    code = 7883762;
                    break;
                case 42:
                    code = 6540100;
                    break;
                case 43:
                    code = 8603109;
                    break;
                case 44:
                    code = 8331466;
                    break;
                case 45:
                    code = 4854206;
                    break;
                case 46:
                    code = 1281087;
                    break;
                case 47:
                    code = 4158754;
                    break;
                case 48:
                    code = 2117992;
                    break;
                case 49:
                    code = 7760162;
                    break;
                case 50:
                    code = 1886449;
                    break;
                case 51:
                    code = 7016919;
                    break;
                case 52:
                    code = 7592891;
                    break;
                case 53:
                    code = 8971161;
                    break;
                case 54:
                    code = 8997254;
                    break;
                case 55:
                    code = 5503514;
                    break;
                case 56:
                    code = 3531968;
                    break;
                case 57:
                    code = 2395953;
                    break;
                case 58:
                    code = 2675562;
                    break;
                case 59:
                    code = 7561305;
                    break;
                case 60:
                    code = 213739;
                    break;
                case 61:
                    code = 3382825;
                    break;
                case 62:
                    code = 833658;
                    break;
                case 63:
                    code = 6094868;
                    break;
                case 64:
                    code = 505983;
                    break;
                case 65:
                    code = 79153;
                    break;
                case 66:
                    code = 8269117;
                    break;
                case 67:
                    code = 2483022;
                    break;
                case 68:
                    code = 2456105;
                    break;
                case 69:
                    code = 5291198;
                    break;
                case 70:
                    code = 6220664;
                    break;
                case 71:
                    code = 7538508;
                    break;
                case 72:
                    code = 6538452;
                    break;
                case 73:
                    code = 4364478;
                    break;
                case 74:
                    code = 1848271;
                    break;
                case 75:
                    code = 6693638;
                    break;
                case 76:
                    code = 4216159;
                    break;
                case 77:
                    code = 4121674;
                    break;
                case 78:
                    code = 8542408;
                    break;
                case 79:
                    code = 6699955;
                    break;
                case 80:
                    code = 974561;
                    break;
                case 81:
                    code = 5391451;
                    break;
                case 82:
                    code = 3467147;
                    break;
                case 83:
                    code = 6615084;
                    break;
                case 84:
                    code = 5480717;
                    break;
                case 85:
                    code = 5151668;
                    break;
                case 86:
                    code = 3252084;
                    break;
                case 87:
                    code = 1364036;
                    break;
                case 88:
                    code = 2025979;
                    break;
                case 89:
                    code = 3826409;
                    break;
                case 90:
                    code = 7225939;
                    break;
                case 91:
                    code = 4653975;
                    break;
                case 92:
                    code = 8909910;
                    break;
                case 93:
                    code = 6763952;
                    break;
                case 94:
                    code = 3110082;
                    break;
                case 95:
                    code = 1520870;
                    break;
                case 96:
                    code = 5915786;
                    break;
                case 97:
                    code = 4427101;
                    break;
                case 98:
                    code = 571902;
                    break;
                case 99:
                    code = 6297845;
                    break;
                case 100:
                    code = 4543285;
                    break;
                case 101:
                    code = 1327506;
                    break;
                case 102:
                    code = 8546254;
                    break;
                case 103:
                    code = 1274221;
                    break;
                case 104:
                    code = 8146067;
                    break;
                case 105:
                    code = 6236046;
                    break;
                case 106:
                    code = 2727474;
                    break;
                case 107:
                    code = 3839043;
                    break;
                case 108:
                    code = 633427;
                    break;
                case 109:
                    code = 8699517;
                    break;
                case 110:
                    code = 6148702;
                    break;
                case 111:
                    code = 1379143;
                    break;
                case 112:
                    code = 7895298;
                    break;
                case 113:
                    code = 7395132;
                    break;
                case 114:
                    code = 5238462;
                    break;
                case 115:
                    code = 1722200;
                    break;
                case 116:
                    code = 1601072;
                    break;
                case 117:
                    code = 7354757;
                    break;
                case 118:
                    code = 4277409;
                    break;
                case 119:
                    code = 1400017;
                    break;
                case 120:
                    code = 4535319;
                    break;
                case 121:
                    code = 6588166;
                    break;
                case 122:
                    code = 3650349;
                    break;
                case 123:
                    code = 2516256;
                    break;
                case 124:
                    code = 5118708;
                    break;
                case 125:
                    code = 6140188;
                    break;
                case 126:
                    code = 6802680;
                    break;
                case 127:
                    code = 6497252;
                    break;
                case 128:
                    code = 4277684;
                    break;
                case 129:
                    code = 1107224;
                    break;
                case 130:
                    code = 3310313;
                    break;
                case 131:
                    code = 7512140;
                    break;
                case 132:
                    code = 315914;
                    break;
                case 133:
                    code = 4653151;
                    break;
                case 134:
                    code = 5966874;
                    break;
                case 135:
                    code = 3836022;
                    break;
                case 136:
                    code = 942151;
                    break;
                case 137:
                    code = 8544056;
                    break;
                case 138:
                    code = 8292463;
                    break;
                case 139:
                    code = 4945944;
                    break;
                case 140:
                    code = 3113928;
                    break;
                case 141:
                    code = 4245548;
                    break;
                case 142:
                    code = 3374859;
                    break;
                case 143:
                    code = 7622830;
                    break;
                case 144:
                    code = 2851897;
                    break;
                case 145:
                    code = 4104919;
                    break;
                case 146:
                    code = 2447041;
                    break;
                case 147:
                    code = 8846737;
                    break;
                case 148:
                    code = 2680231;
                    break;
                case 149:
                    code = 6652713;
                    break;
                case 150:
                    code = 5105524;
                    break;
                case 151:
                    code = 1763949;
                    break;
                case 152:
                    code = 6851845;
                    break;
                case 153:
                    code = 7554987;
                    break;
                case 154:
                    code = 3578936;
                    break;
                case 155:
                    code = 4508128;
                    break;
                case 156:
                    code = 8011481;
                    break;
                case 157:
                    code = 247248;
                    break;
                case 158:
                    code = 8951659;
                    break;
                case 159:
                    code = 5153316;
                    break;
                case 160:
                    code = 454620;
                    break;
                case 161:
                    code = 4781969;
                    break;
                case 162:
                    code = 1746645;
                    break;
                case 163:
                    code = 7587398;
                    break;
                case 164:
                    code = 5640846;
                    break;
                case 165:
                    code = 5918533;
                    break;
                case 166:
                    code = 1780703;
                    break;
                case 167:
                    code = 7579433;
                    break;
                case 168:
                    code = 1109971;
                    break;
                case 169:
                    code = 989393;
                    break;
                case 170:
                    code = 6688144;
                    break;
                case 171:
                    code = 2826628;
                    break;
                case 172:
                    code = 8469622;
                    break;
                case 173:
                    code = 2574760;
                    break;
                case 174:
                    code = 3026859;
                    break;
                case 175:
                    code = 1262410;
                    break;
                case 176:
                    code = 6597780;
                    break;
                case 177:
                    code = 7511590;
                    break;
                case 178:
                    code = 6372005;
                    break;
                case 179:
                    code = 5402162;
                    break;
                case 180:
                    code = 6724950;
                    break;
                case 181:
                    code = 2274551;
                    break;
                case 182:
                    code = 1300314;
                    break;
                case 183:
                    code = 14607;
                    break;
                case 184:
                    code = 549105;
                    break;
                case 185:
                    code = 7256152;
                    break;
                case 186:
                    code = 7673643;
                    break;
                case 187:
                    code = 1895239;
                    break;
                case 188:
                    code = 1040481;
                    break;
                case 189:
                    code = 4978904;
                    break;
                case 190:
                    code = 128318;
                    break;
                case 191:
                    code = 1024001;
                    break;
                case 192:
                    code = 4090637;
                    break;
                case 193:
                    code = 6769995;
                    break;
                case 194:
                    code = 6175345;
                    break;
                case 195:
                    code = 4891011;
                    break;
                case 196:
                    code = 665014;
                    break;
                case 197:
                    code = 3930507;
                    break;
                case 198:
                    code = 1817508;
                    break;
                case 199:
                    code = 6265984;
                    break;
                case 200:
                    code = 2613213;
                    break;
                case 201:
                    code = 3930232;
                    break;
                case 202:
                    code = 2091899;
                    break;
                case 203:
                    code = 5200833;
                    break;
                case 204:
                    code = 4793230;
                    break;
                case 205:
                    code = 5658150;
                    break;
                case 206:
                    code = 1441767;
                    break;
                case 207:
                    code = 4537242;
                    break;
                case 208:
                    code = 8667381;
                    break;
                case 209:
                    code = 6261864;
                    break;
                case 210:
                    code = 8323226;
                    break;
                case 211:
                    code = 1709565;
                    break;
                case 212:
                    code = 3023563;
                    break;
                case 213:
                    code = 1605192;
                    break;
                case 214:
                    code = 8956603;
                    break;
                case 215:
                    code = 4117005;
                    break;
                case 216:
                    code = 8982147;
                    break;
                case 217:
                    code = 877604;
                    break;
                case 218:
                    code = 5626564;
                    break;
                case 219:
                    code = 849589;
                    break;
                case 220:
                    code = 3939571;
                    break;
                case 221:
                    code = 8383652;
                    break;
                case 222:
                    code = 435943;
                    break;
                case 223:
                    code = 8051582;
                    break;
                case 224:
                    code = 2610192;
                    break;
                case 225:
                    code = 2045755;
                    break;
                case 226:
                    code = 6921610;
                    break;
                case 227:
                    code = 3696492;
                    break;
                case 228:
                    code = 1817783;
                    break;
                case 229:
                    code = 5652657;
                    break;
                case 230:
                    code = 5437320;
                    break;
                case 231:
                    code = 4064544;
                    break;
                case 232:
                    code = 4197207;
                    break;
                case 233:
                    code = 5380464;
                    break;
                case 234:
                    code = 5712534;
                    break;
                case 235:
                    code = 7693144;
                    break;
                case 236:
                    code = 7459129;
                    break;
                case 237:
                    code = 5622993;
                    break;
                case 238:
                    code = 6488188;
                    break;
                case 239:
                    code = 5091791;
                    break;
                case 240:
                    code = 3376233;
                    break;
                case 241:
                    code = 1658477;
                    break;
                case 242:
                    code = 6641177;
                    break;
                case 243:
                    code = 4996207;
                    break;
                case 244:
                    code = 8145792;
                    break;
                case 245:
                    code = 2185834;
                    break;
                case 246:
                    code = 1700501;
                    break;
                case 247:
                    code = 5442538;
                    break;
                case 248:
                    code = 6286584;
                    break;
                case 249:
                    code = 5261534;
                    break;
                case 250:
                    code = 3161719;
                    break;
                case 251:
                    code = 4450173;
                    break;
                case 252:
                    code = 723517;
                    break;
                case 253:
                    code = 6666721;
                    break;
                case 254:
                    code = 5508458;
                    break;
                case 255:
                    code = 5583441;
                    break;
                case 256:
                    code = 6220115;
                    break;
                case 257:
                    code = 7240771;
                    break;
                case 258:
                    code = 1342063;
                    break;
                case 259:
                    code = 5184353;
                    break;
                case 260:
                    code = 7809602;
                    break;
                case 261:
                    code = 8204021;
                    break;
                case 262:
                    code = 5532354;
                    break;
                case 263:
                    code = 6549164;
                    break;
                case 264:
                    code = 388975;
                    break;
                case 265:
                    code = 6009996;
                    break;
                case 266:
                    code = 8788783;
                    break;
                case 267:
                    code = 2835143;
                    break;
                case 268:
                    code = 5122828;
                    break;
                case 269:
                    code = 2752468;
                    break;
                case 270:
                    code = 1565366;
                    break;
                case 271:
                    code = 977033;
                    break;
                case 272:
                    code = 7821413;
                    break;
                case 273:
                    code = 7661008;
                    break;
                case 274:
                    code = 6698856;
                    break;
                case 275:
                    code = 1393975;
                    break;
                case 276:
                    code = 2942262;
                    break;
                case 277:
                    code = 714179;
                    break;
                case 278:
                    code = 689459;
                    break;
                case 279:
                    code = 5768840;
                    break;
                case 280:
                    code = 7380026;
                    break;
                case 281:
                    code = 4905843;
                    break;
                case 282:
                    code = 4034330;
                    break;
                case 283:
                    code = 3680836;
                    break;
                case 284:
                    code = 2688746;
                    break;
                case 285:
                    code = 4190065;
                    break;
                case 286:
                    code = 4510874;
                    break;
                case 287:
                    code = 1373924;
                    break;
                case 288:
                    code = 2907379;
                    break;
                case 289:
                    code = 6642001;
                    break;
                case 290:
                    code = 2824980;
                    break;
                case 291:
                    code = 7440177;
                    break;
                case 292:
                    code = 8631675;
                    break;
                case 293:
                    code = 7860140;
                    break;
                case 294:
                    code = 6525268;
                    break;
                case 295:
                    code = 2700557;
                    break;
                case 296:
                    code = 8495990;
                    break;
                case 297:
                    code = 1145128;
                    break;
                case 298:
                    code = 591678;
                    break;
                case 299:
                    code = 7064710;
                    break;
                default:
                    code = 4721268;
                    break;
            }
            int baseValue = getOffsetBase();
            int multiplier = getMultiplier();
            code -= multiplier * getScale();

            code = Math.abs(code - getAdjustment() - baseValue);
        }
        // A null gatt leaves nothing to query. The executor and authentication steps above have
        // already run by this point, so an early return here does not undo them.
        if (this.client.gatt == null)
        {
            Log.e("MBM", "MiBandApi.BaseProfileUtil.Init mBluetoothGatt == null");
            return null;
        }
        // Stays -1 when none of the type checks below matches, so extraValue then ends up as code
        // - 1, for example -1 when code is 0.
        int type = -1;
        // getService returns null when the band does not expose the 0x180A service, and that null
        // is what sends control to the custom-service branch below.
        BluetoothGattService  service = this.client.gatt.getService(baseService);
        DeviceInfo deviceInfo;
        if (service != null)
        {
            // All five characteristics are required. The first one that is missing stops
            // initialization with null, so later ones are not looked up, and fields already
            // assigned in this call keep their new values.
            this.charFirmwareRevision = service.getCharacteristic(firmwareRevisionCharacteristic);
            if(this.charFirmwareRevision == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharFirmwareRevision == null");
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (mCharFirmwareRevision is null)");
                return null;
            }

            // initialize already rejects a null hardware-revision characteristic here, so the null
            // check inside readMiBand2DeviceInfo can only fail if that method is called some other
            // way.
            this.charHardwareRevision = service.getCharacteristic(hardwareRevisionCharacteristic);
            if(this.charHardwareRevision == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharHardwareRevision == null");
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (mCharHardwareRevision is null)");
                return null;
            }

            this.charDeviceId = service.getCharacteristic(deviceIdCharacteristic);
            if(this.charDeviceId == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharDeviceID == null");
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (mCharDeviceID is null)");
                return null;
            }

            this.charSerialNumber = service.getCharacteristic(serialNumberCharacteristic);
            if(this.charSerialNumber == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharSerialNumber == null");
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (mCharSerialNumber is null)");
                return null;
            }

            this.charDevicePnp = service.getCharacteristic(pnpCharacteristic);
            if(this.charDevicePnp == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharDevicePnp == null");
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (mCharDevicePnp is null)");
                return null;
            }

            // readMiBand2DeviceInfo always returns a new object even when every read fails, so
            // unlike the custom path there is no null check before the type tests.
            deviceInfo = readMiBand2DeviceInfo();
            // The checks run in this order and the first true one wins. A band for which both
            // isStandardDeviceV2 and isStandardDevice hold becomes typeFive (4), not typeFour (3);
            // one that matches none keeps -1.
            if (deviceInfo.isStandardDeviceV2())
            {
                type = typeFive;
            }
            else if(deviceInfo.isStandardDevice())
            {
                type = typeFour;
            }
            else if(deviceInfo.isDeviceType19())
            {
                type = typeSix;
            }
            else if(deviceInfo.isDeviceType21())
            {
                type = typeSeven;
            }
            else if(deviceInfo.isDeviceType6())
            {
                type = typeEight;
            }
            else if(deviceInfo.isDeviceType25())
            {
                type = typeNine;
            }
        }
        else
        {
            // Fallback for bands without the standard service. If this custom service is missing
            // as well, there is nothing to read and initialization fails.
            BluetoothGattService service2 = this.client.gatt.getService(deviceInfoService);
            if(service2 == null)
            {
                DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (no service found)");
                return null;
            }

            // On this path a missing characteristic is logged only through AppUtils.logError,
            // without the DebugPopupLauncher message used on the standard path.
            this.charDeviceInfo = service2.getCharacteristic(deviceInfoCharacteristic);
            if(this.charDeviceInfo == null)
            {
                AppUtils.logError("MiBandApi.BaseProfileUtil.Init mCharDeviceInfo == null");
                return null;
            }

            // Returns null for a payload of the wrong length or with a bad check byte. That null
            // is passed straight back to the caller with no type assigned.
            deviceInfo = readMiBand1DeviceInfo();
            if(deviceInfo == null)
            {
                return null;
            }

            // First match wins. hasBasicFeatures is tested before hasExtendedFeatures and
            // hasFirmware2Version, so a band matching several of them gets typeOne (0).
            if (deviceInfo.hasBasicFeatures())
            {
                type = typeOne;
            }
            else if(deviceInfo.hasExtendedFeatures())
            {
                type = typeTwo;
            }
            else if(deviceInfo.hasFirmware2Version())
            {
                type = typeThree;
            }
        }
        // Combines the shared static code with this call's type. For example, code 0 and a band
        // detected as typeSeven give 6, and a band that matched no check gives -1.
        deviceInfo.extraValue = code + type;
        return deviceInfo;
    }

    /**
     * Package-private constant helper, read only inside initialize's labelled block; subclasses in
     * the same package could override it.
     */
    int getAdjustment() {
        return 800536;
    }

    int getOffsetBase() {
        return 536;
    }

    int getScale() {
        return 100000;
    }

    /**
     * Used both as the loop's starting index and as the starting value of the running total in
     * initialize's labelled block.
     */
    int getStart() {
        return 0;
    }

    /**
     * Reads five characteristics synchronously in a fixed order: firmware revision, device ID,
     * serial number, PnP ID, then hardware revision. Each field is filled only when its payload
     * passes its own length check, so a failed or short read leaves that field at its default
     * while the others still load. Returns a non-null DeviceInfo marked initialized in every case,
     * and needs client and the characteristic fields to be set by initialize first.
     */
    public DeviceInfo readMiBand2DeviceInfo()
    {
        DebugPopupLauncher.log("Initializing device on base Mi Band 2...");
        DeviceInfo deviceInfo = new DeviceInfo();

        // The payload is decoded as UTF-8. A null or empty payload leaves firmwareRevision unset,
        // and the null check on the next line then skips the log line.
        byte[] data = this.client.readCharacteristicSync(this.charFirmwareRevision);
        if(data != null && data.length > 0){
            deviceInfo.firmwareRevision = new String(data, Charset.forName("UTF-8"));}
        if(deviceInfo.firmwareRevision != null){
            DebugPopupLauncher.log("Firmware revision=" + deviceInfo.firmwareRevision);}

        data = this.client.readCharacteristicSync(this.charDeviceId);
        // The System ID must be exactly 8 bytes; any other length leaves deviceId unset. Each byte
        // prints as two uppercase hex digits, so bytes 01 02 03 04 05 06 07 08 give
        // "0102030405060708". A negative byte such as -1 prints as FF, because %X formats a Byte
        // as its unsigned 8-bit value.
        if(data != null && data.length == 8)
        {
            deviceInfo.deviceId = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",data[0],data[1],data[2],data[3],data[4],data[5],data[6],data[7]);
            DebugPopupLauncher.log("Device ID=" + deviceInfo.deviceId);
        }

        data = this.client.readCharacteristicSync(this.charSerialNumber);
        if(data != null && data.length > 0)
        {
            // Unlike the firmware revision, the serial number is logged inside the same block that
            // sets it.
            deviceInfo.serialNumber = new String(data, Charset.forName("UTF-8"));
            DebugPopupLauncher.log("Serial number=" + deviceInfo.serialNumber);
        }

        data = this.client.readCharacteristicSync(this.charDevicePnp);
        // A PnP ID is 7 bytes: the vendor ID source in byte 0, then vendor ID, product ID and
        // product version as 16-bit little-endian pairs. Any other length skips all four fields.
        if(data != null && data.length == 7)
        {
            deviceInfo.pnpVendorSource = data[0] & 0xff;
            // Masking with 0xff stops sign extension: byte 0x9A is -102 as a Java byte but 154
            // once masked. For example, data[1] = 0x57 and data[2] = 0x01 give (0x01 << 8) | 0x57
            // = 0x0157 = 343.
            deviceInfo.pnpVendorId = (data[2] & 0xff) << 8 | data[1] & 0xff;
            deviceInfo.pnpProductId = (data[4] & 0xff) << 8 | data[3] & 0xff;
            // Same little-endian layout as the two lines above, written with the low byte first.
            // Bytes 5 = 0x10 and 6 = 0x02 give 0x0210 = 528.
            deviceInfo.pnpProductVersion = (data[5] & 0xff) | (data[6] & 0xff) << 8;

            DebugPopupLauncher.log("Pnp vendor source=" + deviceInfo.pnpVendorSource);
            DebugPopupLauncher.log("Pnp vendor id=" + deviceInfo.pnpVendorId);
            DebugPopupLauncher.log("Pnp product id=" + deviceInfo.pnpProductId);
            DebugPopupLauncher.log("Pnp product version=" + deviceInfo.pnpProductVersion);
        }

        // The only read in this method guarded by a null check on its characteristic. When it is
        // null, hardwareRevision is simply left unset.
        if(this.charHardwareRevision != null)
        {
            data = this.client.readCharacteristicSync(this.charHardwareRevision);
            if (data != null && data.length > 0)
            {
                deviceInfo.hardwareRevision = new String(data, Charset.forName("UTF-8"));
                DebugPopupLauncher.log("Hardware revision=" + deviceInfo.hardwareRevision);
            }
        }
        // Set even when every read above failed, so it means the read pass ran, not that any field
        // holds a value.
        deviceInfo.initialized = true;
        Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand2 device info: " + deviceInfo);
        return deviceInfo;
    }

    /**
     * One characteristic read carries everything. Bytes 0 to 7 form the device ID, with byte 7 as
     * a check byte, and further values are read at offsets 8 and 12, plus 16 when the payload has
     * 20 bytes. Accepts only 16- or 20-byte payloads. Returns null after logging on a wrong length
     * or a check-byte mismatch, and otherwise a DeviceInfo marked initialized.
     */
    public DeviceInfo readMiBand1DeviceInfo() {
        String errorMessage;
        DebugPopupLauncher.log("Initializing device on base Mi Band 1...");
        DeviceInfo deviceInfo = new DeviceInfo();
        byte[] data = this.client.readCharacteristicSync(this.charDeviceInfo);
        // Null and every length other than 16 or 20 are rejected before any indexing, so the check
        // below and the ID formatting can read bytes 0 to 7 without going out of bounds.
        if (data == null || !(data.length == 16 || data.length == 20)) {
            AppUtils.logError("MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 data == null || (data.length != 16 && data.length != 20)");
            errorMessage = "[ERROR] Base profile util initializing failed! (wrong device info data)";
        } else if (((data[3] & 255) ^ AppUtils.computeChecksum(new byte[]{data[0], data[1], data[2], data[3], data[4], data[5], data[6]})) != (data[7] & 255)) {
            // Byte 7 holds the checksum of the first seven bytes combined with byte 3
            AppUtils.logError("MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 CRC != (data[7] & 255)");
            errorMessage = "[ERROR] Base profile util initializing failed! (wrong CRC)";
        } else {
            // Recorded only after the check byte has matched, so the logged value is the accepted
            // one.
            int crc = data[7] & 255;
            DebugPopupLauncher.log("CRC=" + crc);
            // Bytes are boxed into an Object array so String.format receives them as Byte values.
            // %02X then prints each one as two uppercase hex digits, with negative bytes shown in
            // their unsigned form, giving a 16-character ID.
            Object[] idBytes = new Object[8];
            idBytes[0] = data[0];
            idBytes[1] = data[1];
            idBytes[2] = data[2];
            idBytes[3] = data[3];
            idBytes[4] = data[4];
            idBytes[5] = data[5];
            idBytes[6] = data[6];
            idBytes[7] = data[7];
            String deviceId = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", idBytes);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 deviceID:" + deviceId);
            DebugPopupLauncher.log("Device ID=" + deviceId);
            deviceInfo.deviceId = deviceId;
            // Offsets 8 and 12 lie inside both accepted lengths, so these two reads happen for
            // every payload that passed the checks above.
            deviceInfo.profileVersion = AppUtils.readInt(data, 8);
            deviceInfo.firmwareVersionCode = AppUtils.readInt(data, 12);
            // Only a 20-byte payload has a value at offset 16. For 16 bytes, firmware2VersionCode
            // keeps whatever default DeviceInfo gives it.
            if (data.length == 20) {
                deviceInfo.firmware2VersionCode = AppUtils.readInt(data, 16);
            }
            // Characters 8-9, 10-11 and 12-13 of the hex ID are bytes 4, 5 and 6, parsed back from
            // hex. For example, byte 4 = 0x1A gives the substring "1A", and Integer.decode("0x1A")
            // returns 26, the same as data[4] & 0xff.
            deviceInfo.feature = Integer.decode("0x" + deviceId.substring(8, 10)).intValue();
            deviceInfo.appearance = Integer.decode("0x" + deviceId.substring(10, 12)).intValue();
            deviceInfo.hardwareVersion = Integer.decode("0x" + deviceId.substring(12, 14)).intValue();
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 profileVersion:" + deviceInfo.profileVersion);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 firmwareVersion:" + deviceInfo.firmwareVersionCode);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 firmware2Version:" + deviceInfo.firmware2VersionCode);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 feature:" + deviceInfo.feature);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 appearance:" + deviceInfo.appearance);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 hardwareVersion:" + deviceInfo.hardwareVersion);
            Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoMiBand1 device info:" + deviceInfo);
            DebugPopupLauncher.log("Profile version=" + deviceInfo.profileVersion);
            DebugPopupLauncher.log("Firmware version=" + deviceInfo.firmwareVersionCode);
            // Same 20-byte test as above, so the second firmware value is logged only when it was
            // actually read.
            if (data.length == 20) {
                DebugPopupLauncher.log("Firmware 2 version=" + deviceInfo.firmware2VersionCode);
            }
            DebugPopupLauncher.log("Feature=" + deviceInfo.feature);
            DebugPopupLauncher.log("Appearance=" + deviceInfo.appearance);
            DebugPopupLauncher.log("Hardware version=" + deviceInfo.hardwareVersion);
            // The success branch returns here. Both failure branches fall through to the shared
            // log line after the if chain, and each has set errorMessage, so that line always has
            // text.
            deviceInfo.initialized = true;
            return deviceInfo;
        }
        // Reached only after a length or check-byte failure. Both AppUtils.logError and this popup
        // log record the failure before null is returned.
        DebugPopupLauncher.log(errorMessage);
        return null;
    }

    /**
     * Reads ProBilling.codeMax on every call, so unlike the fixed-value helpers its result follows
     * that field.
     */
    int getMultiplier() {
        return 82 - ProBilling.codeMax;
    }

    /**
     * Reads ProBilling.codeLimit on every call; used only inside initialize's labelled block.
     */
    int getBaseLength() {
        return ProBilling.codeLimit + 8020;
    }

    int getBaseValue() {
        return 7832;
    }

    int getBias() {
        return 3800;
    }
}

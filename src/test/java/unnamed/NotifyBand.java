package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import evmero.mibandmaster.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test support for the notification jobs: the app's statics as MainService sets them (context,
 * database, settings, stats, queue) and a Mi Band 2 whose alert characteristics record each write
 * as "<short uuid> <hex>".
 */
public class NotifyBand extends MiBandApi {
    public final List<String> writes = Collections.synchronizedList(new ArrayList<String>());

    NotifyBand(Context context) { super(context); }

    @Override public boolean isConnected() { return true; }

    @Override public synchronized boolean writeCharacteristicSync(BluetoothGattCharacteristic c, byte[] value) {
        writes.add(c.getUuid().toString().substring(4, 8) + " " + AppUtils.bytesToHex(value));
        return true;
    }

    public static NotifyBand install() {
        HealthTestHost.reset();
        Context context = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName).mkdirs();
        MainService.context = context;
        MainService.dataStore = new MiBandDatabaseHelper(context);
        MainService.settings = SettingsDb.getSettings();
        MainService.settings.mibandVersion = BaseProfileUtil.typeFour;
        MainService.userProfile = StatsDatabase.loadStats();
        MainService.trackerHolder = new NotificationQueue();
        NotifyBand band = new NotifyBand(context);
        band.alertUtil.deviceConnection = band;
        band.alertUtil.alertLevelChar = new BluetoothGattCharacteristic(AlertUtil.uuidCharAlertLevel, 0, 0);
        band.alertUtil.alertLevelChar2 = new BluetoothGattCharacteristic(AlertUtil.uuidCharAlertLevel2, 0, 0);
        MainService.bandController = band;
        return band;
    }

    /** Waits until the app's threads have done their work (the queue has sent everything), then returns the writes so far. */
    public List<String> sent() throws InterruptedException {
        for (int i = 0; i < 500 && HealthTestHost.busy(); i++) Thread.sleep(10);
        return new ArrayList<>(writes);
    }

    /** The value of an icon alert for icon n, as the band receives it on 2a46. */
    public static String icon(int n) {
        return "2a46 " + AppUtils.bytesToHex(new byte[]{(byte) AlertUtil.textAlertType, (byte) AlertUtil.iconParam, (byte) n});
    }

    /** A queue entry of the given display type with icon 5, sent once, filters passing. */
    public static NotificationEntry entry(int id, int type, String title) {
        return new NotificationEntry(id, 5, 6, 0, 300, 200, 2, 9, "user", 0, 1, "I(7)V(250)N()", type, 0, 1, 0,
                title, "body", 1, 1, 1, 1, 0, "Test");
    }
}

/*
 * Sets up the app's static service state for a Robolectric test and brings up a simulated band for
 * the app to connect to. connect must run first: it fills MainService's statics, pairs the
 * simulated band in the settings row and waits until the controller is ready. await, shown and
 * alerts then poll the main looper or the app's threads, so a test reads results only after
 * background work has settled.
 */
package evmero.mibandmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fakeband.FakeMiBand2;
import unnamed.AlarmUtil;
import unnamed.AppUtils;
import unnamed.BaseProfileUtil;
import unnamed.MiBandApi;
import unnamed.MiBandDatabaseHelper;
import unnamed.NotificationQueue;
import unnamed.SettingsDb;
import unnamed.SettingsInfo;
import unnamed.StatsDatabase;

/** Test support: the settings row of a paired simulated Mi Band 2, connected and authorised. */
public final class BandFixture {

    public static FakeMiBand2 connect() {
        unnamed.HealthTestHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        MainService.context = app;
        new java.io.File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName).mkdirs();
        MainService.dataStore = new MiBandDatabaseHelper(app);
        SettingsInfo s = MainService.settings = SettingsDb.getSettings();
        MainService.sessionState = new AlarmUtil();
        MainService.userProfile = StatsDatabase.loadStats();
        MainService.trackerHolder = new NotificationQueue();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Installed on the shadow adapter and given the key bytes built from MiBandApi.tagPrefix.
        FakeMiBand2 band = new FakeMiBand2("C8:0F:10:12:34:56", FakeMiBand2.MI_BAND_2);
        band.install(adapter, "MI Band 2");
        band.key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
        // The settings row is marked paired with this band's address and saved before the
        // controller is built, so the controller starts from that row.
        s.macAddress = band.mac;
        s.authMethod = 2;
        s.isPaired = 1;
        s.mibandVersion = BaseProfileUtil.typeFour;
        SettingsDb.updateSettings();
        MainService.bandController = new MiBandApi(app);
        MainService.bandController.connect(true);
        await(() -> MainService.bandController.isReady());
        return band;
    }

    /**
     * Runs the main looper until the condition holds (the band answers on its own thread), then a
     * little longer, so that the screen's refresh posted after a band write has run.
     */
    public static void await(BooleanSupplier condition) {
        // after counts rounds in which the condition holds, so 12 such rounds of 25 ms give about
        // 300 ms of extra settling. The loop stops after 400 rounds, about 10 s of sleep, even if
        // the condition never held.
        int after = 12;
        for (int i = 0; i < 400 && after > 0; i++) {
            if (condition.getAsBoolean()) after--;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The alerts the band showed, once the app's threads are done (the notification queue has sent
     * everything): no app thread for 100 ms, as one thread hands the work on to the next.
     */
    public static List<String> shown(FakeMiBand2 band) throws InterruptedException {
        // idle counts consecutive checks with no app thread busy. Ten checks 10 ms apart make the
        // 100 ms quiet window, and 500 rounds cap the wait at about 5 s.
        for (int i = 0, idle = 0; i < 500 && idle < 10; i++) {
            idle = unnamed.HealthTestHost.busy() ? 0 : idle + 1;
            Thread.sleep(10);
        }
        // Returns a copy, so later band activity does not change the caller's list.
        return new ArrayList<>(band.shown);
    }

    /** The band's alert writes (2a06, 2a46, the piece frames on 0020) as "uuid:hex", once the app's threads are done. */
    public static List<String> alerts(FakeMiBand2 band) throws InterruptedException {
        // Waits as shown does and discards its result.
        shown(band);
        List<String> out = new ArrayList<>();
        // Scans while holding the list's lock. A write recorded as 2a46:... is kept, while one
        // starting 2a07 is dropped.
        synchronized (band.writes) {
            for (String w : band.writes) if (w.matches("(2a06|2a46|0020):.*")) out.add(w);
        }
        return out;
    }
}

/*
 * Shared setup and teardown for the Robolectric tests of the app's screens and band code. start
 * resets, deletes the database file and loads settings and stats into MainService. It returns a
 * host activity, with its action bar and a new drawer layout set on MainActivity. reset stops band
 * and scale clients, the notification queue and app threads, drains the main looper and nulls the
 * statics. The other helpers show fragments, drain the main looper, detect busy threads, store
 * step data and sum chart values.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.Menu;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.RemindReceiver;
import fakeband.FakeGattPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/** Test setup of the health screens: the app's tables in memory, default settings, a band controller, an activity for the fragments. */
public class HealthTestHost {
    public static AppCompatActivity start() {
        // Resets first so nothing from an earlier test writes into the tables about to be opened.
        reset();
        Context ctx = RuntimeEnvironment.getApplication();
        MainService.context = ctx;
        File dir = new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName);
        dir.mkdirs();
        // Deleting the database file before the helper opens it gives every test empty tables.
        new File(dir, MiBandDatabaseHelper.databaseFileName).delete();
        MainService.dataStore = new MiBandDatabaseHelper(ctx);
        MainService.settings = SettingsDb.getSettings();
        MainService.userProfile = StatsDatabase.loadStats();
        MainService.bandController = new MiBandApi(ctx);
        AppCompatActivity a = Robolectric.buildActivity(Host.class).setup().get();
        // The screens use MainActivity's static action bar and drawer layout; here both belong to
        // the host activity.
        MainActivity.actionBar = a.getSupportActionBar();
        MainActivity.drawerLayout = new DrawerLayout(a);
        return a;
    }

    /**
     * Ends what earlier tests left running (the band and scale clients with their threads and
     * timers, the notification queue, the app's threads still at work), runs what they posted to
     * the main looper, then clears the app statics tests set, as in a fresh process. Tests that
     * connect a band call it first and last.
     */
    public static void reset() {
        // Stops each client still connected to a simulated GATT peer, including ones MainService
        // does not hold.
        FakeGattPeer.closeAll(c -> stop((BtClient) c));
        stop(MainService.bandController);
        stop(MainService.secondaryController);
        NotificationQueue q = MainService.trackerHolder;
        // Under the queue's lock, clears pending items, marks the queue cancelled and wakes any
        // thread waiting on it so that thread can leave.
        if (q != null) {
            synchronized (q.queue) {
                q.queue.clear();
                q.cancelled = true;
                q.queue.notifyAll();
            }
        }
        // Runs after the clients and the queue are stopped, so the threads are not handed new work
        // while they are ended.
        for (Thread t : Thread.getAllStackTraces().keySet()) end(t);
        // Runs tasks posted to the main looper while the statics are still set, so those tasks
        // don't meet nulls.
        idle();
        // Nulls every static the tests set, as in a fresh process.
        MainService.context = null;
        MainService.dataStore = null;
        MainService.settings = null;
        MainService.userProfile = null;
        MainService.bandController = null;
        MainService.secondaryController = null;
        MainService.headsetController = null;
        MainService.trackerHolder = null;
        MainService.sessionState = null;
        MainActivity.appContext = null;
        MainActivity.instance = null;
        MainActivity.actionBar = null;
        MainActivity.drawerLayout = null;
        RemindReceiver.alarmInfo = null;
    }

    static void stop(BtClient c) {
        if (c == null) return;
        // Disconnects first. shutdownNow then interrupts running tasks and drops queued ones on
        // each executor.
        disconnect(c);
        c.gattExecutor.shutdownNow();
        c.callbackExecutor.shutdownNow();
        c.workerExecutor.shutdownNow();
        c.handlerThread.quit();
        if (c instanceof MiBandApi) {
            HeartrateUtil hr = ((MiBandApi) c).heartrateUtil;
            // The heart-rate watchdog has its own looper, which is quit if it was made.
            if (hr.watchdogHandler != null) hr.watchdogHandler.getLooper().quit();
            try { // the free continuous measuring's 5-minute check
                // The timer field is private and is read by reflection. A missing field becomes an
                // AssertionError, so the test fails rather than leaving the timer running.
                java.lang.reflect.Field f = HeartrateUtil.class.getDeclaredField("timer");
                f.setAccessible(true);
                Timer t = (Timer) f.get(hr);
                if (t != null) t.cancel();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        try {
            // Waits up to 5 s for the GATT executor's tasks to end; whether they did is not
            // checked.
            c.gattExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        disconnect(c); // once more: a reconnect the executor ran meanwhile stays unanswered, and its watchdog ends
    }

    static void disconnect(BtClient c) {
        // Any client that is not a WeightApi is cast to MiBandApi.
        if (c instanceof WeightApi) ((WeightApi) c).disconnect();
        else ((MiBandApi) c).disconnect(false);
    }

    /** Lets a thread finish the app's work it runs, each of its waits interrupted (2 s at most). */
    static void end(Thread t) {
        try {
            // Stops early once the thread has no app frames on its stack and never touches the
            // calling thread; 40 rounds of 50 ms give the 2 s bound.
            for (int i = 0; i < 40 && t != Thread.currentThread() && inApp(t); i++) {
                t.interrupt();
                // The interrupt breaks the thread out of sleep, wait or join, and join then gives
                // it 50 ms to finish.
                t.join(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Another thread runs the app's code, or has just been started to. */
    public static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // An empty stack trace on a runnable non-daemon thread marks one that was just started
            // and has not yet entered any code.
            if (t != Thread.currentThread() && (inApp(t) || !t.isDaemon() && t.getState() == Thread.State.RUNNABLE && t.getStackTrace().length == 0)) return true;
        }
        return false;
    }

    static boolean inApp(Thread t) {
        for (StackTraceElement f : t.getStackTrace()) {
            // The prefixes cover the classes of package unnamed, these tests included, and those
            // under evmero.
            if (f.getClassName().startsWith("unnamed.") || f.getClassName().startsWith("evmero.")) return true;
        }
        return false;
    }

    /** Holds the screens like MainActivity: its toolbar menu has the settings item. */
    public static class Host extends AppCompatActivity {
        @Override public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(evmero.mibandmaster2.R.menu.toolbar_menu_settings, menu);
            return true;
        }
    }

    public static <F extends Fragment> F show(AppCompatActivity a, F f) {
        // commitNow attaches the fragment right away, and the idle after it runs what the fragment
        // posted to the main looper.
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    public static void idle() {
        // Runs every task that is due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores minutes of band data through the sync's writer, the first at time t (Unix s). */
    public static void steps(int t, int minutes, int intensity, int steps, int category) {
        ArrayList<ActivityData> rows = new ArrayList<>();
        // One row per minute, all with the same intensity, steps and category.
        for (int i = 0; i < minutes; i++) rows.add(new ActivityData(intensity, steps, category));
        // The writer is handed t - 60 so that, as the comment above says, the first minute lands
        // at t.
        StepsDB.insertData(rows, t - 60);
    }

    public static float sum(com.github.mikephil.charting.charts.BarChart chart) {
        float s = 0;
        // Adds up the Y values of the first data set, giving the chart's total.
        for (com.github.mikephil.charting.data.BarEntry e : chart.getData().getDataSetByIndex(0).getValues()) s += e.getY();
        return s;
    }
}

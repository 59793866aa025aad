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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Test setup of the health screens: the app's tables in memory, default settings, a band controller, an activity for the fragments. */
public class HealthTestHost {
    public static AppCompatActivity start() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainService.context = ctx;
        File dir = new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName);
        dir.mkdirs();
        new File(dir, MiBandDatabaseHelper.databaseFileName).delete();
        MainService.dataStore = new MiBandDatabaseHelper(ctx);
        MainService.settings = SettingsDb.getSettings();
        MainService.userProfile = StatsDatabase.loadStats();
        MainService.bandController = new MiBandApi(ctx);
        AppCompatActivity a = Robolectric.buildActivity(Host.class).setup().get();
        MainActivity.actionBar = a.getSupportActionBar();
        MainActivity.drawerLayout = new DrawerLayout(a);
        return a;
    }

    /** Holds the screens like MainActivity: its toolbar menu has the settings item. */
    public static class Host extends AppCompatActivity {
        @Override public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(evmero.mibandmaster2.R.menu.toolbar_menu_settings, menu);
            return true;
        }
    }

    public static <F extends Fragment> F show(AppCompatActivity a, F f) {
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores minutes of band data through the sync's writer, the first at time t (Unix s). */
    public static void steps(int t, int minutes, int intensity, int steps, int category) {
        ArrayList<ActivityData> rows = new ArrayList<>();
        for (int i = 0; i < minutes; i++) rows.add(new ActivityData(intensity, steps, category));
        StepsDB.insertData(rows, t - 60);
    }

    public static float sum(com.github.mikephil.charting.charts.BarChart chart) {
        float s = 0;
        for (com.github.mikephil.charting.data.BarEntry e : chart.getData().getDataSetByIndex(0).getValues()) s += e.getY();
        return s;
    }
}

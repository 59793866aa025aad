// The start command's launcher (test scope, not a test): installs the host stand-ins (simulated band,
// billing service, local web hosts), starts SplashActivity as the launcher does, follows each
// activity and service the app starts, acts as a user on the first-run screens, writes a PNG of
// each screen to target/screens/ and prints its visible texts.
// Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package evmero.mibandmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    final Set<Dialog> seenDialogs = new HashSet<>();
    int screenCount;
    int toastCount;
    Application app;
    FakeMiBand2 band;
    Activity main;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        BillingServiceStandIn.install();
        LocalHttpServer web = new LocalHttpServer()
                .answer("/last_version.php", 200, "70")
                .answer("/discount", 200, "inactive")
                .answer("/verify", 403, "refused");
        web.point("update_base_url").point("discount_base_url").point("licence_base_url");
        Environment.getExternalStorageDirectory().mkdirs();
        band = new FakeMiBand2("C8:0F:10:00:00:01", FakeMiBand2.MI_BAND_2);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band.install(BluetoothAdapter.getDefaultAdapter(), "MI Band 2");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        launch(launch);
        follow();
        if (main != null && !main.isDestroyed()) {
            for (int i = 0; i < 4; i++) settle();
            screen(main, "home");
            tour();
        }
        web.stop();
        System.out.println("[start] " + screenCount + " screens in " + screens.getAbsolutePath());
    }

    // Starts each activity and service the app asked for, in order.
    void follow() throws Exception {
        for (int step = 0; step < 40; step++) {
            settle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            launch(next);
        }
    }

    // The user opens each screen of the bottom navigation and of the drawer, then About from Settings.
    void tour() throws Exception {
        int[] bottom = {R.id.action_steps, R.id.action_sleep, R.id.action_heartrate, R.id.action_weight, R.id.action_home};
        for (int id : bottom) {
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
            settle();
            screen(main, main.getResources().getResourceEntryName(id));
        }
        int[] drawer = {R.id.nav_alarms, R.id.nav_apps, R.id.nav_calls, R.id.nav_sms, R.id.nav_events, R.id.nav_func_button, R.id.nav_stats, R.id.nav_settings};
        for (int id : drawer) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
            settle();
            screen(main, main.getResources().getResourceEntryName(id));
        }
        ListView settings = main.findViewById(R.id.list);
        settings.performItemClick(settings.getChildAt(11), 11, 11); // About
        follow();
    }

    void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("[start] binds " + intent.getAction());
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] service " + cls.getSimpleName() + " " + (intent.getAction() == null ? "" : intent.getAction()));
        // A new service instance goes through onCreate on every start, and startId is always 1,
        // unlike Android, which keeps one running service and gives each start a new startId.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    void launch(Intent intent) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            System.out.println("[start] permission request (answered on the permission screen)");
            return;
        }
        // Implicit intents are only printed, unlike Android, which resolves them against intent
        // filters and opens the matching activity.
        if (intent.getComponent() == null) {
            System.out.println("[start] outside the app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        String name = intent.getComponent().getClassName();
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] not built yet: " + name);
            return;
        }
        // setup runs create, start and resume, while the activity launched before stays resumed,
        // unlike Android, which pauses and stops the activity underneath.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        settle();
        screen(activity, "");
        act(activity);
    }

    // What a user does on the screens that wait for input.
    void act(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        if (name.equals("PermissionsActivity")) {
            activity.findViewById(R.id.next_button).performClick();
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
            // The result always carries request code 456 with every permission granted, where
            // Android returns the activity's own request code and the user's choices.
            activity.onRequestPermissionsResult(456, asked, granted);
        } else if (name.equals("WelcomePageActivity")) {
            for (int page = 1; page <= 7 && !activity.isFinishing(); page++) {
                if (page == 2) ((EditText) activity.findViewById(R.id.name)).setText("Alex");
                activity.findViewById(R.id.next_button).performClick();
                settle();
                if (!activity.isFinishing()) screen(activity, "page" + page);
            }
        } else if (name.equals("SearchSettingsActivity")) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.mac);
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
                callback.onLeScan(device, -50, new byte[0]);
            settle();
            screen(activity, "found");
            ListView list = activity.findViewById(R.id.list);
            if (list != null && list.getCount() > 0) {
                list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
                activity.findViewById(R.id.next_button).performClick();
            }
        } else if (name.equals("AuthSettingsActivity")) {
            ListView list = activity.findViewById(R.id.list);
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1)); // pair with this app
            for (int i = 0; i < 6; i++) settle();
            screen(activity, "paired");
        } else if (name.equals("MainActivity")) {
            main = activity;
        }
    }

    void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // The main looper runs queued tasks only when idle() is called here, unlike a device,
            // whose looper runs on its own; the sleeps give other threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (; toastCount < ShadowToast.shownToastCount(); toastCount++)
            System.out.println("[start] a toast was shown");
    }

    void screen(Activity activity, String suffix) throws Exception {
        String title = String.format("%02d_%s%s", ++screenCount, activity.getClass().getSimpleName(), suffix.isEmpty() ? "" : "_" + suffix);
        write(activity.getWindow().getDecorView(), title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seenDialogs.add(dialog))
            write(dialog.getWindow().getDecorView(), String.format("%02d_%s_dialog", ++screenCount, activity.getClass().getSimpleName()));
    }

    void write(View root, String title) throws Exception {
        System.out.println("[start] screen " + title);
        printTexts(root);
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(screens, title + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("    " + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}

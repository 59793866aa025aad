package evmero.mibandmaster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

// The main screen: drawer, toolbar and bottom navigation around the fragment host R.id.content_main.
// Its statics are read by the whole app: the theme flags of the "Settings" preferences and the colours
// resolved from them.
public class MainActivity extends AppCompatActivity {

    public static Context appContext;
    public static Activity instance;
    public static boolean isPaused;
    public static SharedPreferences preferences;

    public static boolean lightTheme;
    public static boolean lightNotification;
    public static boolean transparentNotification;
    public static boolean statusbarChangeColor;

    public static int toolbarColor;
    public static int colorLine;
    public static int textColor;
    public static int labelColor;
    public static int colorBackground;
    public static int colorBackgroundAlt;
    public static int inactiveItemColor;
    public static int moduleSteps;
    public static int moduleSleep;
    public static int moduleSleepDark;
    public static int awakeColor;
    public static int moduleHeartrate;
    public static int moduleWeight;
    public static int moduleWeightDark;

    public static ActionBar actionBar;
    public static DrawerLayout drawerLayout;
    public static int selectedItemId;

    public static void updateDrawerHeader() {
    }

    public static void showAdvertOnce() {
    }

    public static void loadAdvert() {
    }

    public static void showAdvert() {
    }
}

/*
 * Drives FuncButtonFragment and its editors on a host activity from HealthTestHost. setUp adds the
 * toolbar spinner that the fragment looks up by id before the fragment is shown. It also creates
 * the headset controller whose config follows profile changes. Tests click the add button, list
 * rows, spinner and menu items, then follow the started intents into the action, profile and
 * player-choice editors. They check the rows in FuncButtonActionDb and ProfileDatabase and the
 * current profile id in the settings.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.func_button.FuncButtonActionEditActivity;
import evmero.mibandmaster.func_button.FuncButtonProfileSettingsActivity;
import evmero.mibandmaster.func_button.PlayerPackageChooseActivity;
import evmero.mibandmaster2.R;

/** The function-button screen: tap-count actions of the current profile, the profile spinner and editors. */
@RunWith(RobolectricTestRunner.class)
public class FuncButtonFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    AppCompatActivity host;
    Spinner spinner;

    @Before public void setUp() {
        host = HealthTestHost.start();
        // The fragment and the profile editor work on MainService.headsetController, so it must
        // exist before the fragment is shown.
        MainService.headsetController = new HeadsetController(app);
        spinner = new Spinner(host); // the profile spinner sits in MainActivity's toolbar
        spinner.setId(R.id.toolbar_spinner);
        // Attached to the drawer layout that start created, so a lookup by R.id.toolbar_spinner
        // finds it.
        MainActivity.drawerLayout.addView(spinner);
        HealthTestHost.show(host, new FuncButtonFragment());
    }

    @Test public void addedTapCountsAreListedAndTheirActionEdited() {
        // Each click adds an action with the next tap count: 1, then 2.
        host.findViewById(R.id.add_button).performClick();
        host.findViewById(R.id.add_button).performClick();
        FuncButtonAction two = FuncButtonActionDb.getListByProfile(MainService.settings.funcButtonProfileId).get(1);
        assertEquals(2, two.tapCount);
        // Runs pending main-looper work so the list has laid out its rows before a child is
        // clicked.
        HealthTestHost.idle();
        ((ListView) host.findViewById(R.id.list)).getChildAt(1).performClick();
        // The row click only records the editor's intent on the shadow application; the test
        // builds that activity itself from the intent.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(two.id, edit.getIntExtra("id", -1));
        FuncButtonActionEditActivity editor = Robolectric.buildActivity(FuncButtonActionEditActivity.class, edit).setup().get();
        ((ListPreference) editor.getContentFragment().findPreference("action")).setValue("2");
        assertEquals(HeadsetController.ACTION_NEXT, FuncButtonActionDb.getRow(two.id).action);
    }

    @Test public void reorderingTheActionsKeepsTheOtherProfilesActions() {
        // A copy of the current profile inserted under a new id, with one action of its own, so
        // the reorder below can be shown to leave it alone.
        FuncButtonProfile other = ProfileDatabase.getRow(MainService.settings.funcButtonProfileId);
        other.id = ProfileDatabase.insertRow(other);
        FuncButtonActionDb.insertRow(new FuncButtonAction(-1, other.id, 1, HeadsetController.ACTION_NEXT, 0, 0, 0, 300, 300, 1));
        host.findViewById(R.id.add_button).performClick();
        host.findViewById(R.id.add_button).performClick();
        HealthTestHost.idle();
        ListView list = host.findViewById(R.id.list);
        View first = list.getChildAt(0);
        // The long press starts the drag. The moves of 1 pixel and then of one row height carry
        // the first row below the second before release.
        first.performLongClick();
        TimerManagerTest.touch(list, MotionEvent.ACTION_MOVE, 1);
        TimerManagerTest.touch(list, MotionEvent.ACTION_MOVE, first.getHeight());
        TimerManagerTest.touch(list, MotionEvent.ACTION_UP, first.getHeight());
        // After the drop, the current profile's first action has tap count 2.
        assertEquals(2, FuncButtonActionDb.getListByProfile(MainService.settings.funcButtonProfileId).get(0).tapCount);
        assertEquals(1, FuncButtonActionDb.getListByProfile(other.id).size());
    }

    @Test public void aNewProfileFromTheSpinnerGetsItsPlayerKeepsProOptionsLockedAndTheLastProfileStays() {
        int first = MainService.settings.funcButtonProfileId;
        // The spinner's last entry is the new-profile item; selecting it starts the profile
        // editor.
        spinner.setSelection(spinner.getCount() - 1); // "new profile"
        HealthTestHost.idle();
        Intent create = shadowOf(app).getNextStartedActivity();
        assertTrue(create.getBooleanExtra("new_profile", false));
        // Building the editor with the new_profile extra creates the profile and makes it current,
        // as the next lines check.
        FuncButtonProfileSettingsActivity editor = Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class, create).setup().get();
        int second = MainService.settings.funcButtonProfileId;
        assertEquals(2, ProfileDatabase.getList().size());
        // The headset controller's config moves to the new profile as well.
        assertEquals(second, MainService.headsetController.config.id);
        // the player app is chosen from the installed apps
        PackageInfo player = new PackageInfo();
        player.packageName = "com.player";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = "com.player";
        // Registers the player app with the package manager so the chooser lists it.
        shadowOf(app.getPackageManager()).installPackage(player);
        editor.getContentFragment().findPreference("player_package").performClick();
        ActivityController<PlayerPackageChooseActivity> chooser = Robolectric.buildActivity(PlayerPackageChooseActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView apps = chooser.get().findViewById(R.id.apps_list);
        // The search starts at row 1 and stops at the row whose AppItem has com.player.
        int row = 1;
        while (!"com.player".equals(((AppItem) apps.getAdapter().getItem(row)).packageName)) row++;
        apps.performItemClick(null, row, row);
        // The chooser is destroyed after the click, and the choice is then found on the new
        // profile's row.
        chooser.destroy();
        assertEquals("com.player", ProfileDatabase.getRow(second).playerPackage);
        ((ListPreference) editor.getContentFragment().findPreference("show_track_name")).setValue("1");
        // Setting show_track_name to 1 leaves the stored value at 0: the option stays locked, as
        // the test name says.
        assertEquals(0, ProfileDatabase.getRow(second).showTrackName);
        // Deleting the new profile makes the first one current again.
        shadowOf(editor).clickMenuItem(R.id.toolbar_action_delete);
        assertEquals(first, MainService.settings.funcButtonProfileId);
        // the last profile is refused
        editor = Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class).setup().get();
        shadowOf(editor).clickMenuItem(R.id.toolbar_action_delete);
        // Idles so the toast from the refused delete is shown before it is read.
        HealthTestHost.idle();
        assertEquals(1, ProfileDatabase.getList().size());
        assertEquals(app.getString(R.string.cannot_delete_last_profile), ShadowToast.getTextOfLatestToast());
    }
}

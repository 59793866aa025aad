/*
 * Walks the app-notification flow from AppNotificationFragment's add button through
 * AppChooseActivity and AppNotificationEditActivity, to a test send on a FakeMiBand2 and a
 * deletion. A package com.chat is installed in Robolectric's package manager so the chooser can
 * list it. The app's listener is entered in enabled_notification_listeners so the screens see it
 * as granted. The fragment runs inside a plain AppCompatActivity, so MainActivity's static
 * actionBar and drawerLayout are filled from that host before the fragment is added.
 */
package evmero.mibandmaster.app_notification;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.BuyProPopup;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;
import unnamed.AppNotificationDB;
import unnamed.AppNotificationFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationEditActivityTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    @Test public void ruleChosenAndMadeInTheEditScreenIsStoredListedTestedAndDeleted() throws Exception {
        fakeband.FakeMiBand2 band = BandFixture.connect();
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "com.chat";
        // The package needs applicationInfo with the same package name for the chooser to show it
        // as an app row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        // The value uses the package/class component form that Android stores for enabled
        // listeners.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                RuntimeEnvironment.getApplication().getPackageName() + "/" + AppNotificationService.class.getName());
        // the rule list, in a plain host as MainActivity hosts it
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainActivity.actionBar = host.getSupportActionBar();
        MainActivity.drawerLayout = new DrawerLayout(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppNotificationFragment()).commitNow();
        // With no rules yet, the add button opens the chooser rather than the buy popup.
        host.findViewById(R.id.add_button).performClick();
        Intent choose = shadowOf(host).getNextStartedActivity();
        assertEquals(AppChooseActivity.class.getName(), choose.getComponent().getClassName());
        // pick the app (row 0 is "all apps")
        AppChooseActivity chooser = Robolectric.buildActivity(AppChooseActivity.class, choose).setup().get();
        ListView apps = chooser.findViewById(R.id.apps_list);
        // Scans from row 1 until com.chat is found. Without that row, the loop would run past the
        // end of the adapter.
        int row = 1;
        while (!"com.chat".equals(((unnamed.AppItem) apps.getAdapter().getItem(row)).packageName)) row++;
        apps.performItemClick(null, row, row);
        // new_package carries the chosen package into the editor.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.chat", edit.getStringExtra("new_package"));
        ActivityController<AppNotificationEditActivity> editor = Robolectric.buildActivity(AppNotificationEditActivity.class, edit).setup();
        // The editor stores the rule as soon as it is set up, before any save action.
        assertEquals("com.chat", AppNotificationDB.loadList().get(0).packageName);
        // updateListView is static and redraws the fragment in the host, which is needed before
        // the list count is read.
        AppNotificationFragment.updateListView();
        assertEquals(1, ((ListView) host.findViewById(R.id.list)).getAdapter().getCount());
        // test send: the rule's default template V(500)D(1000)I(5)
        shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_check);
        // The default template sends two writes to the alert characteristic in this order,
        // compared as exact strings.
        assertEquals("[2a06:00f401000001, 2a46:fa0105]", BandFixture.alerts(band).toString());
        assertEquals("[icon 5]", band.shown.toString());
        // a free user gets the buy popup instead of a third rule
        AppNotificationDB.insert(AppNotificationDB.loadList().get(0));
        AppNotificationFragment.updateListView();
        host.findViewById(R.id.add_button).performClick();
        assertEquals(BuyProPopup.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Delete removes only the editor's own row and leaves the copy, so one rule remains.
        shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_delete);
        assertEquals(1, AppNotificationDB.loadList().size());
    }
}

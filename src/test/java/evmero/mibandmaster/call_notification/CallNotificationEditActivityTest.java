/*
 * Covers call-notification rules from creation to a ringing call, and how the template screens
 * work with the rule editor. setUp connects a FakeMiBand2, grants READ_CONTACTS and installs one
 * contact, id 7, named Ann, with a phone number. The first test drives CallNotificationFragment
 * inside HealthTestHost.Host, the contact chooser and the edit screen, then calls
 * CallNotificationListener directly with a ringing state. The second opens
 * NotificationTemplateActivity and NotificationElementEditActivity over a rule editor and checks
 * the stored row once the editor is back in front.
 */
package evmero.mibandmaster.call_notification;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.ContactsProviderStandIn;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.notification.NotificationElementEditActivity;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;
import unnamed.CallNotification;
import unnamed.CallNotificationDB;
import unnamed.CallNotificationFragment;
import unnamed.CallNotificationListener;
import unnamed.HealthTestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationEditActivityTest {
    FakeMiBand2 band;

    @Before public void setUp() {
        band = BandFixture.connect();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsProviderStandIn.install(new String[]{"7", "Ann", "+1 555 123 4567"});
    }

    @After public void tearDown() { HealthTestHost.reset(); }

    @Test public void aNewRuleForAllContactsIsListedAndAlertsTheBandOnARing() throws Exception {
        // The fragment reads MainActivity's static actionBar and drawerLayout, so they are taken
        // from this host.
        AppCompatActivity host = Robolectric.buildActivity(HealthTestHost.Host.class).setup().get();
        MainActivity.actionBar = host.getSupportActionBar();
        MainActivity.drawerLayout = new DrawerLayout(host);
        HealthTestHost.show(host, new CallNotificationFragment());
        host.findViewById(R.id.add_button).performClick();
        // Row 0 of the chooser is picked. The list then shows it as the rule for all contacts, not
        // for Ann.
        CallChooseContactActivity chooser = Robolectric.buildActivity(CallChooseContactActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((ListView) chooser.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
        // Setting up and then destroying the editor stores the new rule, just as leaving the
        // screen would.
        Robolectric.buildActivity(CallNotificationEditActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().destroy();
        ListView list = host.findViewById(R.id.list);
        // getView builds row 0 straight from the adapter, with no layout pass.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name);
        assertEquals(host.getString(R.string.all_contacts), row.getText().toString());
        // the rule's defaults: on, a 500 ms vibration, then the caller's name as a call text
        new CallNotificationListener().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "+15551234567");
        // The number has no spaces while the contact's is formatted, yet the last assertion
        // expects the name Ann. Band writes come from another thread, so await polls for a write
        // to the piece characteristic.
        BandFixture.await(() -> !band.writesTo(band.piece.getUuid()).isEmpty());
        // endsWith compares only the tail of the first alert write.
        assertTrue(band.writesTo(band.alert.getUuid()).get(0).endsWith("f401000001"));
        assertEquals("call Ann", BandFixture.shown(band).get(0));
    }

    @Test public void aTemplateElementsValuesStayOutOfTheRuleEditedAfterIt() {
        // new_contact 7 starts an editor for a new rule tied to Ann's contact id.
        ActivityController<CallNotificationEditActivity> editor = Robolectric.buildActivity(CallNotificationEditActivity.class,
                new Intent().putExtra("new_contact", "7")).setup();
        // set_template starts NotificationTemplateActivity, whose intent is taken from the
        // application's queue.
        editor.get().getContentFragment().findPreference("set_template").performClick();
        ActivityController<NotificationTemplateActivity> template = Robolectric.buildActivity(NotificationTemplateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The editor is paused before the template screen is set up, following the order in which
        // one activity covers another.
        editor.pause();
        template.setup();
        // the caller's name (a call text, element 2) in 3 pieces
        ActivityController<NotificationElementEditActivity> element = Robolectric.buildActivity(NotificationElementEditActivity.class,
                new Intent().putExtra("type", NotificationTemplateActivity.typeH).putExtra("position", 2)).setup();
        ((IntEditTextPreference) element.get().getContentFragment().findPreference("text_pieces")).setText("3");
        // The element and template screens are closed fully before the editor resumes, so they
        // finish their own saving first.
        element.pause().stop().destroy();
        template.pause().stop().destroy();
        editor.resume();
        ((CheckBoxPreference) editor.get().getContentFragment().findPreference("text_translit")).setChecked(true);
        // Ticking text_translit just before makes the editor write its rule. The row read here
        // therefore reflects the editor's state after the template edit.
        CallNotification rule = CallNotificationDB.getRow(editor.get().notificationInfo.id);
        assertEquals("V(500)D(1000)H(3)E(2)", rule.notificationTemplate);
        assertEquals(1, rule.textTranslit);
        // H(3) carries the three pieces entered on element 2. textType stays 0, so the element
        // screen's values did not spill into the rule's own fields.
        assertEquals(0, rule.textType);
    }
}

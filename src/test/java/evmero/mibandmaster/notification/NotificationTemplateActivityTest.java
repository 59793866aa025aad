/*
 * Robolectric test that editing one element of a notification template updates the shared template
 * string, the preview on the band and the saved result. NotificationTemplateActivity is opened
 * with a template and a mode. NotificationElementEditActivity is opened on one position, and
 * writing that editor's shared preferences updates the static
 * NotificationTemplateActivity.templateString. The check menu item then shows the template on the
 * connected band, and pendingAction runs when the template screen is torn down.
 */
package evmero.mibandmaster.notification;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTemplateActivityTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    @Test public void elementEditsReachTheTemplateStringAndTheBand() throws Exception {
        fakeband.FakeMiBand2 band = BandFixture.connect();
        final String[] saved = new String[1];
        // pendingAction copies templateString at the moment it runs into the one-element array, so
        // the last assertion shows what it saw rather than the value at the end of the test.
        NotificationTemplateActivity.pendingAction = () -> saved[0] = NotificationTemplateActivity.templateString;
        // The template starts as "I(3)G(1)" in modeFirst.
        ActivityController<NotificationTemplateActivity> template = Robolectric.buildActivity(NotificationTemplateActivity.class,
                new Intent().putExtra("template", "I(3)G(1)").putExtra("type", NotificationTemplateActivity.modeFirst)).setup();
        // The element editor is opened on position 1, which holds G(1), and is given typeH.
        ActivityController<NotificationElementEditActivity> element = Robolectric.buildActivity(NotificationElementEditActivity.class,
                new Intent().putExtra("type", NotificationTemplateActivity.typeH).putExtra("position", 1)).setup();
        // Committing text_type true and text_pieces "2" to the editor's shared preferences is what
        // the editor reacts to. Position 1 becomes H(2), giving "I(3)H(2)".
        element.get().getContentFragment().getPreferenceManager().getSharedPreferences().edit().putBoolean("text_type", true).putString("text_pieces", "2").commit();
        assertEquals("I(3)H(2)", NotificationTemplateActivity.templateString);
        element.pause().stop().destroy();
        // Pressing check shows the template on the band. BandFixture.shown lists what the band
        // displayed, here the icon 3 element and a call header.
        shadowOf(template.get()).clickMenuItem(R.id.toolbar_action_check);
        assertEquals("[icon 3, call header]", BandFixture.shown(band).toString());
        // Destroying the template screen is what runs pendingAction, so saved[0] is only filled
        // after this line.
        template.pause().stop().destroy();
        assertEquals("I(3)H(2)", saved[0]);
    }
}

/*
 * Puts a steps widget and a goal widget on a shadow widget host, pushes a day's step count through
 * HomeFragment and reads back their text views. It then marks purchase restoration as done with no
 * purchase and checks that the steps widget switches to its PRO overlay. ProBilling.restoreDone is
 * static, so the test sets it back at the end.
 */
package evmero.mibandmaster.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.HealthTestHost;
import unnamed.HomeFragment;
import unnamed.ProBilling;

@RunWith(RobolectricTestRunner.class)
public class StepsWidgetTest {
    @Test public void widgetsShowTheDayValuesAndTheProOverlayForAFreeUser() {
        Context c = HealthTestHost.start();
        // A goal of 10 000 makes 2500 steps read as 25 percent on the goal widget.
        MainService.settings.stepsGoal = 10000;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));
        int steps = widgets.createWidget(StepsWidget.class, R.layout.widget_steps);
        int goal = widgets.createWidget(GoalWidget.class, R.layout.widget_goal);

        HomeFragment.updateSteps(2500);
        // Widget updates are posted, so the host is idled before the views are read.
        HealthTestHost.idle();
        assertEquals("2500", ((TextView) widgets.getViewFor(steps).findViewById(R.id.text)).getText().toString());
        assertEquals("25", ((TextView) widgets.getViewFor(goal).findViewById(R.id.text)).getText().toString());

        ProBilling.restoreDone = true;   // purchases restored: none, so the user is free
        // An explicit update broadcast makes the widget redraw with the new billing state.
        StepsWidget.sendUpdateBroadcast(c);
        HealthTestHost.idle();
        View v = widgets.getViewFor(steps);
        assertEquals(View.VISIBLE, v.findViewById(R.id.overlay).getVisibility());
        // The overlay replaces the count: the overlay is visible and the text is gone.
        assertEquals(View.GONE, v.findViewById(R.id.text).getVisibility());
        ProBilling.restoreDone = false;
    }
}

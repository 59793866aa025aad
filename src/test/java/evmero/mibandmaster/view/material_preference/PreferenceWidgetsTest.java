/*
 * Opens each custom dialog preference from a host screen, sets the controls in its dialog, presses
 * OK and checks the string, long or summary it leaves. The host reuses the sleep preferences
 * screen. show attaches a new preference under a test key, clicks it and returns the newest
 * dialog; find searches a view tree for the first control of a type; ok presses the positive
 * button. The main looper is idled after opening and after confirming, since both post their work.
 */
package evmero.mibandmaster.view.material_preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import evmero.mibandmaster2.R;
import mobi.upod.timedurationpicker.TimeDurationPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppUtils;
import unnamed.PreferenceHolder;

/** Each custom preference opens its dialog from a preference screen and stores what the dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    public static class Host extends MaterialPreferenceActivity {
        @Override
        public void initPreferences(Bundle savedInstanceState) {
            // Loads the existing sleep preferences screen, which is why recalc_sleep can be found
            // after recreation.
            setPreferenceKey("sleep_preferences");
        }
    }

    private PreferenceHolder holder;
    private SharedPreferences prefs;
    private Context context;

    @Before
    public void openScreen() {
        holder = Robolectric.buildActivity(Host.class).setup().get().getContentFragment();
        // Values are read back through the manager's own shared preferences, the same store the
        // preferences write to.
        prefs = holder.getPreferenceManager().getSharedPreferences();
        context = holder.getPreferenceManager().getContext();
    }

    /**
     * The preference is put on the screen before the click so it has a preference manager to open
     * its dialog and persist through. A layout of 0 keeps the widget's built-in dialog layout.
     */
    private Dialog show(DialogPreference p, String key, int layout) {
        p.setKey(key);
        if (layout != 0)
            p.setDialogLayoutResource(layout);
        holder.getPreferenceScreen().addPreference(p);
        p.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whichever dialog opened last, so each call must come after the previous dialog
        // has been confirmed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first view of the type, including the starting view
     * itself, or null if the tree has none. It is used where the test has no id for the dialog's
     * control.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recreatedScreenKeepsOneListWithItsPreferences() {
        Host host = Robolectric.buildActivity(Host.class).setup().recreate().get();
        // After recreation there is exactly one fragment, so the list is not duplicated, and it
        // still holds the loaded preferences.
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        assertNotNull(host.getContentFragment().findPreference("recalc_sleep"));
    }

    @Test
    public void pickersStoreTheChosenValue() {
        Dialog d = show(new ColorPreference(context, null), "c", R.layout.pref_color_dialog);
        d.findViewById(R.id.color3).performClick();
        ok(d);
        // The colour is stored as the decimal string of its int, so 0x0000FF becomes "255".
        assertEquals(String.valueOf(0x0000FF), prefs.getString("c", null));

        d = show(new IconPreference(context, null), "n", R.layout.pref_icon_dialog);
        d.findViewById(R.id.icon_5).performClick();
        ok(d);
        assertEquals("5", prefs.getString("n", null));

        d = show(new DaysOfWeekPreference(context, null), "d", R.layout.pref_days_of_week_dialog);
        ((CheckBox) d.findViewById(R.id.monday_checkbox)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.sunday_checkbox)).setChecked(true);
        ok(d);
        // 65 is 1 + 64, the value stored for Monday and Sunday checked together.
        assertEquals("65", prefs.getString("d", null));

        d = show(new MenuItemsPreference(context, null), "m", R.layout.pref_menu_items_dialog);
        ((CheckBox) d.findViewById(R.id.steps_checkbox)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.pulse_checkbox)).setChecked(true);
        ok(d);
        // 9 is 1 + 8, the value stored for steps and pulse checked together.
        assertEquals("9", prefs.getString("m", null));

        MenuItemsMB3Preference screens = new MenuItemsMB3Preference(context, null);
        screens.setKey("s");
        holder.getPreferenceScreen().addPreference(screens);
        // The starting value is set before the dialog opens, so the list rows reflect its letters.
        screens.setValue("SHwA");
        d = show(screens, "s", R.layout.pref_menu_items_mb3_dialog);
        ListView list = d.findViewById(R.id.list);
        // Clicking row 2 flips the case of the third letter, w to W; the other letters stay as
        // they were.
        list.getAdapter().getView(2, null, list).performClick();
        ok(d);
        assertEquals("SHWA", prefs.getString("s", null));
    }

    @Test
    public void timeDateAndDurationAreStoredAsShown() {
        TimePreference time = new TimePreference(context, null);
        Dialog d = show(time, "t", 0);
        TimePicker tp = find(d.getWindow().getDecorView(), TimePicker.class);
        tp.setHour(7);
        tp.setMinute(5);
        ok(d);
        // The stored time and the summary both use AppUtils.formatTime's text.
        assertEquals(AppUtils.formatTime(7, 5), prefs.getString("t", null));
        assertEquals(prefs.getString("t", null), time.getSummary().toString());

        DatePreference date = new DatePreference(context, null);
        d = show(date, "b", 0);
        // Month 4 is May because months count from zero, so the date is stored and summarised as
        // "03.05.1990".
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 4, 3);
        ok(d);
        assertEquals("03.05.1990", prefs.getString("b", null));
        assertEquals("03.05.1990", date.getSummary().toString());

        TimeDurationPickerPreference duration = new TimeDurationPickerPreference(context, null);
        d = show(duration, "u", 0);
        find(d.getWindow().getDecorView(), TimeDurationPicker.class).setDuration(90_000);
        ok(d);
        // The duration is kept as a long of milliseconds; 90 000 ms is shown as 0:01:30.
        assertEquals(90_000, prefs.getLong("u", 0));
        assertEquals("0:01:30", duration.getSummary().toString());
    }

    @Test
    public void numberFieldsStoreTheTypedText() {
        Dialog d = show(new IntEditTextPreference(context, null), "i", 0);
        EditText edit = d.findViewById(android.R.id.edit);
        edit.setText("42");
        ok(d);
        // Both number fields store the typed text as a string, not as a parsed number.
        assertEquals("42", prefs.getString("i", null));

        d = show(new FloatEditTextPreference(context, null), "f", 0);
        ((EditText) d.findViewById(android.R.id.edit)).setText("2.5");
        ok(d);
        assertEquals("2.5", prefs.getString("f", null));
    }
}

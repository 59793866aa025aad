/*
 * Exercises the alarm list screen from start to finish. The add helper goes through the chooser
 * activity and the editor it starts. Two alarms are added, and the third tap opens the PRO offer.
 * The test then drags the first row below the second and checks that the stored order follows, and
 * turns off the new first row with its switch. The order matters: the drag moves the repeat-mode-5
 * alarm to position 0, which is the row the switch then turns off.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.mibandmaster.BuyProPopup;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.AlarmEditActivity;
import evmero.mibandmaster.alarm.ChooseAlarmActivity;
import evmero.mibandmaster2.R;

/** The alarm list: adding through the chooser and the editor, the free limit, drag reorder and the switch. */
@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {
    Application app = RuntimeEnvironment.getApplication();

    /** Taps add, picks the repeat mode in the chooser and leaves the editor it opens. */
    void add(AppCompatActivity host, int mode) {
        // The add button starts the chooser, whose intent is taken from the host's started
        // activities.
        host.findViewById(R.id.add_button).performClick();
        Intent choose = shadowOf(host).getNextStartedActivity();
        assertEquals(ChooseAlarmActivity.class.getName(), choose.getComponent().getClassName());
        ListView modes = Robolectric.buildActivity(ChooseAlarmActivity.class, choose).setup().get().findViewById(R.id.list);
        // The list position doubles as the repeat mode, which the editor must receive as
        // new_alarm_repeat_mode.
        modes.performItemClick(null, mode, mode);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(mode, edit.getIntExtra("new_alarm_repeat_mode", -1));
        // The editor is created and destroyed with no edits, and the list count afterwards shows
        // that each pass left one stored alarm.
        Robolectric.buildActivity(AlarmEditActivity.class, edit).setup().destroy();
    }

    static void touch(View v, int action, float y) {
        // A single event at x 10 and the given y, fed straight to the view's touch handling to
        // drive the drag.
        v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test public void alarmsAreAddedReorderedAndSwitchedAndFreeUsersStopAtTwo() {
        AppCompatActivity host = HealthTestHost.start();
        MainService.sessionState = new AlarmUtil();
        HealthTestHost.show(host, new TimerManager());
        add(host, 2);
        add(host, 5);
        HealthTestHost.idle();
        assertEquals(2, TimerManager.listView.getAdapter().getCount());
        // a free user gets the offer instead of a third alarm
        host.findViewById(R.id.add_button).performClick();
        assertEquals(BuyProPopup.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // dragging the first row below the second rewrites the table in the new order
        View first = TimerManager.listView.getChildAt(0);
        // The long click starts the drag, and the moves go from just below the top to one row
        // height down, then release there.
        first.performLongClick();
        touch(TimerManager.listView, MotionEvent.ACTION_MOVE, 1);
        touch(TimerManager.listView, MotionEvent.ACTION_MOVE, first.getHeight());
        touch(TimerManager.listView, MotionEvent.ACTION_UP, first.getHeight());
        // The rows swap, so the table now holds mode 5 first and mode 2 second.
        assertEquals(5, AlarmDatabase.getAllAlarms().get(0).repeatMode);
        assertEquals(2, AlarmDatabase.getAllAlarms().get(1).repeatMode);
        // the row's switch turns the timer off and leaves the weekly alarm scheduled
        HealthTestHost.idle();
        TimerManager.listView.getChildAt(0).findViewById(R.id.enabled_switch).performClick();
        assertEquals(0, AlarmDatabase.getAllAlarms().get(0).enabled);
        // RemindReceiver still holds the mode 2 alarm as its scheduled one after the other alarm
        // is turned off.
        assertEquals(2, evmero.mibandmaster.alarm.RemindReceiver.alarmInfo.repeatMode);
    }
}

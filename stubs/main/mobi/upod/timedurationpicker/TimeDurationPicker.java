// Stand-in for mobi.upod.timedurationpicker.TimeDurationPicker (time-duration-picker library, not
// served by the registry): hours, minutes and seconds pickers with the members the app calls.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeDurationPicker extends LinearLayout {
    private final NumberPicker hours, minutes, seconds;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hours = addPicker(99);
        minutes = addPicker(59);
        seconds = addPicker(59);
    }

    private NumberPicker addPicker(int max) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(0);
        p.setMaxValue(max);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /**
     * In this stub the colour covers the whole picker, while in the library it colours only the
     * duration display above its keypad.
     */
    public void setDurationDisplayBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setDuration(long millis) {
        long s = Math.max(0, millis / 1000);
        hours.setValue((int) Math.min(99, s / 3600));
        minutes.setValue((int) (s / 60 % 60));
        seconds.setValue((int) (s % 60));
    }

    public long getDuration() {
        return ((hours.getValue() * 60L + minutes.getValue()) * 60 + seconds.getValue()) * 1000;
    }
}

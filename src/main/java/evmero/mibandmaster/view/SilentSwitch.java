/*
 * A SwitchCompat that remembers the last non-null checked-change listener it was given, while
 * still passing every listener, null included, to the parent.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

public class SilentSwitch extends SwitchCompat {
    private CompoundButton.OnCheckedChangeListener checkedListener = null;

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A null listener does not clear the stored one.
        if (listener != null)
            checkedListener = listener;

        super.setOnCheckedChangeListener(listener);
    }

    public SilentSwitch(Context context) {
        super(context);
    }
}

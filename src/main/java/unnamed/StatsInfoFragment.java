/*
 * Shows nine statistics counters and refreshes them through the static updateCounters, which other
 * code can call once the view exists. Values come from MainService.userProfile, the band
 * controller's step count and HeartrateDatabase.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

public class StatsInfoFragment extends BaseFragment {

    /**
     * Application context taken in the latest onCreateView.
     */
    public static Context appContext;

    public void unused() {}

    public StatsInfoFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_counters_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        firstCounter = (TextView) view.findViewById(R.id.counter1);
        secondCounter = (TextView) view.findViewById(R.id.counter2);
        thirdCounter = (TextView) view.findViewById(R.id.counter3);
        fourthCounter = (TextView) view.findViewById(R.id.counter4);
        fifthCounter = (TextView) view.findViewById(R.id.counter5);
        sixthCounter = (TextView) view.findViewById(R.id.counter6);
        seventhCounter = (TextView) view.findViewById(R.id.counter7);
        eighthCounter = (TextView) view.findViewById(R.id.counter8);
        ninthCounter = (TextView) view.findViewById(R.id.counter9);

        // Filled right away so the first display shows current values.
        updateCounters();

        return view;
    }

    /**
     * Static so updateCounters can run without an instance; they point at the views of the latest
     * onCreateView and are null before it, which is why each one is checked.
     */
    static TextView firstCounter;
    static TextView secondCounter;
    static TextView thirdCounter;
    static TextView fourthCounter;
    static TextView fifthCounter;
    static TextView sixthCounter;
    static TextView seventhCounter;
    static TextView eighthCounter;
    static TextView ninthCounter;


/**
 * Returns with nothing changed when no profile is loaded. Counters 2 and 3 are first set to an em
 * dash and only replaced when a band controller exists. Order: 1 heart-rate measurement count, 2
 * steps, 3 mean heart rate, 4 to 8 app, call, SMS, alarm and key counts, 9
 * HeartrateDatabase.getCount(). It sets view text, so it must run on the UI thread.
 */
public static void updateCounters() {
    if (MainService.userProfile == null) {
        return;
    }

    if (firstCounter != null) {
        firstCounter.setText(String.valueOf(MainService.userProfile.hrMeasureCount));
    }

    if (secondCounter != null) {
        secondCounter.setText("\u2014");
    }
    if (thirdCounter != null) {
        thirdCounter.setText("\u2014");
    }

    if (MainService.bandController != null) {
        // The band's step count, and the mean of the stored heart-rate readings.
        {
            final String steps = String.valueOf(MainService.bandController.steps);
            if (steps != null) {
                if (secondCounter != null) {
                    secondCounter.setText(steps);
                }
            }
            // Bounds 0 and Integer.MAX_VALUE cover every non-negative int value, so the mean spans
            // all stored readings in that range.
            final String hrmean = String.valueOf(HeartrateDatabase.getAverageHeartrate(0, Integer.MAX_VALUE));
            // A mean of "-1" (no database) or "0" (no readings) counts as no reading, so the dash stays.
            if (hrmean != null && !hrmean.equals("-1") && !hrmean.equals("0")) {
                if (thirdCounter != null) {
                    thirdCounter.setText(hrmean);
                }
            }
        }
    }

    if (fourthCounter != null) {
        fourthCounter.setText(String.valueOf(MainService.userProfile.appNotificationCount));
    }

    if (fifthCounter != null) {
        fifthCounter.setText(String.valueOf(MainService.userProfile.callNotificationCount));
    }

    if (sixthCounter != null) {
        sixthCounter.setText(String.valueOf(MainService.userProfile.smsNotificationCount));
    }

    if (seventhCounter != null) {
        seventhCounter.setText(String.valueOf(MainService.userProfile.alarmCount));
    }

    if (eighthCounter != null) {
        eighthCounter.setText(String.valueOf(MainService.userProfile.keyCount));
    }

    if (ninthCounter != null) {
        ninthCounter.setText(String.valueOf(HeartrateDatabase.getCount()));
    }
}

}

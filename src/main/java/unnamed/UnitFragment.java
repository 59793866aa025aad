/*
 * Shows two tappable labels for choosing the distance unit and keeps
 * MainService.settings.distanceUnit in step with them. Tapping miles stores 1 and tapping meters
 * stores 0, each saved through SettingsDb.updateSettings. The chosen label is painted white and
 * the other in MainActivity.colorLine. The stored value sets the colours when the view is created,
 * and WeightFragment2 reads the same field to choose kilograms or pounds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

public class UnitFragment extends BaseFragment {
    TextView mileView;
    TextView meterView;
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.unit_fragment, container, false);
        // Overwrites the static context every time a view is created.
        appContext = getActivity().getApplicationContext();

        mileView = view.findViewById(R.id.mile_unit);
        // This listener repaints meterView, which is looked up only below; clicks cannot arrive
        // before onCreateView returns, so it is set by then.
        mileView.setOnClickListener(new android.view.View.OnClickListener() {
            public void JloLLIaPa() {}

            @Override
            public void onClick(android.view.View v) {
                mileView.setTextColor(Color.WHITE);
                meterView.setTextColor(MainActivity.colorLine);
                MainService.settings.distanceUnit = 1;
                SettingsDb.updateSettings();
            }
        });

        meterView = view.findViewById(R.id.meter_unit);
        meterView.setOnClickListener(new android.view.View.OnClickListener() {
            public void JloLLIaPa() {}

            @Override
            public void onClick(android.view.View v) {
                mileView.setTextColor(MainActivity.colorLine);
                meterView.setTextColor(Color.WHITE);
                MainService.settings.distanceUnit = 0;
                SettingsDb.updateSettings();
            }
        });

        // the selected unit is drawn white, the other one in the accent colour
        if (MainService.settings.distanceUnit == 1) {
            meterView.setTextColor(MainActivity.colorLine);
            mileView.setTextColor(Color.WHITE);
        } else if (MainService.settings.distanceUnit == 0) {
            mileView.setTextColor(MainActivity.colorLine);
            meterView.setTextColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public void JloLLIaPa() {
    }
}

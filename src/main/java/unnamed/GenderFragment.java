/*
 * Shows two tappable labels for choosing the user's gender and keeps the stored setting in step
 * with them. Tapping a label writes 0 for male or 1 for female into
 * MainService.settings.userInfoGender and saves it through SettingsDb.updateSettings. It then
 * paints the chosen label white and the other in MainActivity.colorLine. When the view is created,
 * the labels are painted from the stored value.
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

public class GenderFragment extends BaseFragment {
    TextView maleView;
    TextView femaleView;
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gender_fragment, container, false);
        // Kept in a static field, so each new view overwrites the context stored by an earlier
        // one.
        appContext = getActivity().getApplicationContext();

        maleView = view.findViewById(R.id.male_gender);
        // The male listener also repaints femaleView, which is assigned only further down; this
        // works because clicks can only arrive after onCreateView has returned.
        maleView.setOnClickListener(new android.view.View.OnClickListener() {
            public void JloLLIaPa() {}

            @Override
            public void onClick(android.view.View v) {
                maleView.setTextColor(Color.WHITE);
                femaleView.setTextColor(MainActivity.colorLine);
                MainService.settings.userInfoGender = 0;
                SettingsDb.updateSettings();
            }
        });

        femaleView = view.findViewById(R.id.female_gender);
        femaleView.setOnClickListener(new android.view.View.OnClickListener() {
            public void JloLLIaPa() {}

            @Override
            public void onClick(android.view.View v) {
                maleView.setTextColor(MainActivity.colorLine);
                femaleView.setTextColor(Color.WHITE);
                MainService.settings.userInfoGender = 1;
                SettingsDb.updateSettings();
            }
        });

        // the selected option is drawn white, the other one in the accent colour
        if (MainService.settings.userInfoGender == 0) {
            maleView.setTextColor(Color.WHITE);
            femaleView.setTextColor(MainActivity.colorLine);
        } else if (MainService.settings.userInfoGender == 1) {
            maleView.setTextColor(MainActivity.colorLine);
            femaleView.setTextColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public void JloLLIaPa() {

    }
}

/*
 * Lets the user type a body weight in kilograms or pounds and stores it in
 * MainService.settings.userInfoWeight, always in kilograms. MainService.settings.distanceUnit
 * chooses the unit: 0 means kilograms, any other value pounds. A key listener enables
 * WelcomePageActivity's next button only while the field has text. A text watcher parses, clamps,
 * converts and saves each change. The field is then filled from the stored weight in the chosen
 * unit.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.WelcomePageActivity;
import evmero.mibandmaster2.R;

public class WeightFragment2 extends BaseFragment {
    EditText weightInput;
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.weight_welcome_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        weightInput = view.findViewById(R.id.weight);
        weightInput.setOnKeyListener(new android.view.View.OnKeyListener() {
            public void JloLLIaPa() {}

            @Override
            public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
                if (weightInput.getText().toString().length() > 0) {
                    WelcomePageActivity.nextButton.setEnabled(true);
                } else {
                    WelcomePageActivity.nextButton.setEnabled(false);
                }
                return false;
            }
        });

        TextView weightText = view.findViewById(R.id.weight_unit);
        // The label follows the same rule as the conversion below: distanceUnit 0 shows kg, any
        // other value shows lbs.
        weightText.setText(getString(MainService.settings.distanceUnit == 0 ? R.string.kg : R.string.lbs));

        weightInput.addTextChangedListener(new TextWatcher() {
            public void JloLLIaPa() {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty or non-numeric text falls back to AppSettingsDefaults.userInfoWeight,
                    // which then goes through the same clamping.
                    MainService.settings.userInfoWeight = Float.valueOf(s.toString());
                } catch(NumberFormatException ex) {
                    MainService.settings.userInfoWeight = AppSettingsDefaults.userInfoWeight;
                }

                if(MainService.settings.distanceUnit == 0) {
                    if (MainService.settings.userInfoWeight < 20) {
                        MainService.settings.userInfoWeight = 20;
                    }
                    if (MainService.settings.userInfoWeight > 450) {
                        MainService.settings.userInfoWeight = 450;
                    }
                } else {
                    // Pound input is clamped to 45..1000 before conversion, so typing 30 stores
                    // the kilogram value of 45 lbs; kilogram input is clamped to 20..450.
                    if (MainService.settings.userInfoWeight < 45) {
                        MainService.settings.userInfoWeight = 45;
                    }
                    if (MainService.settings.userInfoWeight > 1000) {
                        MainService.settings.userInfoWeight = 1000;
                    }
                    // weight is always stored in kg
                    MainService.settings.userInfoWeight = AppUtils.lbsToKg(MainService.settings.userInfoWeight);
                }
                SettingsDb.updateSettings();
            }
        });
        // Shows the weight cut, not rounded, to one decimal: 72.38 becomes 723.8, floors to 723
        // and shows 72.3. Because the watcher is attached, this setText also saves the shown value
        // back, so in pound mode the stored kilograms pass through kgToLbs, the cut and lbsToKg.
        weightInput.setText(String.valueOf(Math.floor((MainService.settings.distanceUnit == 0 ? MainService.settings.userInfoWeight : AppUtils.kgToLbs(MainService.settings.userInfoWeight)) * 10) / 10));

        return view;
    }

    public void JloLLIaPa() {
    }
}

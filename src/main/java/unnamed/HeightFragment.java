/*
 * Lets the user type a height and stores it, clamped, in MainService.settings.userInfoHeight. A
 * key listener enables or disables WelcomePageActivity's next button depending on whether the
 * field holds text. A text watcher parses every change, clamps it and saves it through
 * SettingsDb.updateSettings. The field is filled from the stored value only after the watcher is
 * attached.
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

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.WelcomePageActivity;
import evmero.mibandmaster2.R;

public class HeightFragment extends BaseFragment {
    EditText heightInput;
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.height_fragment , container, false);
        // If inflation yields nothing, no view is returned and no listener is set.
        if(view==null) return null;
        appContext = getActivity().getApplicationContext();

        heightInput = view.findViewById(R.id.height);
        heightInput.setOnKeyListener(new android.view.View.OnKeyListener() {
            public void JloLLIaPa() {}

            @Override
            public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
                if (heightInput.getText().toString().length() > 0) {
                    WelcomePageActivity.nextButton.setEnabled(true);
                } else {
                    WelcomePageActivity.nextButton.setEnabled(false);
                }
                // Returning false leaves the key for the EditText to handle, so the key still
                // edits the text.
                return false;
            }
        });

        heightInput.addTextChangedListener(new TextWatcher() {
            public void JloLLIaPa() {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text, or a number too large for an int, falls back to
                // AppSettingsDefaults.userInfoHeight.
                try {
                    MainService.settings.userInfoHeight = Integer.valueOf(s.toString());
                } catch (NumberFormatException ex) {
                    MainService.settings.userInfoHeight = AppSettingsDefaults.userInfoHeight;
                }
                // Clamps to 50..300: typing 12 stores 50 and typing 400 stores 300, while the
                // field keeps showing what was typed.
                if (MainService.settings.userInfoHeight < 50) {
                    MainService.settings.userInfoHeight = 50;
                }
                if (MainService.settings.userInfoHeight > 300) {
                    MainService.settings.userInfoHeight = 300;
                }
                SettingsDb.updateSettings();
            }
        });
        // Because the watcher is already attached, this setText parses, clamps and saves the
        // stored height once more.
        heightInput.setText(String.valueOf(MainService.settings.userInfoHeight));

        return view;
    }

    @Override
    public void JloLLIaPa() {

    }
}

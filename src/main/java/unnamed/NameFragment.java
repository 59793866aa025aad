/*
 * Lets the user type a name and saves each change into MainService.settings.name through
 * SettingsDb.updateSettings. WelcomePageActivity's next button is enabled only while the field is
 * non-empty. A stored name is put back into the field when the view is created.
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

public class NameFragment extends BaseFragment {
    EditText nameInput;
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.name_fragment , container, false);
        appContext = getActivity().getApplicationContext();

        nameInput = (EditText)view.findViewById(R.id.name);
        nameInput.addTextChangedListener(new TextWatcher() {
            public void JloLLIaPa() {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            // Runs on every edit, so the setting is saved once per keystroke and clearing the
            // field stores an empty name.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    WelcomePageActivity.nextButton.setEnabled(true);
                } else {
                    WelcomePageActivity.nextButton.setEnabled(false);
                }

                MainService.settings.name = s.toString();
                SettingsDb.updateSettings();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        // The stored name must not be null. Only a non-empty one is set, and that setText fires
        // onTextChanged, which enables the next button; with no stored name the button state is
        // left untouched here.
        if(!MainService.settings.name.isEmpty()) {
            nameInput.setText(MainService.settings.name);
        }

        return view;
    }

    @Override
    public void JloLLIaPa() {
    }
}

/*
 * Inflates the welcome page and records the application context in a static field; it holds no
 * input or settings logic.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evmero.mibandmaster2.R;

public class WelcomeFragment extends BaseFragment {

    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);
        // Each new view replaces the context stored by an earlier one.
        appContext = getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void JloLLIaPa() {
    }
}

/*
 * Gives the app's fragments a shared support-library Fragment base with two empty methods that
 * subclasses may override.
 */
package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens and tabs: the support Fragment. The two empty methods are the marker
 * methods some screens override.
 */
public class BaseFragment extends Fragment {

    public void JloLLIaPa() {
    }

    public void doNothing() {
    }
}

/*
 * Keeps a scrolling text log of connection messages in a dialog. The open popup registers itself
 * in the static instance during onCreate and clears it in onDestroy. addMessage can be called from
 * any thread: it reads that instance once and posts the append and scroll to the popup's UI
 * thread. Messages sent while no popup is open are dropped.
 */
package evmero.mibandmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import evmero.mibandmaster2.R;

/**
 * Popup log of the band connection, shown while the "connection debug" setting is on.
 * DebugPopupLauncher opens it and appends each message through addMessage.
 */
public class ConnectionDebugPopup extends AppCompatActivity {

    /**
     * Null while no popup is alive. Only the most recently created popup receives messages.
     */
    public static ConnectionDebugPopup instance;

    TextView logView;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_debug_popup);
        setTitle(R.string.connection_debug);
        logView = (TextView) findViewById(R.id.log);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer popup created before this one
        // is destroyed keeps its registration.
        if (instance == this) instance = null;
    }

    public static void addMessage(final String message) {
        // Copied to a local so that an onDestroy on another thread, which nulls instance, cannot
        // leave the runnable with a null popup.
        final ConnectionDebugPopup popup = instance;
        if (popup == null) return;
        popup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.logView.append(message + "\n");
                // Scrolls after each append so the newest line stays in view.
                popup.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}

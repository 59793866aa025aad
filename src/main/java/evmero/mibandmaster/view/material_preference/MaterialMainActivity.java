/*
 * Hosts a settings screen in an AppCompat activity. Title, preference key, primary colour and
 * listener are stored in fields, and onCreate reads them to theme the toolbar and status bar.
 * onCreate then places a PreferenceHolder fragment carrying the key in the body layout. Preference
 * changes and dialog results are relayed to the listener through dispatchPreferenceChanged,
 * confirm and cancel, and each of these does nothing while no listener is set.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import unnamed.PreferenceHolder;

public class MaterialMainActivity extends AppCompatActivity {

    /**
     * Null until onCreate finds the toolbar, so setTitle before that only stores the title for
     * onCreate to apply.
     */
    private Toolbar toolbar;
    private String title;
    public PreferenceHolder f1;
    public String preferenceKey;
    private int primaryColor;
    private Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
    this.title = title;
    if (toolbar != null)
        toolbar.setTitle(title);

    }



    public void dispatchPreferenceChanged(SharedPreferences pref, String key) {
        if (listener!=null)
            listener.onPreferenceChanged(pref, key);
    }



    public void setPreferenceKey(String key)
    {
        this.preferenceKey = key;

    }

    /**
     * Read only in onCreate, so it must be set before then; left at 0, the ColorDrawable and
     * status bar colour are fully transparent.
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    public void confirm() {
        if (listener!=null)
        listener.onDialogResult(true);
    }

    public void cancel() {
        if (listener!=null)
        listener.onDialogCancel();
    }

    public interface Listener {
        void onPreferenceChanged(SharedPreferences pref, String key);

        void onDialogResult(boolean result);

        default void noOp(){}

        void onDialogCancel();

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // take its attributes.
        setTheme(MainActivity.lightTheme? R.style.AppThemeLight: R.style.AppThemeDark);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.material_settings_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            Drawable up = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setHomeAsUpIndicator(up);


            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onBackPressed();
                }
            });
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has no visible effect unless the window draws the system bar
            // backgrounds, and both calls exist only from API 21 on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( primaryColor);
        }


        // On first creation a new fragment gets the key. On recreation the fragment manager has
        // already restored the fragment, so it is looked up by container id rather than added a
        // second time.
        if (savedInstanceState == null) {
            f1= new PreferenceHolder();
            f1.preferenceKey = preferenceKey;

        getSupportFragmentManager().beginTransaction().replace(R.id.materialpref_bodylayout, f1).commit();
        } else
            f1 = (PreferenceHolder) getSupportFragmentManager().findFragmentById(R.id.materialpref_bodylayout);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // The home item closes the activity, and the event is still passed to the superclass
            // afterwards.
            if (id == android.R.id.home) {

                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public PreferenceHolder getContentFragment() {
        return f1;
    }

}

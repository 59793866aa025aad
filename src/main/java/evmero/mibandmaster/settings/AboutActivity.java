/*
 * Shows the about screen, themed from MainActivity's light/dark flag and toolbar color. It binds a
 * checkbox to the stored update-check setting and wires fixed text and image views to outside web
 * pages, app store pages or an email flow. Each change of the update checkbox is saved through
 * SettingsDb. The first change after a stored "on" value does not start an update check. The
 * static context and activity fields are set in onCreate and are read later by the listeners.
 */
package evmero.mibandmaster.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.SettingsDb;

public class AboutActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and read from the listeners below. currentActivity is the activity handed to
     * MainService.checkProgramUpdate.
     */
    static Context appContext;
    static Activity currentActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it. The transparent light or dark variant follows MainActivity's lightTheme flag.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        appContext = getApplicationContext();
        currentActivity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
            // it here. The up arrow is routed to onBackPressed below, which closes this screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.about));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The status bar behind the drawer uses the same color as the toolbar.
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        final CheckBox checkBox3 = (CheckBox)findViewById(R.id.check_update_app);
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // skips the update check for the initial setChecked call
            boolean firstChange = MainService.settings.checkUpdateApp == 1;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Every change, from the user or from code, is stored as 1 or 0 and saved at once.
                MainService.settings.checkUpdateApp = isChecked ? 1 : 0;
                SettingsDb.updateSettings();
                // An update check runs only when the box ends up checked and the one-shot flag is
                // already cleared. With a stored value of 1, the first callback only clears the
                // flag.
                if (isChecked && !firstChange)
                {
                    MainService.checkProgramUpdate(currentActivity);
                }
                if (firstChange) firstChange = false;
            }
        });
        // The listener is registered first, so this call may itself fire onCheckedChanged, and the
        // firstChange flag absorbs that event.
        checkBox3.setChecked(MainService.settings.checkUpdateApp == 1);
        
        TextView tv;
        tv = (TextView) findViewById(R.id.version);
        // The version label is a fixed string in code and is not read from the package.
        tv.setText("2.4.6");
        tv = (TextView) findViewById(R.id.name1);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the profile page in whichever app handles ACTION_VIEW for a web link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example.developer"));
                startActivity(browserIntent);
            }
        });
        tv = (TextView) findViewById(R.id.name2);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_designer/"));
                startActivity(browserIntent);
            }
        });
        // The email entry first shows a warning dialog with the FAQ disclaimer. Only its positive
        // button goes on to build the email intent.
        tv = (TextView) findViewById(R.id.email);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            Intent emailIntent = AppUtils.getEmailIntent();
                            // getEmailIntent may return null; then the dialog closes and nothing
                            // is started.
                            if (emailIntent != null)
                            {
                                startActivity(emailIntent);
                            }
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.faq_disclaimer))
                        .setPositiveButton(getString(R.string.send_email), dialogClickListener)
                        .setNegativeButton(getString(R.string.close), dialogClickListener).show();
            }
        });
        tv = (TextView) findViewById(R.id.mbm_site);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example"));
                startActivity(browserIntent);
            }
        });
        ImageView vw;
        vw = (ImageView)findViewById(R.id.xsmart);
        vw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each image opens one app store page through a plain ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.xsmartalarm"));
                startActivity(intent);
            }
        });
        
        vw = (ImageView)findViewById(R.id.mb2fb);
        vw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.miband2funcbutton"));
                startActivity(intent);
            }
        });
        vw = (ImageView) findViewById(R.id.am);
        vw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.amazfitmaster"));
                startActivity(intent);
            }
        });
    }
}

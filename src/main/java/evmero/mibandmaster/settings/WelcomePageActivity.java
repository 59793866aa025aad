/*
 * Walks the user through seven setup pages, indexed 0 to 6, showing one fragment at a time in the
 * content area. The Previous and Next buttons move currentPage and call showPage. Previous on page
 * 0 closes the activity; Next on page 6 closes it and opens SearchSettingsActivity. The buttons
 * and the fragment manager are public static fields, so other classes can reach them.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster2.R;

import unnamed.GenderFragment;
import unnamed.HeightFragment;
import unnamed.NameFragment;
import unnamed.UnitFragment;
import unnamed.WeightFragment2;
import unnamed.WelcomeFragment;
import unnamed.WelcomeStepFour;

public class WelcomePageActivity extends AppCompatActivity
{
    /**
     * Index of the page on screen. It stays within 0..6 because it is decremented only above 0 and
     * incremented only below 6.
     */
    int currentPage = 0;

    static Context appContext;
    public static FragmentManager fragmentHost;
    public static TextView prevButton;
    public static TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page_activity);

        appContext = getApplicationContext();

        ((DrawerLayout)findViewById(R.id.drawer_layout)).setStatusBarBackgroundColor(
                getResources().getColor(R.color.colorBackground_ThemeDark));

        prevButton = (TextView)findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            public void JloLLIaPa()
            {

            }

            @Override
            public void onClick(View view)
            {
                // On the first page, Previous leaves the wizard instead of moving back.
                if (currentPage == 0)
                {
                    finish();
                }
                else
                {
                    --currentPage;
                    showPage(currentPage);

                    // Back on the first page, Previous is disabled and Next is enabled again. This
                    // is the only place in this class that re-enables Next.
                    if (currentPage == 0)
                    {
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(true);
                    }
                }
            }
        });

        nextButton = (TextView)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void JloLLIaPa()
            {

            }

            @Override
            public void onClick(View view)
            {
                // Any forward step leaves a page to go back to.
                prevButton.setEnabled(true);

                if (currentPage < 6) // Max page
                {
                    ++currentPage;
                    // Next is disabled on arrival at page 1. Within this class only a return to
                    // page 0 enables it again; other classes can reach it through the static
                    // nextButton.
                    if (currentPage == 1)
                    {
                        nextButton.setEnabled(false);
                    }

                    showPage(currentPage);
                }
                else
                {
                    // After the last page the wizard closes and the next screen is started from
                    // the application context, which Android requires to carry
                    // FLAG_ACTIVITY_NEW_TASK.
                    finish();

                    Intent openSettings = new Intent(appContext, SearchSettingsActivity.class);
                    openSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(openSettings);
                }
            }
        });

        showPage(currentPage);
    }

    void showPage(int index)
    {
        // A new fragment instance is created for the index on every call and replaces whatever is
        // in content_main, so a page revisited with Previous starts from a fresh instance.
        fragmentHost = getSupportFragmentManager();

        Fragment currentFragment = null;

        try
        {
            if (index == 0)
            {
                currentFragment = WelcomeFragment.class.newInstance();
            }
            else
            if (index == 1)
            {
                currentFragment = NameFragment.class.newInstance();
            }
            else
            if (index == 2)
            {
                currentFragment = GenderFragment.class.newInstance();
            }
            else
            if (index == 3)
            {
                currentFragment = WelcomeStepFour.class.newInstance();
            }
            else
            if (index == 4)
            {
                currentFragment = UnitFragment.class.newInstance();
            }
            else
            if (index == 5)
            {
                currentFragment = HeightFragment.class.newInstance();
            }
            else
            if (index == 6)
            {
                currentFragment = WeightFragment2.class.newInstance();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        fragmentHost.beginTransaction().replace(R.id.content_main,
                currentFragment).commit();
    }

    public void JloLLIaPa()
    {

    }
}

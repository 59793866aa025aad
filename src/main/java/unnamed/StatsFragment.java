/*
 * Builds the statistics screen: sets the action bar title and colors, then fills a tabbed pager
 * with an info tab and, depending on the band controller, sensor chart tabs. Its options menu
 * hides the settings action and reports every item selection as handled.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

public class StatsFragment extends BaseFragment {

    static Context context;

    public void unused() {}

    public StatsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_fragment, container, false);
        context = getActivity().getApplicationContext();

        // The action bar is shown again if it is currently hidden, before the title and color are
        // set.
        if (!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }

        MainActivity.actionBar.setTitle(getString(R.string.stats));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

        if(MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        // Unselected tabs use the inactiveTab color; the selected tab's text is opaque white.
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.inactiveTab), 0xFFFFFFFF);

        // The info tab is always added. The G-sensor tab needs a non-null controller passing
        // isMiBand2Or3, and the PPG tab also needs hasHeartrateSensor; so with no controller there
        // is one tab, and without a heart-rate sensor there are two.
        StepsPagerAdapter adapter = new StepsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new StatsInfoFragment(), getString(R.string.info));
        if (MainService.bandController != null) {
            if (MainService.bandController.isMiBand2Or3()) {
                adapter.addFragment(new GSensorFragment(), getString(R.string.gsensor));
                if (MainService.bandController.isMiBand2Or3()) {
                    if (MainService.bandController.hasHeartrateSensor()) {
                        adapter.addFragment(new PpgFragment(), getString(R.string.ppg));
                    }
                }
            }
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);

        return view;
    }

    /**
     * Static so other code can reach the pager of the current view; replaced each time the view is
     * created.
     */
    public static ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem i1 = menu.findItem(R.id.toolbar_action_settings);
        i1.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_empty, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled without acting on it.
        return true;
    }
}

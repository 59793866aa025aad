/*
 * Builds the sleep screen. It colours the shared action bar, the status bar (when enabled) and the
 * tab strip with MainActivity.moduleSleep. It puts a day page and a year page in a ViewPager and
 * prepares an empty Snackbar for messages. The static fields expose the fragment, context,
 * snackbar and pager to other code that holds no reference to this fragment. instance is cleared
 * when the view is destroyed, but the other statics keep their last values. refresh() redraws both
 * pages from their own static state, and refresh(boolean) only asks the band controller for a
 * sync.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

/**
 * The sleep screen: day and year tabs, like StepsFragment for steps. Its statics let the sync code,
 * the sleep editor and the sleep settings redraw the pages and show sync messages.
 */
public class ProgressNotifier extends BaseFragment {
    /** This fragment while its view exists, else null. */
    public static ProgressNotifier instance;
    /**
     * Taken from getApplicationContext, so it is not tied to the activity that created this view.
     */
    public static Context appContext;
    public static Snackbar snackbar;
    public static ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_fragment, container, false);
        appContext = getActivity().getApplicationContext();
        instance = this;

        // The action bar is shared with other screens, which may have hidden it or given it
        // another colour.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.sleep));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSleep));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleSleep);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSleep));
        tabLayout.setTabTextColors(appContext.getResources().getColor(R.color.inactiveTab), Color.WHITE);

        // The pages are added to the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        StepsPagerAdapter adapter = new StepsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SleepDayFragment(), getString(R.string.day));
        adapter.addFragment(new SleepYearFragment(), getString(R.string.year));
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);

        // Created with empty text and no timeout. make does not show it, so it stays hidden until
        // other code sets its text and shows it, and then stays until dismissed.
        snackbar = Snackbar.make((CoordinatorLayout) view.findViewById(R.id.coordinator_layout), "", Snackbar.LENGTH_INDEFINITE);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only instance is reset. snackbar and viewPager still point at the old views until the
        // next onCreateView.
        instance = null;
    }

    /** Redraws the day and year pages for the days they show (after a sync or an edit). */
    public static void refresh() {
        // Each page is passed the time it currently shows plus 24 * 60 * 60 = 86400: a dayStart of
        // 1000 becomes 87400.
        SleepDayFragment.updateSleepChart(SleepDayFragment.dayStart + 24 * 60 * 60);
        SleepYearFragment.updateSleepChart(SleepYearFragment.mSelectedTimestamp + 24 * 60 * 60);
    }

    /** Pull to refresh: a manual sync with the band; the pages are redrawn when it ends. */
    public static void refresh(boolean manual) {
        // With no controller, nothing happens and the pages are not redrawn.
        if (MainService.bandController != null)
            MainService.bandController.syncManually(manual);
    }
}

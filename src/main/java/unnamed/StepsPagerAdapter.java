/*
 * Supplies a ViewPager with fragments and tab titles from two lists that addFragment fills in
 * step, so one position indexes both.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StepsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Positions passed to getItem and getPageTitle must be below getCount(); List.get throws for
     * larger ones.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public StepsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void onInit() {

    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }


    public void addFragment(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

/*
 * Shows three reward-related fragments as swipeable pages with matching tabs. setupPager fills a
 * TabPagerAdapter with each fragment and its title and attaches it to the ViewPager. The TabLayout
 * is then linked to that pager, so its tabs take their labels from the adapter's page titles. Tab
 * order is the order of the addFragment calls.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.model.AppHelper;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.signup.ReferredDriversFragment;
import app.signup.RewardsFragment;
import app.signup.TransferFragment;

import java.util.ArrayList;
import java.util.List;

public class RewardOptions extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Context context;
    private AppHelper apiHelper;


    private void initViews() {
        viewPager = findViewById(ResourceIds.viewPager);
        // The adapter is set before the TabLayout is attached, so the pager already has its three
        // pages when the tabs are built.
        setupPager(viewPager);

        tabLayout = findViewById(ResourceIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initHelpers() {
        apiHelper = new AppHelper();
        context = this;
    }

    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(RewardsFragment.newInstance(), getString(StringIds.rewardsTabTitle));
        adapter.addFragment(ReferredDriversFragment.newInstance(), getString(StringIds.referredTabTitle));
        adapter.addFragment(TransferFragment.newInstance(), getString(StringIds.transferTabTitle));
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, so findViewById in initViews can find the pager and the tab layout.
        setContentView(LayoutResourceIds.activityRewardOptions);
        initHelpers();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    class TabPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * fragmentList and titleList are parallel: addFragment appends to both, so index i in each
         * list belongs to the same page.
         */
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment at position i. An index outside 0 to getCount()-1 throws
         * IndexOutOfBoundsException.
         */
        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return  fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as getItem; a position without a title throws
            // IndexOutOfBoundsException.
            return titleList.get(position);
        }
    }

}

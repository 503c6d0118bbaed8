/*
 * Hosts a multi-step sign-up form as eight fragments in a swipeable pager, with tabs titled "1" to
 * "8" kept in step with the pager. A static instance reference is set on creation so outside code
 * can reach this activity, for example to move to another step through selectTab. initHelpers must
 * run before bindViews and the analytics call, since both use the context it sets.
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

import app.model.Analytics;
import app.model.AppHelper;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.signup.DriverCardFragment;
import app.signup.DriverProfileFragment;
import app.signup.DniImagesFragment;
import app.signup.LicenseImagesFragment;
import app.signup.PersonalInfoFragment;
import app.signup.SocialSecurityFragment;
import app.signup.PropertyPhotosFragment;
import app.signup.VehicleFragment;

import java.util.ArrayList;
import java.util.List;

public class SignUpForm extends AppCompatActivity {

    private Context context;
    private AppHelper session;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Assigned in initHelpers to the most recently created activity, so code outside this class
     * can call selectTab on it.
     */
    public static SignUpForm instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activitySignUpForm);
        initHelpers();
        bindViews();
        Analytics.getInstance(context).logItemSelected("SignUpForm");
    }

    private void bindViews() {
        viewPager = findViewById(ResourceIds.signUpPager);
        // Setting the adapter first means setupWithViewPager builds the tabs from its titles
        // straight away.
        setupPager(viewPager);
        tabLayout = findViewById(ResourceIds.signUpTabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initHelpers() {
        instance = this;
        session = new AppHelper();
        context = this;
    }

    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls sets the page order. The titles are only position numbers, so
        // reordering pages means renumbering them as well.
        adapter.addFragment(PersonalInfoFragment.newInstance(), "1");
        adapter.addFragment(SocialSecurityFragment.newInstance(), "2");
        adapter.addFragment(VehicleFragment.newInstance(), "3");
        adapter.addFragment(DniImagesFragment.newInstance(), "4");
        adapter.addFragment(LicenseImagesFragment.newInstance(), "5");
        adapter.addFragment(PropertyPhotosFragment.newInstance(), "6");
        adapter.addFragment(DriverCardFragment.newInstance(), "7");
        adapter.addFragment(DriverProfileFragment.newInstance(), "8");
        viewPager.setAdapter(adapter);
    }

    /**
     * Selecting a tab also moves the pager. Any failure is swallowed silently, such as an index
     * outside 0 to 7 making getTabAt return null, or a call before the tabs exist.
     */
    public void selectTab(int index) {
        try{
            tabLayout.getTabAt(index).select();
        }catch (Exception ex) {}
    }

    /**
     * Keeps fragments and titles in two parallel lists that only addFragment fills, so index i in
     * one list matches index i in the other. getCount uses the fragment list's size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List fragments;
        private final List titles;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList();
            this.titles = new ArrayList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

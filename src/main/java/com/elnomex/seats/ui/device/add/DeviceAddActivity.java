/*
 * Shows the add-device screen as three swipeable tabs: search, scan and manual entry. A
 * FragmentPagerAdapter supplies the three fragments, and TabLayout takes its tab labels from the
 * adapter's page titles. The back button finishes the screen.
 */
package com.elnomex.seats.ui.device.add;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.add.DeviceAddContract;
import com.elnomex.seats.presenter.device.add.DeviceAddPresenter;
import com.gyf.barlibrary.ImmersionBar;

public class DeviceAddActivity extends BaseActivity<DeviceAddPresenter> implements DeviceAddContract.View {
    private final static String TAG = DeviceAddActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTxt;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.add_device);
        // The titles come from the add_menu string array and must have at least three entries,
        // because getPageTitle indexes them by fragment position.
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.add_menu), new Fragment[] {new SearchAddFragment(), new ScanAddFragment(), new ManualAddFragment()});
        mViewPager.setAdapter(fragmentTabAdapter);
        // A limit of 3 keeps every tab's fragment alive while the user switches between them.
        mViewPager.setOffscreenPageLimit(3);
        // Called after setAdapter, so the tabs are built from the adapter's count and titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    /**
     * Hands out fixed fragment instances created up front, so getItem always returns the same
     * object for a position.
     */
    private class FragmentTabAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Fragment[] fragments;

        public FragmentTabAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

/*
 * Shows the energy readings of one device on four swipeable pages (current, 24 hours, 30 days, one
 * year), chosen either by swiping or by tapping one of four tab labels. onCreate reads the Device
 * extra and initView builds the tabs, the fragment list and the pager adapter. Tab clicks move the
 * pager, and the page-change listener recolors the tabs, so both ways of switching share one
 * highlighting path. The right title button opens EnergyRateActivity.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.EnergyAdapter;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.fragment.EnergyCurrentFragment;
import com.rallador.flemwifi.fragment.EnergyMonthFragment;
import com.rallador.flemwifi.fragment.EnergyTodayFragment;
import com.rallador.flemwifi.fragment.EnergyYearFragment;

import java.util.ArrayList;

public class EnergyMainActivity extends BaseActivity implements View.OnClickListener{



    // 当前电量,
    private TextView currentEnergy;

    /** 30天电量 */
    private TextView thirtyDaysEnergy;

    /** 一年电量 */
    private TextView oneYearEnergy;

    /** 24小时电量 */
    private TextView twentyFourHoursEnergy;

    /** 左右滑动页面控件 */
    private ViewPager mViewPager;

    /** 四个fragment的容器 ArrayList */
    private ArrayList<Fragment> fragmentList;

    /** 设备数据实体类 */
    private Device device;

    /** 当前电量菜单 */
    private final int TAB_CURRENT_ENERGY = 0;

    /** 24小时电量菜单 */
    private final int TAB_TWENTY_FOUR_HOURS = 1;

    /** 一个月电量菜单 */
    private final int TAB_THIRTY_DAYS = 2;

    /** 一年电量菜单 */
    private final int TAB_ONE_YEAR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_energy);

        // 获取当前设备
        device = getIntent().getParcelableExtra("obj");
        // device must be read first: initView uses its name for the title and initFragmentList
        // hands it to every page.
        initView();
    }


    @Override
    public void onRightClick() {
        // Opens EnergyRateActivity with no extras, so the device is not passed along.
        Intent intent = new Intent();
        intent.setClass(EnergyMainActivity.this,EnergyRateActivity.class);
        startActivity(intent);
    }

    @Override
    public void initView() {
        setTitleText(device.getDeviceName());
        setRightBtnVisible(View.VISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager raises a limit below 1 to its default of 1, so neighboring pages are still
        // created and kept alive.
        mViewPager.setOffscreenPageLimit(0);
        currentEnergy = (TextView) findViewById(R.id.current_energy);

        currentEnergy.setOnClickListener(this);
        twentyFourHoursEnergy = (TextView) findViewById(R.id.twenty_four_hours_energy);
        twentyFourHoursEnergy.setOnClickListener(this);
        thirtyDaysEnergy = (TextView) findViewById(R.id.thirty_days_energy);
        thirtyDaysEnergy.setOnClickListener(this);
        oneYearEnergy = (TextView) findViewById(R.id.one_year_energy);
        oneYearEnergy.setOnClickListener(this);
        // The list must be complete before the adapter is built, since the adapter receives this
        // list.
        initFragmentList();
        mViewPager.setAdapter(new EnergyAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Positions follow the order of fragmentList, which matches the TAB constants;
                // exactly one tab gets the green background and the other three gray.
                switch (position) {
                    case TAB_CURRENT_ENERGY:
                        currentEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_green));
                        twentyFourHoursEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        thirtyDaysEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        oneYearEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        break;
                    case TAB_TWENTY_FOUR_HOURS:
                        currentEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        twentyFourHoursEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_green));
                        thirtyDaysEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        oneYearEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        break;
                    case TAB_THIRTY_DAYS:
                        currentEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        twentyFourHoursEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        thirtyDaysEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_green));
                        oneYearEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        break;
                    case TAB_ONE_YEAR:
                        currentEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        twentyFourHoursEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        thirtyDaysEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_gray));
                        oneYearEnergy.setBackground(getResources().getDrawable(R.drawable.energy_menu_bg_green));
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * 初始化左右滑动4个页面的数据
     */
    private void initFragmentList() {

        // 初始化容器
        fragmentList = new ArrayList<>();

        // 设置传值
        Bundle bundle = new Bundle();
        // One Bundle object is shared as the arguments of all four fragments, each reading the
        // device under the "obj" key.
        bundle.putParcelable("obj", device);

        // 添加当前电量界面
        Fragment currentEnergyFragment = new EnergyCurrentFragment();
        currentEnergyFragment.setArguments(bundle);
        // The order in which fragments are added decides their page positions, which must stay
        // aligned with TAB_CURRENT_ENERGY through TAB_ONE_YEAR.
        fragmentList.add(currentEnergyFragment);

        // 添加24小时界面
        Fragment twentyFourHoursFragment = new EnergyTodayFragment();
        twentyFourHoursFragment.setArguments(bundle);
        fragmentList.add(twentyFourHoursFragment);

        // 添加一个月界面
        Fragment thirtyDaysFragment = new EnergyMonthFragment();
        thirtyDaysFragment.setArguments(bundle);
        fragmentList.add(thirtyDaysFragment);

        // 添加一年界面
        Fragment oneYearFragment = new EnergyYearFragment();
        oneYearFragment.setArguments(bundle);
        fragmentList.add(oneYearFragment);
    }

    @Override
    public void onClick(View v) {

        // Clicks only move the pager; the tab colors change in onPageSelected, which runs only
        // when the page actually changes.
        switch (v.getId()) {
            case R.id.current_energy:
                mViewPager.setCurrentItem(TAB_CURRENT_ENERGY);
                break;

            case R.id.twenty_four_hours_energy:
                mViewPager.setCurrentItem(TAB_TWENTY_FOUR_HOURS);
                break;

            case R.id.thirty_days_energy:
                mViewPager.setCurrentItem(TAB_THIRTY_DAYS);
                break;

            case R.id.one_year_energy:
                mViewPager.setCurrentItem(TAB_ONE_YEAR);
                break;
            default:
                break;
        }
    }
}

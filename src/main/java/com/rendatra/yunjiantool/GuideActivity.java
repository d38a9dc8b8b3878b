/*
 * Shows a three-page swipeable onboarding guide, or skips it entirely once the boolean "isGuide"
 * in the "NewGuide" preferences is true. In the skip case, initData opens MainActivity when the
 * "yunjiantool" preferences hold a token and LoginActivity otherwise, then finishes this screen.
 * Otherwise initView fills the ViewPager with the three guide fragments through
 * MyFragmentPagerAdapter and registers this activity as its page listener, which only logs.
 */
package com.rendatra.yunjiantool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.BindView;

import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.adapter.MyFragmentPagerAdapter;
import com.rendatra.yunjiantool.application.StatuBarCompat;
import com.rendatra.yunjiantool.fragment.Guide1Fragment;
import com.rendatra.yunjiantool.fragment.Guide2Fragment;
import com.rendatra.yunjiantool.fragment.Guide3Fragment;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.vp_guide)
    ViewPager vp_guide;

    List<Fragment> fragmentList;
    MyFragmentPagerAdapter adapter;
    @Override
    protected void initData(Bundle savedInstanceState) {
        //已看过引导页：有token进首页，否则去登录
        if (SharedPreferencesUtils.getValue(this, "NewGuide", "isGuide", false)) {
            // Any stored token counts as logged in, whatever its content; only a missing one, read
            // as null, sends the user to login.
            startActivity(SharedPreferencesUtils.getValue(this, "yunjiantool", "token", null) != null ? MainActivity.class : LoginActivity.class);
            // Finishing removes the guide from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }

    @Override
    protected int getlayoutId() {
        // The status bar and navigation bar are configured here, as a side effect of supplying the
        // layout id.
        setImmeriveStatuBar(true, 0x0000,this);
        StatuBarCompat.setNavigationBarStatusBarTranslucent(this);
        return R.layout.activity_guide;
    }


    @Override
    protected void initView() {
        //给ViewPager设置数据
        fragmentList = new ArrayList<>();
        fragmentList.add(new Guide1Fragment());
        fragmentList.add(new Guide2Fragment());
        fragmentList.add(new Guide3Fragment());

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp_guide.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every guide fragment alive on either side of the
        // current one, so swiping never recreates a page.
        vp_guide.setOffscreenPageLimit(2);
        vp_guide.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the index of the leftmost visible page, so it is logged on
        // every scroll frame.
        Log.e("onPageScrolled", position+"");
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("onPageSelected", position+"");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.e("ScrollStateChanged", state+"");
    }

}

/*
 * Hosts two tabs, keyed "产检" for HomeFragment and "记录" for RecordFragment, in one container.
 * doReplace highlights the chosen tab, adds its fragment the first time it is used and afterwards
 * only hides the previous fragment and shows the chosen one. A first-run overlay stays until
 * tapped or Back is pressed, which sets "isHomeGuide" in the "NewGuide" preferences; after that,
 * Back needs two presses within two seconds to end the process.
 */
package com.rendatra.yunjiantool;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.fragment.BaseFragment;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    @BindView(R.id.main_fragment_container)
    FrameLayout main_fragment_container;

    @BindView(R.id.ll_icon_home)
    LinearLayout ll_icon_home;
    @BindView(R.id.iv_icon_home)
    ImageView iv_icon_home;
    @BindView(R.id.tv_icon_home)
    TextView tv_icon_home;

    @BindView(R.id.ll_icon_record)
    LinearLayout ll_icon_record;
    @BindView(R.id.iv_icon_record)
    ImageView iv_icon_record;
    @BindView(R.id.tv_icon_record)
    TextView tv_icon_record;

    @BindView(R.id.ll_newguide_newguide)
    LinearLayout ll_newguide_newguide;
    @BindView(R.id.iv_guide_home_middle)
    ImageView iv_guide_home_middle;

    /**
     * Maps each tab key to its single fragment; the same key is the fragment's tag in the
     * container.
     */
    private Map<String, BaseFragment> mTypeFragments;
    /**
     * Null until the first doReplace, so that call adds a fragment without hiding anything.
     */
    private String mCurrentType;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The overlay shows and its image is loaded only while "isHomeGuide" is unset.
        if (SharedPreferencesUtils.getValue(MainActivity.this, "NewGuide", "isHomeGuide",false)){
            ll_newguide_newguide.setVisibility(View.GONE);
        }else{
            ll_newguide_newguide.setVisibility(View.VISIBLE);
            load(iv_guide_home_middle);
        }

        // Needs mTypeFragments, which initView creates; called before it, replaceFragment would
        // fail on the null map.
        doReplace("产检");


    }

    /**
     * Loads the guide picture center-cropped at high priority; both listener callbacks return
     * false, so Glide still sets the image or error state itself.
     */
    private void load(ImageView iv_home_middle) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        //使用Glide 框架显示图片
        Glide.with(this)
                .load(R.mipmap.guide_home_middle)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(iv_home_middle);
    }

    @Override
    protected int getlayoutId() {
        setImmeriveStatuBar(false, 0x0000, this);
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mTypeFragments = new HashMap<>();
        // fragments restored after a recreation are not in mTypeFragments: drop them, doReplace adds anew
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only BaseFragment instances are dropped, which covers the two tab fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof BaseFragment)
                transaction.remove(fragment);
        transaction.commit();
    }

    @OnClick({R.id.ll_icon_home, R.id.ll_icon_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_icon_home:
                doReplace("产检");
                break;
            case R.id.ll_icon_record:
                doReplace("记录");
                break;
        }
    }

    private void doReplace(String type) {
        // A new fragment is built on every call, but replaceFragment discards it when that tab
        // already has one. Example: "产检" first adds HomeFragment; "记录" adds RecordFragment and
        // hides HomeFragment; "产检" again reuses HomeFragment and hides RecordFragment.
        setImage(type);
        switch (type) {
            case "产检":     // 首页检测
                replaceFragment(new HomeFragment(), type, mCurrentType);
                break;
            case "记录":
                replaceFragment(new RecordFragment(), type, mCurrentType);
                break;
            default:
                break;
        }
        // An unknown type is still stored here, and later lookups with it as keyOld find nothing
        // to hide.
        mCurrentType = type;
    }

    /**
     * 更新交互效果
     */
    private void setImage(String type) {
        iv_icon_home.setImageResource(R.mipmap.monitor_icon_on);
        iv_icon_record.setImageResource(R.mipmap.monitor_record_icon_on);
        // Both tabs are reset to the unselected look first, so exactly one tab ends up highlighted
        // for either known key.
        tv_icon_home.setTextColor(0xFF363636);
        tv_icon_record.setTextColor(0xFF363636);
        switch (type) {
            case "产检":
                iv_icon_home.setImageResource(R.mipmap.monitor_icon_yes);
                tv_icon_home.setTextColor(0xFFD33C59);
                break;
            case "记录":
                iv_icon_record.setImageResource(R.mipmap.monitor_record_icon_yes);
                tv_icon_record.setTextColor(0xFFD33C59);
                break;
        }
    }

    private void replaceFragment(BaseFragment fragment, String key, String keyOld) {
        // Tapping the tab already shown skips the add and hides then shows the same fragment,
        // which leaves it visible.
        if (mTypeFragments.get(key) == null) {
            mTypeFragments.put(key, fragment);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, fragment, key)
                    .commit();
        }
        // The add and the hide/show run as separate commits; both are queued in order, so the new
        // fragment exists before it is shown.
        if (mTypeFragments.get(keyOld) != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mTypeFragments.get(keyOld))
                    .show(mTypeFragments.get(key))
                    .commit();
        }
    }

    @OnClick(R.id.ll_newguide_newguide)
    protected void newguide_newguide() {
        // Persisting the flag keeps the overlay hidden on later launches and switches Back over to
        // the exit logic.
        SharedPreferencesUtils.putValue(MainActivity.this, "NewGuide", "isHomeGuide", true);
        ll_newguide_newguide.setVisibility(View.GONE);
    }

    // 点击返回 的监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the flag is unset, Back dismisses the overlay instead of counting toward an
            // exit.
            if (SharedPreferencesUtils.getValue(MainActivity.this, "NewGuide", "isHomeGuide",false)){
                exit();
            }else{
                newguide_newguide();
            }
            // Back is consumed in both branches, so the activity is never closed by the default
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //再次点击退出计时
    private long clickTime = 0;

    //连按两次退出APP
    private void exit() {
        //如果没有click or 上次click间隔>2s
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            // Same two-press rule as in LoginActivity: a second Back within 2000 ms of this toast
            // ends the process; a later one restarts the window.
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            //记录此时的系统时间
            clickTime = System.currentTimeMillis();
        } else {
            finish();
            //结束整个android应用
            System.exit(0);
        }
    }
}

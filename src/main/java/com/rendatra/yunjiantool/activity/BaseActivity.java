/*
 * Base for activities. onCreate registers the activity with the application's ActivityControl,
 * loads the typeface, creates RxPermissions, sets the layout from getlayoutId, binds views, then
 * calls initView and initData in that order. Binding runs after setContentView, so bound fields
 * are ready before initView. onDestroy closes any progress dialog and unregisters the activity.
 * Subclasses supply only the layout id and the two init steps.
 */
package com.rendatra.yunjiantool.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.rendatra.yunjiantool.R;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.popupWindow.LoginProgressDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Activity基类：布局、ButterKnife绑定、字体、权限、进度框、跳转动画
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity mActivity;
    protected Typeface typeFace;
    public RxPermissions rxPermissions;
    private LoginProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Paired with removeActivity in onDestroy, so ActivityControl holds exactly the activities
        // that have been created and not yet destroyed.
        MyApplication.getAppContext().getmActivityControl().addActivity(this);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/leti.ttf");
        rxPermissions = new RxPermissions(this);
        setContentView(getlayoutId());
        ButterKnife.bind(this);
        initView();
        initData(savedInstanceState);
    }

    /**
     * 初始化布局资源
     */
    protected abstract int getlayoutId();

    /**
     * 初始化view控件
     */
    protected abstract void initView();

    /**
     * 初始化要用到的数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 显示进度框
     */
    public void showProgressDialog(String title) {
        // Any open dialog is dismissed first, so only one is held at a time and a second call
        // replaces the first.
        closeProgressDialog();
        progressDialog = new LoginProgressDialog(this, title);
    }

    /**
     * 关闭进度框
     */
    public void closeProgressDialog() {
        // The null check and reset make repeated calls, including the one in onDestroy, harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 进入动画
     */
    public void enterAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 退出动画
     */
    public void exitAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 跳转无参Activity
     */
    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 沉浸式状态栏
     * @param isFullScreen 内容是否延伸到状态栏下
     * @param color 状态栏颜色
     */
    public void setImmeriveStatuBar(boolean isFullScreen, int color, Activity activity) {
        // Acts on the window of the activity passed in, which need not be this one.
        Window window = activity.getWindow();
        // The status bar colour is applied only from Lollipop on; older systems get only the
        // visibility flags below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (isFullScreen) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Asks for dark status bar icons and clears the full-screen layout flags set by the
            // other branch.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        MyApplication.getAppContext().getmActivityControl().removeActivity(this);
        super.onDestroy();
    }
}

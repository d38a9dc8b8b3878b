/*
 * Base for the app's fragments: it ties each fragment to its host activity, loads a shared
 * typeface and fixes the order of the subclass hooks. initData runs in onCreate, before any view
 * exists, while initLayoutId and initView run in onCreateView, with the ButterKnife fields bound
 * between them. That binding is released in onDestroyView. Both startActivity helpers play the
 * host's entry animation after each launch.
 */
package com.rendatra.yunjiantool.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rendatra.yunjiantool.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected View mRootView;
    protected Unbinder mUnbinder;
    protected Typeface typeFace;
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.mActivity = (BaseActivity)context;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs mActivity, which onAttach has already set by this point.
        typeFace = Typeface.createFromAsset(mActivity.getAssets(),"fonts/leti.ttf");
        // Bound views are still null here, so initData must not touch them.
        this.initData();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(this.initLayoutId(), container, false);
        // Binding before initView lets subclasses use their annotated views inside initView.
        this.mUnbinder = ButterKnife.bind(this, this.mRootView);
        this.initView();
        return this.mRootView;
    }

    /**
     * 初始化布局资源
     * @return
     */
    protected abstract int initLayoutId();

    /**
     * 初始化view控件
     */
    protected abstract void initView();

    /**
     * 初始化要用到的数据
     */
    protected abstract void initData();

    /**
     * 跳转无参Activity
     * @param clazz
     */
    public void startActivity(Class<?> clazz) {
        this.startActivity(new Intent(this.mActivity, clazz));
        mActivity.enterAnim();
    }

    /**
     * 跳转有参Activity
     * @param clazz
     * @param bundle
     */
    public void startActivity(Class<?> clazz , Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(mActivity, clazz);
        // A null bundle just launches the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        mActivity.enterAnim();
    }

    public void onDestroyView() {
        // mUnbinder comes from onCreateView, and unbinding here drops the fragment's references to
        // the old view hierarchy.
        this.mUnbinder.unbind();
        super.onDestroyView();
    }
}

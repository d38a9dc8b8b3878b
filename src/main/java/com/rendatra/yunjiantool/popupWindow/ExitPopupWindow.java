package com.rendatra.yunjiantool.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;

/**
 * Full-screen confirmation popup with a message, an image and confirm and cancel buttons. Confirm
 * runs the caller's listener, and cancel dismisses unless setCancel replaces its listener. The
 * setters let the caller restyle texts, colors and backgrounds after construction. Taps on the
 * dimmed area dismiss only while isFocusable is true, and the overridden setFocusable keeps that
 * flag in step with the window's focusability.
 */
public class ExitPopupWindow extends PopupWindow {
    private Context mContext;
    private View mView;
    private View.OnClickListener mSelectListener;
    private ConstraintLayout cl_bg;
    private TextView tv_confirm, tv_cancel, tv_content;//确定、取消按钮和内容
    private ImageView iv_preproduction_easticframe;
    /**
     * Decides whether a tap on ll_pop dismisses; the window's own focusability, so back, follows it.
     */
    private boolean isFocusable = true; //点击空白处是否消失

    public ExitPopupWindow(Activity context, View.OnClickListener selectListenter) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListenter;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_exit, null);
        cl_bg = mView.findViewById(R.id.cl_bg);
        iv_preproduction_easticframe = mView.findViewById(R.id.iv_preproduction_easticframe);
        tv_cancel = mView.findViewById(R.id.tv_cancel);
        tv_confirm = mView.findViewById(R.id.tv_confirm);
        tv_content = mView.findViewById(R.id.tv_content);

        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm does not dismiss by itself; the caller's listener decides whether to.
        tv_confirm.setOnClickListener(mSelectListener);
        // An empty listener makes cl_bg clickable, so it consumes taps on itself instead of
        // passing them to its parent.
        cl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setContentView(mView);
        setClippingEnabled(false);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Dispatches to the override below, which sets isFocusable and the window's focusability.
        setFocusable(true);
        //点击提示框外的背景半透明
        ColorDrawable dw = new ColorDrawable(0x99211D1E);
        setBackgroundDrawable(dw);
        mView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After setFocusable(false), a tap here leaves the popup open, so only the buttons
                // close it.
                if (isFocusable) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 设置图片
     * @param resId
     */
    public void setImageBackaground(@DrawableRes int resId) {
        iv_preproduction_easticframe.setImageResource(resId);
    }
    /**
     * 设置确定按钮标题
     * @param title
     */
    public void setTv_confirm(String title) {
        tv_confirm.setText(title);
    }
    /**
     * 设置确定按钮背景
     * @param resId
     */
    public void setTv_confirmBackaground(@DrawableRes int resId) {
        tv_confirm.setBackgroundResource(resId);
    }
    /**
     * 设置确定按钮文字颜色
     * @param color
     */
    public void setTv_confirmColors(int color) {
        tv_confirm.setTextColor(color);
    }
    /**
     * 设置取消按钮标题
     * @param title
     */
    public void setTv_cancel(String title) {
        tv_cancel.setText(title);
    }
    /**
     * 设置取消按钮背景
     * @param resId
     */
    public void setTv_cancelBackaground(@DrawableRes int resId) {
        tv_cancel.setBackgroundResource(resId);
    }
    /**
     * 设置取消按钮文字颜色
     * @param color
     */
    public void setTv_cancelColors(int color) {
        tv_cancel.setTextColor(color);
    }
    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content) {
        tv_content.setText(content);
    }
    /**
     * 设置空白处是否可以点击隐藏
     * @param focusable
     */
    @Override
    public void setFocusable(boolean focusable) {
        // Calling super first means window focusability and the tap flag always change together.
        super.setFocusable(focusable);
        isFocusable = focusable;
    }

    /**
     * This replaces the dismiss listener set in Init, so a caller that still wants the popup
     * closed must call dismiss itself.
     */
    public void setCancel(View.OnClickListener listener) {
        tv_cancel.setOnClickListener(listener);
    }
}

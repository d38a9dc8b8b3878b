package com.rendatra.yunjiantool.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.rendatra.yunjiantool.R;

/**
 * Full-screen popup with a date picker for the due date. Confirm goes to the caller's listener,
 * which reads the picked date through getTimeString.
 */
public class PreproductionPopupWindow extends PopupWindow {
    private Context mContext;
    private View mView;
    private View.OnClickListener mSelectListener;
    private DatePicker dp_time;

    public PreproductionPopupWindow(Activity context, View.OnClickListener selectListenter) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListenter;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_preproduction, null);
        dp_time = mView.findViewById(R.id.dp_time);

        //确定
        mView.findViewById(R.id.tv_confirm).setOnClickListener(mSelectListener);
        // Tapping ll_pop, outside the picker, dismisses the popup.
        mView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener makes cl_bg consume taps so they do not reach ll_pop.
        mView.findViewById(R.id.cl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setContentView(mView);
        setClippingEnabled(false);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        //点击提示框外的背景半透明
        ColorDrawable dw = new ColorDrawable(0x99211D1E);
        setBackgroundDrawable(dw);
    }

    /**
     * 选中的日期 yyyy-MM-dd
     */
    public String getTimeString() {
        return String.format("%04d-%02d-%02d", dp_time.getYear(), dp_time.getMonth() + 1, dp_time.getDayOfMonth());
    }
}

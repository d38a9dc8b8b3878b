package com.rendatra.yunjiantool.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;

/**
 * Full-screen popup with a transparent background that shows a text and a confirm button wired to
 * the caller's listener. It closes on a tap on rl_pop, or when a finger lifts above the top of the
 * ll_pop panel. Taps inside ll_pop are absorbed by its empty listener.
 */
public class MonitorDatePopupWindow extends PopupWindow {
    private Context mContext;
    private View mView;
    private View.OnClickListener mSelectListener;
    TextView tv_content;

    public MonitorDatePopupWindow(Activity context, View.OnClickListener selectListenter) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListenter;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_monitor_date, null);

        mView.findViewById(R.id.tv_confirm).setOnClickListener(mSelectListener);

        mView.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_content = mView.findViewById(R.id.tv_content);
        // The empty listener makes ll_pop clickable, so taps on the panel stay there instead of
        // reaching a parent's handler.
        mView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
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
        //点击提示框外的背景透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        // 在弹框上方区域抬起手指时关闭
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured from ll_pop's parent and getY from mView, so the two match
                // only if that parent starts at mView's top. For example, with a top of 600,
                // lifting the finger at y 450 dismisses and lifting at y 700 does not.
                int height = mView.findViewById(R.id.ll_pop) .getTop();
                int y= (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from its down event, which is what lets the
                // later up event reach this listener.
                return true;
            }
        });
    }

    public void setContent(String str) {
        tv_content.setText(str);
    }

}

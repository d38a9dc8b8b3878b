/*
 * Builds a full-screen popup menu for a record from the pop_viewdetails_rectangle layout. The
 * constructor stores the caller's save and delete listeners before calling Init, which inflates
 * the layout, binds those listeners to tv_save and tv_delete, and sets the window's size,
 * animation and translucent background. The popup never acts on the record itself: what saving and
 * deleting do is decided entirely by the listeners the caller passes in.
 */
package com.rendatra.yunjiantool.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rendatra.yunjiantool.R;

/**
 * Full-screen popup with the record's menu: save the chart and delete the record go to the
 * caller's two listeners; a tap beside the menu dismisses.
 */
public class ViewdetailsRectanglePopupWindow extends PopupWindow {
    private Context mContext;
    private View mView;
    private View.OnClickListener mSaveListener;
    private View.OnClickListener mDeleteListener;

    public ViewdetailsRectanglePopupWindow(Activity context, View.OnClickListener saveListener, View.OnClickListener deleteListener) {
        // Init reads the listener fields, so they have to be assigned before it runs; a null
        // listener leaves its button doing nothing.
        super(context);
        this.mContext = context;
        this.mSaveListener = saveListener;
        this.mDeleteListener = deleteListener;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_viewdetails_rectangle, null);
        //保存图片
        mView.findViewById(R.id.tv_save).setOnClickListener(mSaveListener);
        //删除记录
        mView.findViewById(R.id.tv_delete).setOnClickListener(mDeleteListener);
        // ll_pop is the area outside the menu items, so a tap there closes the popup.
        mView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(mView);
        // Clipping is turned off so the full-screen window may extend past the screen bounds
        // instead of being clamped to them.
        setClippingEnabled(false);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events, so Back dismisses it before the activity sees
        // the key.
        setFocusable(true);
        //点击提示框外的背景半透明
        ColorDrawable dw = new ColorDrawable(0x99211D1E);
        setBackgroundDrawable(dw);
    }
}

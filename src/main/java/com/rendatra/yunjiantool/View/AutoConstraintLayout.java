/*
 * Adds nothing to ConstraintLayout. Its only constructor is the two-argument one that layout
 * inflation calls.
 */
package com.rendatra.yunjiantool.View;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * 页面根布局，弹窗以它为锚点显示
 */
public class AutoConstraintLayout extends ConstraintLayout {

    public AutoConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

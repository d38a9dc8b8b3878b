/*
 * Second guide page. It uses the shared item_guide layout and sets its image to guide2, and it
 * loads no data.
 */
package com.rendatra.yunjiantool.fragment;

import android.widget.ImageView;

import butterknife.BindView;

import com.rendatra.yunjiantool.R;

public class Guide2Fragment extends BaseFragment {

    @BindView(R.id.iv_guide)
    ImageView iv_guide;

    @Override
    protected int initLayoutId() {
        return R.layout.item_guide;
    }

    @Override
    protected void initView() {
        // Only the image differs from the other guide pages.
        iv_guide.setImageResource(R.mipmap.guide2);
    }

    @Override
    protected void initData() {

    }
}

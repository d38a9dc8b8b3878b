package com.rendatra.yunjiantool.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.rendatra.yunjiantool.LoginActivity;
import com.rendatra.yunjiantool.MainActivity;
import com.rendatra.yunjiantool.R;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;

/**
 * Last guide page: it reuses the shared guide layout and shows the two action texts. A tap on
 * either text marks the guide as seen, then opens the main screen or the login screen depending on
 * whether a token is stored.
 */
public class Guide3Fragment extends BaseFragment {


    @BindView(R.id.iv_guide)
    ImageView iv_guide;

    @BindView(R.id.tv_tg)
    TextView tv_tg;

    @BindView(R.id.tv_ljty)
    TextView tv_ljty;
    @Override
    protected int initLayoutId() {
        return R.layout.item_guide;
    }

    @Override
    protected void initView() {
        tv_tg.setVisibility(View.VISIBLE);
        tv_ljty.setVisibility(View.VISIBLE);
        iv_guide.setImageResource(R.mipmap.guide3);
    }

    @Override
    protected void initData() {

    }

    @OnClick({
            R.id.tv_tg,
            R.id.tv_ljty,
    })
    protected void tv_tg() {
        // The flag is written before navigating, so the guide counts as done whichever screen
        // opens next.
        SharedPreferencesUtils.putValue(mActivity,
                "NewGuide",
                "isGuide",
                true);

        String token = SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", null);
        // Only a missing token (the null default) sends the user to login.
        if (token != null) {
            startActivity(MainActivity.class);
        } else {
            startActivity(LoginActivity.class);
        }

        // Finishing the host takes the guide out of the back stack, so pressing back does not
        // return to it.
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

/*
 * Lets the user pick an expected due date from a popup, checks it against today, and posts it to
 * the server. initView shows any date already saved and builds the popup. The popup's confirm
 * listener validates the choice and stores it in timeLong as milliseconds. Saving is allowed only
 * after a date has been picked on this screen. On a 200 reply the same millisecond string is
 * written to shared preferences and the screen closes. On a 1001 reply the user is signed out and
 * sent to login.
 */
package com.rendatra.yunjiantool;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.rendatra.yunjiantool.View.AutoConstraintLayout;
import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.popupWindow.PreproductionPopupWindow;
import com.rendatra.yunjiantool.utils.DateUtils;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PreproductionActivity extends BaseActivity {
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_expected)
    TextView tv_expected;
    //蒙层
    @BindView(R.id.acl_bg)
    AutoConstraintLayout acl_bg;

    /**
     * Created in initView. Shown over acl_bg by view_preproduction. Its confirm button runs the
     * validation listener below.
     */
    PreproductionPopupWindow preproductionPopupWindow;
    /**
     * 预产期
     */
    private long timeLong = 0;

    @Override
    protected int getlayoutId() {
        setImmeriveStatuBar(false,0,PreproductionActivity.this);
        return R.layout.activity_preproduction;
    }

    @Override
    protected void initView() {
        // PRODUCTION_DATE holds the millisecond string that a successful save writes. An empty
        // string means no date has been saved yet, so the label keeps its layout default.
        if (!SharedPreferencesUtils.getValue(mActivity,"yunjiantool","PRODUCTION_DATE","").equals("")) {
            tv_time.setText(DateUtils.getbirthdayTime(SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "PRODUCTION_DATE", "")));
        }
        //设置字体
        tv_title.setTypeface(typeFace);
        tv_expected.setTypeface(typeFace);

        // Runs when the popup's confirm button is pressed. The popup stays open unless the chosen
        // date passes both range checks.
        preproductionPopupWindow=new PreproductionPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String timeString=preproductionPopupWindow.getTimeString();
                Date now=new Date(System.currentTimeMillis());
               // Parsed with the pattern yyyy-MM-dd, so the time carries no hour part from the
               // user.
               Date time= DateUtils.StringToDate(timeString,"yyyy-MM-dd");

                // The day count from now to the chosen date decides the branch below: negative, 0
                // to 280, or 281 and above.
                long  day=DateUtils.getDayDiff(now,time);
                // A negative count means the chosen date is before today, so it is rejected and
                // timeLong keeps its previous value.
                if (day<0){
                    ToastUtils.show(mActivity,"预产期不能小于当前天数",Toast.LENGTH_SHORT);

                }else if (day<(7*40+1)){//超过40周就不能添加
                    Log.e("time",""+time.getTime());
                    // Only an accepted date sets timeLong. This is what unlocks the save button.
                    timeLong=time.getTime();
                tv_time.setText(timeString);
                preproductionPopupWindow.dismiss();
                }else {
                    ToastUtils.show(mActivity,"预产期不能大于40周",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @OnClick(R.id.iv_back)
    protected void iv_back(){
        finish();
        exitAnim();
    }
    //弹出时间选择
    @OnClick(R.id.view_preproduction)
    protected void view_preproduction(){
        preproductionPopupWindow.showAtLocation(acl_bg,Gravity.CENTER,0,0);
    }
    //保存
    @OnClick(R.id.tv_expected)
    protected void tv_expected(){
        // timeLong starts at 0 on every launch, so a date already saved must be picked again
        // before it can be resent.
        if (timeLong!=0) {
            addOrUpdateBirthTimeUrl();
        }
        else {
            ToastUtils.show(mActivity,"请修改预产期后保存",Toast.LENGTH_SHORT);
        }
    }
    /**
     * 编辑用户的预产期
     */
    private void addOrUpdateBirthTimeUrl() {
        // Both callbacks close this dialog first, whatever the outcome.
        mActivity.showProgressDialog("加载中...");
        // Posts the stored token with birthTime set to the chosen date in epoch milliseconds as a
        // decimal string.
        OkHttpUtils
                .post()
                .url(UrlUtils.addOrUpdateBirthTimeUrl)
                .addParams("token", SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", ""))
                .addParams("birthTime", String.valueOf(timeLong))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mActivity.closeProgressDialog();
                        ToastUtils.show(mActivity, "网络错误", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mActivity.closeProgressDialog();
                        Log.e("addOrUpdateBirthTimeUrl", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's msg is shown for every reply that parses, whatever its
                            // accessCode.
                            ToastUtils.show(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                            // Codes other than 200 and 1001 only show the message and leave the
                            // screen open with the choice kept.
                            switch (jsonObject.getInt("accessCode")) {
                                case 200:
                                    // Saves the same millisecond string that was sent, so initView
                                    // shows this date the next time the screen opens.
                                    SharedPreferencesUtils.putValue(mActivity, "yunjiantool", "PRODUCTION_DATE", String.valueOf(timeLong));
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                case 1001://未登录、token错误、登录失效
                                    // Every tracked activity is closed and the saved data, token
                                    // included, is cleared before login is started.
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;

                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged. The dialog is already
                            // closed and the screen stays as it was.
                            e.printStackTrace();
                        }

                    }

                });
    }



}

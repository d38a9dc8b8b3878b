/*
 * Logs a user in with a phone number and an SMS code. getCode checks the number, disables the code
 * button, starts a 60-second countdown on it and posts the number to the code URL. login_sign_in
 * posts number and code. A response with accessCode 200 stores token, phone and, when present,
 * birthTime in the "yunjiantool" preferences, then opens MainActivity. Both requests show a
 * progress dialog that each callback closes. Back must be pressed twice within two seconds to end
 * the process.
 */
package com.rendatra.yunjiantool;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.utils.RegexUtils;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private final String TAG = "LoginActivity";
    @BindView(R.id.tv_title)
    protected TextView tv_title;
    @BindView(R.id.tv_getCode)
    protected TextView tv_getCode;
    @BindView(R.id.et_phone)
    protected EditText et_phone;
    @BindView(R.id.et_code)
    protected EditText et_code;
    @BindView(R.id.tv_login_sign_in)
    protected TextView tv_login_sign_in;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };
    /**
     * Runs 60000 ms in 1000 ms steps; the label shows whole seconds left, truncated, so 59400 ms
     * left is shown as "59s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) { // 参数依次为总时长,和计时的时间间隔
        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            int time = (int) (millisUntilFinished / 1000);
            tv_getCode.setText(time + "s");
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // Re-enables the button that getCode disabled, so a new code can be requested only
            // after the full countdown.
            tv_getCode.setText("重新获取");
            tv_getCode.setEnabled(true);
        }
    };

    Typeface typeFace;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getlayoutId() {
        setImmeriveStatuBar(false, 0x0000, this);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {


    }

    @OnClick(R.id.tv_getCode)
    protected void getCode() {
        // The number is trimmed before the check; a rejected number shows a toast and starts
        // neither the timer nor the request.
        if (RegexUtils.isMobileSimple(et_phone.getText().toString().trim())) {
            //显示进度框
            showProgressDialog("正在获取...");
            // The button stays disabled and the countdown keeps running even if the request fails,
            // so a network error still costs the full 60 seconds.
            tv_getCode.setEnabled(false);
            countDownTimer.start();
            getVerifyCode();
        } else {
            ToastUtils.show(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取验证码的网络请求
     */
    private void getVerifyCode() {
        // Sends only the trimmed "mobile" parameter; the code itself is not read back here, the
        // server's "msg" is only shown.
        OkHttpUtils
                .post()
                .url(UrlUtils.getVerifyCodeUrl)
                .addParams("mobile", et_phone.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int id){
                         closeProgressDialog();
                         ToastUtils.show(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT);
                    }
                     @Override
                     public void onResponse(String response, int id){
                         closeProgressDialog();
                        Log.e(TAG, response);
                         try {
                             // A body that is not JSON or lacks "msg" only prints a stack trace,
                             // so the user sees no message after the dialog closes.
                             JSONObject jsonObject = new JSONObject(response);
                             ToastUtils.show(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                 });
    }

    @OnClick(R.id.tv_login_sign_in)
    protected void login_sign_in() {
        // Only emptiness is checked here; the phone format test applies to code requests, not to
        // login.
        if (et_code.getText().toString().trim().isEmpty() ||
                et_phone.getText().toString().trim().isEmpty()) {
            ToastUtils.show(getApplicationContext(), "请输入手机号码和验证码", Toast.LENGTH_SHORT);
        } else {
            //显示进度框
            showProgressDialog("登录中...");
            Login();
        }
    }

    private void Login() {
        // Posts the trimmed "mobile" and "code" fields; the result is decided by the numeric
        // "accessCode" in the JSON reply.
        OkHttpUtils
                .post()
                .url(UrlUtils.loginRegisterUrl)
                .addParams("mobile", et_phone.getText().toString().trim())
                .addParams("code", et_code.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        closeProgressDialog();
                        Log.e("aaaaaaaaaaa", e.toString());
                        ToastUtils.show(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        closeProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-numeric accessCode throws into the catch below, so
                            // nothing is shown and the screen stays open.
                            int accessCode = jsonObject.getInt("accessCode");
                            switch (accessCode) {
                                case 200:
                                    JSONObject returnObj = jsonObject.getJSONObject("returnObj");
                                    //保存token
                                    SharedPreferencesUtils.putValue(mActivity, "yunjiantool", "token", returnObj.getString("token"));
                                    // The phone saved is the one typed in the field, not a value
                                    // from the reply.
                                    SharedPreferencesUtils.putValue(mActivity, "yunjiantool", "phone", et_phone.getText().toString().trim());
                                    // getString returns the text "null" for a JSON null, so that
                                    // text is filtered out and an earlier PRODUCTION_DATE is left
                                    // in place; an absent key throws and skips the navigation
                                    // below.
                                    if (returnObj.getString("birthTime") != null && !returnObj.getString("birthTime").equals("null")){
                                        SharedPreferencesUtils.putValue(mActivity, "yunjiantool", "PRODUCTION_DATE", returnObj.getString("birthTime"));
                                    }else{
                                        Log.e(TAG, "birthTime");
                                    }
                                    // The token is already saved when MainActivity starts, so a
                                    // later GuideActivity launch goes straight there.
                                    startActivity(MainActivity.class);
                                    finish();
                                    break;
                                // 1001 and every other code behave alike: the server's "msg" is
                                // shown and the user stays on this screen.
                                case 1001:
                                    ToastUtils.show(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    ToastUtils.show(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to tv_getCode after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 监听物理键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default close never runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //再次点击退出计时
    private long clickTime = 0;

    //连按两次退出APP
    private void exit() {
        //如果没有click or 上次click间隔>2s
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            // clickTime starts at 0, so the first press always lands here. Example: press at 10000
            // ms arms the timer; press at 11500 ms is 1500 ms later and exits; press at 12500 ms
            // would toast again and restart the window.
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            //记录此时的系统时间
            clickTime = System.currentTimeMillis();
        } else {
            // Finishing alone would leave other activities and the process alive; System.exit ends
            // the whole process.
            finish();
            //结束整个android应用
            System.exit(0);
        }
    }


}

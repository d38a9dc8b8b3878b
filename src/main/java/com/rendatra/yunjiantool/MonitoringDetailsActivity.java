/*
 * Shows the analysis of one stored monitoring record, named by the "fileName" intent extra.
 * initView fetches the record from the server with the saved token. The response callback fills
 * rows for bfhr, var, acct, isSine and isDec, marks each with a normal or dangerous icon, and
 * picks one of four summary texts with their sample percentages. A 1001 access code logs the user
 * out to LoginActivity; other codes and network or JSON failures only show a toast.
 */
package com.rendatra.yunjiantool;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监测详情
 */
public class MonitoringDetailsActivity extends BaseActivity {

    @BindView(R.id.record_title_tv)
    TextView record_title_tv;
    @BindView(R.id.iv_acct)
    ImageView iv_acct;
    @BindView(R.id.iv_bfhr)
    ImageView iv_bfhr;
    @BindView(R.id.iv_var)
    ImageView iv_var;
    @BindView(R.id.iv_isSine)
    ImageView iv_isSine;
    @BindView(R.id.iv_isDec)
    ImageView iv_isDec;
    @BindView(R.id.tv_acct)
    TextView tv_acct;
    @BindView(R.id.tv_bfhr)
    TextView tv_bfhr;
    @BindView(R.id.tv_var)
    TextView tv_var;
    @BindView(R.id.tv_isSine)
    TextView tv_isSine;
    @BindView(R.id.tv_isDec)
    TextView tv_isDec;
    @BindView(R.id.tv_monitoring_results)
    TextView tv_monitoring_results;
    @BindView(R.id.textView32)
    TextView textView32;
    /**
     * Replaced in initView by the intent extra; getStringExtra gives null when the extra is
     * absent, and that null is then sent as the request parameter.
     */
    private String fileName="";


    @Override
    protected int getlayoutId() {
        setImmeriveStatuBar(false,0,this);
        return R.layout.activity_monitoring_details;
    }

    @Override
    protected void initView() {
        record_title_tv.setTypeface(typeFace);
        // fileName must be read before the request is built, because getOneFHRecordUrl copies it
        // into the query map.
        fileName  = getIntent().getStringExtra("fileName");
        showProgressDialog("加载中...");
        getOneFHRecordUrl();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @OnClick(R.id.back)
    protected void back(){
        finish();
        exitAnim();
    }


    /**
     * Sends a GET to UrlUtils.getOneFHRecordUrl with token and fileName; the token falls back to
     * an empty string when none is saved. The progress dialog opened in initView is closed on both
     * error and response.
     */
    private void getOneFHRecordUrl(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("token", SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", ""));
        map.put("fileName", fileName);
        OkHttpUtils.get()
                .url(UrlUtils.getOneFHRecordUrl)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        closeProgressDialog();
                        ToastUtils.show(mActivity, "网络错误", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        closeProgressDialog();
                        Log.e("upLoad", "upLoad:" + response.toString());
                        try {
                            JSONObject js = new JSONObject(response);
                            int accessCode=js.getInt("accessCode");
                            // accessCode selects the path: 200 fills the report, 1001 ends the
                            // session, and anything else shows the server's msg.
                            switch (accessCode){
                                case 200:
                                    JSONObject returnObj = js.getJSONObject("returnObj");
                                    String isSine = returnObj.getString("isSine");
                                    String isDec = returnObj.getString("isDec");
                                    // Only the exact text "1" counts as yes; any other value,
                                    // including "2", shows the normal icon and "否".
                                    if(isSine.equals("1")){
                                        iv_isSine.setImageResource(R.mipmap.scoreresult_dangerous);
                                        tv_isSine.setText("是");
                                    }else{
                                        iv_isSine.setImageResource(R.mipmap.scoreresult_normal);
                                        tv_isSine.setText("否");
                                    }
                                    if(isDec.equals("1")){
                                        iv_isDec.setImageResource(R.mipmap.scoreresult_dangerous);
                                        tv_isDec.setText("是");
                                    }else{
                                        iv_isDec.setImageResource(R.mipmap.scoreresult_normal);
                                        tv_isDec.setText("否");
                                    }
                                    int bfhr=0;
                                    int var=0;
                                    int dece=0;
                                    int acct=0;
                                    // A JSON null comes back from getString as the text "null",
                                    // hence the second test. On that path the method returns after
                                    // the isSine and isDec rows are already filled, leaving the
                                    // other rows as laid out.
                                    String result = returnObj.getString("result");
                                    if(result!=null&&!result.equals("null")){
                                        // result is a comma-separated list read by position: field
                                        // 0 into bfhr, 1 into var, 3 into acct and 4 into dece.
                                        // For example, "140,10,0,2,0" gives bfhr 140, var 10, acct
                                        // 2 and dece 0.
                                        String[] split =result.split(",");
                                        bfhr=Integer.parseInt(split[0]);
                                        var=Integer.parseInt(split[1]);
                                        acct=Integer.parseInt(split[3]);
                                        dece=Integer.parseInt(split[4]);
                                    }else{
                                        ToastUtils.show(mActivity, "数据异常，无法判读", Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    tv_bfhr.setText(bfhr+"bpm");
                                    tv_var.setText(var+"bpm");
                                    tv_acct.setText(acct+"次");

                                    // The icons use these normal ranges: acct at least 1, bfhr 110
                                    // to 160 inclusive, and var 6 to 25 inclusive. dece gets no
                                    // row and only feeds the summary below.
                                    if(acct>=1){
                                        iv_acct.setImageResource(R.mipmap.scoreresult_normal);
                                    }else{
                                        iv_acct.setImageResource(R.mipmap.scoreresult_dangerous);
                                    }
                                    if(bfhr>=110&&bfhr<=160){
                                        iv_bfhr.setImageResource(R.mipmap.scoreresult_normal);
                                    }else{
                                        iv_bfhr.setImageResource(R.mipmap.scoreresult_dangerous);
                                    }
                                    if(var>=6&&var<=25){
                                        iv_var.setImageResource(R.mipmap.scoreresult_normal);
                                    }else{
                                        iv_var.setImageResource(R.mipmap.scoreresult_dangerous);
                                    }
                                    // Branches are tested in order and the first match wins. The
                                    // first two need every range normal and both flags exactly
                                    // "2", and they differ only in acct; with the example above
                                    // and both flags "2", acct 2 selects the first. The third
                                    // catches isSine "1", or var under 3 together with dece at
                                    // least 3 or bfhr at most 110; everything else falls to the
                                    // last.
                                    if(acct>=1&&bfhr>=110&&bfhr<=160&&var>=6&&var<=25&&isSine.equals("2")&&isDec.equals("2")){
                                        textView32.setText("3854例的样本检测结果，该结果的比例是：85.11%");
                                        tv_monitoring_results.setText("根据胎心监护三级分类系统，为Ⅰ类，正常的胎心监护图形，提示在监护期内胎儿酸碱平衡状态良好，继续坚持每天使用云胎心做胎心监护。");
                                    }else if(acct<1&&bfhr>=110&&bfhr<=160&&var>=6&&var<=25&&isSine.equals("2")&&isDec.equals("2")){
                                        textView32.setText("3854例的样本检测结果，该结果的比例是：5.01%");
                                        tv_monitoring_results.setText("根据胎心监护三级分类系统，为Ⅰ类，正常的胎心监护图形，提示在监护期内胎儿酸碱平衡状态良好。没有加速，可能是宝宝睡眠周期所致，可以考虑重测一次，做胎心监护前，轻轻摇动宝宝，或用适当的声音刺激，或者延长监测时间到40min。");
                                    }else if(isSine.equals("1")||(var<3&&dece>=3)||(var<3&&bfhr<=110)){
                                        textView32.setText("3854例的样本检测结果，该结果的比例是：0.65%");
                                        tv_monitoring_results.setText("根据胎心监护三级分类系统，为Ⅲ类，异常的胎心监护图形，提示在监护期内胎儿出现异常的酸碱平衡状态，必须立即前往医院就医。");
                                    }else{
                                        textView32.setText("3854例的样本检测结果，该结果的比例是：9.23%");
                                        tv_monitoring_results.setText("根据胎心监护三级分类系统，为Ⅱ类，不确定的胎心监护图形，不能用来预测胎儿酸碱状态的异常，可以考虑重测一次，如重测结果仍为Ⅱ类不确定的胎心监护图形，请及时咨询您的产科医生，避免反复做胎心监测错过最佳诊疗时机。");
                                    }
                                    break;
                                // Session expired: finishes every tracked activity and clears the
                                // "yunjiantool" preferences that hold the token, then opens
                                // LoginActivity and closes this screen.
                                case 1001://登录过期
                                    mActivity.closeProgressDialog();
                                    ToastUtils.show(mActivity,js.getString("msg"), Toast.LENGTH_SHORT);
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity,"yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                default:
                                    mActivity.closeProgressDialog();
                                    ToastUtils.show(mActivity,js.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(mActivity, "数据异常，无法判读", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}

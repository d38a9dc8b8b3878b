/*
 * Shows the signed-in user's fetal heart records in one list. Each time the fragment resumes,
 * local records for the stored phone number are loaded from SQLUtils. Records from the server are
 * then fetched and appended after them, marked as uploaded. Tapping a record opens
 * RecordTocoPromptUploadActivity with its file name and upload flag. The tv_expected button opens
 * a sign-out popup that clears saved data and returns to login. A 1001 reply from the list request
 * does the same.
 */
package com.rendatra.yunjiantool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendatra.yunjiantool.View.AutoConstraintLayout;
import com.rendatra.yunjiantool.adapter.RecordAdapter;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.fragment.BaseFragment;
import com.rendatra.yunjiantool.model.RecordModel;
import com.rendatra.yunjiantool.model.YtxtoolModel;
import com.rendatra.yunjiantool.popupWindow.ExitPopupWindow;
import com.rendatra.yunjiantool.utils.DateUtils;
import com.rendatra.yunjiantool.utils.SQLUtils;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends BaseFragment {
    @BindView(R.id.rv_record)
    XRecyclerView rv_record;
    @BindView(R.id.iv_blankpage)
    ImageView iv_blankpage;
    @BindView(R.id.tv_blankpage)
    TextView tv_blankpage;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_expected)
    TextView tv_expected;

    //蒙层
    @BindView(R.id.acl_bg)
    AutoConstraintLayout acl_bg;

    /**
     * Holds whatever list was last passed to setListAll. It is filled again on every resume.
     */
    RecordAdapter adapter;
    /**
     * Local records come first and server records are appended to the end of the same list.
     */
    List<YtxtoolModel> list;
    ExitPopupWindow popupWindow;

    /**
     * Returns a fragment whose argument bundle is empty.
     */
    public static RecordFragment newInstance(String title, String url) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setTypeface(typeFace);
        tv_expected.setTypeface(typeFace);
        //设置瀑布流姿态(方向)
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        //不处理item间隙
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // One vertical column, so the staggered grid lays items out as a plain list.
        rv_record.setLayoutManager(staggeredGridLayoutManager);
        adapter = new RecordAdapter(mActivity, R.layout.item_record);
        rv_record.setAdapter(adapter);

        // Pull-to-refresh and load-more are both off. The list is rebuilt only in onResume.
        rv_record.setPullRefreshEnabled(false);
        rv_record.setLoadingMoreEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                YtxtoolModel model = (YtxtoolModel) item;
                Intent intent=new Intent(mActivity, RecordTocoPromptUploadActivity.class);
                intent.putExtra("fileName",model.getFileName());
                intent.putExtra("isUpload",model.getIsUpload());
                // Only records marked 1 have their duration passed as time. Server records are
                // marked 2. The duration string must be a plain integer or parseInt throws.
                if (model.getIsUpload()==1) {
                    intent.putExtra("time", Integer.parseInt(model.getDuration()));
                }

                mActivity.startActivity(intent);
                mActivity.enterAnim();
            }
        });
        //记录列表
        list = new ArrayList<>();

        // Confirming sign-out ends the analytics profile, clears the saved data and opens login
        // before this activity finishes.
        popupWindow = new ExitPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MobclickAgent.onProfileSignOff();//统计
                SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                mActivity.startActivity(LoginActivity.class);
                mActivity.exitAnim();
                mActivity.finish();
            }
        });


    }



    @Override
    public void onResume() {
        super.onResume();

        // Empties the previous list before a fresh local query replaces it, so records from an
        // earlier resume do not pile up.
        list.clear();
        // Local rows are filtered by the phone number saved at login. An empty string is used if
        // none is saved.
        list = SQLUtils.queryYtxtoolModel(SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "phone", ""));
        Log.e("ytxtoolModel", list.toString());
        adapter.setListAll(list);
        // The blank-page image and text show only when neither local nor server records exist. For
        // example, 0 local and 2 server records first show the blank page, then hide it when the
        // reply arrives.
        if (adapter.getItemCount() != 0) {
            iv_blankpage.setVisibility(View.GONE);
            tv_blankpage.setVisibility(View.GONE);
        } else {
            iv_blankpage.setVisibility(View.VISIBLE);
            tv_blankpage.setVisibility(View.VISIBLE);
        }
        //获取胎心记录列表接口
        getFHRecordListUrl();
    }

    @OnClick(R.id.tv_expected)
    protected void exit() {
        popupWindow.showAtLocation(acl_bg, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取胎心记录列表接口
     */
    private void getFHRecordListUrl() {
        // Each callback closes this dialog before doing anything else.
        mActivity.showProgressDialog("加载中...");
        OkHttpUtils
                .get()
                .url(UrlUtils.getFHRecordListUrl)
                .addParams("token", SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mActivity.closeProgressDialog();
                        ToastUtils.show(mActivity, "网络错误", Toast.LENGTH_SHORT);
                        Log.e("getFHRecordListUrl", "网络错误");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mActivity.closeProgressDialog();
                        Log.e("upLoad", "upLoad:" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.getInt("accessCode")) {
                                case 200:
                                    // returnObj must be a JSON array. Otherwise getJSONArray
                                    // throws and the catch below only logs it.
                                    JSONArray jsonArray = jsonObject.getJSONArray("returnObj");
                                    Gson gson = new Gson();
                                    List<RecordModel> records = gson.fromJson(jsonArray.toString(), new TypeToken<List<RecordModel>>() {
                                    }.getType());
                                    // A null or empty server list leaves the local list and the
                                    // blank-page state as they are.
                                    if (records != null && records.size() != 0) {
                                        List<YtxtoolModel> models = new ArrayList<>();
                                        for (RecordModel record : records) {
                                            YtxtoolModel ytxtoolModel = new YtxtoolModel();
                                            ytxtoolModel.setFileName(record.getFileName());//文件名字
                                            // The value 2 marks server records, so the item click
                                            // does not pass a duration for them.
                                            ytxtoolModel.setIsUpload(2);//已上传植入2
                                            ytxtoolModel.setDuration(record.getDuration());//时长
                                            // createTime is converted with DateUtils.data before
                                            // being stored on the model.
                                            ytxtoolModel.setCreateTime(DateUtils.data(record.getCreateTime()));//检测时间
                                            ytxtoolModel.setUserId(SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "phone", ""));
                                            models.add(ytxtoolModel);
                                        }
                                        // Appending keeps local records first. For example, 3
                                        // local and 2 server records give 5 rows, with the server
                                        // ones last.
                                        list.addAll(models);
                                        adapter.setListAll(list);
                                        if (adapter.getItemCount() != 0) {
                                            iv_blankpage.setVisibility(View.GONE);
                                            tv_blankpage.setVisibility(View.GONE);
                                        } else {
                                            iv_blankpage.setVisibility(View.VISIBLE);
                                            tv_blankpage.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                case 1001://未登录、token错误、登录失效
                                    ToastUtils.show(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT);

                                    // Closes every tracked activity and clears the saved token and
                                    // phone before login starts.
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                // Any other code only shows the server's message and leaves the
                                // list unchanged.
                                default:
                                    ToastUtils.show(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;

                            }
                        } catch (JSONException e) {
                            // Bad JSON leaves the list as it was, with the dialog already closed.
                            e.printStackTrace();
                        }

                    }

                });
    }


}

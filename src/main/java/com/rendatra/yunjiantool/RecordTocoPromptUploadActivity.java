/*
 * Shows a stored monitoring record (a JSON list of samples plus an optional MP3) as a scrollable
 * curve with playback, and lets the user upload, download, delete or save it as an image. initView
 * reads the extras fileName, time and isUpload, then either parses the local JSON through
 * initFhrOk or, when time is 0 and the file is missing, asks for storage permission and downloads
 * it through getFHRandMP3 and downloadFile. getDatas merges every two raw samples into one
 * Listener.TimeData point, and setRate turns a playback position in milliseconds into a point
 * index by dividing by 500. Uploading is a chain of calls: upLoad gets a token for the JSON,
 * upLoadFhrAndMp3 sends it and repeats the same steps for the MP3, then saveFetalHeart registers
 * the record and sets isUpload to 2. While audio plays, playR reposts itself on handler to refresh
 * the clock and heart rate until pause, completion or onDestroy removes it.
 */
package com.rendatra.yunjiantool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.rendatra.yunjiantool.View.AutoConstraintLayout;
import com.rendatra.yunjiantool.View.RecordTocoEcgView;
import com.rendatra.yunjiantool.activity.BaseActivity;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.bluetoothbean.BitmapLinUtils;
import com.rendatra.yunjiantool.bluetoothbean.FhrData;
import com.rendatra.yunjiantool.bluetoothbean.Listener;
import com.rendatra.yunjiantool.bluetoothbean.Utils;
import com.rendatra.yunjiantool.popupWindow.ExitPopupWindow;
import com.rendatra.yunjiantool.popupWindow.ViewdetailsRectanglePopupWindow;
import com.rendatra.yunjiantool.utils.SQLUtils;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTocoPromptUploadActivity extends BaseActivity implements RecordTocoEcgView.notifyScrolledListener {

    /**
     * Base name shared by the record's files: ".json" and ".mp3" are appended to it, and
     * saveFetalHeart splits it on "_" and sends the second part, so it needs at least one
     * underscore.
     */
    String fileName = "";
    /**
     * Intent extra "time": nonzero marks a record expected on this device (a missing file deletes
     * its database row), 0 marks one to download; saveFetalHeart also sends it as the duration.
     */
    int time = 0;
    /**
     * 1 means tv_details starts an upload and delete removes only the local database row; any
     * other value opens the details screen and deletes on the server. saveFetalHeart sets it to 2
     * after a successful upload.
     */
    int isUpload = 1;
    /**
     * Confirmation dialog configured by delete(); its confirm action is set up in initView.
     */
    ExitPopupWindow exitPopupWindow;
    /**
     * Dialog with two actions: save the curve as a PNG, or open the delete confirmation.
     */
    private ViewdetailsRectanglePopupWindow viewdetailsRectanglePopupWindow;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_heart_rate)
    TextView tv_heart_rate;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.rtev_monitor)
    RecordTocoEcgView rtev_monitor;
    @BindView(R.id.tv_play)
    TextView tv_play;
    @BindView(R.id.acl_activity)
    AutoConstraintLayout acl_activity;
    @BindView(R.id.ll_newguide_newguide)
    LinearLayout ll_newguide_newguide;
    @BindView(R.id.iv_gif)
    ImageView iv_gif;
    @BindView(R.id.tv_details)
    TextView tv_details;

    /**
     * Created by initPlay or initMp3Ok; tv_play and onDestroy rely on it being non-null whenever
     * mp3File is set.
     */
    private MediaPlayer player;
    private File fhrFile;
    private File mp3File;
    private File recordPath;
    /**
     * Total audio length in milliseconds, stored by initPlay.
     */
    private int total;
    /**
     * Heart rate of the point last shown by setRate; beatR derives its timer interval from it.
     */
    private int currRate;
    /**
     * Total length text: initFhrOk derives it from the point count (two points per second) and
     * initPlay from the player duration; the completion listener shows it.
     */
    private String toatTimeStr = "00:00";
    /**
     * Flipped by beatR on each tick while audio plays.
     */
    private boolean isBig = false;
    /**
     * One point per 500 ms of recording; null until a JSON file has been parsed, and shared with
     * rtev_monitor.
     */
    private Listener.TimeData[] datas;
    /**
     * Total audio length in whole seconds.
     */
    private int toatTime = 0;


    @Override
    protected int getlayoutId() {
        setImmeriveStatuBar(false, 0x00000000, this);
        return R.layout.activity_record_toco_prompt_upload;
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initView() {
        tv_title.setTypeface(typeFace);
        fileName = getIntent().getStringExtra("fileName");
        time = getIntent().getIntExtra("time", 0);
        isUpload = getIntent().getIntExtra("isUpload", 1);
        load(iv_gif);
        // Label only: nonzero time shows "upload record", zero shows "view score"; the click
        // handler itself decides by isUpload.
        if (time != 0) {
            tv_details.setText("上传记录");
        } else {
            tv_details.setText("查看评分");
        }
        fhrFile = new File(Utils.RecordFile, fileName + ".json");
        if (fhrFile.exists() && fhrFile.isFile()) {
            initFhrOk();
        } else {
            // A nonzero time means the record should be local, so a missing file drops its
            // database row and leaves the screen.
            if (time != 0) {
                ToastUtils.show(mActivity, "本地数据已被删除", Toast.LENGTH_SHORT);
                SQLUtils.deleteYtxtoolModel(fileName);
                finish();
                enterAnim();
            } else {
                // Server record: the JSON is downloaded only after write permission is granted;
                // either kind of refusal shows a toast and closes the screen.
                mActivity.rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {// 用户已经同意该权限
                                    getFHRandMP3(fileName + ".json");
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    Log.e("aaaaaaaaaa", permission.name + " is denied. More info should be provided.");
                                    ToastUtils.show(mActivity, "您拒绝了权限请求", Toast.LENGTH_SHORT);
                                    finish();
                                    exitAnim();
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    Log.e("aaaaaaaaaa", permission.name + " is denied.");
                                    ToastUtils.show(mActivity, "您拒绝了权限请求", Toast.LENGTH_SHORT);
                                    finish();
                                    exitAnim();
                                }
                            }
                        });
            }
        }

        // Confirm action: an upload-pending record (isUpload 1) only exists locally, so its
        // database row is removed; otherwise the server delete runs with a progress dialog.
        exitPopupWindow = new ExitPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpload == 1) {
                    SQLUtils.deleteYtxtoolModel(fileName);
                    finish();
                    enterAnim();
                } else {
                    showProgressDialog("删除中...");
                    deleteOneFHRecordUrl();
                }

            }
        });
        // First action saves the curve image once write permission is granted; a refusal is only
        // logged and nothing is saved.
        viewdetailsRectanglePopupWindow = new ViewdetailsRectanglePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewdetailsRectanglePopupWindow.dismiss();
                mActivity.rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {// 用户已经同意该权限
                                    showProgressDialog("保存中...");
                                    // Posted rather than run directly so the drawing happens in a
                                    // later main-thread message, after the progress dialog call
                                    // has returned.
                                    new Handler().post(runnable);

                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    Log.e("aaaaaaaaaa", permission.name + " is denied. More info should be provided.");
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    Log.e("aaaaaaaaaa", permission.name + " is denied.");
                                }
                            }
                        });
            }
        }, new View.OnClickListener() {
            // Second action closes this dialog and opens the delete confirmation.
            @Override
            public void onClick(View v) {
                viewdetailsRectanglePopupWindow.dismiss();
                delete();
            }
        });
    }

    /**
     * Builds the monitor's drawing cache and then writes the image; viewSaveToImage closes the
     * progress dialog when it ends.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            rtev_monitor.setDrawingCacheEnabled(true);
            rtev_monitor.buildDrawingCache();
            viewSaveToImage(rtev_monitor);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        rtev_monitor.setDatas(datas);
        tv_time.setText("00:00");
        if (SharedPreferencesUtils.getValue(this, "NewGuide", "isTiShi", false)) {
            ll_newguide_newguide.setVisibility(View.GONE);
        } else {
            ll_newguide_newguide.setVisibility(View.VISIBLE);
        }
        if (new File(Utils.RecordFile, fileName + ".mp3").exists() && new File(Utils.RecordFile, fileName + ".mp3").isFile()) {
            mp3File = new File(Utils.RecordFile, fileName + ".mp3");
            // initPlay rebuilds datas with the audio duration and sets up the player without
            // starting it.
            initPlay();
        }

    }

    /**
     * Loads the animated mipmap into the given view; both listener methods return false so Glide
     * still applies the result or error to the target itself.
     */
    private void load(ImageView im) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(this)
                .load(R.mipmap.record_toco_prompt_upload_)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(im);
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
        exitAnim();
    }

    @OnClick(R.id.tv_details)
    protected void details() {
        if (isUpload == 1) {
            showProgressDialog("上传中...");

            upLoad(fileName + ".json");//上传fhr数据

        } else {
            Intent intent = new Intent(mActivity, MonitoringDetailsActivity.class);
            intent.putExtra("fileName", fileName);
            startActivity(intent);
            enterAnim();
        }
    }

    @SuppressLint("CheckResult")
    @OnClick(R.id.iv_expecteds)
    protected void iv_expecteds() {
        viewdetailsRectanglePopupWindow.showAtLocation(acl_activity, Gravity.CENTER, 0, 0);
    }

    /**
     * Renders the full curve into a bitmap, writes it as a PNG under the "yuntaixin" folder on
     * external storage with a random 0–999 suffix, and asks the media scanner to index it. Without
     * mounted storage the thrown exception reaches the same catch, so two toasts appear. The
     * progress dialog is closed on every path.
     */
    public void viewSaveToImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        // 把一个View转换成图片
        Bitmap cachebmp = loadBitmapFromView(view);

        FileOutputStream fos;
        try {
            // 判断手机设备是否有SD卡
            boolean isHasSDCard = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
            if (isHasSDCard) {
                // SD卡根目录
                String sdcardPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // mkdir creates one level only; the storage root already exists, so a single level
                // is enough here.
                File file = new File(sdcardPath + File.separator + "yuntaixin");
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, fileName + (int) (Math.random() * 1000) + ".png");
                Log.e("Exception=====", "=========================1=============================");
                fos = new FileOutputStream(file2);
                Log.e("Exception=====", "==========================2============================");
                cachebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                Log.e("Exception=====", "===========================3===========================");
                fos.flush();
                fos.close();
                Log.e("Exception=====", "==========================4============================");
                Uri uri = Uri.fromFile(file2);
                // The scan broadcast makes the new PNG visible to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Log.e("Exception=====", "===========================5===========================");
                ToastUtils.show(mActivity, "保存成功", Toast.LENGTH_SHORT);
                Log.e("Exception=====", "============================6==========================");
            } else {
                ToastUtils.show(mActivity, "创建文件失败", Toast.LENGTH_SHORT);
                throw new Exception("创建文件失败!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception=====", e.toString());
            ToastUtils.show(mActivity, "图片保存失败", Toast.LENGTH_SHORT);
        }
        closeProgressDialog();
    }

    /**
     * Draws the whole recording rather than the visible window: a bitmap as wide as all points,
     * tiled with the curve background, labelled with minutes, with the view drawn over it.
     */
    private Bitmap loadBitmapFromView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Log.e("aaaaaaa", datas.length + "");
        // 整条曲线的宽度：数据点数加上前后留白
        Bitmap bmp = Bitmap.createBitmap((int) ((datas.length + 1 + 120) * rtev_monitor.wide), h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);

        // Tiles start at (w / screenWidth − 1) × screenWidth and advance one screen width per step
        // while the start is within the bitmap; with w = screenWidth = 1080 and 2642 px, tiles
        // begin at 0, 1080 and 2160, and 3240 ends the loop.
        for (int i = 0; (int) ((datas.length + 1 + 120) * rtev_monitor.wide) >= (w / rtev_monitor.screenWidth + i - 1) * rtev_monitor.screenWidth; i++) {
            Rect rect = new Rect((w / rtev_monitor.screenWidth + i - 1) * rtev_monitor.screenWidth, 0, (w / rtev_monitor.screenWidth + i) * rtev_monitor.screenWidth, h);
            c.drawBitmap(BitmapLinUtils.readBitmap(this, R.mipmap.monitor_curve), null, rect, null);

        }

        Paint paint = new Paint();
        paint.setColor(Color.GRAY);//颜色
        paint.setTextSize(22);//尺寸
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // num is the number of label steps across the bitmap; minute is the minutes per step, e.g.
        // screenWidth 1080 and stepWidth 120 give 1080 / 120 / 3 = 3.
        int num = (int) ((datas.length + 1 + 120) * rtev_monitor.wide / rtev_monitor.stepWidth);
        int minute = (int) (rtev_monitor.screenWidth / rtev_monitor.stepWidth / 3.0F);
        // Labels start at step 3, so with the numbers above the first text is "9min" at x = 360 +
        // 360 = 720, drawn at the view's tocoTop height.
        for (int i = 3; i < (num + 3); i++) {
            c.drawText(String.valueOf(minute * i) + "min", rtev_monitor.screenWidth / 3.0F + rtev_monitor.stepWidth * i, rtev_monitor.tocoTop, paint);
        }


        // Lays the view out at its on-screen size before drawing it over the background onto the
        // same canvas.
        view.layout(0, 0, w, h);
        view.draw(c);
        return bmp;
    }

    protected void delete() {
        // Reuses the shared confirm dialog with delete text and "yes"/"no" buttons; the confirm
        // action was set in initView.
        exitPopupWindow.setImageBackaground(R.mipmap.monitoringdetails_delete_elasticframe);
        exitPopupWindow.setContent("确定要删除该条数据吗？");
        exitPopupWindow.setTv_confirm("是");
        exitPopupWindow.setTv_cancel("否");
        exitPopupWindow.showAtLocation(acl_activity, Gravity.CENTER, 0, 0);
    }

    /**
     * Deletes the record on the server with the stored token. On code 200 the screen closes; 1001
     * means the session is no longer valid, so every activity closes, the "yunjiantool"
     * preferences are cleared and login opens; other codes only show the message. A malformed
     * reply is only logged.
     */
    private void deleteOneFHRecordUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", ""));
        params.put("fileName", fileName);
        OkHttpUtils.post().url(UrlUtils.deleteOneFHRecordUrl).params(params)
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
                            JSONObject object = new JSONObject(response);
                            switch (object.getInt("accessCode")) {
                                case 200:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    finish();
                                    exitAnim();
                                    break;
                                case 1001:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                default:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @OnClick(R.id.ll_newguide_newguide)
    protected void ll_newguide_newguide() {
        SharedPreferencesUtils.putValue(this, "NewGuide", "isTiShi", true);
        ll_newguide_newguide.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide is showing, the first back press dismisses it (and stores the flag)
        // instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SharedPreferencesUtils.getValue(this, "NewGuide", "isTiShi", false)) {
                return super.onKeyDown(keyCode, event);
            } else {
                ll_newguide_newguide();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Loads points from the local JSON; an empty file shows a "too short" toast and leaves datas
     * unchanged.
     */
    private void initFhrOk() {
        if (fhrFile.exists() && fhrFile.isFile()) {//文件存在的话直接读出来
            if (fhrFile.length() > 0) {//读取出来的文件不为空值的时候
                // Duration 0 only matters when the file cannot be read, and then yields an empty
                // array.
                datas = getDatas(0, fileName);
                Log.e("myTag", datas.length + "aaaa" + datas.toString());
                // Two points per second: e.g. 1200 points give formatTime(600).
                toatTimeStr = Listener.formatTime(datas.length / 2);
                setRate(0);
                rtev_monitor.setDatas(datas);
                rtev_monitor.setNotifycrolledListener(this);
            } else {
                Toast.makeText(mActivity, "数据太短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one point from every two raw samples. When the file cannot be read, duration / 500
     * zero points are made instead, e.g. 90000 ms gives 180.
     */
    private Listener.TimeData[] getDatas(long duration, String name) {
        ArrayList<FhrData> list;
        Listener.TimeData[] datas;
        recordPath = Utils.RecordFile;
        String json = new File(recordPath, name + ".json").getAbsolutePath();
        Log.e("myTag", new File(recordPath, name + ".json").length() + "");
        String jsonMessage = getJsonString(json);
        if (jsonMessage == null) {
            int count = (int) (duration / 500);
            datas = new Listener.TimeData[count];
            for (int i = 0; i < datas.length; i++) {
                datas[i] = new Listener.TimeData(0, 0);
            }
            return datas;
        }
        Gson gson = new Gson();
        list = gson.fromJson(jsonMessage, new TypeToken<ArrayList<FhrData>>() {
        }.getType());
        // 每两条原始数据合并为一个数据点
        datas = new Listener.TimeData[(list.size() + 1) / 2];
        boolean beatToggle = true;
        int statusTemp1 = 0;
        int statusTemp2 = 0;
        int index = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                FhrData fhrData = list.get(i);
                // status1 packs signal in bits 0–1, afmFlag's bit 2, fmFlag into bit 3 and
                // tocoFlag into bit 4; status2 packs battValue in bits 0–2 and the four presence
                // flags into bits 4–7.
                int status1 = (fhrData.signal & 3) + (fhrData.afmFlag & 4) + (fhrData.fmFlag << 3 & 8) + (fhrData.tocoFlag << 4 & 16);
                int status2 = (fhrData.battValue & 7) + (fhrData.isRate << 4 & 16) + (fhrData.isRate2 << 5 & 32) + (fhrData.isToco << 6 & 64) + (fhrData.isAfm << 7 & 128);
                // beatToggle starts true and flips before each test, so the 1st, 3rd, … sample
                // only stores its status and the 2nd, 4th, … sample creates a point.
                beatToggle = !beatToggle;
                if (!beatToggle) {
                    statusTemp1 = status1 & 0xFF;
                    statusTemp2 = status2 & 0xFF;
                }
                if (beatToggle) {
                    // The point takes rate, toco and afm from the second sample of the pair and
                    // ORs the status bytes of both.
                    datas[index] = new Listener.TimeData();
                    datas[index].heartRate = fhrData.getRate() & 0xFF;
                    datas[index].tocoWave = fhrData.getTocoValue() & 0xFF;
                    datas[index].afmWave = fhrData.getAfm() & 0xFF;
                    datas[index].status1 = (0xFF & statusTemp1) | (0xFF & status1);
                    datas[index].status2 = (0xFF & statusTemp2) | (0xFF & status2);
                    // Bit 3 sets beatZd and bit 2 sets beatBd; the checks below clear beatZd
                    // whenever beatBd is 1, so status1 = 12 gives beatBd 1, beatZd 0.
                    if ((datas[index].status1 & 8) != 0) {
                        datas[index].beatZd = 1;
                    } else {
                        datas[index].beatZd = 0;
                    }
                    if ((datas[index].status1 & 4) != 0) {
                        datas[index].beatBd = 1;
                    } else {
                        datas[index].beatBd = 0;
                    }
                    boolean b = (datas[index].beatBd == 1);
                    if (!b) {
                        datas[index].beatBd = 0;
                    }
                    if (b || datas[index].beatZd != 1) {
                        datas[index].beatZd = 0;
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Fills every slot not built (the unpaired last sample or anything after an exception)
            // with zero points, so no array element is null.
            for (; index < ((list.size() + 1) / 2); index++) {
                datas[index] = new Listener.TimeData(0, 0);
            }
        }
        return datas;
    }

    /**
     * Reads the whole file into a buffer sized to its length and decodes it with the platform
     * default charset; returns null when the file is missing or reading fails.
     */
    public String getJsonString(String json) {
        File file = new File(json);
        try {
            InputStream is = new FileInputStream(file);
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            is.close();
            return new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Created on the main thread with the activity, so playR and beatR run there and can update
     * views.
     */
    private Handler handler = new Handler();

    /**
     * At the end of playback the label returns to "play", both timers stop and the last point is
     * shown with the total time; any exception, such as datas not being built yet, is ignored.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            tv_play.setText("播放");
            handler.removeCallbacks(beatR);
            handler.removeCallbacks(playR);
            try {
                setRate(datas.length - 1, toatTimeStr);
            } catch (Exception e) {
            }
        }
    };

    /**
     * After a seek, the view, clock and heart rate move to the player's new position.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            int progress = player.getCurrentPosition();
            setRate(progress);
        }
    };

    /**
     * 跟新数据
     *
     * @param progress
     */
    private void setRate(int progress) {
        // Takes a position in milliseconds: e.g. 61250 ms shows formatTime(61) and point 61250 /
        // 500 = 122.
        rtev_monitor.setTime(progress);
        String s = Listener.formatTime(progress / 1000);
        setRate(progress / 500, s);
    }

    /**
     * 跟新界面，index为数据点，timeStr时间字符串。
     *
     * @param index
     * @param timeStr
     */
    private void setRate(int index, String timeStr) {
        tv_time.setText(timeStr);
        if (index >= datas.length || index < 0) return;
        Listener.TimeData timeData = datas[index];
        // Rates below 50 or above 210 show the "no data" text, but currRate still takes the raw
        // value.
        if (timeData.heartRate < 50 || timeData.heartRate > 210) {
            tv_heart_rate.setText(getString(R.string.data_none));
        } else {
            tv_heart_rate.setText(String.valueOf(timeData.heartRate));
        }
        currRate = timeData.heartRate;
    }

    /**
     * Asks the server for an upload token for one file name. The progress dialog stays open on
     * success, because the chain continues; it is closed on network, code or parse failure. Code
     * 1001 is handled as in deleteOneFHRecordUrl.
     */
    private void upLoad(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        OkHttpUtils.get().url(UrlUtils.getYunfhrUpTokenUrl).params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        closeProgressDialog();
                        Log.e("upLoad", "upLoad:" + e.getMessage() + "***" + name);
                        ToastUtils.show(mActivity, "网络错误33333333", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("upLoad", "upLoad:" + name);
                        try {
                            JSONObject object = new JSONObject(response);
                            switch (object.getInt("accessCode")) {
                                case 200:
                                    String uploadToken = object.getJSONObject("returnObj").getString("uploadToken");
                                    upLoadFhrAndMp3(name, uploadToken);
                                    break;
                                case 1001:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                default:
                                    closeProgressDialog();
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    break;

                            }
                        } catch (JSONException e) {
                            closeProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Sends one file from the record folder under its own name as the key. On success a JSON file
     * leads to the MP3 step and an MP3 to saveFetalHeart; any failure ends the chain with the
     * dialog closed, so the record is not registered.
     */
    private void upLoadFhrAndMp3(final String name, String upLoadToken) {
        File file = new File(Utils.RecordFile, name);
        MyApplication.uploadManager.put(file, name, upLoadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                        Log.e("upLoad", key + ",\r\n " + rinfo + ",\r\n " + response);
                        if (rinfo.isOK()) {
                            if (name.toLowerCase().indexOf(".json") != -1) {
                                upLoad(fileName + ".mp3");
                            }
                            if (name.toLowerCase().indexOf(".mp3") != -1) {
                                saveFetalHeart();
                            }
                        } else {
                            closeProgressDialog();
                            Log.i("qiniu", "Upload Fail");
                        }
                        Log.i("qiniu", key + ",\r\n " + rinfo + ",\r\n " + response);
                    }
                }
                , null
        );
    }

    /**
     * Registers the uploaded files. gestationalTimestamp is the part after the first "_", e.g.
     * "abc_1234" sends "1234"; fileName with no "_" throws an ArrayIndexOutOfBoundsException.
     */
    private void saveFetalHeart() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "token", ""));
        params.put("gestationalTimestamp", fileName.split("_")[1]);
        params.put("duration", String.valueOf(time));
        params.put("fileName", fileName);
        OkHttpUtils.post().url(UrlUtils.addFHFileUrl).params(params)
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
                            JSONObject object = new JSONObject(response);
                            switch (object.getInt("accessCode")) {
                                case 200:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    // On success the local row is dropped and isUpload becomes 2,
                                    // so the button now opens the details screen and delete goes
                                    // to the server.
                                    SQLUtils.deleteYtxtoolModel(fileName);
                                    tv_details.setText("查看评分");
                                    isUpload = 2;
                                    break;
                                case 1001:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                    break;
                                default:
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Asks for a download URL for one file. On code 200 the progress dialog stays open for
     * downloadFile; other codes close it, and 1001 leads to login as in deleteOneFHRecordUrl.
     */
    private void getFHRandMP3(final String fnames) {
        showProgressDialog("正在下载...");
        Map<String, String> params = new HashMap<>();
        params.put("fileName", fnames);
        OkHttpUtils.get().params(params).url(UrlUtils.getDownloadUrlUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(mActivity, "网络错误", Toast.LENGTH_SHORT);
                mActivity.closeProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("getUploadUrl", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    switch (object.getInt("accessCode")) {
                        case 200:
                            String downloadUrl = object.getJSONObject("returnObj").getString("downloadUrl");
                            downloadFile(fnames, downloadUrl);
                            break;
                        case 1001:
                            mActivity.closeProgressDialog();
                            ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                            MyApplication.getAppContext().getmActivityControl().finishiAll();
                            SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                            startActivity(LoginActivity.class);
                            mActivity.finish();
                            mActivity.exitAnim();
                            break;
                        default:
                            mActivity.closeProgressDialog();
                            ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mActivity.closeProgressDialog();
                }
                // A second pass reads an optional "result" object; when it is present with success
                // false, the dialog closes and the message shows, whatever code came first.
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject result = object.optJSONObject("result");
                    if (result != null && !result.getBoolean("success")) {
                        mActivity.closeProgressDialog();
                        ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    mActivity.closeProgressDialog();
                }

            }
        });
    }

    /**
     * Downloads into the record folder with 600000 ms (ten minute) timeouts. The file extension
     * picks the next step: JSON is parsed by initFhrOk, and MP3 goes to initMp3Ok, which also
     * starts playback.
     */
    private void downloadFile(final String fname, String url) {
        OkHttpUtils.post().url(url).build().connTimeOut(600000).readTimeOut(600000).writeTimeOut(600000).execute(new FileCallBack(Utils.RecordFile.toString() + "/", fname) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("返回失败", e.toString());
                closeProgressDialog();
                ToastUtils.show(mActivity, "网络错误", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(File file, int id) {
                Log.d("下载成功", "onResponse :" + file.getAbsolutePath());
                if (fname.toLowerCase().indexOf(".json") != -1) {
                    fhrFile = new File(Utils.RecordFile, fileName + ".json");
                    initFhrOk();
                }
                if (fname.toLowerCase().indexOf(".mp3") != -1) {
                    mp3File = new File(Utils.RecordFile, fileName + ".mp3");
                    initMp3Ok();
                }
                closeProgressDialog();
            }
        });
    }

    /**
     * Builds and synchronously prepares a player for the downloaded MP3, rebuilds datas with its
     * duration, attaches it to the view and starts playback; a null mp3File does nothing.
     */
    private void initMp3Ok() {
        try {
            if (mp3File == null) {
                return;
            }
            player = new MediaPlayer();
            player.setOnCompletionListener(mpCompleListener);
            player.setOnSeekCompleteListener(mpSeekListener);
            player.setDataSource(mp3File.getAbsolutePath());
            player.prepare();
            datas = getDatas(player.getDuration(), fileName);
            rtev_monitor.setMediaPlay(player);
            setRate(player.getCurrentPosition());
            rtev_monitor.setDatas(datas);
            // A freshly prepared player is not playing, so this call starts playback.
            PlayAfterDownWav();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between pause and play, updating the button label; play is skipped while datas is
     * null.
     */
    private void PlayAfterDownWav() {
        if (player.isPlaying()) {
            pause();
            tv_play.setText("播放");
        } else {
            if (datas != null) {
                play();
                tv_play.setText("暂停");
            }
        }
    }

    @Override
    public void notifyScrolled(int currIndex) {
        setRate(currIndex);
    }

    @OnClick(R.id.tv_play)
    protected void tv_play() {
        if (mp3File != null) {
            if (player.isPlaying()) {
                pause();
                tv_play.setText("播放");
            } else {
                if (datas != null) {
                    play();
                    tv_play.setText("暂停");
                }
            }
        } else {
            getFHRandMP3(fileName + ".mp3");

        }
    }

    /**
     * Prepares a player for the local MP3 without starting it, rebuilds datas from its duration
     * and computes the total time text; a failure is only logged.
     */
    private void initPlay() {
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        try {
            if (mp3File.exists()) {
                player.setDataSource(mp3File.toString());
            }
            player.prepare();
            long duration = player.getDuration();
            datas = getDatas(duration, fileName);
            total = player.getDuration();
            rtev_monitor.setMediaPlay(player);
            int currentPosition = player.getCurrentPosition();
            setRate(currentPosition);

            // e.g. 185000 ms gives toatTime 185 and formatTime(185).
            toatTime = (int) (duration / 1000);
            toatTimeStr = Listener.formatTime(toatTime);//转分钟
            rtev_monitor.setDatas(datas);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both timers start 100 ms after playback begins, after which each reposts itself.
     */
    private void play() {
        player.start();
        handler.postDelayed(playR, 100);
        handler.postDelayed(beatR, 100);

    }

    private void pause() {
        // pause() is only called while playing, since MediaPlayer throws IllegalStateException in
        // other states; the timers are removed either way.
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(beatR);
        handler.removeCallbacks(playR);
    }

    /**
     * Ticks at 30000 / currRate ms: a rate of 120 gives 250 ms, two flips of isBig per 500 ms
     * beat; a rate of 0 falls back to 500 ms.
     */
    Runnable beatR = new Runnable() {
        @Override
        public void run() {
            isBig = !isBig;
            long timeout = (currRate != 0) ? (30000 / currRate) : 500;
            handler.postDelayed(beatR, timeout);
        }
    };

    /**
     * Polls every 500 ms, one data point's span, to keep the view, clock and heart rate in step
     * with the audio.
     */
    Runnable playR = new Runnable() {

        @Override
        public void run() {
            int progress = player.getCurrentPosition();
            setRate(progress);
            handler.postDelayed(playR, 500);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The timers are removed before release so no runnable reads a released player.
            pause();
            player.stop();
            player.release();
        }
    }
}

/*
 * Drives a fetal-heart monitoring screen. It scans for nearby monitor devices over Bluetooth LE,
 * binds either a BLE or a classic SPP service for the chosen one, shows live heart rate, battery
 * and a scrolling chart, and can record a session and upload it. Scan results flow from
 * mLeScanCallback through the handler into three index-aligned lists that the picker popup selects
 * from. The selected index drives connectionBluetooth, bindFhrService and mSCon, whose mCallback
 * posts every sample back to the same handler for display, while a DataThread timer turns the
 * latest values into chart points every 500 ms. The flags isMonitor, isListen and isRecord advance
 * in that order (device chosen, service listening, samples recorded), and disconnect unwinds all
 * three.
 */
package com.rendatra.yunjiantool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.rendatra.yunjiantool.View.MonitorTocoEcgView;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.bluetoothbean.FhrData;
import com.rendatra.yunjiantool.bluetoothbean.Listener;
import com.rendatra.yunjiantool.bluetoothbean.Test;
import com.rendatra.yunjiantool.bluetoothbean.Utils;
import com.rendatra.yunjiantool.bluetoothbean.WaveFile;
import com.rendatra.yunjiantool.fragment.BaseFragment;
import com.rendatra.yunjiantool.model.YtxtoolModel;
import com.rendatra.yunjiantool.popupWindow.BluetoothPopupWindow;
import com.rendatra.yunjiantool.popupWindow.ExitPopupWindow;
import com.rendatra.yunjiantool.popupWindow.MonitorDatePopupWindow;
import com.rendatra.yunjiantool.service.BLEBluetoothService;
import com.rendatra.yunjiantool.service.BluetoothBaseService;
import com.rendatra.yunjiantool.service.SPPBluetoothService;
import com.rendatra.yunjiantool.utils.SQLUtils;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;
import com.rendatra.yunjiantool.utils.ToastUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.cl_bg)
    ConstraintLayout cl_bg;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.mtev_monitor)
    MonitorTocoEcgView mtev_monitor;
    @BindView(R.id.view_xian)
    LinearLayout view_xian;
    @BindView(R.id.iv_monitoring_battery)
    ImageView iv_monitoring_battery;
    @BindView(R.id.tv_heart_rate)
    TextView tv_heart_rate;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_monitor)
    TextView tv_monitor;
    @BindView(R.id.tv_expected)
    TextView tv_expected;


    /**
     * The handler dispatches on 500, 201, REFRESH, BEAT, the 0x0A to 0x0C service codes, HIGH and
     * LOW in one switch, so each of these codes must stay distinct.
     */
    private static final int FIND_DEVICE = 500;
    /**
     * deviceBt, isBleList and bluetoothsList are index-aligned: position n in each refers to the
     * same scanned device, and bluetoothNum indexes all three. deviceBt and isBleList are appended
     * together in the scan callback, and bluetoothsList follows when the FIND_DEVICE message is
     * handled.
     */
    private List<BluetoothDevice> deviceBt;
    private ArrayList<String> bluetoothsList;
    private ArrayList<String> isBleList;
    BluetoothPopupWindow bluetoothPopupWindow;
    MonitorDatePopupWindow monitorDatePopupWindow;
    /**
     * Session length copied from the listener just before disconnecting on save. It is then reused
     * as the duration in the database row and in the server post.
     */
    private int secTime = 0;
    /**
     * True while an LE scan started here is running; openBT reads it to choose between starting
     * and stopping a scan.
     */
    private boolean searchingFlag = false;
    /**
     * Advertisement check result for the most recently accepted device; the per-device value is
     * kept in isBleList.
     */
    private boolean  isBleSate=false;


    /**
     * -1 means no device is chosen in the picker.
     */
    private int bluetoothNum=-1;
    /**
     * The string "true" selects the BLE service, and anything else selects the SPP service.
     * bindFhrService and mSCon both read it, so it must not change between binding and connection.
     */
    private String isBle;
    private BluetoothDevice mBtDevice;

    /**
     * Null on hardware without Bluetooth; every use in this class checks for null first.
     */
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Created anew for each connection. Its mOutputName is the base name shared by the wave data,
     * the .json sample file, the .mp3 upload, the database row and the server record.
     */
    private WaveFile mWaveFile;

    /**
     * Latest sample values, written by the handler on MSG_SERVICE_INFOR and read every 500 ms by
     * the DataThread timer task, so the chart repeats the last value until a new sample arrives.
     */
    private int heartRate;
    private int signal;
    private int tocoWave;
    private int afmWave;


    public HomeFragment() {

    }


    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
         tv_title.setTypeface(typeFace);
         tv_expected.setTypeface(typeFace);
         // This confirm listener serves several dialogs. With no recording it starts one. With a
         // recording at most 1080 on the listener's secTime count, it discards the recording by
         // disconnecting and deleting the output files; for a longer recording it only dismisses.
         // tv_monitor swaps in the cancel listener and button texts for each case.
         monitorPopupWindow = new ExitPopupWindow(mActivity, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (isRecord) {
                     if (dataThread.listener.secTime <= 1080) {
                         disconnect();
                         tv_monitor.setText(R.string.start_ss);
                         Utils.delectFiles(mWaveFile.mOutputName);
                     }
                 } else {
                     startRecord();
                 }
                 monitorPopupWindow.dismiss();
                 mActivity.closeProgressDialog();
             }
         });
         // Shown when no production date is stored; confirming opens PreproductionActivity so one
         // can be entered before monitoring.
         monitorDatePopupWindow = new MonitorDatePopupWindow(mActivity, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 monitorDatePopupWindow.dismiss();
                 mActivity.startActivity(PreproductionActivity.class);
             }
         });
         // progress marker line drawn over the monitor chart
         view = new View(mActivity);
         view.setBackgroundColor(mActivity.getResources().getColor(R.color.color_monitor));
         view.setEnabled(false);
         // Screen width in pixels; MSG_SERVICE_INFOR scales the marker's left margin against it.
         width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
         // The chart's height is only known after layout, so the marker is added in a global
         // layout listener that removes itself on its first call.
         mtev_monitor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                 mtev_monitor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                 Log.e("测试：", mtev_monitor.getMeasuredHeight() + "," + mtev_monitor.getMeasuredWidth());
                 // The marker is 4 px wide, and its height and top margin are fixed pixel offsets
                 // from the chart's measured height. layoutParams stays null until this runs,
                 // which the handler and disconnect check before moving the marker.
                 layoutParams = new LinearLayout.LayoutParams(4, mtev_monitor.getMeasuredHeight() - 115);
                 layoutParams.topMargin = 64;
                 layoutParams.leftMargin = 0;
                 view_xian.addView(view, layoutParams);
             }
         });
    }

    ExitPopupWindow monitorPopupWindow;

    @Override
    protected void initData() {
        deviceBt = new ArrayList<BluetoothDevice>();
        bluetoothsList =new ArrayList<>();
        isBleList = new ArrayList<>();
        // With devices listed, the picker button connects the selected one. With an empty list it
        // acts as a retry and goes through openBT.
        bluetoothPopupWindow = new BluetoothPopupWindow(mActivity,
                new View.OnClickListener() {

                    public void onClick(View v) {

                        if (bluetoothsList.size() != 0){
                            // getAdapterPositionInt returns -1 when nothing is selected; that case
                            // shows a toast and keeps the picker open.
                            bluetoothNum = bluetoothPopupWindow.getAdapterPositionInt();
                            if (bluetoothNum!= -1) {
                                tv_monitor.setText(R.string.start_record);
                                bluetoothNum = bluetoothPopupWindow.getAdapterPositionInt();
                                if (bluetoothNum != -1) {
                                    // isMonitor is set before connecting, so the next tap on
                                    // tv_monitor opens the record dialogs instead of a new scan.
                                    isMonitor = true;
                                    connectionBluetooth();
                                }
                                bluetoothPopupWindow.dismiss();
                            }else {
                                ToastUtils.show(mActivity,"请选择连接蓝牙",Toast.LENGTH_SHORT);
                            }
                        }else {
                            // The picker's list and timer are reset only when no scan is running,
                            // because openBT will then start one; if a scan is running, openBT
                            // stops it instead.
                            if (!searchingFlag){
                                bluetoothPopupWindow.clear();
                                bluetoothPopupWindow.startTimer();
                            }
                            openBT();
                        }

                    }
                },new ArrayList<String>());
    }

    /**
     * Toggles a 10-second LE scan. If the adapter is off, it only requests enabling and returns
     * without scanning, so the user has to tap again once Bluetooth is on.
     */
    private void openBT() {
        if (mBluetoothAdapter == null) {
            ToastUtils.show(mActivity,"您的设备不支持蓝牙",Toast.LENGTH_SHORT);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
        } else {
            if (searchingFlag){
                stopAnimation();
                searchingFlag = false;
            }else {
                searchingFlag = true;
                // Removing any pending timeout first keeps an earlier 201 message from ending the
                // new scan early.
                handler.removeMessages(201);
                clearList();
                startAnimation();
                handler.sendEmptyMessageDelayed(201, 10000);
            }
        }
    }

    /**
     * Carries out all view updates for scan results, service data and timers on the thread that
     * created the fragment. The timer task and the Bluetooth callbacks post messages here instead
     * of touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FIND_DEVICE:
                    // Only the name goes into bluetoothsList; the device itself was already stored
                    // in deviceBt by the scan callback.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    String name = device.getName();
                    addToList(name);
                    break;
                case 201:
                    // Scan timeout. The scan stops either way, but searchingFlag is reset and the
                    // picker is told only when nothing was found.
                    stopAnimation();
                    if (bluetoothsList.size() == 0){
                        searchingFlag = false;
                        bluetoothPopupWindow.overtime();
                    }
                    break;
                case BEAT:{
                    isBig=!isBig;
                }
                    break;
                case REFRESH:{
                    // Posted by the DataThread timer every 500 ms. The elapsed-time text comes
                    // from the listener and is shown only during recording.
                    if (isRecord) {
                        tv_time.setText(dataThread.listener.timing);
                        tv_monitor.setText(R.string.stop_record);
                    }
                }break;
                case MSG_SERVICE_INFOR: {
                    // Moves the progress marker during the first 180 counts of the listener's
                    // secTime. For example, with a 1080-pixel width and secTime 90, the left
                    // margin is 1080*90/180+3 = 543. From 180 on, the marker stays where it last
                    // was.
                    if (dataThread.listener.secTime<180 && layoutParams!=null &&dataThread!=null&& view_xian !=null) {
                        layoutParams.leftMargin = (width * dataThread.listener.secTime / 180) + 3;
                        view_xian.updateViewLayout(view, layoutParams);
                    }
                    // The first sample also ends the connecting progress dialog shown by
                    // connectionBluetooth.
                    mActivity.closeProgressDialog();
                    heartRate = msg.getData().getInt("fhr1");

                    signal = msg.getData().getInt("fhrSignal");
                    // Storing devicePower here is what tells the MSG_DIS watchdog that data
                    // arrived, since disconnect and clearDataShow reset it to -1.
                    probeBattery = msg.getData().getInt("devicePower");
                    tocoWave = msg.getData().getInt("toco");
                    afmWave = msg.getData().getInt("afm");

                    Log.i("dispServiceStatus", "MSG_SERVICE_INFOR"+heartRate);

                    // Values outside 30..240 show the placeholder text: 25 shows it, while 140
                    // shows "140".
                    if (heartRate < 30 ||heartRate >240) {
                        tv_heart_rate.setText(R.string.data_none);
                    } else {

                        tv_heart_rate.setText(Integer.toString(heartRate));
                    }
                    showProbeBattery(probeBattery);
                    // isConnection is true after construction and after each disconnect, so the
                    // success toast appears once per connection.
                    if (isConnection){
                        isConnection = false;
                        ToastUtils.show(mActivity,"蓝牙连接成功",Toast.LENGTH_SHORT);
                    }
                }
                break;
                case MSG_SERVICE_STATUS:

                    String status = msg.getData().getString("status");
                    if (status != null) {
                        Log.e("TAG","------------"+status);
                        // Only these two failure texts from the service tear the connection down
                        // and offer reconnecting; other status strings are only logged.
                        if (status.equals("读取数据异常，蓝牙断开")||status.equals("获取Socket失败")) {
                            disconnect();
                            String exit = HomeFragment.this.getResources().getString(R.string.exception_exit);
                            onExceptionExitDialog(exit);
                            mActivity.closeProgressDialog();
                        }
                    }
                    break;
                // Watchdog posted 20 s after connectionBluetooth. A battery value of 0 or more
                // means at least one sample arrived. A value of -1 means none did, so the
                // connection is dropped and the reconnect dialog is shown.
                case MSG_DIS: {
                    //判断是否连上
                    if (probeBattery >= 0) {
                        mActivity.closeProgressDialog();
                    } else {
                        mActivity.closeProgressDialog();
                        disconnect();
                        String exp = HomeFragment.this.getResources().getString(R.string.exception_exits);
                        onExceptionExitDialog(exp);
                    }
                }
                break;
                case HIGH: {
                    String string_high = HomeFragment.this.getResources().getString(R.string.high);
                    ToastUtils.show(mActivity,string_high,Toast.LENGTH_SHORT);
                }
                break;
                case LOW: {
                    String string_low = HomeFragment.this.getResources().getString(R.string.low);
                    ToastUtils.show(mActivity,string_low,Toast.LENGTH_SHORT);
                }
                break;
            }
        };
    };

    protected void addToList(String name) {
        bluetoothsList.add(name);
        bluetoothPopupWindow.notifyDataSetChanged(bluetoothsList);
    }

    /**
     * Empties all three index-aligned lists together so their positions stay matched. The lists
     * are left alone when the adapter is null, but the picker is still cleared.
     */
    public void clearList() {
        if (mBluetoothAdapter != null) {
            bluetoothsList.clear();
            deviceBt.clear();
            isBleList.clear();
        }
        if (bluetoothPopupWindow!=null)
            bluetoothPopupWindow.clear();
    }

    public void startAnimation() {
        scanLeDevice(true);
    }

    public void stopAnimation() {
        scanLeDevice(false);
    }

    /**
     * Starting and stopping both pass the same mLeScanCallback instance, which stopLeScan needs to
     * identify the scan to stop.
     */
    @SuppressLint("NewApi")
    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Counts granted results in the current request. It is reset before each request, so scanning
     * starts only when both permissions are granted.
     */
    private int rxPermissionsNum = 0;
    @SuppressLint("CheckResult")
    @OnClick(R.id.tv_monitor)
    protected void tv_monitor(){
        // With no stored production date, the user is asked for one first and the rest is skipped.
        if (SharedPreferencesUtils.getValue(mActivity, "yunjiantool", "PRODUCTION_DATE", null) == null) {
            monitorDatePopupWindow.showAtLocation(cl_bg,
                    Gravity.CENTER, 0, 0);
            return;
        }
        // isMonitor true means a device is connected, so the tap opens a stop, save or start
        // dialog instead of a scan.
        if (isMonitor){
            if (isRecord){
                // A recording longer than 1080 on secTime can be saved. The button labelled with
                // the save text runs the cancel listener set below, while the other button runs
                // the initView listener, which only dismisses for such a recording.
                if (dataThread.listener.secTime > 1080){
                    monitorPopupWindow.setContent(getString(R.string.monitor_stop_note));
                    monitorPopupWindow.setImageBackaground(R.mipmap.monitor_save_elasticframe);
                    monitorPopupWindow.setCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // secTime is read before disconnect stops the DataThread. disconnect
                            // also writes the .json file through stopListen, stopRecord and
                            // FhrJson, so that file exists before upLoad is called.
                            secTime = dataThread.listener.secTime;
                            tv_monitor.setText(R.string.start_ss);
                            disconnect();
                            YtxtoolModel ytxtoolModel = new YtxtoolModel();
                            ytxtoolModel.setUserId(SharedPreferencesUtils.getValue(mActivity,
                                    "yunjiantool","phone",""));
                            //统计用户数据
                            MobclickAgent.onProfileSignIn(ytxtoolModel.getUserId());
                            ytxtoolModel.setFileName(mWaveFile.mOutputName);
                            ytxtoolModel.setCreateTime(String.valueOf(System.currentTimeMillis()));
                            ytxtoolModel.setDuration(String.valueOf(secTime));
                            // The row is stored before uploading, with isUpload 1. saveFetalHeart
                            // deletes it only after the server accepts the record, so a failed
                            // upload leaves the row in the database.
                            ytxtoolModel.setIsUpload(1);
                            if (SQLUtils.insertYtxtoolModel(ytxtoolModel) != -1) {
                                Log.e("ytxtoolModel", "插入成功");
                            } else {
                                Log.e("ytxtoolModel", "插入失败");
                            }
                            searchingFlag = false;
                            monitorPopupWindow.dismiss();
                            mActivity.showProgressDialog("上传中...");
                            // Starts the upload chain with the JSON file; upLoadFhrAndMp3 then
                            // uploads the .mp3 and finally calls saveFetalHeart.
                            upLoad(mWaveFile.mOutputName +".json");
                        }
                    });
                    monitorPopupWindow.setTv_confirm("取消");
                    monitorPopupWindow.setTv_cancel("保存");
                    monitorPopupWindow.setTv_cancelBackaground(R.drawable.background_textview_exit_cancel_bg);
                    monitorPopupWindow.setTv_confirmBackaground(R.drawable.background_textview_exit_confirm_bg);
                    monitorPopupWindow.showAtLocation(cl_bg,
                            Gravity.CENTER, 0, 0);
                }else {
                    // The recording is too short to save; the confirm button, handled by the
                    // initView listener, stops it and deletes its files.
                    monitorPopupWindow.setContent(getString(R.string.monitor_completion));
                    monitorPopupWindow.setCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            monitorPopupWindow.dismiss();
                        }
                    });
                    monitorPopupWindow.setTv_confirm("确定");
                    monitorPopupWindow.setTv_cancel("取消");
                    monitorPopupWindow.setTv_cancelBackaground(R.drawable.background_textview_exit_cancel_bg);
                    monitorPopupWindow.setTv_confirmBackaground(R.drawable.background_textview_exit_confirm_bg);
                    monitorPopupWindow.setImageBackaground(R.mipmap.monitor_canotsave_elasticframe);
                    monitorPopupWindow.showAtLocation(cl_bg,
                            Gravity.CENTER, 0, 0);
                }
            }else {
                // Connected but not recording: confirming runs the initView listener, which calls
                // startRecord because isRecord is false.
                monitorPopupWindow.setFocusable(false);
                monitorPopupWindow.setContent("录制20分钟以上才可保存咨询哦~");
                monitorPopupWindow.setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        monitorPopupWindow.dismiss();
                    }
                });
                monitorPopupWindow.setTv_confirm("确定");
                monitorPopupWindow.setTv_cancel("取消");
                monitorPopupWindow.setTv_confirmBackaground(R.drawable.background_textview_exit_cancel_bg);
                monitorPopupWindow.setTv_cancelBackaground(R.drawable.background_textview_exit_confirm_bg);
                monitorPopupWindow.setImageBackaground(R.mipmap.monitor_save_elasticframe);
                monitorPopupWindow.showAtLocation(cl_bg,
                        Gravity.CENTER, 0, 0);
            }
        }else {
            // Not connected: requests location permission (needed for LE scanning) and storage
            // permission. requestEach delivers each result separately.
            rxPermissionsNum = 0;
            mActivity.rxPermissions
                    .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // 用户已经同意该权限
                                rxPermissionsNum++;
                                // Scanning starts only when the second grant arrives. A denial
                                // leaves the count below 2, and nothing happens beyond logging.
                                if (rxPermissionsNum==2) {
                                    searchingFlag = false;
                                    if (mBluetoothAdapter == null) {
                                        ToastUtils.show(mActivity,"您的设备不支持蓝牙",Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    if (!mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.enable();
                                    } else {
                                        // Same start sequence as the start branch of openBT, plus
                                        // resetting the picker's timer and showing the picker.
                                        searchingFlag = true;
                                        handler.removeMessages(201);
                                        clearList();
                                        startAnimation();
                                        handler.sendEmptyMessageDelayed(201, 10000);
                                        bluetoothPopupWindow.startTimer();
                                        bluetoothPopupWindow.showAtLocation(cl_bg,
                                                Gravity.CENTER, 0, 0);
                                    }
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                Log.e("aaaaaaaaaa", permission.name + " is denied. More info should be provided.");
                            } else {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                Log.e("aaaaaaaaaa", permission.name + " is denied.");
                            }
                        }
                    });
        }

    }
    /**
     * Tears a connection down in order: cancels the service's work, unbinds, clears the device
     * lists, and stops sampling (which first finishes any recording and writes its JSON). It then
     * clears the chart, the shown values and the marker position. Each step checks its own flag or
     * null, so it also runs when nothing is connected, as from onDestroy.
     */
    private void disconnect(){
        isMonitor = false;
        if (bluetoothBaseService != null) {
            bluetoothBaseService.cancel();
        }
        unbindFhrDervice();
        clearList();
        stopListen();
        if (mtev_monitor!=null && mtev_monitor.getDataList().size() != 0)
            mtev_monitor.clear();
        clearDataShow();

        if (view_xian != null && layoutParams!=null && view != null){
            layoutParams.leftMargin = 0;
            view_xian.updateViewLayout(view, layoutParams);
        }

        // Re-arms the one-time success toast for the next connection.
        isConnection = true;
    }

    ExitPopupWindow sWindow;

    @OnClick(R.id.tv_expected)
    protected void tv_expected(){
        mActivity.startActivity(PreproductionActivity.class);
    }

    LinearLayout.LayoutParams layoutParams;
    View view;
    int width;

    /**
     * Requires bluetoothNum to be a valid index into deviceBt and isBleList. Publishes the chosen
     * device's address and name to the application, starts a fresh WaveFile, arms a 20-second
     * MSG_DIS watchdog and then binds the matching service. Listening begins later in mSCon, once
     * the binding completes.
     */
    private void connectionBluetooth(){
        ((MyApplication)mActivity.getApplication()).setAddress(deviceBt.get(bluetoothNum).getAddress());
        MyApplication.mBluetoothDeviceName = deviceBt.get(bluetoothNum).getName();
        mtev_monitor.setDataList(dataList);
        mWaveFile = new WaveFile(mActivity);
        //断开连接的监听，定时器
        mActivity.showProgressDialog("正在连接...");
        // Removing any pending watchdog first keeps a timer from an earlier attempt from judging
        // this connection.
        handler.removeMessages(MSG_DIS);
        handler.sendEmptyMessageDelayed(MSG_DIS, 20000);

            // These try blocks restore shown values only when an earlier DataThread exists. With
            // none, the NullPointerException is caught and the views keep their text.
            try{
                int rate = dataThread.beatThread.rate;
                tv_heart_rate.setText(Integer.toString(rate));
            }catch(NullPointerException e){}
        if (isRecord) {
            String timing = getString(R.string.time_zero);
            try {
                timing = dataThread.listener.timing;
            }catch (NullPointerException e){}
            tv_time.setText(timing);
        }

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

            Log.e("aaaaaaaaaaaa", width+"============================" );
        // isBle is set here, before bindFhrService, and mSCon reads it again when the binding
        // completes.
        mBtDevice = deviceBt.get(bluetoothNum);
        isBle = isBleList.get(bluetoothNum);
        bindFhrService();


    }

    /**
     * Builds a new popup on each call. Both buttons disconnect, and the cancel button, labelled
     * for reconnecting, also restarts a 10-second scan and reopens the picker.
     */
    private void onExceptionExitDialog(String str) {
        sWindow = new ExitPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_monitor.setText(R.string.start_ss);
                disconnect();
                sWindow.dismiss();
                mActivity.closeProgressDialog();
            }
        });
        //返回绑定
        sWindow.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_monitor.setText(R.string.start_ss);
                disconnect();
                sWindow.dismiss();
                mActivity.closeProgressDialog();
                searchingFlag = true;
                handler.removeMessages(201);
                clearList();
                startAnimation();
                handler.sendEmptyMessageDelayed(201, 10000);
                bluetoothPopupWindow.startTimer();
                bluetoothPopupWindow.showAtLocation(cl_bg,
                        Gravity.CENTER, 0, 0);
            }
        });
        sWindow.setTv_confirm("取消");
        sWindow.setTv_cancel("重连");
        sWindow.setContent(str);
        sWindow.setImageBackaground(R.mipmap.monitor_bluetoothdisconnect_elasticframe);
        sWindow.setFocusable(false);
        sWindow.showAtLocation(cl_bg,
                Gravity.CENTER, 0, 0);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. serveiceBindFlag records the bind, so
     * unbindFhrDervice calls unbindService once and then clears the flag.
     */
    private void bindFhrService() {
        Class<?> serviceClass;
        if (isBle.equalsIgnoreCase("true")) {    //蓝牙4.0
            serviceClass = BLEBluetoothService.class;
        } else {//蓝牙2.1
            serviceClass = SPPBluetoothService.class;
        }
        Intent intent = new Intent(mActivity, serviceClass);
        mActivity.bindService(intent, mSCon, Context.BIND_AUTO_CREATE);
        serveiceBindFlag = true;

    }

    private DataThread dataThread;

    /**
     * Guarded by isListen, so a repeated service connection does not start a second timer. Resets
     * the readouts and clears the chart before the new DataThread begins sampling.
     */
    private void startListen() {
        if (!isListen) {
            isListen = true;
            tv_heart_rate.setText(Integer.toString(0));
            tv_time.setText(R.string.time_zero);
            dataThread = new DataThread();
            mtev_monitor.clear();
            dataThread.start();
        }
    }

    /**
     * Ends any recording first, then cancels the sampling timer, which also makes the listener
     * save.
     */
    public void stopListen() {
        stopRecord();
        if (isListen) {
            isListen = false;
            if (dataThread != null)
                dataThread.stopSelf();
        }
    }

    /**
     * Maps levels 0 to 4 to battery icons; any other value, such as -1 or 5, keeps the default
     * icon. Level 0 also sets isLowBattery the first time it is seen.
     */
    private void showProbeBattery(int probeBattery) {
        int id = R.mipmap.monitoring_battery;
        switch (probeBattery) {
            case BATTERY0:
                id = R.mipmap.monitoring_battery;
                //低电量提示
                if (!isLowBattery) {
                    isLowBattery = true;
                    String notss = getResources().getString(R.string.low_battery_note);
                }
                break;
            case BATTERY1:
                id = R.mipmap.monitoring_battery1;
                break;
            case BATTERY2:
                id = R.mipmap.monitoring_battery2;
                break;
            case BATTERY3:
                id = R.mipmap.monitoring_battery3;
                break;
            case BATTERY4:
                id = R.mipmap.monitoring_battery4;
                break;
        }
        iv_monitoring_battery.setImageResource(id);
    }
    private final int SIGNAL_NONE = 0;
    private final int SIGNAL_LOW = 1;
    private final int SIGNAL_HIGH = 2;
    private final int SIGNAL_FULL = 3;
    /**
     * -1 means no sample has arrived since the last reset; the MSG_DIS watchdog tests for it.
     */
    private int probeBattery = -1;

    /**
     * These stay constant variables (final with literal values) so that showProbeBattery can use
     * them as case labels.
     */
    private final int BATTERY0 = 0;
    private final int BATTERY1 = 1;
    private final int BATTERY2 = 2;
    private final int BATTERY3 = 3;
    private final int BATTERY4 = 4;
    private boolean isLowBattery = false;


    public static final int BEAT = 2;
    private boolean isBig = false;
    private BluetoothBaseService bluetoothBaseService = null;

    public final int REFRESH = 1;



    public final static int HIGH = 110;
    public final static int LOW = 119;


    public final static String BLEMARK = "android.bluetooth.device.extra.BLEMARK";

    /**
     * Zeroes the cached sample values and resets probeBattery to -1, the no-data marker tested by
     * the MSG_DIS watchdog.
     */
    protected void clearDataShow() {
        heartRate = 0;
        tocoWave = 0;
        afmWave = 0;
        signal = 0;
        probeBattery = -1;
        if(tv_heart_rate!=null)
            tv_heart_rate.setText("----");
    }

    /**
     * isListen is true while a DataThread samples, and isRecord is true while samples are also
     * written to mWaveFile and fhrDatas. startRecord requires isListen, and stopListen ends
     * recording first.
     */
    private boolean isRecord = false;
    private boolean isListen = false;

    /**
     * Packed status bytes from the latest recorded sample; the timer task copies them into each
     * chart point.
     */
    private byte status1 = 0;
    private byte status2 = 0;

    /**
     * Acts only while listening and not already recording. Resets the listener's start time and
     * beat count and clears the chart and fhrDatas, so the saved session begins at this moment.
     */
    private void startRecord() {
        if (isListen) {
            if (!isRecord) {
                isRecord = true;
                tv_monitor.setText(R.string.stop_record);
                dataThread.listener.startT = System.currentTimeMillis();

                dataThread.listener.beatTimes = 0;
                mtev_monitor.clear();
                fhrDatas.clear();

                if (bluetoothBaseService != null){
                    Test.clean();
                }
            }
        }
    }


    /**
     * First step for each file: asks the server for an upload token for this file name. accessCode
     * 200 passes the token to upLoadFhrAndMp3. 1001 logs the user out by finishing all activities,
     * clearing stored preferences and opening LoginActivity. Network errors, other codes and
     * unparseable replies close the progress dialog.
     */
    private void upLoad(final String name){
        Map<String,String> map = new HashMap<>();
        map.put("fileName",name);
            OkHttpUtils
                    .get()
                    .url(UrlUtils.getYunfhrUpTokenUrl)
                    .params(map)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mActivity.closeProgressDialog();
                            Log.e("upLoad","upLoad:" + e.getMessage()+"***"+name);
                            ToastUtils.show(mActivity,"网络错误33333333",Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("upLoad","upLoad:" + name);
                            try {
                                JSONObject object = new JSONObject(response);
                                int ret = object.getInt("accessCode");
                                if (ret == 200) {
                                    JSONObject obj = object.getJSONObject("returnObj");
                                    String clientToken = obj.getString("uploadToken");
                                    upLoadFhrAndMp3(name,clientToken);//上传胎心图
                                }else if (ret == 1001){
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                    MyApplication.getAppContext().getmActivityControl().finishiAll();
                                    SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                    startActivity(LoginActivity.class);
                                    mActivity.finish();
                                    mActivity.exitAnim();
                                }else{
                                    mActivity.closeProgressDialog();
                                    ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                mActivity.closeProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    });
    }

    /**
     * Uploads Utils.RecordFile/name with the token, using name as the remote key. Success on the
     * .json file calls upLoad for the .mp3 of the same base name, and success on the .mp3 calls
     * saveFetalHeart. The checks use the lower-cased name, so a name containing ".JSON" also
     * matches.
     */
    private void upLoadFhrAndMp3(final String name,String clientToken){
        File file = new File(Utils.RecordFile,name);
        MyApplication.uploadManager.put(file,name, clientToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.e("upLoad",key+",\r\n "+info+",\r\n "+res);
                        if (info.isOK()) {
                            if (name.toLowerCase().indexOf(".json") != -1) upLoad(mWaveFile.mOutputName +".mp3");
                            if (name.toLowerCase().indexOf(".mp3") != -1) saveFetalHeart();
                        } else {
                            mActivity.closeProgressDialog();
                            Log.i("qiniu", "Upload Fail");
                            ToastUtils.show(mActivity,"文件上传失败",Toast.LENGTH_SHORT);
                        }
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }

                } ,null);
    }

    /**
     * Final step: posts the stored token, the current time, secTime and the base file name. On 200
     * the pending database row is removed and RecordTocoPromptUploadActivity opens with isUpload
     * 2; 1001 logs out as in upLoad.
     */
    private void saveFetalHeart(){
        Map<String,String> map = new HashMap<>();
        map.put("token", SharedPreferencesUtils.getValue(mActivity,"yunjiantool","token",""));
        map.put("gestationalTimestamp", String.valueOf(System.currentTimeMillis()));
        map.put("duration", String.valueOf(secTime));
        map.put("fileName", mWaveFile.mOutputName);
        OkHttpUtils
                .post()
                .url(UrlUtils.addFHFileUrl)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mActivity.closeProgressDialog();
                        ToastUtils.show(mActivity,"网络错误",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mActivity.closeProgressDialog();
                        Log.e("upLoad", "upLoad:" + response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            int ret = object.getInt("accessCode");
                            if (ret == 200) {
                                ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                SQLUtils.deleteYtxtoolModel(mWaveFile.mOutputName);
                                Intent intent = new Intent(mActivity, RecordTocoPromptUploadActivity.class);

                                intent.putExtra("fileName", mWaveFile.mOutputName);
                                intent.putExtra("isUpload",2);
                                mActivity.startActivity(intent);
                                mActivity.enterAnim();
                            } else if (ret == 1001) {
                                ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                                MyApplication.getAppContext().getmActivityControl().finishiAll();
                                SharedPreferencesUtils.clearData(mActivity, "yunjiantool");
                                startActivity(LoginActivity.class);
                                mActivity.finish();
                                mActivity.exitAnim();
                            } else {
                                ToastUtils.show(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
    }

    /**
     * Both binder casts depend on isBle matching the class bound in bindFhrService. Once
     * connected, the service receives the device and mCallback before start, and then startListen
     * begins the 500 ms sampling.
     */
    private ServiceConnection mSCon = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
                if (isBle.equalsIgnoreCase("true")) {
                    bluetoothBaseService = ((BLEBluetoothService.BluetoothBinder) service).getService();
                } else {
                    bluetoothBaseService = ((SPPBluetoothService.BluetoothBinder) service).getService();
                }
                bluetoothBaseService.setBluetoothDevice(mBtDevice);
                bluetoothBaseService.setCallback(mCallback);
                bluetoothBaseService.start();
                startListen();
        }

        // Only drops the reference; the listening and recording flags stay as they are until
        // disconnect.
        public void onServiceDisconnected(ComponentName name) {
            bluetoothBaseService = null;
        }
    };


    public boolean serveiceBindFlag = false;

    private boolean isConnection = true;


    private void unbindFhrDervice() {

        if (serveiceBindFlag)
            mActivity.unbindService(mSCon);
        serveiceBindFlag = false;
        bluetoothBaseService = null;
    }

    public static final int LEFT = 0x04;

    public static final int RIGHT = 0x05;
    /**
     * These are constant variables, so the handler's switch can use them as case labels.
     */
    private final int MSG_SERVICE_STATUS = 0x0B;

    private final int MSG_SERVICE_INFOR = 0x0A;
    private final int MSG_DIS = 0x0C;
    /**
     * Called by the bound service with status texts and decoded samples. Each call posts a Message
     * to the handler, and dispData also records the sample while isRecord is set.
     */
    BluetoothBaseService.Callback mCallback = new BluetoothBaseService.Callback() {

        public void dispInfor(String status) {
            Log.i("dispInfor","dispInfor");
        }

        public void dispServiceStatus(String status) {
            Log.i("dispServiceStatus", "dispServiceStatus"+status);

            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.clear();
            data.putString("status", status);
            msg.setData(data);
            msg.what = MSG_SERVICE_STATUS;
            handler.sendMessage(msg);
        }


        @Override
        public void dispData(com.luckcome.lmtpdecorder.data.FhrData fhrData) {
            if (isRecord) {
                // Packs flags into status1: fhrSignal in bits 0-1, afmFlag's own bit 2, fmFlag in
                // bit 3 and tocoFlag in bit 4. For example, fhrSignal 2, afmFlag 0, fmFlag 1 and
                // tocoFlag 1 give 2+0+8+16 = 26.
                status1 = (byte) ((fhrData.fhrSignal & 0x03) + (fhrData.afmFlag & 0x04) + ((fhrData.fmFlag << 3) & 0x08) + ((fhrData.tocoFlag << 4) & 0x010));
                // status2 holds devicePower in bits 0-2 and the presence flags for fhr1, fhr2,
                // toco and afm in bits 4 to 7. For example, power 3 with fhr1 and toco present
                // gives 3+16+64 = 83.
                status2 = (byte) ((fhrData.devicePower & 0x07) + ((fhrData.isHaveFhr1 << 4) & 0x010) + ((fhrData.isHaveFhr2 << 5) & 0x20) + ((fhrData.isHaveToco << 6) & 0x40) + ((fhrData.isHaveAfm << 7) & 0x80));
                // Six-byte frame for the wave file: fhr1, toco and afm cast to bytes, then the two
                // status bytes and a zero.
                fhr = new byte[]{(byte) fhrData.fhr1, (byte) fhrData.toco, (byte) fhrData.afm, status1, status2, 0};


                // A full-precision copy of every field also goes into fhrDatas, which FhrJson
                // serializes when recording stops.
                FhrData fhrData1 = new FhrData();

                fhrData1.rate = fhrData.fhr1;
                fhrData1.rate2 = fhrData.fhr2;
                fhrData1.tocoValue = fhrData.toco;
                fhrData1.afm = fhrData.afm;
                fhrData1.signal = fhrData.fhrSignal;
                fhrData1.afmFlag = fhrData.afmFlag;
                fhrData1.fmFlag = fhrData.fmFlag;
                fhrData1.tocoFlag = fhrData.tocoFlag;
                fhrData1.battValue = fhrData.devicePower;
                fhrData1.isRate = fhrData.isHaveFhr1;
                fhrData1.isRate2 = fhrData.isHaveFhr2;
                fhrData1.isToco = fhrData.isHaveToco;
                fhrData1.isAfm = fhrData.isHaveAfm;


                mWaveFile.analyse(fhr, false,isRecord);//保存内容

                fhrDatas.add(fhrData1);
                if (bluetoothBaseService != null) {
                    // recordStart is called with the same output name on every recorded sample.
                    bluetoothBaseService.recordStart(mWaveFile.mOutputName);
                }


            }



            // Every sample, recorded or not, reaches the views through MSG_SERVICE_INFOR.
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.clear();
            data.putInt("fhr1", fhrData.fhr1);
            data.putInt("toco", fhrData.toco);
            data.putInt("afm", fhrData.afm);
            data.putInt("fhrSignal", fhrData.fhrSignal);
            data.putInt("devicePower", fhrData.devicePower);
            data.putInt("isHaveFhr1", fhrData.isHaveFhr1);
            data.putInt("isHaveToco", fhrData.isHaveToco);
            data.putInt("isHaveAfm", fhrData.isHaveAfm);
            msg.setData(data);
            msg.what = MSG_SERVICE_INFOR;
            handler.sendMessage(msg);

        }
    };


    /**
     * FhrJson runs first, while mWaveFile still holds this session's name; then the button text
     * and time reset, and a bound service is told recordFinished.
     */
    private void stopRecord() {
        if (isRecord) {
            isRecord = false;
            FhrJson();
            tv_monitor.setText(R.string.start_ss);
            dataThread.listener.beatTimes = 0;
            tv_time.setText(R.string.time_zero);
            if (bluetoothBaseService != null){
                Test.clean();

                bluetoothBaseService.recordFinished();
            }
        }
    }

    private boolean isMonitor = false;

    private byte[] fhr;
    private ArrayList<FhrData> fhrDatas = new ArrayList<>();

    /**
     * Writes fhrDatas as a JSON array to Utils.RecordFile/<mOutputName>.json. An empty list writes
     * nothing.
     */
    public void FhrJson(){
        if (fhrDatas.size() == 0) return;
        Gson gson = new Gson();
        // The TypeToken keeps FhrData as the element type when Gson serializes.
        String jsonStr = gson.toJson(fhrDatas,new TypeToken<ArrayList<FhrData>>(){}.getType());
        fhrFileJson = new File(Utils.RecordFile,mWaveFile.mOutputName+".json");
        if (fhrFileJson.exists()){
            Log.e("myTag","文件存在");
        }else {
            try {
                fhrFileJson.createNewFile();
                Log.e("myTag","文件创建成功");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("myTag","文件创建失败");
            }
        }
        FileOutputStream fileOutputStream;
        try {
            // A FileOutputStream opened without append truncates an existing file before writing.
            fileOutputStream = new FileOutputStream(fhrFileJson);
            Log.i("myTag", "文件写入前");
            fileOutputStream.write(jsonStr.getBytes());
            Log.i("myTag", "文件写入后");
            fileOutputStream.close();
            Log.i("myTag", "json数据保存到成功！！！");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("myTag", "保存失败");
        }
    }

    File fhrFileJson;

    /**
     * Point list that connectionBluetooth hands to the chart through setDataList.
     */
    private LinkedList<Listener.TimeData> dataList = new LinkedList<>();

    @Override
    public void onResume() {
        super.onResume();
        mActivity.closeProgressDialog();
    }

    /**
     * Sampling unit. run only schedules timerTask on its own Timer with a 500 ms period, starting
     * at once, and then returns, so the work happens on the Timer's thread. Each tick turns the
     * cached values into a TimeData point for the chart and the listener, passes the rate to
     * beatThread and posts REFRESH.
     */
    private class DataThread extends Thread {
        boolean isRun = true;
        BeatThread beatThread = new BeatThread();

        TimerTask timerTask = new TimerTask() {
            public void run() {
                Listener.TimeData data = new Listener.TimeData(heartRate, tocoWave, afmWave, status1, status2, 0);
                mtev_monitor.addBeat(data);
                listener.addBeat(data);
                beatThread.rate = heartRate;
                handler.sendEmptyMessage(REFRESH);
            }
        };
        Listener listener = new Listener();

        public DataThread() {
        }

        Timer timer = new Timer();

        public void run() {
            timer.schedule(timerTask, 0, 500);
        }

        /**
         * Cancels the task and the Timer, then makes the listener save. A cancelled Timer cannot
         * be rescheduled, which is why startListen creates a new DataThread each time.
         */
        public void stopSelf() {
            timerTask.cancel();
            timer.cancel();
            listener.save();
            isRun = false;
        }
    }

    /**
     * While running, toggles isBig through BEAT messages at twice the heart rate. At rate 120 it
     * sleeps 30*1000/120 = 250 ms between toggles, giving one on-off cycle per 500 ms beat. With a
     * rate of 0 or less it polls every 300 ms instead, which also keeps the division from dividing
     * by zero.
     */
    private class BeatThread extends Thread {
        private boolean isRun = true;
        private int rate;

        public BeatThread() {
        }

        public void run() {
            while (isRun) {
                if (rate > 0) {
                    try {
                        Thread.sleep(30 * 1000 / rate);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(BEAT);
                } else {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Removing pending BEAT messages drops toggles already queued; the loop ends after its
         * current sleep.
         */
        public void stopSelf() {
            isRun = false;
            handler.removeMessages(BEAT);
        }
    }

    /**
     * disconnect unbinds the service, stops sampling and finishes any recording before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    private AlertDialog noteDialog;


    @SuppressLint("NewApi")
    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            String address = device.getAddress();
            if(deviceBt.contains(device)){
                return;
            }
            if (name == null || name.length() == 0) return;
            if (address == null) return;

            if (!name.contains("LCeFM")) return;
            deviceBt.add(device);
            // Builds a hex string of the advertisement record without zero padding, so byte 0x0A
            // becomes "a" and 0xFF becomes "ff". The substring test on this string decides whether
            // the device later gets the BLE or the SPP service.
            String simpleAdvertisementData = "";
            for (int i = 0; i < scanRecord.length; i++) {
                simpleAdvertisementData += Integer.toHexString(scanRecord[i] & 0xff);
            }
            isBleSate = simpleAdvertisementData.contains("ffa8111021");
            // Appended right after deviceBt, so the two lists stay index-aligned.
            isBleList.add(String.valueOf(isBleSate));

            // Passing the device to the handler keeps list and popup updates on the handler's
            // thread.
            Message msg = Message.obtain();
            msg.what = FIND_DEVICE;
            msg.obj = device;
            handler.sendMessage(msg);
        }
    };
}

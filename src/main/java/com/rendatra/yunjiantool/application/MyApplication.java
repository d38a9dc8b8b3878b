/*
 * Holds the application-wide state: the instance reached through getAppContext, the files
 * directory, the upload manager, a lazily opened database with one T_List table, and the list of
 * live activities. onCreate sets the static fields, so they are available only after the
 * application has started.
 */
package com.rendatra.yunjiantool.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局Context、本地数据库(T_List)、Activity管理、录音目录和七牛上传
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    //录音文件根目录 filesDir/TMB/DATA
    public static File filesDir;
    public static final String TMB = "TMB";
    public static final String DATA = "data";
    //当前连接的蓝牙设备名称
    public static String mBluetoothDeviceName = "";
    public static UploadManager uploadManager;

    private String address;//当前连接的蓝牙地址
    private SQLiteDatabase database;
    private ActivityControl mActivityControl = new ActivityControl();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        filesDir = getFilesDir();
        //设置了yunjiantool.server时，文件上传到该服务器
        String server = System.getProperty("yunjiantool.server");
        if (server == null) {
            uploadManager = new UploadManager();
        } else {
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{URI.create(server).getAuthority()}))
                    .useHttps(false)
                    .build());
        }
    }

    public static MyApplication getAppContext() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Opened on first use and then kept open for the life of the application.
        if (database == null) {
            database = new DBHelper(this).getWritableDatabase();
        }
        return database;
    }

    public ActivityControl getmActivityControl() {
        return mActivityControl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 数据库：T_List保存本地的胎心记录
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so raising the version would leave the
            // table unchanged.
            super(context, "yunjiantool.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE T_List (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, fileName TEXT, createTime TEXT, duration TEXT, isUpload INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Activity管理：登录失效时关闭所有界面
     */
    public static class ActivityControl {
        private List<Activity> activityList = new ArrayList<>();

        public void addActivity(Activity activity) {
            activityList.add(activity);
        }

        public void removeActivity(Activity activity) {
            activityList.remove(activity);
        }

        public void finishiAll() {
            // Iterates over a copy, so activities removed from the list during the loop do not
            // disturb the iteration.
            for (Activity activity : new ArrayList<>(activityList)) {
                activity.finish();
            }
        }
    }
}

/*
 * Static helpers that map YtxtoolModel objects to and from rows of the T_List table in the
 * database returned by MyApplication's app context. Insert and update copy model getters into
 * ContentValues keyed by column name. Updates and deletes match rows by fileName, while the query
 * selects by userId and builds one model per row. No state is kept between calls, and each method
 * asks the app context for the database every time it runs.
 */
package com.rendatra.yunjiantool.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.model.YtxtoolModel;

import java.util.ArrayList;
import java.util.List;

public class SQLUtils {
    /**
     * 插入
     * SQL插入的是一条YtxtoolModel数据
     * YtxtoolModel转换为执行逻辑所需的参数
     *
     */
    public static long insertYtxtoolModel(YtxtoolModel ytxtoolModel){
        //相当于Map<String,Object> data = new HashMap<String,Object>(),参数1是键，参数2是值
        ContentValues contentValues = new ContentValues();
        // These keys must match T_List column names. If insert fails, for example on an unknown
        // column, it returns -1 instead of a row ID.
        contentValues.put("userId",ytxtoolModel.getUserId());
        contentValues.put("fileName",ytxtoolModel.getFileName());
        contentValues.put("createTime",ytxtoolModel.getCreateTime());
        contentValues.put("duration",ytxtoolModel.getDuration());
        contentValues.put("isUpload",ytxtoolModel.getIsUpload());
        //返回新插入行的ID，失败时为-1
        long result=MyApplication.getAppContext().getDatabase().insert("T_List",null,contentValues);
        return result;
    }

    /**
     * 更新所有字段的方法
     *
     */
    public static void updateQYtxtoolModel(YtxtoolModel ytxtoolModel){
        // All five columns are rewritten. fileName is written back with the same value it is
        // matched on, so the row keeps its key.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId",ytxtoolModel.getUserId());
        contentValues.put("fileName",ytxtoolModel.getFileName());
        contentValues.put("createTime",ytxtoolModel.getCreateTime());
        contentValues.put("duration",ytxtoolModel.getDuration());
        contentValues.put("isUpload",ytxtoolModel.getIsUpload());
        // Every row whose fileName equals the model's is changed. If no row matches, nothing is
        // written, and the affected-row count returned by update is discarded.
        MyApplication.getAppContext().getDatabase().update("T_List",contentValues,"fileName = ?",new String[]{ytxtoolModel.getFileName()});

    }

    /**
     * 按文件名更新创建时间和上传状态
     *
     */
    public static void updateYtxtoolModel(YtxtoolModel ytxtoolModel){
        // Only createTime and isUpload are set, so userId and duration keep their stored values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("createTime",ytxtoolModel.getCreateTime());
        contentValues.put("isUpload",ytxtoolModel.getIsUpload());
        MyApplication.getAppContext().getDatabase().update("T_List",contentValues,"fileName = ?",new String[]{ytxtoolModel.getFileName()});
    }


    /**
     * 按文件名删除
     *
     */
    public static void deleteYtxtoolModel(String fileName){
        // Removes every row with this fileName. With no match, nothing is deleted and no error is
        // raised.
        MyApplication.getAppContext().getDatabase().delete("T_List","fileName = ?",new String[]{fileName});
    }

    /**
     * 按用户ID查询
     *
     */
    public static List<YtxtoolModel> queryYtxtoolModel(String userId){
        //查询数据库，并获得一个游标
        Cursor cursor = MyApplication.getAppContext().getDatabase().query("T_List",null,"userId = ?",new String[]{userId},null,null,null);
        List<YtxtoolModel> ytxtoolModelList = new ArrayList<>();
        // The cursor starts before the first row, so an empty result skips the loop and returns an
        // empty list, not null.
        while(cursor.moveToNext()){
            YtxtoolModel ytxtoolModel = new YtxtoolModel();
            // getColumnIndex looks each column up by name on every row.
            ytxtoolModel.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            ytxtoolModel.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            ytxtoolModel.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            ytxtoolModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
            // isUpload is read as an int, and the other fields are read as strings.
            ytxtoolModel.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
            ytxtoolModelList.add(ytxtoolModel);
        }
        // The list is fully built before closing, so the caller never holds the cursor.
        cursor.close();
        return ytxtoolModelList;
    }


}

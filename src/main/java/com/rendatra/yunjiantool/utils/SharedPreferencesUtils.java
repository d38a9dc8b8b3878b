/*
 * Static wrappers over Android SharedPreferences. id names the preference file, always opened in
 * MODE_PRIVATE, and key names one entry in it. Each putValue overload and both clear methods get a
 * fresh editor through getEditor, apply one change and commit it synchronously. Each getValue
 * overload reads one typed entry and returns defValue when the key is absent. Writes and reads
 * with the same id and key share one stored entry, so a key should be read with the same type it
 * was written with.
 */
package com.rendatra.yunjiantool.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesUtils工具类
 */
public class SharedPreferencesUtils {

    //保存单个键值对

    /**
     * 保存int类型 类似HashMap 键值对编程
     */
    public static void putValue(Context context, String id, String key, int value){
        // commit writes synchronously and returns whether it succeeded, but that result is ignored
        // here.
        SharedPreferences.Editor editor = getEditor(context,id);
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * 保存boolean类型 类似HashMap 键值对编程
     */
    public static void putValue(Context context,String id,String key,boolean value){
        SharedPreferences.Editor editor = getEditor(context,id);
        editor.putBoolean(key,value);
        editor.commit();
    }

    /**
     * 保存String类型 类似HashMap 键值对编程
     */
    public static String putValue(Context context,String id,String key,String value){
        SharedPreferences.Editor editor = getEditor(context,id);
        editor.putString(key,value);
        editor.commit();
        // This overload returns the id passed in, not the stored value.
        return id;
    }

    /**
     * 保存float类型 类似HashMap 键值对编程
     */
    public static void putValue(Context context,String id,String key,float value){
        SharedPreferences.Editor editor = getEditor(context,id);
        editor.putFloat(key,value);
        editor.commit();
    }

    /**
     * 保存long类型 类似HashMap 键值对编程
     */
    public static void putValue(Context context,String id,String key,long value){
        SharedPreferences.Editor editor = getEditor(context,id);
        editor.putLong(key,value);
        editor.commit();
    }

    //读取某一个键值对

    /**
     * 读取int类型 类似HashMap 键值对编程
     */
    public static int getValue(Context context,String id,String key,int defValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context,id);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return sharedPreferences.getInt(key,defValue);
    }

    /**
     * 读取boolean类型 类似HashMap 键值对编程
     */
    public static boolean getValue(Context context,String id,String key,boolean defValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context,id);
        return sharedPreferences.getBoolean(key,defValue);
    }

    /**
     * 读取String类型 类似HashMap 键值对编程
     */
    public static String getValue(Context context,String id,String key,String defValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context,id);
        // If defValue is null and the key is absent, this returns null.
        return sharedPreferences.getString(key,defValue);
    }

    /**
     * 读取float类型 类似HashMap 键值对编程
     */
    public static float getValue(Context context,String id,String key,float defValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context,id);
        return sharedPreferences.getFloat(key,defValue);
    }

    /**
     * 读取long类型 类似HashMap 键值对编程
     */
    public static long getValue(Context context,String id,String key,long defValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context,id);
        return sharedPreferences.getLong(key,defValue);
    }

    //获取当前的编辑器

    /**
     * 获取指定SharedPreferences文件的编辑器
     */
    private static SharedPreferences.Editor getEditor(Context context,String id){
        // Each call creates a new editor, so separate putValue calls are committed one by one
        // rather than as a batch.
        return getSharedPreferences(context,id).edit();
    }

    /**
     * 应用SharedPreferences 键值对工厂setting --- context.getSharedPreferences(id,mode)
     * 里面有需要保存在文件的键值对信息
     */
    private static SharedPreferences getSharedPreferences(Context context,String id){
        //mode:SharedPreferences的操作模式
        return context.getSharedPreferences(id,Context.MODE_PRIVATE);
    }

    //清除文件某一键值对
    public static void clearOneData(Context context,String id,String key){
        // Removing a key that does not exist leaves the file unchanged.
        getEditor(context,id).remove(key).commit();
    }

    //清空该setting文件的所有键值对
    public static void clearData(Context context,String id){
        // Removes every key in file id only; other preference files are untouched.
        getEditor(context,id).clear().commit();
    }





}

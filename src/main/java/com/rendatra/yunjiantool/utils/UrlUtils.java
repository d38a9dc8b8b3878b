/*
 * Holds the server endpoint URLs as constants, each built by appending a fixed path to one base
 * address. The base comes from the system property yunjiantool.server, with a default host if the
 * property is unset.
 */
package com.rendatra.yunjiantool.utils;

public class UrlUtils {

    public static final String SERVER_URL = System.getProperty("yunjiantool.server", "http://203.0.113.10:8082/");
    /**
     * These strings are built once when the class initializes, so changing the property later does
     * not change them.
     */
    public static final String getVerifyCodeUrl = SERVER_URL + "chanjiangonglue-fh/sms/getVerifyCode";
    public static final String loginRegisterUrl = SERVER_URL + "chanjiangonglue-fh/user/loginRegister";//登录/注册接口
    public static final String getYunfhrUpTokenUrl = SERVER_URL + "chanjiangonglue-fh/upload/getYunfhrUpToken";//获取上传凭证接口
    public static final String addOrUpdateBirthTimeUrl = SERVER_URL + "chanjiangonglue-fh/user/addOrUpdateBirthTime";//新增或更新出生时间
    public static final String addFHFileUrl = SERVER_URL + "chanjiangonglue-fh/fHRecord/addFHFile";//新增一条FH记录的文件
    public static final String getFHRecordListUrl = SERVER_URL + "chanjiangonglue-fh/fHRecord/getFHRecordList";//获取FH文件列表
    public static final String getOneFHRecordUrl = SERVER_URL + "chanjiangonglue-fh/fHRecord/getOneFHRecord";//获取单个FH文件
    public static final String getDownloadUrlUrl = SERVER_URL + "chanjiangonglue-fh/upload/getDownloadUrl";//获取下载地址
    public static final String deleteOneFHRecordUrl = SERVER_URL + "chanjiangonglue-fh/fHRecord/deleteOneFHRecord";//删除一条FH记录的文件
}

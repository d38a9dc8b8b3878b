/*
 * Plain holder of one record: user id, file name, creation time and duration as strings, plus an
 * upload flag, each read and written through a getter and setter.
 */
package com.rendatra.yunjiantool.model;

/**
 * 一条胎心记录：T_List的一行，或服务器列表的一项
 * isUpload 1未上传(本地) 2已上传
 */
public class YtxtoolModel {
    private String userId;
    private String fileName;
    private String createTime;
    private String duration;
    /**
     * RecordAdapter shows 1 as not uploaded and any other value as uploaded.
     */
    private int isUpload;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    @Override
    public String toString() {
        // userId is left out of this text.
        return "YtxtoolModel{fileName='" + fileName + "', createTime='" + createTime + "', duration='" + duration + "', isUpload=" + isUpload + "}";
    }
}

/*
 * Read-only holder of a record's file name, duration and creation time, all kept as strings. It
 * has getters only, with no setters or constructor.
 */
package com.rendatra.yunjiantool.model;

/**
 * 服务器胎心记录列表(getFHRecordList)的一项，createTime为 yyyy-MM-dd HH:mm:ss
 */
public class RecordModel {
    private String fileName;
    private String duration;
    private String createTime;

    public String getFileName() {
        return fileName;
    }

    public String getDuration() {
        return duration;
    }

    public String getCreateTime() {
        return createTime;
    }
}

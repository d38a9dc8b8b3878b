package com.rendatra.yunjiantool.bluetoothbean;

/**
 * One heart-rate record of a recording's .json file.
 */
public class FhrData {
    public int rate;//胎心率
    public int rate2;
    public int tocoValue;//宫缩压力
    public int afm;//胎动
    public int signal;//信号质量
    public int afmFlag;
    public int fmFlag;
    public int tocoFlag;
    public int battValue;//电量
    public int isRate;
    public int isRate2;
    public int isToco;
    public int isAfm;

    public int getRate() {
        return rate;
    }

    public int getTocoValue() {
        return tocoValue;
    }

    public int getAfm() {
        return afm;
    }
}

package com.luckcome.lmtpdecorder.data;

/**
 * Stand-in for the fetal monitor decoder library's data class: one decoded heart-rate packet,
 * with the fields HomeFragment.dispData reads.
 */
public class FhrData {
    public int fhr1;
    public int fhr2;
    public int toco;
    public int afm;
    public int fhrSignal;
    public int afmFlag;
    public int fmFlag;
    public int tocoFlag;
    public int devicePower;
    public int isHaveFhr1;
    public int isHaveFhr2;
    public int isHaveToco;
    public int isHaveAfm;
}

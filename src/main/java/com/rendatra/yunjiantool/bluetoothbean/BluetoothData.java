package com.rendatra.yunjiantool.bluetoothbean;

/**
 * One frame cut from the device's bytes, as WaveFile.analyse takes it.
 */
public class BluetoothData {
    public int dataType;//1：声音数据 2：心率数据
    public byte[] mValue;
    public boolean isHandled = false;

    public BluetoothData(int dataType, byte[] mValue) {
        this.dataType = dataType;
        this.mValue = mValue;
    }
}

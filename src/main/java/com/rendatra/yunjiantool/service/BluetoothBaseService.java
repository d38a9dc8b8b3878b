package com.rendatra.yunjiantool.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.luckcome.lmtpdecorder.data.FhrData;
import com.rendatra.yunjiantool.bluetoothbean.BluetoothData;
import com.rendatra.yunjiantool.bluetoothbean.WaveFile;

import java.util.Arrays;

/**
 * Talks to the fetal monitor: cuts its bytes into frames, hands rate frames to the callback and
 * sound frames to its WaveFile, which plays them and, between recordStart and recordFinished,
 * records them under the given name. SPP and BLE differ only in how the bytes arrive.
 */
public abstract class BluetoothBaseService extends Service {

    public interface Callback {
        void dispInfor(String status);

        void dispServiceStatus(String status);

        void dispData(FhrData fhrData);
    }

    public class BluetoothBinder extends Binder {
        public BluetoothBaseService getService() {
            return BluetoothBaseService.this;
        }
    }

    private final IBinder mBinder = new BluetoothBinder();
    protected BluetoothDevice mDevice;
    private Callback mCallback;
    protected volatile boolean isCancel = false;
    private WaveFile mWaveFile;
    private boolean isRecording = false;
    private byte[] mBuffer = new byte[4096];
    private int mLength = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
        mWaveFile = new WaveFile(this, device.getName());
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Connects to mDevice and starts handing its bytes to parse.
     */
    public abstract void start();

    /**
     * Closes the connection, so its bytes stop.
     */
    protected abstract void close();

    public void cancel() {
        isCancel = true;
        close();
        synchronized (this) {
            isRecording = false;
            if (mWaveFile != null)
                mWaveFile.analyse(new BluetoothData(0, null), true, false);
            mLength = 0;
        }
    }

    public synchronized void recordStart(String name) {
        if (!isRecording) {
            mWaveFile.mOutputName = name;
            isRecording = true;
        }
    }

    public synchronized void recordFinished() {
        if (isRecording) {
            isRecording = false;
            mWaveFile.analyse(new BluetoothData(0, null), false, false);
        }
    }

    protected void dispInfor(String status) {
        if (!isCancel && mCallback != null)
            mCallback.dispInfor(status);
    }

    protected void dispServiceStatus(String status) {
        if (!isCancel && mCallback != null)
            mCallback.dispServiceStatus(status);
    }

    /**
     * A frame is 0x55 0xAA, its type, its body and a checksum byte (the low 8 bits of the sum of
     * type and body). Type 1, sound, 107 bytes: predictor (2 bytes, low first) and step index
     * that start the block, then 100 IMA ADPCM bytes. Type 2, rate, 10 bytes: fhr1, fhr2, toco,
     * afm, status1, status2, whose bits are HomeFragment.dispData's. Bytes that start no valid
     * frame are skipped one at a time.
     */
    protected synchronized void parse(byte[] data, int len) {
        System.arraycopy(data, 0, mBuffer, mLength, len);
        mLength += len;
        int pos = 0;
        while (mLength - pos >= 3) {
            int type = mBuffer[pos + 2];
            int size = type == 1 ? 107 : 10;
            if (mBuffer[pos] != 0x55 || mBuffer[pos + 1] != (byte) 0xAA || (type != 1 && type != 2)) {
                pos++;
                continue;
            }
            if (mLength - pos < size)
                break;
            byte[] frame = Arrays.copyOfRange(mBuffer, pos, pos + size);
            byte sum = 0;
            for (int i = 2; i < size - 1; i++)
                sum += frame[i];
            if (sum != frame[size - 1]) {
                pos++;
                continue;
            }
            pos += size;
            if (type == 1) {
                mWaveFile.analyse(new BluetoothData(1, frame), false, isRecording);
            } else if (mCallback != null) {
                mCallback.dispData(toFhrData(frame));
            }
        }
        System.arraycopy(mBuffer, pos, mBuffer, 0, mLength - pos);
        mLength -= pos;
    }

    private static FhrData toFhrData(byte[] frame) {
        FhrData fhrData = new FhrData();
        fhrData.fhr1 = frame[3] & 0xFF;
        fhrData.fhr2 = frame[4] & 0xFF;
        fhrData.toco = frame[5] & 0xFF;
        fhrData.afm = frame[6] & 0xFF;
        int status1 = frame[7];
        int status2 = frame[8];
        fhrData.fhrSignal = status1 & 0x03;
        fhrData.afmFlag = status1 & 0x04;
        fhrData.fmFlag = (status1 >> 3) & 1;
        fhrData.tocoFlag = (status1 >> 4) & 1;
        fhrData.devicePower = status2 & 0x07;
        fhrData.isHaveFhr1 = (status2 >> 4) & 1;
        fhrData.isHaveFhr2 = (status2 >> 5) & 1;
        fhrData.isHaveToco = (status2 >> 6) & 1;
        fhrData.isHaveAfm = (status2 >> 7) & 1;
        return fhrData;
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}

/*
 * Receives fetal-monitor data over a classic Bluetooth serial (RFCOMM) link. start runs a daemon
 * thread that connects, reports the connection, and then passes every chunk it reads to the base
 * class's parse until the stream ends or fails. close shuts the socket, which makes a blocked read
 * throw and ends the thread. Because cancel sets isCancel first, the disconnect status that
 * follows is suppressed.
 */
package com.rendatra.yunjiantool.service;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 蓝牙2.1：RFCOMM串口连接，读取线程把数据交给parse。
 */
public class SPPBluetoothService extends BluetoothBaseService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;

    @Override
    public void start() {
        isCancel = false;
        // connect and read both block, so they run off the calling thread.
        Thread thread = new Thread() {
            public void run() {
                InputStream inputStream;
                try {
                    mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    mSocket.connect();
                    inputStream = mSocket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    dispServiceStatus("获取Socket失败");
                    return;
                }
                dispInfor("蓝牙已连接");
                // Reusing one buffer is fine because parse copies each chunk before the next read.
                byte[] buffer = new byte[1024];
                try {
                    int len;
                    // read returns -1 at the end of the stream and throws once close() closes the
                    // socket; either way the loop ends and the disconnect is reported.
                    while ((len = inputStream.read(buffer)) != -1) {
                        parse(buffer, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dispServiceStatus("读取数据异常，蓝牙断开");
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    protected void close() {
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

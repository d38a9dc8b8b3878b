package com.rendatra.yunjiantool.bluetoothbean;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Head of a .fhr file: gestational week and day, device name and start time; the 6-byte records
 * follow it.
 */
public class FhrHeader {
    private int week;
    private int day;
    private String device;
    private long time;

    public FhrHeader(int week, int day, String device, long time) {
        this.week = week;
        this.day = day;
        this.device = device;
        this.time = time;
    }

    public void writeToFile(File file) throws IOException {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
        try {
            dos.writeInt(week);
            dos.writeInt(day);
            dos.writeUTF(device);
            dos.writeLong(time);
        } finally {
            dos.close();
        }
    }
}

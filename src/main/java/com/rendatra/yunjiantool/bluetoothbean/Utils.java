/*
 * Static helpers and shared state for the Bluetooth recording code. It builds the record directory
 * under the app files dir and filters devices by name prefix. It calls the hidden BluetoothDevice
 * pairing methods through reflection and swaps byte order so WAV header fields can be written
 * little-endian. It also counts days between two dates and deletes a recording's sibling files.
 * Mutable static fields hold session values that other classes read and reset; WaveFile, for
 * example, sets yn_phone to null on each start of recording.
 */
package com.rendatra.yunjiantool.bluetoothbean;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rendatra.yunjiantool.application.MyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {
    public static String reply_textString = null;//提交自由反馈原因的数据
    public static final int EXAMPLE_WEEK = 32;
    public static final int EXAMPLE_DAY = 5;
    /**
     * Evaluated once, when Utils is first loaded, so MyApplication.filesDir must already be set by
     * then. delectFiles and WaveFile's .wav, .fhr and .json outputs all share this one directory.
     */
    public static final File RecordFile = getRecordDir();
    public static final String DEVICE_NAME = "L8D";
    public static final String DEVICE_NAME2 = "iFM";
    public static final String DEVICE_NAME3 = "LC";//L8D设备和iFM设备分别升级过狗后的设备名称前缀
    public static final String RECORD_SUFFIX = ".wav";
    public static final String MANUAL_SUFFIX = ".fhr";
    public static final String MANUAL_SUFFIX_7NIU = "_fhr.json.fhr";//检测数据对应的手动胎动.fhr文件后缀
    public static final String RECORD_FILE = "record_file";
    public static final String FHR_FILE = "record_fhr";
    public static final String WAV_FILE = "record_wav";
    public static final String MANUAL_FETAL = "manual_fetal";//把isKeyPress数据转化为手动胎动数据的存放目录
    public static final String JSON_SUFFIXS = ".json";
    public static final String JSON_SUFFIX = "_fhr.json";//json文件的的后缀
    public static final String MP3_SUFFIX = ".mp3";

    public static String bdate; //出生日期
    public static String pdate;
    public static String tname; //分娩医院名字
    public static String tlong;
    public static String age; //年龄
    public static String uid;
    public static String page;
    public static String pwd;
    public static String mid;  //医院id
    public static boolean NUM = false;

    public static boolean isExampleCanDeleted = false;

    public static final int RING_BUFFER_SIZE = 54;
    public final static int DISCOVER_COUNT = 5;

    public static final String F_NAME = "f_name";
    public static final String F_SCORE = "f_score";
    public static final String F_ID = "f_id";

    public static String tel;
    public static String yn_phone;

    //设置目录
    public static File getRecordDir() {
        // Builds filesDir/TMB/DATA one level at a time. Each level is created only when it is not
        // already a directory, and the result of mkdir is not checked.
        File file = new File(MyApplication.filesDir, MyApplication.TMB);
        if (file == null || !file.isDirectory())
            file.mkdir();
        file = new File(file, MyApplication.DATA);
        if (file == null || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }

    public static void deleteAllFiles() { //删除RecordFile下所有数据
        File dir = Utils.getRecordDir();
        if (!dir.exists()) {
            return;
        }
        // Only direct entries of the record directory are deleted. listFiles returns null when the
        // path is not a directory or cannot be read, and that case simply returns.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

    }

    /**
     * Invokes the public createBond method of btDevice through reflection on btClass. Reflection
     * failures reach the caller, and so does a null result, which fails while unboxing.
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    // 与设备配对

    static public boolean setPin(Class btClass, BluetoothDevice btDevice,
                                 String str) throws Exception {
        // Looks up setPin(byte[]) declared directly on btClass and passes str's bytes in the
        // platform default charset. Any exception is printed and becomes false, so false can mean
        // either refusal or failure.
        try {
            Method setPinMethod = btClass.getDeclaredMethod("setPin",
                    new Class[]{byte[].class});
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,
                    new Object[]{str.getBytes()});
            Log.v("returnValue", returnValue + "");
            return returnValue.booleanValue();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //过滤条件：蓝牙设备名前缀
    public static boolean checkDeviceName(String deviceName) {
        // Case-sensitive prefix test against LC, iFM and L8D. deviceName must be non-null.
        if (deviceName.startsWith(Utils.DEVICE_NAME3) || deviceName.startsWith(Utils.DEVICE_NAME2) || deviceName.startsWith(Utils.DEVICE_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverses the four bytes, so 0x11223344 becomes 0x44332211. RandomAccessFile.writeInt writes
     * big-endian, so writing the swapped value puts the bytes on disk little-endian, as the WAV
     * header needs. Each shifted part is masked to one byte, so sign extension of negative input
     * does not spread into other bytes.
     */
    public static int BigEndian2LittleEndian32(int iValue) {
        return ((iValue & 0x000000ff) << 24) | (((iValue >> 8) & 0x000000ff) << 16)
                | (((iValue >> 16) & 0x000000ff) << 8) | (((iValue >> 24) & 0x000000ff) << 0);
    }

    public static short BigEndian2LittleEndian16(short iValue) {
        // Two-byte swap: 0x1234 becomes 0x3412. The cast keeps the low 16 bits of the int result.
        return (short) (((iValue & 0x00ff) << 8) | (((iValue >> 8) & 0x000000ff) << 0));
    }

    public static byte[] BigEndian2Bytes(short sData[], int nPos, int nLen) {
        // Requires nPos + nLen at most sData.length, else returns null. Each sample is written low
        // byte first, so 200 samples give 400 bytes.
        if (nPos >= sData.length)
            return null;
        if (nPos + nLen > sData.length)
            return null;
        byte bData[] = new byte[nLen * 2];
        for (int i = 0; i < nLen; i++) {
            bData[i * 2] = (byte) (sData[nPos + i] & 0x00ff);
            bData[i * 2 + 1] = (byte) ((sData[nPos + i] >> 8) & 0x000000ff);
        }
        return bData;
    }

    /**
     * Counts whole days between the two dates parsed with the given pattern and offsets the count
     * from 280. The count is subtracted when start is on or after end, and added otherwise. For
     * example, end 10 days after start gives 290, and start 10 days after end gives 270. If either
     * string fails to parse, diff stays 0 and the result is 280.
     */
    public static int dataDiff(String end, String start, String format) {
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        long s1 = 0, s2 = 0, diff = 0;
        try {
            s2 = format1.parse(end).getTime();
            s1 = format1.parse(start).getTime();
            diff = s1 >= s2 ? s1 - s2 : s2 - s1;
        } catch (ParseException e) {
            e.printStackTrace();
            s1 = 0;
        }
        // Integer division drops partial days, so a gap of 36 hours counts as 1.
        int dif = (int) (diff / (24 * 60 * 60 * 1000));
        if (s1 >= s2) {
            return 280 - dif;
        } else {
            return 280 + dif;
        }
    }

    public static void delectFiles(String outputName) {
        // Targets the .wav, .fhr, .json and .mp3 files that share outputName in RecordFile.
        // File.delete returns false for any that are missing, which is ignored.
        File wavFile = new File(RecordFile, outputName + RECORD_SUFFIX);
        File fhrFile = new File(RecordFile, outputName + MANUAL_SUFFIX);
        File jsonFile = new File(RecordFile, outputName + JSON_SUFFIXS);
        File mp3File = new File(RecordFile, outputName + MP3_SUFFIX);
        fhrFile.delete();
        wavFile.delete();
        mp3File.delete();
        jsonFile.delete();
    }
}

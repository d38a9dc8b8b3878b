/*
 * Turns device packets into audio playback and recording files. Sound is ADPCM-decoded, or arrives
 * already decoded in analyse1, then played through an AudioTrack at 4000 Hz. While recording, the
 * sound is also appended as 16-bit little-endian PCM to a .wav file and fed to the LAME MP3
 * encoder. Six-byte heart-rate records collect in mFhrData under mFhrDataLock and are flushed to a
 * .fhr file. Each analyse variant compares isRecording with isRecord: a false-to-true change opens
 * the outputs, while true-to-false or isStop closes them through saveRecord, which then patches
 * the WAV header from mSamples.
 */
package com.rendatra.yunjiantool.bluetoothbean;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.example.lame.lame.JNIMp3eNCODE;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendatra.yunjiantool.application.MyApplication;
import com.rendatra.yunjiantool.utils.SharedPreferencesUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;

public class WaveFile {
    private Context mContext = null;
    /**
     * Decode buffer of 5120 samples. Pending samples occupy indexes 0 up to mHandlePos.
     */
    private short[] mHandleBuffer16bit = null;
    /**
     * Total samples written to the WAV file, which sizes the header. It is reset in
     * writeWaveHeader and clear.
     */
    private int mSamples = 0;
    private AudioTrack mAudioTrack;
    /**
     * Sample rate for both playback and the WAV header. At 16-bit mono this is 8000 bytes per
     * second.
     */
    private static final int FREQ = 4000;
    private int mHandlePos = 0;
    private DataOutputStream mDos = null;
    private DataOutputStream mFHRDos = null;
    /**
     * Pending heart-rate records. Under the lock the list is replaced with a new one rather than
     * cleared, so a list already taken by writeFhr stays intact.
     */
    private ArrayList<byte[]> mFhrData = new ArrayList<byte[]>();
    private Object mFhrDataLock = new Object();
    /**
     * -1 means no record is held. getCurrData sets this to the newest index, and writeFhr then
     * keeps the records from this index onward pending instead of writing them.
     */
    private int mFhrDataHolderIndex = -1;
    /**
     * Recording state seen on the previous call. Each analyse variant compares it with its
     * isRecording argument to detect a start or stop.
     */
    public boolean isRecord = false;
    private String bluetoothName = null;
    public boolean isTocoExist = false;
    public File mFhrFile;
    public File mWavFile;
    public String mOutputName;
    public int shiyanCount = 0;
    /**
     * Counts packets for iFM10B devices so that some records are added twice.
     */
    public int iFM10BLostDataCount = 0;
    public JNIMp3eNCODE mLamp = null;
    public static String LAMETAG = "LAME_MAIN";
    private ArrayList<FhrData> fhrDatas = new ArrayList<>();
    File fhrFileJson;


    /**
     * Allocates the sample buffer and the header with its fixed RIFF, WAVE, fmt and data IDs. The
     * name is written into the FHR header, or the text null is written when no name was given.
     */
    public WaveFile(Context con, String name) {
        mContext = con;

        bluetoothName = name;

        if (mHandleBuffer16bit == null)
            mHandleBuffer16bit = new short[5120];
        if (mWaveHeader == null) {
            mWaveHeader = new WaveHeader();
            mWaveHeader.mRiffID = new byte[]{'R', 'I', 'F', 'F'};
            mWaveHeader.mRiffFormat = new byte[]{'W', 'A', 'V', 'E'};
            mWaveHeader.mFmtID = new byte[]{'f', 'm', 't', ' '};
            mWaveHeader.mDataID = new byte[]{'d', 'a', 't', 'a'};
        }
    }

    /**
     * Leaves bluetoothName null, so prepareFhr writes the device as the text null.
     */
    public WaveFile(Context con) {
        mContext = con;

        if (mHandleBuffer16bit == null)
            mHandleBuffer16bit = new short[5120];
        if (mWaveHeader == null) {
            mWaveHeader = new WaveHeader();
            mWaveHeader.mRiffID = new byte[]{'R', 'I', 'F', 'F'};
            mWaveHeader.mRiffFormat = new byte[]{'W', 'A', 'V', 'E'};
            mWaveHeader.mFmtID = new byte[]{'f', 'm', 't', ' '};
            mWaveHeader.mDataID = new byte[]{'d', 'a', 't', 'a'};
        }
    }

    /**
     * Entry point for BluetoothData packets. isStop releases the player, saves any recording and
     * resets counters. A change in isRecording opens or closes the outputs before the packet
     * itself is handled.
     */
    public void analyse(BluetoothData data, boolean isStop, boolean isRecording) {
        if (isStop) {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            if (isRecord) {
                saveRecord(true);
                isRecord = false;
            }
            clear();
            return;
        }
        if (isRecord != isRecording) {
            if (isRecord && !isRecording) {
                saveRecord(false);
            } else if (!isRecord && isRecording) {
                clearFhrData();
                prepareWav();
                prepareFhr();
                Utils.yn_phone = null;
                prepareMp3();
            }
            isRecord = isRecording;
        }
        if (data.dataType == 1) {  //是声音数据
            int handleStart = mHandlePos;
            // Decoded samples are appended at mHandlePos and the return value is their count.
            // While recording, the buffer grows across packets until the 200-sample flush below.
            int decoded = ADPCM.decodeAdpcm(mHandleBuffer16bit, mHandlePos, data.mValue, 0, 100, 107);
            mHandlePos += decoded;
            Test.playCount++;
            data.isHandled = true;
            if (mAudioTrack == null)
                prepareAudioTrack();

            // Plays 200 samples starting at this packet's first decoded sample.
            mAudioTrack.write(mHandleBuffer16bit, handleStart, 200);
            mAudioTrack.flush();
            // When not recording, the buffer is reused from index 0 for every packet.
            if (!isRecord) {
                mHandlePos = 0;
            } else {
                // While recording, samples accumulate until at least 200, then go to the MP3
                // encoder and the WAV file and are counted in mSamples, which later sizes the WAV header.
                if (mHandlePos >= 200) {
                    try {

                        //LAME
                        encodeMp3(mHandleBuffer16bit, 0, mHandlePos);

                        byte[] bData = Utils.BigEndian2Bytes(mHandleBuffer16bit, 0, mHandlePos);
                        mDos.write(bData, 0, bData.length);
                        Test.waveCount += mHandlePos;
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (mDos != null) {
                                mDos.flush();
                                mDos.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    mSamples += mHandlePos;
                    mHandlePos = 0;
                }
            }
        } else if (data.dataType == 2) {  //心率数据
            // A record is bytes 3, 5, 6, 7 and 8 of the payload plus a trailing counter byte. That
            // counter starts at 0 and is incremented by getCurrData.
            byte[] cur = new byte[]{data.mValue[3], data.mValue[5], data.mValue[6], data.mValue[7], data.mValue[8], (byte) 0};
            data.isHandled = true;
            synchronized (mFhrDataLock) {
                mFhrData.add(cur);
                // For iFM10B devices every second record is added twice. The counter goes 0→1 on
                // one packet and back to 0 with a duplicate on the next, giving 3 records per 2
                // packets.
                if (MyApplication.mBluetoothDeviceName.contains("iFM10B")) {
                    if (iFM10BLostDataCount < 1) {
                        iFM10BLostDataCount++;
                    } else {
                        iFM10BLostDataCount = 0;
                        mFhrData.add(cur);
                    }
                }
            }
            // Once more than four records are pending they are written while recording. Otherwise
            // all but the newest are dropped.
            if (mFhrData.size() > 4) {
                if (isRecord) {
                    writeFhr(false, isStop);
                } else {
                    clearFhrData();
                }
            }
        }
    }

    /**
     * Writes leftover samples and all pending records, then closes both streams and patches the
     * WAV header. isFinal false passes isStop false to writeFhr, so the newest record stays
     * pending to seed the next recording. The finally block nulls the streams and the name, so the
     * next prepare call makes new files under a new name.
     */
    public void saveRecord(boolean isFinal) {
        try {
            if (mDos != null) {
                writeWav();
                mDos.close();
            }
            if (mFHRDos != null) {
                writeFhr(true, isFinal);
                mFHRDos.close();
            }
            if (mWavFile != null)
                writeWaveHeader();

            //LAME
            stopMp3();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            mDos = null;
            mFHRDos = null;
            mWavFile = null;
            mFhrFile = null;
            mOutputName = null;
        }
    }

    //Wav Head
    private WaveHeader mWaveHeader = null;

    /**
     * Keeps only the newest record, so a new recording starts from the latest reading.
     * mFhrDataHolderIndex is left unchanged.
     */
    public void clearFhrData() {
        byte[] last = null;
        synchronized (mFhrDataLock) {
            if (mFhrData.size() > 0)
                last = mFhrData.get(mFhrData.size() - 1);
            mFhrData = new ArrayList<byte[]>();
            if (last != null) {
                mFhrData.add(last);
            }
        }
    }

    private void writeWaveHeader() {
        // For 4000 samples, one second of audio, the data size is 8000 and the RIFF size is 8036,
        // which adds the 36 header bytes after the size field.
        mWaveHeader.mRiffSize = mSamples * (16 / 8) + 36;
        mWaveHeader.mFmtSize = 16;
        mWaveHeader.mFormatTag = 1;
        mWaveHeader.mChannels = 1;
        mWaveHeader.mSamplesPerSec = FREQ;
        mWaveHeader.mBitsPerSample = 16;
        mWaveHeader.mAvgBytesPerSec = mWaveHeader.mSamplesPerSec * mWaveHeader.mBitsPerSample / 8;
        mWaveHeader.mBlockAlign = 2;
        mWaveHeader.mDataSize = mSamples * 2;
        // Reset before the file write, so the next recording counts from zero even if writing the
        // header fails.
        mSamples = 0;
        try {
            // Seeks to 0 to overwrite the 44 zero bytes reserved by prepareWav. The fields below
            // total exactly 44 bytes, each multi-byte value swapped so it lands little-endian.
            RandomAccessFile mRandomAccessFile = new RandomAccessFile(mWavFile, "rw");
            mRandomAccessFile.seek(0);
            mRandomAccessFile.write(mWaveHeader.mRiffID);
            mRandomAccessFile.writeInt(Utils.BigEndian2LittleEndian32(mWaveHeader.mRiffSize));
            mRandomAccessFile.write(mWaveHeader.mRiffFormat);
            mRandomAccessFile.write(mWaveHeader.mFmtID);
            mRandomAccessFile.writeInt(Utils.BigEndian2LittleEndian32(mWaveHeader.mFmtSize));
            mRandomAccessFile.writeShort(Utils.BigEndian2LittleEndian16(mWaveHeader.mFormatTag));
            mRandomAccessFile.writeShort(Utils.BigEndian2LittleEndian16(mWaveHeader.mChannels));
            mRandomAccessFile.writeInt(Utils.BigEndian2LittleEndian32(mWaveHeader.mSamplesPerSec));
            mRandomAccessFile.writeInt(Utils.BigEndian2LittleEndian32(mWaveHeader.mAvgBytesPerSec));
            mRandomAccessFile.writeShort(Utils.BigEndian2LittleEndian16(mWaveHeader.mBlockAlign));
            mRandomAccessFile.writeShort(Utils.BigEndian2LittleEndian16(mWaveHeader.mBitsPerSample));
            mRandomAccessFile.write(mWaveHeader.mDataID);
            mRandomAccessFile.writeInt(Utils.BigEndian2LittleEndian32(mWaveHeader.mDataSize));
            mRandomAccessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets counters, the name and the held index. Streams and pending records are left
     * untouched.
     */
    public void clear() {
        mSamples = 0;
        mHandlePos = 0;
        mOutputName = null;
        mFhrDataHolderIndex = -1;
    }

    public void prepareFhr() {
        if (mOutputName == null)
            mOutputName = this.getOutputName();
        Log.e("dispServiceStatus", mOutputName);
        // A new file is made only when no FHR stream is open. saveRecord nulls mFHRDos, so each
        // recording gets its own file.
        if (mFHRDos == null) {
            mFhrFile = new File(Utils.RecordFile, mOutputName + ".fhr");
            try {
                if (!mFhrFile.exists())
                    mFhrFile.createNewFile();
                String device = bluetoothName;
                if (device == null)
                    device = "null";
                String[] arr = mOutputName.split("_");
                // A header is written only for names with three or four underscore-separated
                // parts, taking two integers and a long from the last three parts. Names of any
                // other shape get no header.
                if (arr.length == 3) {
                    new FhrHeader(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), device, Long.valueOf(arr[2])).writeToFile(mFhrFile);
                } else if (arr.length == 4) {
                    new FhrHeader(Integer.valueOf(arr[1]), Integer.valueOf(arr[2]), device, Long.valueOf(arr[3])).writeToFile(mFhrFile);
                }

                // Append mode keeps the header just written. A leading zeroed record follows, with
                // bit 0x40 of byte 4 set when isTocoExist is false.
                mFHRDos = new DataOutputStream(new FileOutputStream(mFhrFile, true));
                byte cur[] = new byte[6];
                if (!isTocoExist)
                    cur[4] |= 0x40;
                mFHRDos.write(cur);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void prepareWav() {
        if (mOutputName == null)
            mOutputName = this.getOutputName();
        if (mDos == null) {
            mWavFile = new File(Utils.RecordFile, mOutputName + ".wav");
            try {
                if (!mWavFile.exists())
                    mWavFile.createNewFile();
                Log.e("mWavFile", mWavFile.getAbsolutePath() + "");
                // The stream does not append, so an existing file of the same name is overwritten.
                // The 44 zero bytes reserve room for the header that writeWaveHeader fills in at
                // save time.
                mDos = new DataOutputStream(new FileOutputStream(mWavFile));
                byte[] doh = new byte[44];
                mDos.write(doh);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (mDos != null)
                        mDos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void prepareAudioTrack() {
        // Buffer is three times the minimum for 4000 Hz mono 16-bit. Stream mode with play()
        // started at once lets each packet's write be heard as it arrives.
        int buffSize = 3 * AudioTrack.getMinBufferSize(WaveFile.FREQ,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, WaveFile.FREQ,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffSize,
                AudioTrack.MODE_STREAM);
        mAudioTrack.setStereoVolume(
                AudioTrack.getMaxVolume(),
                AudioTrack.getMaxVolume());
        mAudioTrack.flush();
        mAudioTrack.play();
    }

    private void writeWav() {
        // Writes the samples still below the 200-sample flush threshold at save time. Nothing is
        // written when none are pending.
        if (mHandlePos == 0)
            return;
        try {
            byte[] bData = Utils.BigEndian2Bytes(mHandleBuffer16bit, 0, mHandlePos);
            mDos.write(bData, 0, bData.length);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                mDos.flush();
                mDos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        mSamples += mHandlePos;
        mHandlePos = 0;
    }

    public void writeFhr(boolean clear, boolean isStop) {
        // tmp is taken before the lock. Inside the lock mFhrData becomes a fresh list, so later
        // packets do not mix into what is being written.
        ArrayList<byte[]> tmp = mFhrData;
        synchronized (mFhrDataLock) {
            if (clear)
                mFhrDataHolderIndex = -1;
            int startIndex = mFhrDataHolderIndex;
            mFhrData = new ArrayList<byte[]>();
            // With the held index at 3 and five records in tmp, records 3 and 4 move to the new
            // list and the index becomes 0, still pointing at the held record. Records 0 to 2 are
            // written.
            if (startIndex != -1) {
                for (int i = startIndex; i < tmp.size(); i++) {
                    mFhrData.add(tmp.get(i));
                }
                mFhrDataHolderIndex = 0;
                // removeAll compares arrays by reference, so exactly the moved records leave tmp.
                tmp.removeAll(mFhrData);
            }
            // On a non-final save the newest written record is also kept pending, so the next
            // recording starts from it.
            if (clear && !isStop && tmp.size() > 0) {
                if (mFhrData.size() == 0)
                    mFhrData.add(tmp.get(tmp.size() - 1));
            }
        }

        int nSize = tmp.size();
        Test.fhrcount += nSize;
        Log.e("Test", "Test...size=" + nSize);
        // Each record must have at least 6 bytes, of which the first 6 are copied. Five records
        // make 30 bytes.
        int dataSize = nSize * 6;
        byte[] fhr = new byte[dataSize];
        int pos = 0;
        for (int i = 0; i < nSize; i++) {
            byte[] cur = tmp.get(i);
            fhr[pos++] = cur[0];
            fhr[pos++] = cur[1];
            fhr[pos++] = cur[2];
            fhr[pos++] = cur[3];
            fhr[pos++] = cur[4];
            fhr[pos++] = cur[5];
            shiyanCount++;
        }
        try {
            mFHRDos.write(fhr);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                mFHRDos.flush();
                mFHRDos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Base name for the .wav, .fhr, .mp3 and .json files: ytxtool, the stored phone (empty by
     * default), an underscore, then the current time in milliseconds.
     */
    public String getOutputName() {
        long time = Calendar.getInstance().getTimeInMillis();
        return "ytxtool" + SharedPreferencesUtils.getValue(mContext,"yunjiantool","phone","") + "_" + time;
    }

    /**
     * Returns the newest pending record itself, not a copy, so a caller's changes reach the file.
     * Its counter byte is incremented and the record is marked as held, so the next writeFhr keeps
     * it pending. Returns null when nothing is pending.
     */
    public byte[] getCurrData() {
        byte[] result = null;
        synchronized (mFhrDataLock) {
            if (mFhrData.size() == 0)
                return result;
            mFhrDataHolderIndex = mFhrData.size() - 1;
            result = mFhrData.get(mFhrDataHolderIndex);
            result[5] ++;
        }
        return result;
    }

    /**
     * Sets bit 0x08 of byte 3 in the given record and releases the hold, so the next writeFhr
     * writes everything pending.
     */
    public void changeBeat(byte[] data) {
        data[3] |= 0x08;
        synchronized (mFhrDataLock) {
            mFhrDataHolderIndex = -1;
        }
    }

    /**
     * Same as changeBeat, but sets bit 0x10 of byte 3.
     */
    public void changeTocoResetState(byte[] data) {
        data[3] |= 0x10;
        synchronized (mFhrDataLock) {
            mFhrDataHolderIndex = -1;
        }
    }

    /**
     * 初始化mp3信息
     */
    public void prepareMp3() {
        //获取LAME对象
        mLamp = JNIMp3eNCODE.getLamp();
        //调用底层LAME的函数，获取当前LAME的版本
        String version = mLamp.getVersion();
        Log.e(LAMETAG, "version: " + version);
        // Needs mWavFile from prepareWav, so the MP3 gets the WAV path with its extension
        // replaced.
        String outputString = mWavFile.toString().substring(0, mWavFile.toString().lastIndexOf("."));
        String final_out_path = outputString + ".mp3";//和wav同样时间戳mp3
        //调用底层这个函数，将mp3输出路径传递过去
        mLamp.initMp3(final_out_path);

    }

    /**
     * closeMp3 runs whenever mLamp is set, and mLamp is not cleared afterwards.
     */
    public void stopMp3() {
        //如果mLamp存在就结束MP3编码，否则不进行任何操作
        if (mLamp != null) {
            Log.e(LAMETAG, "stopMp3()... ");
            //调用底层函数，不再输入原始的PCM，做LAME最终的输出MP3的收尾工作,MP3只有这种方式才写入头部信息
            mLamp.closeMp3();
        } else {
            mLamp = null;
        }

    }

    /**
     * Sends the first count samples of buffer to the encoder. prepareMp3 must have set mLamp
     * first.
     */
    public void encodeMp3(short[] buffer, int offset, int count) {
        //让底层处理这个函数
        mLamp.encode(buffer, count);

    }

    /**
     * json文件的写入
     */
    public void FhrJson() {
        // Serializes fhrDatas as a JSON array into mOutputName.json. An existing file is
        // overwritten, and an empty list writes nothing.
        if (fhrDatas.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        String typelist = gson.toJson(fhrDatas, new TypeToken<ArrayList<FhrData>>() {
        }.getType());
        fhrFileJson = new File(Utils.RecordFile, mOutputName + ".json");
        if (fhrFileJson.exists()) {
            Log.i("myTag", "文件存在");
        } else {
            try {
                fhrFileJson.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("myTag", "文件创建成功");
        }
        try {
            FileOutputStream fos = new FileOutputStream(fhrFileJson);
            fos.write(typelist.getBytes());
            fos.close();
            Log.i("myTag", "json数据保存到成功！！！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a raw record per call and stores value itself. When recording, a stop saves and
     * returns without calling clear. This variant never prepares an MP3.
     */
    public void analyse(byte[] value, boolean isStop, boolean isRecording, FhrData fhrData) {
        if (isStop) {
            if (isRecord) {
                saveRecord(true);
                isRecord = false;
                return;
            }
            clear();
            return;
        }
        if (isRecord != isRecording) {
            if (isRecord && !isRecording) {
                saveRecord(false);
            } else if (!isRecord && isRecording) {
                clearFhrData();
                prepareWav();
                prepareFhr();
                Utils.yn_phone = null;
            }
            isRecord = isRecording;
        }
        synchronized (mFhrDataLock) {
            mFhrData.add(value);
            // For iFM10B devices every fifth record is added twice. The counter runs 0 to 3 on
            // four packets and resets with a duplicate on the fifth, giving 6 records per 5
            // packets.
            if (MyApplication.mBluetoothDeviceName.contains("iFM10B")) {
                if (iFM10BLostDataCount < 4) {
                    iFM10BLostDataCount++;
                } else {
                    iFM10BLostDataCount = 0;
                    mFhrData.add(value);
                }
            }
        }
        if (mFhrData.size() > 4) {
            if (isRecord) {
                writeFhr(false, isStop);
            } else {
                clearFhrData();
            }
        }
    }

    /**
     * 屏幕无声音和心率数据，就这些数据集中于此  数据分离
     *
     * @param data
     * @param isStop
     * @param isRecording
     */
    public void analyse(byte[] data, boolean isStop, boolean isRecording) {
        if (isStop) {
            if (isRecord) {
                saveRecord(true);
                isRecord = false;
            }
            clear();
            return;
        }
        if (isRecord != isRecording) {
            if (isRecord && !isRecording) {
                saveRecord(false);
            } else if (!isRecord && isRecording) {
                // Opens the WAV and FHR outputs on a start of recording.
                clearFhrData();
                prepareWav();
                prepareFhr();
                Utils.yn_phone = null;
            }
            isRecord = isRecording;
        }
        synchronized (mFhrDataLock) {
            mFhrData.add(data);
            // Same pattern as above: every fifth record on iFM10B devices is added twice.
            if (MyApplication.mBluetoothDeviceName.contains("iFM10B")) {
                if (iFM10BLostDataCount < 4) {
                    iFM10BLostDataCount++;
                } else {
                    iFM10BLostDataCount = 0;
                    mFhrData.add(data);
                }
            }
        }
        if (mFhrData.size() > 4) {
            if (isRecord) {
                writeFhr(false, isStop);
            } else {
                clearFhrData();
            }
        }
    }


    /**
     * analyse1 屏幕有声音,那这些数据收集于此 也就是数据集中
     *
     * @param shortValue
     * @param nNR
     * @param value
     * @param isStop
     * @param isRecording
     */
    public void analyse1(short[] shortValue, int nNR, byte[] value, boolean isStop, boolean isRecording) {
        if (isStop) {
            if (isRecord) {
                saveRecord(true);
                isRecord = false;
            }
            clear();
            return;
        }
        if (isRecord != isRecording) {
            if (isRecord && !isRecording) {
                saveRecord(false);
            } else if (!isRecord && isRecording) {
                clearFhrData();
                prepareWav();
                prepareFhr();
                // Must follow prepareWav, because the MP3 path is derived from mWavFile.
                prepareMp3();
                Utils.yn_phone = null;
            }
            isRecord = isRecording;
        }

        // Samples arrive already decoded. mHandlePos only counts them and nothing is copied into
        // mHandleBuffer16bit; the nNR samples go straight to the MP3 encoder and the WAV file.
        mHandlePos += nNR;
        if (!isRecord) {
            mHandlePos = 0;
        } else {

            try {
                //LAME
                encodeMp3(shortValue, 0, nNR);

                byte[] bData = Utils.BigEndian2Bytes(shortValue, 0, nNR);
                mDos.write(bData, 0, bData.length);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (mDos != null) {
                        mDos.flush();
                        mDos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // mHandlePos equals nNR here, so mSamples grows by exactly the samples passed in.
            mSamples += mHandlePos;
            mHandlePos = 0;
        }

        // No iFM10B duplication here: exactly one record is added per call.
        synchronized (mFhrDataLock) {
            mFhrData.add(value);
        }
        if (mFhrData.size() > 4) {
            if (isRecord) {
                writeFhr(false, isStop);
            } else {
                clearFhrData();
            }
        }

    }
}

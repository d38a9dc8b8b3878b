package com.rendatra.yunjiantool.bluetoothbean;

/**
 * wav音频数据格式
 */
public class WaveHeader {
    /**
     * Fields follow the RIFF/WAVE header layout in order. The four-byte arrays hold ASCII tags.
     */
    public byte[] mRiffID;//用4个字母来表示 这是wav 0X52494646
    public int mRiffSize;//除掉前8个字节, 后面的所有数据的总字节数, 4个字节
    public byte[] mRiffFormat;//用4个字母表示 WAVE 0X57415645
    public byte[] mFmtID;//用4个字母表示  有的有空格有的没有 形式如["f""m""t"]  0X666d7420
    //以上四个字母用来规定 声音的格式
    public int mFmtSize;//表示以下格式要占的字节数
    public short mFormatTag;//1表示线性PCM编码
    public short mChannels;//单声道为1, 双声道为2
    public int mSamplesPerSec;//采样频率
    /**
     * For PCM this is mSamplesPerSec * mBlockAlign. For example, 16000 Hz at 2 bytes per block
     * gives 32000.
     */
    public int mAvgBytesPerSec;//每秒字节数
    /**
     * This is mChannels * mBitsPerSample / 8. For example, stereo 16-bit gives 2 * 16 / 8 = 4.
     */
    public short mBlockAlign;//采样一次占用字节数
    public short mBitsPerSample;//采样一次长度 PCM规定 8或16
    public byte[] mDataID;//four bytes: data
    public int mDataSize;//数据部分的字节数
}

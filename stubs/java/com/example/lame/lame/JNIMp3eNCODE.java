/*
 * Encodes PCM shorts to an MP3 file through jump3r: initMp3 opens encoder and file, encode
 * appends, and closeMp3 flushes and closes; a repeated closeMp3 returns at once.
 */
package com.example.lame.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.Version;

import java.io.FileOutputStream;
import java.io.IOException;
import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the native LAME wrapper (JNI): encodes the 4000 Hz mono 16-bit PCM it is given
 * into a real MP3 file through jump3r, a Java port of LAME.
 */
public class JNIMp3eNCODE {
    private LameEncoder mEncoder;
    private FileOutputStream mOutput;
    private byte[] mMp3Buffer;

    public static JNIMp3eNCODE getLamp() {
        return new JNIMp3eNCODE();
    }

    public String getVersion() {
        return new Version().getLameVersion();
    }

    public void initMp3(String path) {
        mEncoder = new LameEncoder(new AudioFormat(4000f, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        mMp3Buffer = new byte[mEncoder.getMP3BufferSize()];
        try {
            mOutput = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void encode(short[] buffer, int count) {
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            pcm[i * 2] = (byte) buffer[i];
            pcm[i * 2 + 1] = (byte) (buffer[i] >> 8);
        }
        write(mEncoder.encodeBuffer(pcm, 0, pcm.length, mMp3Buffer));
    }

    public void closeMp3() {
        if (mEncoder == null)
            return;
        write(mEncoder.encodeFinish(mMp3Buffer));
        mEncoder.close();
        mEncoder = null;
        try {
            mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(int len) {
        try {
            mOutput.write(mMp3Buffer, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

package com.rendatra.yunjiantool.bluetoothbean;

/**
 * Counters of one recording: sound packets played, samples encoded, FHR records written.
 */
public class Test {
    public static int playCount = 0;
    public static int waveCount = 0;
    public static int fhrcount = 0;

    public static void clean() {
        playCount = 0;
        waveCount = 0;
        fhrcount = 0;
    }
}

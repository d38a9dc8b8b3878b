package com.rendatra.yunjiantool.bluetoothbean;

/**
 * Counts the chart's points of a monitoring and the time since startT.
 */
public class Listener {
    public int secTime = 0;//已监测秒数
    public String timing = formatTime(0);
    public int beatTimes = 0;
    public long startT = System.currentTimeMillis();

    /**
     * One chart point, every 500 ms.
     */
    public static class TimeData {
        public int heartRate;
        public int tocoWave;
        public int afmWave;
        public int status1;
        public int status2;
        public int beatZd;//胎动标记
        public int beatBd;

        public TimeData() {
        }

        public TimeData(int heartRate, int tocoWave) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
        }

        public TimeData(int heartRate, int tocoWave, int afmWave, int status1, int status2, int beatZd) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
            this.afmWave = afmWave;
            this.status1 = status1 & 0xFF;
            this.status2 = status2 & 0xFF;
            this.beatZd = beatZd;
        }
    }

    public void addBeat(TimeData data) {
        beatTimes++;
        save();
    }

    /**
     * Keeps the time reached since startT in secTime and timing.
     */
    public void save() {
        secTime = (int) ((System.currentTimeMillis() - startT) / 1000);
        timing = formatTime(secTime);
    }

    public static String formatTime(int s) {
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}

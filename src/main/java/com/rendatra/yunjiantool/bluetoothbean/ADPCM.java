package com.rendatra.yunjiantool.bluetoothbean;

/**
 * IMA ADPCM decoder of the device's sound frames, 2 samples a byte, low nibble first.
 */
public class ADPCM {
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
            34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
            253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282,
            1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350,
            22385, 24623, 27086, 29794, 32767};

    /**
     * Decodes the len ADPCM bytes that end the frame of frameLen bytes at frame[off], just before
     * its checksum byte, from the predictor (16 bits, low byte first) and step index stored in the
     * 3 bytes before them. Returns the number of samples written to out from outPos.
     */
    public static int decodeAdpcm(short[] out, int outPos, byte[] frame, int off, int len, int frameLen) {
        int start = off + frameLen - 1 - len;
        int predictor = (short) ((frame[start - 3] & 0xFF) | (frame[start - 2] << 8));
        int index = Math.min(88, frame[start - 1] & 0xFF);
        int n = 0;
        for (int i = 0; i < len * 2; i++) {
            int code = (frame[start + i / 2] >> (i % 2 * 4)) & 0x0F;
            int step = STEP_TABLE[index];
            int diff = step >> 3;
            if ((code & 4) != 0) diff += step;
            if ((code & 2) != 0) diff += step >> 1;
            if ((code & 1) != 0) diff += step >> 2;
            predictor += (code & 8) != 0 ? -diff : diff;
            predictor = Math.max(-32768, Math.min(32767, predictor));
            index = Math.max(0, Math.min(88, index + INDEX_TABLE[code]));
            out[outPos + n++] = (short) predictor;
        }
        return n;
    }
}

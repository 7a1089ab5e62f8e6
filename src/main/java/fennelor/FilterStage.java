package fennelor;

import java.util.Arrays;

/**
 * One decimation stage of DsdDecimator: a Kaiser-windowed sinc low-pass with unity DC gain, designed
 * at construction for the stage's place in the chain to 352.8 kHz. One-bit input (most significant
 * bit first, 1 = +1, 0 = -1) is filtered byte-wise through lookup tables and decimated by 8; the
 * other forms filter doubles and keep every ratio-th value. The history of each slot (channel or
 * state number) carries over between calls. Lengths are expected to be multiples of the ratio.
 */
public class FilterStage {

    private static final double OUTPUT_RATE = 352800;
    /** Flat up to here. */
    private static final double PASS = 40000;
    /** The final stages cut the shaped DSD noise from here up. */
    private static final double STOP = 100000;

    /**
     * Input rate as a multiple of 352.8 kHz and decimation factor per stage number. 0, 1, 2 and 7 take
     * DSD64, 128, 256 and 512 bits; 6 (no decimation), 4 and 3 end the chain; 8 is the middle stage
     * of DSD512. 5 is built by DsdDecimator but used by no rate.
     */
    private static final int[] RATE = {8, 16, 32, 4, 2, 2, 1, 64, 8};
    private static final int[] FACTOR = {8, 8, 8, 4, 2, 2, 1, 8, 2};

    private final double[] taps;
    private final double[][] tables;
    private double[][] history = new double[0][];
    private int[][] byteHistory = new int[0][];

    public FilterStage(int stage) {
        double rate = RATE[stage] * OUTPUT_RATE;
        double outRate = rate / FACTOR[stage];
        boolean last = stage >= 3 && stage <= 6;
        // Intermediate stages only keep what would alias below STOP out of the next rate.
        double stop = last ? STOP : outRate - STOP;
        double attenuation = last ? 100 : 120;
        int length = (int) Math.ceil((attenuation - 7.95) / (14.36 * (stop - PASS) / rate)) + 1;
        boolean bits = stage == 0 || stage == 1 || stage == 2 || stage == 7;
        if (bits) {
            length = (length + 7) / 8 * 8;
        }
        taps = design(length, (PASS + stop) / 2 / rate, 0.1102 * (attenuation - 8.7));
        tables = bits ? buildTables(taps) : null;
    }

    /**
     * Windowed sinc of the given length, cutoff as a fraction of the rate, normalised to a sum of 1.
     */
    private static double[] design(int length, double cutoff, double beta) {
        double[] h = new double[length];
        double middle = (length - 1) / 2.0;
        double sum = 0;
        for (int i = 0; i < length; i++) {
            double x = i - middle;
            double sinc = x == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * x) / (Math.PI * x);
            double r = x / middle;
            h[i] = sinc * bessel(beta * Math.sqrt(Math.max(0, 1 - r * r))) / bessel(beta);
            sum += h[i];
        }
        for (int i = 0; i < length; i++) {
            h[i] /= sum;
        }
        return h;
    }

    private static double bessel(double x) {
        double sum = 1, term = 1;
        for (int k = 1; k < 60; k++) {
            term *= (x / (2 * k)) * (x / (2 * k));
            sum += term;
        }
        return sum;
    }

    /**
     * tables[j][b] is the filter's sum over byte b when it lies j bytes before the newest one.
     */
    private static double[][] buildTables(double[] h) {
        double[][] t = new double[h.length / 8][256];
        for (int j = 0; j < t.length; j++) {
            for (int b = 0; b < 256; b++) {
                double acc = 0;
                for (int p = 0; p < 8; p++) {
                    acc += (((b >> (7 - p)) & 1) * 2 - 1) * h[8 * j + 7 - p];
                }
                t[j][b] = acc;
            }
        }
        return t;
    }

    /**
     * One-bit input: one output per input byte, so the rate falls by 8. table names the stage's
     * table set and equals the stage number.
     */
    public void filter(int channel, int table, int length, byte[] input, double[] output) {
        if (byteHistory.length <= channel) {
            byteHistory = Arrays.copyOf(byteHistory, channel + 1);
        }
        int keep = tables.length - 1;
        if (byteHistory[channel] == null) {
            // Starts from silence: the alternating pattern sums to zero.
            byteHistory[channel] = new int[keep];
            Arrays.fill(byteHistory[channel], 0x55);
        }
        int[] work = new int[keep + length];
        System.arraycopy(byteHistory[channel], 0, work, 0, keep);
        for (int i = 0; i < length; i++) {
            work[keep + i] = input[i] & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            double acc = 0;
            for (int j = 0; j < tables.length; j++) {
                acc += tables[j][work[keep + i - j]];
            }
            output[i] = acc;
        }
        System.arraycopy(work, length, byteHistory[channel], 0, keep);
    }

    /**
     * Filters without decimation.
     */
    public void filter(int state, int length, double[] input, double[] output) {
        filter(state, 1, length, input, output);
    }

    /**
     * 8-bit PCM input, filtered without decimation.
     */
    public void filter(int state, int length, byte[] input, double[] output) {
        filter(state, 1, length, toDoubles(input, length), output);
    }

    /**
     * Filters and keeps every ratio-th value: length / ratio outputs. input and output may be one
     * array.
     */
    public void filter(int state, int ratio, int length, double[] input, double[] output) {
        if (history.length <= state) {
            history = Arrays.copyOf(history, state + 1);
        }
        int keep = taps.length - 1;
        if (history[state] == null) {
            history[state] = new double[keep];
        }
        double[] work = new double[keep + length];
        System.arraycopy(history[state], 0, work, 0, keep);
        System.arraycopy(input, 0, work, keep, length);
        int count = length / ratio;
        for (int i = 0; i < count; i++) {
            int newest = keep + i * ratio + ratio - 1;
            double acc = 0;
            for (int k = 0; k < taps.length; k++) {
                acc += taps[k] * work[newest - k];
            }
            output[i] = acc;
        }
        System.arraycopy(work, length, history[state], 0, keep);
    }

    /**
     * 8-bit PCM input, filtered and decimated by ratio.
     */
    public void filterPcm(int state, int ratio, int length, byte[] input, double[] output) {
        filter(state, ratio, length, toDoubles(input, length), output);
    }

    private static double[] toDoubles(byte[] input, int length) {
        double[] values = new double[length];
        for (int i = 0; i < length; i++) {
            values[i] = input[i] / 128.0;
        }
        return values;
    }
}

package fennelor;

/**
 * Low-pass FIR filters for changing the rate by a whole factor: bank 0 ×2, 1 ×4, 2 ×5 (44.1 kHz
 * family), 3 ×2, 4 ×3, 5 ×7 (48 kHz family). The taps are a Kaiser-windowed sinc computed at
 * construction. Filter state is kept per stage number (0-9), so one bank can serve several steps of
 * a chain and each step carries on seamlessly from block to block.
 */
public class PolyphaseFilterBank {

    private static final int[] FACTORS = {2, 4, 5, 2, 3, 7};
    private static final int STAGES = 10;
    /**
     * Stopband attenuation in dB.
     */
    private static final double ATTENUATION = 110.0;

    private final int factor;
    /**
     * Taps split by phase for interpolation: phases[k][j] = taps[j * factor + k] * factor.
     */
    private final double[][] phases;
    /**
     * All taps, for decimation.
     */
    private final double[] taps;
    private final double[][][] history = new double[STAGES][2][];
    private final int[] skip = new int[STAGES];
    private double[] work = new double[0];

    /**
     * Banks 0, 3 and 4 work at audio rates, so their transition band ends at the lower rate's
     * Nyquist frequency and starts 20 kHz in 44.1 kHz (0.4535 of it). Banks 1, 2 and 5 only see
     * audio already limited to a quarter of their lower rate and get a wide band, 0.25 to 0.75.
     */
    public PolyphaseFilterBank(int bank) {
        factor = FACTORS[bank];
        boolean sharp = bank == 0 || bank == 3 || bank == 4;
        double pass = (sharp ? 0.4535 : 0.25) / factor;
        double stop = (sharp ? 0.5 : 0.75) / factor;
        double beta = 0.1102 * (ATTENUATION - 8.7);
        int perPhase = (int) Math.ceil((ATTENUATION - 7.95) / (14.36 * (stop - pass)) / factor) + 1;
        int length = perPhase * factor;
        double cutoff = (pass + stop) / 2;
        double middle = (length - 1) / 2.0;
        taps = new double[length];
        double sum = 0;
        for (int n = 0; n < length; n++) {
            double t = n - middle;
            double sinc = t == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * t) / (Math.PI * t);
            double r = 2 * n / (double) (length - 1) - 1;
            taps[n] = sinc * bessel(beta * Math.sqrt(1 - r * r)) / bessel(beta);
            sum += taps[n];
        }
        phases = new double[factor][perPhase];
        for (int n = 0; n < length; n++) {
            taps[n] /= sum;
            phases[n % factor][n / factor] = taps[n] * factor;
        }
    }

    /**
     * Zeroth-order modified Bessel function of the first kind.
     */
    private static double bessel(double x) {
        double term = 1, value = 1;
        for (int k = 1; term > 1e-20 * value; k++) {
            term *= (x / (2 * k)) * (x / (2 * k));
            value += term;
        }
        return value;
    }

    /**
     * Interpolates: count input samples per channel give count × factor output samples.
     */
    public void analyze(int stage, int count, double[] inLeft, double[] inRight, double[] outLeft, double[] outRight) {
        interpolate(stage, 0, count, inLeft, outLeft);
        interpolate(stage, 1, count, inRight, outRight);
    }

    /**
     * Filters and keeps every ratio-th sample: count input samples give count / ratio output
     * samples (the position of the next kept sample carries over to the next call).
     */
    public void analyzeStreaming(int stage, int ratio, int count, double[] inLeft, double[] inRight, double[] outLeft, double[] outRight) {
        int start = skip[stage];
        decimate(stage, 0, start, ratio, count, inLeft, outLeft);
        skip[stage] = decimate(stage, 1, start, ratio, count, inRight, outRight);
    }

    private void interpolate(int stage, int channel, int count, double[] in, double[] out) {
        int order = phases[0].length;
        double[] x = withHistory(stage, channel, order - 1, count, in);
        int o = 0;
        for (int n = order - 1; n < count + order - 1; n++) {
            for (double[] phase : phases) {
                double acc = 0;
                for (int j = 0; j < order; j++) {
                    acc += phase[j] * x[n - j];
                }
                out[o++] = acc;
            }
        }
    }

    /**
     * @return where the next kept sample lies in the next block
     */
    private int decimate(int stage, int channel, int start, int ratio, int count, double[] in, double[] out) {
        int length = taps.length;
        double[] x = withHistory(stage, channel, length - 1, count, in);
        int o = 0;
        int n = start;
        for (; n < count; n += ratio) {
            double acc = 0;
            int last = n + length - 1;
            for (int i = 0; i < length; i++) {
                acc += taps[i] * x[last - i];
            }
            out[o++] = acc;
        }
        return n - count;
    }

    /**
     * The kept samples of the last call followed by this call's input, in a work array; the tail is
     * kept for the next call.
     */
    private double[] withHistory(int stage, int channel, int keep, int count, double[] in) {
        double[] kept = history[stage][channel];
        if (kept == null) {
            kept = history[stage][channel] = new double[keep];
        }
        if (work.length < keep + count) {
            work = new double[keep + count];
        }
        System.arraycopy(kept, 0, work, 0, keep);
        System.arraycopy(in, 0, work, keep, count);
        System.arraycopy(work, count, kept, 0, keep);
        return work;
    }
}

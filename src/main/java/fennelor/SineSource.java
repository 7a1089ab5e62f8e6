/*
 * Generates a 60-second stereo test tone with the same samples on both channels. The tone is
 * either a fixed sine or a sweep whose frequency rises linearly from the start to the end
 * frequency. Each read continues from the shared sample index, so successive calls produce a
 * continuous waveform until the 60 seconds are used up. After that, read returns an empty buffer.
 * getInfo describes the output as 60 seconds of 32-bit integer stereo at the given rate.
 */
package fennelor;

public class SineSource extends AudioSource2 {

    private static final BitDepth BIT_DEPTH = BitDepth.BIT_32;

    private final int sampleRate;

    private final double gainDb;

    private final Mode mode;

    private int generatedSamples = 0;

    private int startFrequency = 20;

    private int endFrequency;

    private int sampleIndex = 0;

    private double normalizedFrequency;

    private double sweepRate;

    private double startAngularStep;

    public SineSource(int sampleRate, int startFrequency, int endFrequency, double gainDb, Mode mode) {
        this.startFrequency = startFrequency;
        this.sampleRate = sampleRate;
        this.endFrequency = endFrequency;
        this.gainDb = gainDb;
        this.mode = mode;
        this.sampleIndex = 0;
        double startNorm = (double) this.startFrequency / this.sampleRate;
        double endNorm = (double) this.endFrequency / this.sampleRate;
        // The change in angular step per sample, spread over the full 60 seconds. At 48,000 Hz
        // sweeping from 20 to 20,020 Hz, this is 2π·(20,000/48,000)/2,880,000 ≈ 9.09e-7 radians.
        this.sweepRate = (2 * Math.PI * (endNorm - startNorm)) / (this.sampleRate * 60);
        this.startAngularStep = 2 * Math.PI * startNorm;
        // The fixed-tone mode uses the end frequency; the four-argument constructor makes this
        // equal to the start frequency.
        this.normalizedFrequency = (double) endFrequency / sampleRate;
    }

    public SineSource(int sampleRate, int startFrequency, double gainDb, Mode mode) {
        this(sampleRate, startFrequency, startFrequency, gainDb, mode);
    }

    @Override
    public DoublePair read(int maxSamples) {
        int totalSamples = this.sampleRate * 60;
        if (this.generatedSamples < totalSamples) {
            // Shortens the last block. At 44,100 Hz the total is 2,646,000 samples; with 2,645,000
            // already generated, a request for 4096 returns 1000.
            if (this.generatedSamples + maxSamples > totalSamples) {
                maxSamples = totalSamples - this.generatedSamples;
            }
            this.generatedSamples += maxSamples;
            double[] left = new double[maxSamples];
            double[] right = new double[maxSamples];
            // Converts decibels to linear gain: −6 dB gives 10^−0.3 ≈ 0.501.
            double amplitude = Math.pow(10.0, this.gainDb / 20.0);

            if (this.mode == Mode.SWEEP) {
                for (int i = 0; i < maxSamples; ++i) {
                    // The phase ω₀n + ½kn² has a per-sample step of ω₀ + kn, which makes the
                    // frequency rise linearly. The products are evaluated as doubles from left to
                    // right, so n² does not overflow int.
                    double instantPhase = (this.startAngularStep * this.sampleIndex + 0.5 * this.sweepRate * this.sampleIndex * this.sampleIndex) % (2 * Math.PI);
                    double sample = amplitude * Math.sin(instantPhase);
                    left[i] = right[i] = sample;
                    ++this.sampleIndex;
                }
            } else {
                for (int i = 0; i < maxSamples; ++i) {
                    // By operator precedence the full product is formed first and then reduced
                    // modulo 2π.
                    double instantPhase = 2 * Math.PI * this.normalizedFrequency * this.sampleIndex % (2 * Math.PI);
                    double sample = amplitude * Math.sin(instantPhase);
                    left[i] = right[i] = sample;
                    ++this.sampleIndex;
                }
            }
            return new DoublePair(left, right, maxSamples);
        }
        return new EmptyAudioBuffer();
    }

    @Override
    public AudioInfo getInfo() {
        Frame2 header = new Frame2<>();
        header.setDataOffset(0);
        header.setCodec(AudioCodec.NONE);
        header.setSampleType(EmphasisType.INT);
        header.setBitDepth(BIT_DEPTH);
        header.setByteRate(BIT_DEPTH.getBytes() * 2 * this.sampleRate);
        header.setChannelCount(2);
        header.setSampleRate(this.sampleRate);
        header.setDuration(60);
        // Total size is the byte rate times the 60-second duration set just above.
        header.setTotalBytes(header.getByteRate() * header.getDuration());
        header.setTrackName("SinusTest");
        return header;
    }

    public static enum Mode {
        SINUS, SWEEP
    }
}

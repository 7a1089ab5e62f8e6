package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/**
 * Resampling between and within the 48 kHz and 44.1 kHz families through PolyphaseFilterBank, in
 * a FilterChain after the free-version limit as AudioLoadTask builds it.
 */
public class Resampler2Test {

    /** One second of 1 kHz at half scale (or full-scale negative pulses) left, rightHz right. */
    private static class Tones extends AudioSource2 {
        private int done;
        private final int rate;
        private final double rightHz;
        private final boolean pulses;

        Tones(int rate, double rightHz, boolean pulses) {
            this.rate = rate;
            this.rightHz = rightHz;
            this.pulses = pulses;
        }

        @Override
        public DoublePair read(int frames) {
            frames = Math.min(frames, rate - done);
            if (frames <= 0)
                return new EmptyAudioBuffer();
            double[] left = new double[frames], right = new double[frames];
            for (int i = 0; i < frames; i++, done++) {
                left[i] = pulses ? -(done / 24 % 4 == 0 ? 1 : 0) : 0.5 * Math.sin(2 * Math.PI * 1000.0 * done / rate);
                right[i] = 0.5 * Math.sin(2 * Math.PI * rightHz * done / rate);
            }
            return new DoublePair(left, right);
        }

        @Override
        public AudioInfo getInfo() {
            return new Frame2<>(rate, BitDepth.BIT_24, rate * 6, 2, EmphasisType.INT, 1, rate * 6L, "tones", 0,
                    AudioCodec.WAV, null);
        }
    }

    /** Runs the source through the free-version limit and resampler, as AudioLoadTask chains them. */
    private static double[][] resample(AudioSource2 source, Resampler2 resampler, int rate) {
        FilterChain chain = new FilterChain();
        chain.setInput(source);
        chain.addStage(new LimitedFrameSource());
        chain.addStage(resampler);
        double[][] out = {new double[0], new double[0]};
        chain.setOutput(new AbstractSampleBox() {
            @Override
            public DoublePair nextBlock() {
                DoublePair block = readBlock(1024);
                if (!(block instanceof EmptyAudioBuffer)) {
                    out[0] = append(out[0], block.getSecond());
                    out[1] = append(out[1], block.getFirst());
                }
                return block;
            }
        });
        AbstractSampleBox result = chain.run();
        assertEquals(rate, result.getAudioInfo().getSampleRate());
        while (!(result.nextBlock() instanceof EmptyAudioBuffer)) {
        }
        assertEquals(rate, out[0].length);
        return out;
    }

    /** From 96 kHz (other family, 23 kHz on the right) and from 22.05 kHz (same family, silent right). */
    @Test
    public void keepsTheToneOnItsSideAndRemovesWhatWouldAlias() {
        for (int rate : new int[] {96000, 22050}) {
            double[][] out = resample(new Tones(rate, rate == 96000 ? 23000 : 0, false), new Resampler2(44100), 44100);
            // after the filters have settled: the left is the same 1 kHz sine, joins included
            double s = 0, c = 0;
            for (int i = 4410; i < 44100; i++) {
                s += out[0][i] * Math.sin(2 * Math.PI * 1000.0 * i / 44100);
                c += out[0][i] * Math.cos(2 * Math.PI * 1000.0 * i / 44100);
            }
            s *= 2.0 / (44100 - 4410);
            c *= 2.0 / (44100 - 4410);
            assertEquals(0.5, Math.hypot(s, c), 1e-4);
            for (int i = 4410; i < 44100; i++) {
                double fit = s * Math.sin(2 * Math.PI * 1000.0 * i / 44100) + c * Math.cos(2 * Math.PI * 1000.0 * i / 44100);
                assertEquals(fit, out[0][i], 1e-5);
                // 23 kHz lies above the new Nyquist frequency
                assertTrue(Math.abs(out[1][i]) < 1e-4);
            }
        }
    }

    /** Pulses ring below -1 and the scale takes that in; an equal rate passes the samples on. */
    @Test
    public void scalesForNegativePeaksAndPassesAnEqualRateOn() {
        Resampler2 resampler = new Resampler2(44100);
        double min = Arrays.stream(resample(new Tones(96000, 23000, true), resampler, 44100)[0]).min().getAsDouble();
        assertTrue(min < -1);
        assertEquals(-1 / min, resampler.getScale(), 1e-12);

        double[][] out = resample(new Tones(96000, 23000, false), new Resampler2(96000), 96000);
        for (int i = 0; i < 96000; i++) {
            assertEquals(0.5 * Math.sin(2 * Math.PI * 1000.0 * i / 96000), out[0][i], 0);
            assertEquals(0.5 * Math.sin(2 * Math.PI * 23000.0 * i / 96000), out[1][i], 0);
        }
    }

    private static double[] append(double[] a, double[] b) {
        double[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

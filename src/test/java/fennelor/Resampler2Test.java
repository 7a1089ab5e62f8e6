package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/**
 * Resampling between the 48 kHz and 44.1 kHz families through PolyphaseFilterBank, in a
 * FilterChain after the free-version limit as AudioLoadTask builds it.
 */
public class Resampler2Test {

    /** 1 kHz on the left, 23 kHz on the right, at half scale, 96 kHz. */
    private static class Tones extends AudioSource2 {
        private int done;

        @Override
        public DoublePair read(int frames) {
            frames = Math.min(frames, 96000 - done);
            if (frames <= 0)
                return new EmptyAudioBuffer();
            double[] left = new double[frames], right = new double[frames];
            for (int i = 0; i < frames; i++, done++) {
                left[i] = 0.5 * Math.sin(2 * Math.PI * 1000.0 * done / 96000);
                right[i] = 0.5 * Math.sin(2 * Math.PI * 23000.0 * done / 96000);
            }
            return new DoublePair(left, right);
        }

        @Override
        public AudioInfo getInfo() {
            return new Frame2<>(96000, BitDepth.BIT_24, 96000 * 6, 2, EmphasisType.INT, 1, 96000L * 6, "tones", 0,
                    AudioCodec.WAV, null);
        }
    }

    @Test
    public void keepsTheToneOnItsSideAndRemovesWhatWouldAlias() {
        FilterChain chain = new FilterChain();
        chain.setInput(new Tones());
        chain.addStage(new LimitedFrameSource());
        chain.addStage(new Resampler2(44100));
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
        assertEquals(44100, result.getAudioInfo().getSampleSize());
        while (!(result.nextBlock() instanceof EmptyAudioBuffer)) {
        }

        assertEquals(44100, out[0].length);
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

    private static double[] append(double[] a, double[] b) {
        double[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

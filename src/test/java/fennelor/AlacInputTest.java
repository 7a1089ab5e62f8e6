package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * M4A (ALAC) input through Pipeline and TagReader. The files were made with ffmpeg from
 * aevalsrc sines: tone.m4a 44.1 kHz/16 stereo (0.5 sin 1 kHz | 0.25 sin 250 Hz, 0.1 s),
 * tone24.m4a 96 kHz/24 mono (0.5 sin 1 kHz, 0.05 s, shifted low bytes), aac.m4a AAC.
 */
public class AlacInputTest {

    private Pipeline open(String name) throws Exception {
        Pipeline pipeline = new Pipeline(new WavReader(), new FlacReader(), new M4aDecoder2());
        assertTrue(pipeline.open(new File(getClass().getResource(name).toURI()).getPath()));
        return pipeline;
    }

    /** Reads all frames and checks them against the sines, to within one LSB of quantization. */
    private static int check(Pipeline pipeline, int rate, double lsb, double leftAmp, double leftHz,
            double rightAmp, double rightHz) {
        TagReader reader = new TagReader(pipeline);
        int n = 0;
        for (DoublePair b = reader.read(1000); !(b instanceof EmptyAudioBuffer); b = reader.read(1000)) {
            for (int i = 0; i < b.length(); i++, n++) {
                assertEquals(leftAmp * Math.sin(2 * Math.PI * leftHz * n / rate), b.getSecondAt(i), lsb);
                assertEquals(rightAmp * Math.sin(2 * Math.PI * rightHz * n / rate), b.getFirstAt(i), lsb);
            }
        }
        pipeline.close();
        return n;
    }

    @Test
    public void stereo16BitAlacDecodesToTheTone() throws Exception {
        Pipeline pipeline = open("tone.m4a");
        assertEquals(44100, pipeline.getOutput().getSampleRate());
        assertEquals(2, pipeline.getOutput().getChannelCount());
        assertEquals(BitDepth.BIT_16, pipeline.getOutput().getBitDepth());
        assertEquals(4410, check(pipeline, 44100, 1.0 / 32768, 0.5, 1000, 0.25, 250));
    }

    @Test
    public void mono24BitAlacWithShiftedBytesDecodesToTheTone() throws Exception {
        Pipeline pipeline = open("tone24.m4a");
        assertEquals(96000, pipeline.getOutput().getSampleRate());
        assertEquals(1, pipeline.getOutput().getChannelCount());
        assertEquals(BitDepth.BIT_24, pipeline.getOutput().getBitDepth());
        assertEquals(4800, check(pipeline, 96000, 1.0 / 8388608, 0.5, 1000, 0.5, 1000));
    }

    @Test
    public void aacInM4aIsRefused() throws Exception {
        Pipeline pipeline = new Pipeline(new M4aDecoder2());
        assertFalse(pipeline.open(new File(getClass().getResource("aac.m4a").toURI()).getPath()));
    }
}

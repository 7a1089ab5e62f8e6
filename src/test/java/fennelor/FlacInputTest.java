/*
 * Builds 10000 frames of 16-bit stereo PCM, writes them as a WAV with the JDK, and encodes that
 * WAV to FLAC with javaflacencoder. It then opens the FLAC through a Pipeline of the three readers
 * and drains it through TagReader in requests of 3000 frames. Every decoded sample must equal its
 * source value over 32768 exactly, and the frame count must match; the second channel of each
 * block is compared with the left bytes.
 */
package fennelor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.sourceforge.javaflacencoder.FLAC_FileEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FLAC input: a 16-bit stereo FLAC decodes through Pipeline and TagReader to the source samples.
 */
public class FlacInputTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void flacDecodesToTheSourceSamples() throws Exception {
        int frames = 10000;
        // Four bytes per frame, two per channel, low byte first and left first, matching the
        // signed little-endian format handed to AudioSystem.write.
        byte[] data = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            // Left is a sine of amplitude 20000; right is a sawtooth from -15000 to 14999, e.g.
            // i=1000 gives 37000 % 30000 - 15000 = -8000. Both fit a signed 16-bit sample.
            int left = (int) (20000 * Math.sin(i * 0.05)), right = (i * 37) % 30000 - 15000;
            data[4 * i] = (byte) left;
            data[4 * i + 1] = (byte) (left >> 8);
            data[4 * i + 2] = (byte) right;
            data[4 * i + 3] = (byte) (right >> 8);
        }
        File wav = tmp.newFile("s.wav"), flac = new File(tmp.getRoot(), "s.flac");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data),
                new AudioFormat(48000, 16, 2, true, false), frames), AudioFileFormat.Type.WAVE, wav);
        new FLAC_FileEncoder().encode(wav, flac);

        Pipeline pipeline = new Pipeline(new WavReader(), new AiffReader(), new FlacReader());
        assertEquals(true, pipeline.open(flac.getPath()));
        assertEquals(48000, pipeline.getOutput().getSampleRate());
        TagReader reader = new TagReader(pipeline);
        int n = 0;
        // The loop stops at the first EmptyAudioBuffer, which marks the end of the stream.
        for (DoublePair b = reader.read(3000); !(b instanceof EmptyAudioBuffer); b = reader.read(3000)) {
            for (int i = 0; i < b.length(); i++, n++) {
                // Rebuilds the signed sample: the sign-extended high byte shifted up, OR the low
                // byte masked to 0..255, cast to short. Dividing by 32768 maps -32768 to -1.0, and
                // the delta of 0 demands exact equality.
                assertEquals((short) ((data[4 * n + 1] << 8) | (data[4 * n] & 0xFF)) / 32768.0, b.getSecondAt(i), 0);
                assertEquals((short) ((data[4 * n + 3] << 8) | (data[4 * n + 2] & 0xFF)) / 32768.0, b.getFirstAt(i), 0);
            }
        }
        pipeline.close();
        // Checks that no frames were lost or added across the blocks.
        assertEquals(frames, n);
    }
}

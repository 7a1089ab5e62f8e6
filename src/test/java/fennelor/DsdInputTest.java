/*
 * Builds a DSD64 DSF and DFF from a one-bit second-order modulator and opens each through a
 * Pipeline of DFF and DSF readers plus a DsdAudioDecoder set to 352.8 kHz. checkDecodes then reads
 * the PCM out and checks the format, the length, a left 1 kHz amplitude near 0.5 with a small
 * residue, and a near-silent right. A DST-compressed DFF and a text file named .dsf must fail to
 * open.
 */
package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;

/**
 * DSD64 to PCM: a DSF and a DFF holding a half-scale 1 kHz tone on the left only (made by a small
 * second-order modulator here) are opened the way AudioLoadTask's pipeline does and decoded to
 * 352.8 kHz 24-bit PCM.
 */
public class DsdInputTest {

    /**
     * 2822400 = 64 * 44100 one-bit samples per second.
     */
    private static final int FS = 2822400;
    /**
     * Bytes per channel: 32 blocks of 4096, which is 1048576 one-bit samples or about 0.37 s.
     */
    private static final int BYTES = 4096 * 32;

    /** One channel of DSD, most significant bit first. */
    private static byte[] modulate(double amplitude) {
        byte[] out = new byte[BYTES];
        double i1 = 0, i2 = 0, q = 0;
        for (int n = 0; n < BYTES * 8; n++) {
            // Two integrators, each fed the input minus the last output, with q as the sign of the
            // second; this feedback keeps the bit stream's average tracking the sine.
            i1 += amplitude * Math.sin(2 * Math.PI * 1000.0 * n / FS) - q;
            i2 += i1 - q;
            q = i2 >= 0 ? 1 : -1;
            if (q > 0)
                out[n / 8] |= (byte) (0x80 >> (n % 8));
        }
        return out;
    }

    private static Pipeline pipeline() {
        // 352800 = 2822400 / 8, so each DSD byte per channel becomes one PCM sample.
        return new Pipeline(new DffReader(), new DsfReader(), new DsdAudioDecoder(352800));
    }

    /** Decodes the file; checks the format, the left tone's level and the silent right channel. */
    private static void checkDecodes(File file) throws Exception {
        Pipeline pipeline = pipeline();
        assertTrue(pipeline.open(file.getPath()));
        AudioInfo format = pipeline.getOutput();
        assertEquals(352800, format.getSampleRate());
        assertEquals(BitDepth.BIT_24, format.getBitDepth());
        assertEquals(2, format.getChannelCount());
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // 6000 bytes is 1000 whole frames of two 3-byte samples.
        byte[] buffer = new byte[6000];
        for (int n; (n = pipeline.read(buffer, 0, buffer.length)) > 0;)
            pcm.write(buffer, 0, n);
        pipeline.close();
        ByteBuffer data = ByteBuffer.wrap(pcm.toByteArray());
        // One PCM frame of 6 bytes per DSD byte per channel.
        assertEquals(BYTES * 6, data.capacity());
        // 30 whole periods after the filters have settled
        double re = 0, im = 0, rest = 0, right = 0;
        // 17640 frames is 50 ms of filter settling; 10584 frames is 30 periods of 352.8 samples
        // each.
        int start = 17640, count = 10584;
        for (int i = start; i < start + count; i++) {
            double l = sample(data, i * 6), phase = 2 * Math.PI * 1000.0 * i / 352800;
            re += l * Math.cos(phase);
            im += l * Math.sin(phase);
            right = Math.max(right, Math.abs(sample(data, i * 6 + 3)));
        }
        // Same correlation estimate as in-phase and quadrature sums: amplitude = 2 * |(re, im)| /
        // N.
        double amplitude = 2 * Math.hypot(re, im) / count;
        for (int i = start; i < start + count; i++) {
            // For l ≈ A sin(φ + θ), re ∝ sin θ and im ∝ cos θ, so atan2(re, im) gives θ and the
            // fitted sine lines up with the data.
            double phase = 2 * Math.PI * 1000.0 * i / 352800 + Math.atan2(re, im);
            rest = Math.max(rest, Math.abs(sample(data, i * 6) - amplitude * Math.sin(phase)));
        }
        assertEquals(0.5, amplitude, 0.005);
        assertTrue("residue " + rest, rest < 0.02);
        assertTrue("right " + right, right < 0.001);
    }

    private static double sample(ByteBuffer data, int at) {
        // Little-endian signed 24-bit: the top byte keeps its sign when widened to int, the lower
        // two are masked, then the value is scaled by 2^-23.
        return ((data.get(at + 2) << 16) | ((data.get(at + 1) & 0xFF) << 8) | (data.get(at) & 0xFF)) / 8388608.0;
    }

    @Test
    public void dsfTone() throws Exception {
        byte[] left = modulate(0.5), right = modulate(0);
        ByteBuffer b = ByteBuffer.allocate(92 + 2 * BYTES).order(ByteOrder.LITTLE_ENDIAN);
        // The "DSD " chunk is 28 bytes and holds the file size and a zero metadata offset. The fmt
        // chunk is 52 bytes; 28 + 52 + 12 for the data header gives the 92.
        b.put("DSD ".getBytes()).putLong(28).putLong(b.capacity()).putLong(0);
        b.put("fmt ".getBytes()).putLong(52).putInt(1).putInt(0).putInt(2).putInt(2).putInt(FS)
                .putInt(1).putLong(BYTES * 8L).putInt(4096).putInt(0);
        b.put("data".getBytes()).putLong(12 + 2 * BYTES);
        // DSF alternates 4096-byte blocks per channel, left first.
        for (int block = 0; block < BYTES; block += 4096)
            for (byte[] channel : new byte[][] {left, right})
                for (int i = block; i < block + 4096; i++)
                    b.put((byte) (Integer.reverse(channel[i] & 0xFF) >>> 24));
        File file = File.createTempFile("tone", ".dsf");
        file.deleteOnExit();
        Files.write(file.toPath(), b.array());
        checkDecodes(file);
    }

    /** A DFF with the given compression id; its sound chunk holds the body. */
    private static File dff(String compression, ByteBuffer sound) throws Exception {
        // 130 header bytes: FRM8 with form type 16, FVER 16, PROP with SND 16, FS 16, CHNL 22,
        // CMPR 32, and the sound chunk's id and size 12.
        ByteBuffer b = ByteBuffer.allocate(130 + sound.capacity());
        // The FRM8 size leaves out its own 12-byte id and size; ByteBuffer's default big-endian
        // order fits DFF.
        b.put("FRM8".getBytes()).putLong(b.capacity() - 12).put("DSD ".getBytes());
        b.put("FVER".getBytes()).putLong(4).putInt(0x01050000);
        b.put("PROP".getBytes()).putLong(74).put("SND ".getBytes());
        b.put("FS  ".getBytes()).putLong(4).putInt(FS);
        b.put("CHNL".getBytes()).putLong(10).putShort((short) 2).put("SLFTSRGT".getBytes());
        // Both descriptions are 14 characters, matching the count byte. The trailing zero pads
        // CMPR to 20 bytes: 4 + 1 + 14 + 1.
        b.put("CMPR".getBytes()).putLong(20).put(compression.getBytes()).put((byte) 14)
                .put((compression.equals("DSD ") ? "not compressed" : "DST compressed").getBytes()).put((byte) 0);
        // The sound chunk's id equals the compression id.
        b.put(compression.getBytes()).putLong(sound.capacity()).put(sound.array());
        File file = File.createTempFile("tone", ".dff");
        file.deleteOnExit();
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void dffTone() throws Exception {
        byte[] left = modulate(0.5), right = modulate(0);
        ByteBuffer sound = ByteBuffer.allocate(2 * BYTES);
        for (int i = 0; i < BYTES; i++)
            sound.put(left[i]).put(right[i]);
        checkDecodes(dff("DSD ", sound));
    }

    @Test
    public void dstDffIsRefused() throws Exception {
        // A DST sound chunk with its frame table and no frames: nothing here decodes DST.
        ByteBuffer sound = ByteBuffer.allocate(18).put("FRTE".getBytes()).putLong(6).putInt(0).putShort((short) 75);
        assertFalse(pipeline().open(dff("DST ", sound).getPath()));
    }

    @Test
    public void nonDsdDsfIsRefused() throws Exception {
        File file = File.createTempFile("text", ".dsf");
        file.deleteOnExit();
        Files.write(file.toPath(), "This is a text file, not DSD audio; it only has the name.".getBytes());
        // Only the extension matches; the content has no DSD header.
        assertFalse(pipeline().open(file.getPath()));
    }
}

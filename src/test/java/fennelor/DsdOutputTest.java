/*
 * Writes a half-scale, left-only 1 kHz tone at 352.8 kHz through a FilterChain into DsdToPcmStream
 * for DFF and AudioBufferStream for DSF, then parses each file with ChunkLoader or DsfParser. The
 * tests check chunk sizes and header fields, unpack each channel's bit stream in that format's
 * layout, and measure its 1 kHz level after a moving-average low-pass. Other tests check that
 * FileChunkStore takes slices of one array in order, and that writing to /dev/full ends with a
 * RuntimeException caused by an IOException.
 */
package fennelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtavik.src.gui.main.DsdRate;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/**
 * PCM to DSD64: a 1 kHz tone on the left only, at 352.8 kHz, written as DFF and as DSF the way
 * ConversionTask joins the writers, then read back through the chunk framework.
 */
public class DsdOutputTest {

    private static final int RATE = 352800;
    /**
     * 176400 frames is half a second.
     */
    private static final int FRAMES = RATE / 2;

    /** Left-only 1 kHz tone at half scale. */
    private static class ToneSource extends AudioSource2 {
        /**
         * Frames already produced; it keeps the sine's phase running across reads and ends the
         * stream at FRAMES.
         */
        private int done;

        @Override
        public DoublePair read(int frames) {
            // Reads are clamped to what is left; once nothing remains, EmptyAudioBuffer signals
            // the end that run waits for.
            frames = Math.min(frames, FRAMES - done);
            if (frames <= 0)
                return new EmptyAudioBuffer();
            double[] left = new double[frames];
            for (int i = 0; i < frames; i++, done++)
                left[i] = 0.5 * Math.sin(2 * Math.PI * 1000.0 * done / RATE);
            return new DoublePair(left, new double[frames]);
        }

        @Override
        public AudioInfo getInfo() {
            // The values describe 32-bit stereo: 4 * 2 * RATE bytes per second and 4L * 2 * FRAMES
            // bytes in all.
            return new Frame2<>(RATE, BitDepth.BIT_32, 4 * 2 * RATE, 2, EmphasisType.INT, 1,
                    4L * 2 * FRAMES, "tone", 0, AudioCodec.NONE, null);
        }
    }

    private static void run(AudioFileWriter writer) throws Exception {
        FilterChain chain = new FilterChain();
        chain.setInput(new ToneSource());
        chain.addStage(new LatchedTask.BufferFactory());
        chain.setOutput(writer);
        AbstractSampleBox r = chain.run();
        // The loop has no body; pulling blocks until EmptyAudioBuffer drives the whole tone
        // through the chain to the writer.
        while (!(r.nextBlock() instanceof EmptyAudioBuffer)) {
        }
        r.close();
        writer.close();
    }

    /** Sound data handed over in slices of one array lands whole and in order. */
    @Test
    public void dsfDataTakesSlicesOfAnArray() throws Exception {
        File out = Files.createTempDirectory("dsf").resolve("slices.dsf").toFile();
        // The header is written before any sound data is handed over.
        FileChunkStore store = new FileChunkStore(out, 8, 2822400, 2, WaveFormatChunk.ChannelLayout.STEREO, null);
        store.writeAll();
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8};
        // wrap(data, 0, 4) and wrap(data, 4, 4) share the array, with positions 0 and 4 and limits
        // 4 and 8. The file's last 8 bytes must be 1 to 8.
        assertTrue(store.writeBuffer(ByteBuffer.wrap(data, 0, 4)));
        assertTrue(store.writeBuffer(ByteBuffer.wrap(data, 4, 4)));
        store.close();
        byte[] raw = Files.readAllBytes(out.toPath());
        assertArrayEquals(data, Arrays.copyOfRange(raw, raw.length - 8, raw.length));
    }

    /** Low-passes one channel of bits (1 = +1) over the input's length, then measures 1 kHz. */
    private static double toneLevel(boolean[] bits) {
        // Capped at FRAMES * 8 = 1411200 bits, the tone's length at 8 times RATE, so trailing
        // padding is left out.
        double[] x = new double[Math.min(bits.length, FRAMES * 8)];
        for (int i = 0; i < x.length; i++)
            x[i] = bits[i] ? 1 : -1;
        for (int pass = 0; pass < 3; pass++) {
            double acc = 0;
            double[] y = new double[x.length];
            for (int i = 0; i < x.length; i++) {
                // A running sum that adds x[i] and drops x[i - 64] is a 64-tap moving average.
                // Three passes give a smoother low-pass, and the first 63 outputs average fewer
                // samples.
                acc += x[i] - (i >= 64 ? x[i - 64] : 0);
                y[i] = acc / 64;
            }
            x = y;
        }
        double s = 0, c = 0;
        int n = 0;
        // From a quarter in, past the filter start-up, every 64th value is correlated at 1 kHz
        // against the 2822400 Hz bit rate; a period of 2822.4 bits still gets about 44 points.
        for (int i = x.length / 4; i + 64 <= x.length; i += 64, n++) {
            double w = 2 * Math.PI * 1000.0 * i / 2822400.0;
            s += x[i] * Math.sin(w);
            c += x[i] * Math.cos(w);
        }
        return 2 * Math.hypot(s, c) / n;
    }

    @Test
    public void dffHoldsTheToneOnTheLeft() throws Exception {
        File out = Files.createTempDirectory("dff").resolve("tone.dff").toFile();
        // FRAMES * 2 bytes: each PCM frame becomes 8 bits per channel, one byte each for left and
        // right.
        run(new DsdToPcmStream(out.getPath(), DsdRate.DSD_64, FRAMES * 2L, true));

        ChunkLoader<Box2, DsdFormChunk> loader = new ChunkLoader<>(Box2.class, DsdFormChunk.class);
        loader.register(PropertyChunk.class);
        loader.register(SampleRateBlock.class);
        loader.register(ChannelLayout.class);
        loader.register(MediaDataBox.class);
        loader.load(out);
        assertEquals(out.length(), loader.findChunkOfType(DsdFormChunk.class).getSize());
        assertEquals(2822400, loader.findChunkOfType(SampleRateBlock.class).getSampleRate());
        assertEquals(2, loader.findChunkOfType(ChannelLayout.class).getChannelCount());
        MediaDataBox data = loader.findChunkOfType(MediaDataBox.class);
        // Sound data runs from getTotalBytes to the end of the file; that offset is where the bit
        // unpacking below starts.
        assertEquals(out.length() - data.getTotalBytes(), data.getChunkSize());
        assertEquals(FRAMES * 2L, data.getChunkSize());

        // Byte-interleaved left, right; first sample in the high bit.
        byte[] raw = Files.readAllBytes(out.toPath());
        int bytes = (int) data.getChunkSize() / 2;
        boolean[][] bits = new boolean[2][bytes * 8];
        for (int i = 0; i < bytes; i++)
            for (int ch = 0; ch < 2; ch++)
                for (int b = 0; b < 8; b++)
                    bits[ch][i * 8 + b] = (raw[(int) data.getTotalBytes() + 2 * i + ch] >> (7 - b) & 1) != 0;
        assertLeftOnly(bits);
    }

    @Test
    public void dsfHoldsTheToneOnTheLeft() throws Exception {
        File out = Files.createTempDirectory("dsf").resolve("tone.dsf").toFile();
        // FRAMES * 8 one-bit samples per channel.
        run(new AudioBufferStream(out.getPath(), DsdRate.DSD_64, FRAMES * 8L, true));

        DsfParser parser = new DsfParser();
        parser.load(out);
        WaveFormatChunk format = parser.findChunkOfType(WaveFormatChunk.class);
        assertEquals(2, format.getChannelCount());
        assertEquals(2822400, format.getSampleRate());
        SizedBox data = parser.findChunkOfType(SizedBox.class);
        assertNotNull(data);
        // The data chunk must end at the file's end, and the header's size at bytes 12 to 19 must
        // be the full length.
        assertEquals(out.length(), data.getStart() + data.getSize());
        try (RandomAccessFile raf = new RandomAccessFile(out, "r")) {
            byte[] head = new byte[28];
            raf.readFully(head);
            assertEquals(out.length(), ByteBuffer.wrap(head, 12, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
        }

        // 4096-byte blocks per channel, left block first; first sample in the low bit.
        byte[] raw = Files.readAllBytes(out.toPath());
        // The 12-byte data header is removed, and the rest is counted as pairs of 4096-byte
        // blocks. 176400 bytes per channel need 44 blocks, the last one partly padding.
        int blocks = (int) (data.getSize() - 12) / 8192;
        assertTrue(blocks * 4096L * 8 >= FRAMES * 8L);
        boolean[][] bits = new boolean[2][blocks * 4096 * 8];
        for (int k = 0; k < blocks; k++)
            for (int ch = 0; ch < 2; ch++)
                for (int i = 0; i < 4096; i++)
                    for (int b = 0; b < 8; b++)
                        bits[ch][(k * 4096 + i) * 8 + b] = (raw[(int) data.getTotalBytes() + k * 8192 + ch * 4096 + i] >> b & 1) != 0;
        assertLeftOnly(bits);
    }

    /** A full disk (/dev/full) fails the DFF and the DSF write instead of leaving a short file. */
    @Test
    public void aFullDiskFailsTheWrite() throws Exception {
        // /dev/full fails every write with no space left, so neither writer can finish.
        AudioFileWriter[] writers = {new DsdToPcmStream("/dev/full", DsdRate.DSD_64, FRAMES * 2L, true),
                new AudioBufferStream("/dev/full", DsdRate.DSD_64, FRAMES * 8L, true)};
        for (AudioFileWriter writer : writers) {
            try {
                run(writer);
                // fail() throws an AssertionError, which is not a RuntimeException, so it passes
                // the catch and fails the test.
                fail();
            } catch (RuntimeException expected) {
                assertTrue(expected.getCause() instanceof IOException);
            }
        }
    }

    private static void assertLeftOnly(boolean[][] bits) {
        // Each channel's 1 kHz level is measured separately after the same low-pass.
        double left = toneLevel(bits[0]);
        double right = toneLevel(bits[1]);
        // The modulator scales by -6 dB: 0.5 in gives about 0.25 of full one-bit scale.
        assertEquals(0.25, left, 0.02);
        // Silent right: even the zero-padded last block must not carry the left channel.
        assertTrue("right " + right, right < 1e-5);
    }
}

/*
 * Writes small PCM files with the JDK's AudioSystem writers and decodes them as the program does:
 * through a Pipeline of WAV, AIFF and FLAC readers, then TagReader. Each sample is checked against
 * its source value over 2^(bits-1). write turns int frames into interleaved bytes of the requested
 * width and order. decode requires two output channels, reads everything in one block, and returns
 * {left, right}, taking left from getSecond. The tests cover 16- and 24-bit little-endian WAV,
 * big-endian AIFF, mono copied to both sides, and files refused for their bytes or their name,
 * including whether a refused file is left open.
 */
package fennelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading rules of the PCM decoders through Pipeline and TagReader: byte order, sample width,
 * channel order, mono to two channels, and files that are not audio.
 */
public class PcmReadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes frames (signed values, left then right) with the JDK's file writers. */
    File write(String name, AudioFileFormat.Type type, int bits, boolean bigEndian, int[]... frames)
            throws IOException {
        // The channel count comes from the first frame, so every frame must have the same length.
        // width is bytes per sample: 2 for 16 bits, 3 for 24.
        int channels = frames[0].length, width = bits / 8;
        byte[] data = new byte[frames.length * channels * width];
        int k = 0;
        for (int[] frame : frames) {
            for (int value : frame) {
                for (int b = 0; b < width; b++) {
                    // The shift picks which byte of the value goes next. Little-endian 24-bit uses
                    // shifts 0, 8, 16; big-endian reverses them, so 0x0102 at 16 bits gives 0x01
                    // then 0x02. The arithmetic shift keeps negatives in two's complement, so -1
                    // at 24 bits is FF FF FF.
                    int shift = bigEndian ? 8 * (width - 1 - b) : 8 * b;
                    data[k++] = (byte) (value >> shift);
                }
            }
        }
        AudioFormat format = new AudioFormat(44100, bits, channels, true, bigEndian);
        File file = new File(tmp.getRoot(), name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames.length), type, file);
        return file;
    }

    /** Decodes a file as the program does; returns {left, right}. */
    static double[][] decode(File file) {
        Pipeline pipeline = new Pipeline(new WavReader(), new AiffReader(), new FlacReader());
        assertTrue(pipeline.open(file.getPath()));
        TagReader reader = new TagReader(pipeline);
        // Mono sources must also come out as two channels.
        assertEquals(2, reader.getInfo().getChannelCount());
        // 65536 frames is far more than any file here holds, so one read returns everything and
        // the next must already be empty.
        DoublePair block = reader.read(1 << 16);
        assertTrue(reader.read(1 << 16) instanceof EmptyAudioBuffer);
        pipeline.close();
        return new double[][]{block.getSecond(), block.getFirst()};
    }

    @Test
    public void wav16IsLittleEndianLeftFirst() throws IOException {
        File f = write("a.wav", AudioFileFormat.Type.WAVE, 16, false, new int[]{0x4000, -0x2000}, new int[]{-0x8000, 1});
        double[][] s = decode(f);
        // 0x4000 / 32768 = 0.5 and -0x8000 / 32768 = -1.0 on the left.
        assertArrayEquals(new double[]{0.5, -1.0}, s[0], 0);
        assertArrayEquals(new double[]{-0.25, 1 / 32768.0}, s[1], 0);
    }

    @Test
    public void wav24() throws IOException {
        File f = write("a.wav", AudioFileFormat.Type.WAVE, 24, false, new int[]{0x400000, -1}, new int[]{-0x800000, 0x7FFFFF});
        double[][] s = decode(f);
        // 0x400000 / 8388608 = 0.5, and -1 at 24 bits is the smallest negative step, -1/8388608.
        assertArrayEquals(new double[]{0.5, -1.0}, s[0], 0);
        assertArrayEquals(new double[]{-1 / 8388608.0, 0x7FFFFF / 8388608.0}, s[1], 0);
    }

    @Test
    public void aiffIsBigEndian() throws IOException {
        File f = write("a.aiff", AudioFileFormat.Type.AIFF, 16, true, new int[]{0x4000, -0x2000}, new int[]{0x0102, 0});
        assertEquals(44100, new AiffReader().open(f.getPath()).getFormat().getSampleRate());
        double[][] s = decode(f);
        // 0x0102 is 258, giving 258/32768. Reading the bytes little-endian would give 0x0201
        // instead.
        assertArrayEquals(new double[]{0.5, 0x0102 / 32768.0}, s[0], 0);
        assertArrayEquals(new double[]{-0.25, 0}, s[1], 0);
    }

    @Test
    public void monoGoesToBothChannels() throws IOException {
        File f = write("m.wav", AudioFileFormat.Type.WAVE, 16, false, new int[]{0x4000}, new int[]{-0x1000});
        double[][] s = decode(f);
        assertArrayEquals(new double[]{0.5, -0.125}, s[0], 0);
        // The right channel must equal the left exactly.
        assertArrayEquals(s[0], s[1], 0);
    }

    /** Whether this process holds the file open (Linux: /proc/self/fd). */
    static boolean isOpen(File file) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // The entries in /proc/self/fd are links; resolving both sides to canonical paths
            // compares the files they point at.
            if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
                return true;
        }
        return false;
    }

    @Test
    public void nonAudioIsRefused() throws IOException {
        Pipeline pipeline = new Pipeline(new WavReader(), new AiffReader(), new FlacReader());
        for (String name : new String[]{"x.wav", "x.aiff", "x.flac"}) {
            File f = new File(tmp.getRoot(), name);
            Files.write(f.toPath(), "not audio, only some text in a file".getBytes());
            // Each file is refused for its content even though its extension matches a reader.
            assertFalse(name, pipeline.open(f.getPath()));
            // A refused open must also release the file it tried.
            assertFalse(name + " left open", isOpen(f));
        }
        try (RandomAccessFile empty = new RandomAccessFile(tmp.newFile("e.wav"), "r")) {
            // A WavReader over a zero-length file reports end of stream with -1 on its first read.
            assertEquals(-1, new WavReader(empty).read(new byte[4], 0, 4));
        }
        // a readable WAV under a name no reader claims
        File wav = write("a.wav", AudioFileFormat.Type.WAVE, 16, false, new int[]{1, 2});
        File txt = new File(tmp.getRoot(), "a.txt");
        // The rename must succeed, so the next check tests the name and not a missing file.
        assertTrue(wav.renameTo(txt));
        // The content is a valid WAV, so the only ground for refusal is the .txt name.
        assertFalse(pipeline.open(txt.getPath()));
    }
}

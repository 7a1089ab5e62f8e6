/*
 * Checks PCM-to-PCM conversion end to end. One test builds a tagged 24-bit WAV and runs it through
 * the TableTaskRunner singleton, then checks the resampled file, its 1 kHz level and the copied
 * title. Another runs an unreadable row and a sine-generator row on one thread. The remaining
 * tests skip the runner and call ConversionTask directly on a temp file of interleaved doubles,
 * reading the result back with Java Sound or jflac to compare samples. Before any test, a
 * TempFileTracker is put into SampleRateConverter's static state by reflection.
 */
package com.ixtavik.src.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtavik.src.SampleRateConverter;
import fennelor.AudioCodec;
import fennelor.BitDepth;
import fennelor.ConversionTask;
import fennelor.EmphasisType;
import fennelor.Frame2;
import fennelor.NoiseShapingMode;
import fennelor.RunState;
import fennelor.SineSource;
import fennelor.TableTaskRunner;
import fennelor.TempFileTracker;
import fennelor.ThreadMode;
import fennelor.ThreadSync;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.util.ByteData;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PCM to PCM: rows converted through TableTaskRunner (the Start button's path), then the branches
 * ConversionTask takes for the output (no change, bit depth only, noise shaping, FLAC).
 */
public class ConversionJobTest {

    /**
     * Each test gets a fresh folder. With no output folder and the grammar "[Name]_out", outputs
     * land beside their sources in this folder, which is where the tests look for them.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The temp-file job that SampleRateConverter.main sets up. */
    @BeforeClass
    public static void tempFiles() throws Exception {
        // currentJob is private and static, so reflection is the only way in here, and the tracker
        // is set without running main.
        Field job = SampleRateConverter.class.getDeclaredField("currentJob");
        job.setAccessible(true);
        // The target is null because the field is static.
        job.set(null, new TempFileTracker(SampleRateConverter.getTempDir()));
    }

    /** A Track the way MainFrame.getSettings builds it (ISP reduction on, no output folder). */
    private static Track settings(NoiseShapingMode dithering, BitDepth depth, SampleRate rate, AudioCodec format, int level) {
        // The fourth argument is true exactly when a concrete depth is asked for; UNKNOWN keeps
        // the input's depth. With "[Name]_out", an input "tone.wav" gives "tone_out.wav".
        return new Track(dithering, depth, rate, depth != BitDepth.UNKNOWN, false, false, null, "[Name]_out", format, level, true);
    }

    private static double[] tone(int frames, int rate) {
        double[] x = new double[frames];
        for (int i = 0; i < frames; i++)
            x[i] = Math.round(0.5 * Math.sin(2 * Math.PI * 1000.0 * i / rate) * 8388608) / 8388608.0;
        return x;
    }

    /** Amplitude of 1 kHz in x, over its second half. */
    private static double at1kHz(double[] x, int rate) {
        double s = 0, c = 0;
        // Only the second half is used, so start-up transients from resampling or filtering stay
        // out of the measurement.
        for (int i = x.length / 2; i < x.length; i++) {
            s += x[i] * Math.sin(2 * Math.PI * 1000.0 * i / rate);
            c += x[i] * Math.cos(2 * Math.PI * 1000.0 * i / rate);
        }
        // Correlating with sine and cosine gives half the amplitude times N along the phase. A 0.5
        // sine over whole periods gives |(s, c)| ≈ 0.25 * N, so the result is 0.5.
        return 2 * Math.hypot(s, c) / (x.length - x.length / 2);
    }

    /** Reads a WAV or AIFF: {left, right} in -1..1; checks rate and depth. */
    private static double[][] read(File f, int rate, int bits) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(f)) {
            AudioFormat fmt = in.getFormat();
            assertEquals(rate, (int) fmt.getSampleRate());
            assertEquals(bits, fmt.getSampleSizeInBits());
            assertEquals(2, fmt.getChannels());
            // AIFF stores samples big-endian and WAV little-endian, so the flag from the header
            // picks the byte order.
            return samples(in.readAllBytes(), bits / 8, fmt.isBigEndian());
        }
    }

    private static double[][] samples(byte[] data, int width, boolean bigEndian) {
        // Data is interleaved stereo, so a frame is 2 * width bytes. Any trailing partial frame is
        // dropped.
        int frames = data.length / (2 * width);
        double[][] x = new double[2][frames];
        for (int i = 0; i < frames * 2; i++) {
            long v = 0;
            for (int b = 0; b < width; b++)
                v |= (data[i * width + b] & 0xFFL) << (8 * (bigEndian ? width - 1 - b : b));
            // Shifting the width-byte value to the top of the long and back arithmetically
            // sign-extends it; dividing by 2^(8*width-1) scales it to -1..1. For width 3, bytes FF
            // FF FF give v = 16777215, which becomes -1, then -1/8388608. Even i is left and odd i
            // is right.
            x[i % 2][i / 2] = (v << (64 - 8 * width) >> (64 - 8 * width)) / Math.pow(2, 8 * width - 1);
        }
        return x;
    }

    /** Starts the rows of model as the Start button does and waits until the run has stopped. */
    private static void run(TrackTableModel model, Track track, ThreadMode mode) throws Exception {
        // The runner is a shared singleton, so every run first points it at this model and a no-op
        // progress listener.
        TableTaskRunner runner = TableTaskRunner.getInstance();
        runner.setModel(model);
        runner.setProgressListener((done, total) -> { });
        CountDownLatch stopped = new CountDownLatch(1);
        // The latch opens on STOPPED, which is the signal that every row of the run has been
        // handled.
        runner.addListener(state -> {
            if (state == RunState.STOPPED)
                stopped.countDown();
        });
        // start must accept the run; if it returns false, no STOPPED event would come and the wait
        // below would only time out.
        assertTrue(runner.start(track, mode));
        // await returns false after 60 s, so a stuck run fails the test instead of hanging it.
        assertTrue(stopped.await(60, TimeUnit.SECONDS));
    }

    /** Runs ConversionTask on decoded audio as AudioLoadTask leaves it: a temp file of doubles. */
    private File convert(Track track, double[] left, double[] right, int rate) throws Exception {
        File raw = tmp.newFile();
        // DataOutputStream writes big-endian doubles, one left and one right per frame: the
        // decoded form ConversionTask reads, per the comment above.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
            for (int i = 0; i < left.length; i++) {
                out.writeDouble(left[i]);
                out.writeDouble(right[i]);
            }
        }
        // The source only names "src.wav"; together with the grammar this fixes the output name
        // that the return line rebuilds.
        FileConversionRow row = new FileConversionRow(new File(tmp.getRoot(), "src.wav"), null, SampleRate.fromHz(rate), BitDepth.BIT_24);
        row.setOutputFile(raw);
        // The values describe 24-bit stereo: rate * 6 and left.length * 6L count two 3-byte
        // samples per frame, and left.length / rate is whole seconds (0 for 4800 frames at 48
        // kHz).
        row.setAudioInfo(new Frame2<>(rate, BitDepth.BIT_24, rate * 6, 2, EmphasisType.INT, left.length / rate,
                left.length * 6L, "src", 0, AudioCodec.WAV, null));
        row.setStatus(TaskState.WAITING);
        // A fresh sync object with no permits and a one-count latch, so nothing is shared between
        // calls.
        ThreadSync sync = new ThreadSync() {
            final Semaphore semaphore = new Semaphore(0);
            final CountDownLatch latch = new CountDownLatch(1);

            public Semaphore getSemaphore() { return semaphore; }

            public CountDownLatch getLatch() { return latch; }
        };
        // The row future is already complete, so call() runs the whole conversion on the test
        // thread and returns when it is done.
        new ConversionTask(CompletableFuture.completedFuture(row), track, sync).call();
        assertEquals(TaskState.FINISHED, row.getStatus());
        return new File(tmp.getRoot(), "src_out." + track.getFormat().getExtension());
    }

    @Test
    public void convertsRowsThroughTheRunner() throws Exception {
        File in = tmp.newFile("tone.wav");
        double[] left = tone(48000, 48000);
        ByteBuffer wav = ByteBuffer.allocate(44 + 48000 * 6).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte canonical header: PCM format 1, 2 channels, 48000 Hz, 288000 bytes per second,
        // block align 6, 24 bits, then 288000 data bytes.
        wav.put("RIFF".getBytes()).putInt(36 + 48000 * 6).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(48000).putInt(48000 * 6).putShort((short) 6).putShort((short) 24)
                .put("data".getBytes()).putInt(48000 * 6);
        for (double l : left) {
            int v = (int) Math.round(l * 8388608);
            // The three low bytes of v, little-endian, for the left sample, then three zero bytes,
            // so the right channel is silent.
            wav.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16)).put(new byte[3]);
        }
        Files.write(in.toPath(), wav.array());
        AudioFile tagged = AudioFileIO.read(in);
        // A title is written with jaudiotagger so the output can be checked for carrying it over.
        tagged.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Left tone");
        tagged.commit();

        TrackTableModel model = new TrackTableModel();
        model.addTrack(new FileConversionRow(in, in.toPath().getFileName(), SampleRate.HZ_48000, BitDepth.BIT_24));
        // Resamples 48 kHz to 96 kHz at 24 bits, with several threads.
        run(model, settings(NoiseShapingMode.INTERNAL, BitDepth.BIT_24, SampleRate.HZ_96000, AudioCodec.WAV, 5), ThreadMode.MULTITHREAD);

        FileConversionRow row = model.getTrack(0);
        assertEquals(TaskState.FINISHED, row.getStatus());
        assertEquals(200, row.getTotalProgress());
        File out = new File(tmp.getRoot(), "tone_out.wav");
        double[][] x = read(out, 96000, 24);
        // One second of input at double the rate gives 96000 frames.
        assertEquals(96000, x[0].length);
        assertEquals(0.5, at1kHz(x[0], 96000), 0.001);
        assertEquals(0, at1kHz(x[1], 96000), 1e-6);
        assertEquals("Left tone", AudioFileIO.read(out).getTag().getFirst(FieldKey.TITLE));
    }

    /**
     * The job the generator dialog's OK adds: 60 s of a 1 kHz sine at -6 dB, written as WAV. An
     * unreadable row before it fails alone and does not hold up the single thread.
     */
    @Test
    public void sineJobWritesSixtySeconds() throws Exception {
        TrackTableModel model = new TrackTableModel();
        File junk = tmp.newFile("junk.wav");
        // 4096 zero bytes have no RIFF header, so no reader accepts this row.
        Files.write(junk.toPath(), new byte[4096]);
        model.addTrack(new FileConversionRow(junk, junk.toPath().getFileName(), SampleRate.HZ_48000, BitDepth.BIT_24));
        model.addTrack(new DsdJob(1000, 1000, -6, SineSource.Mode.SINUS, new File(tmp.getRoot(), "sine.wav"), SampleRate.HZ_48000));
        // With a single thread the rows run in turn, so the second finishing shows the failed
        // first row did not block it.
        run(model, settings(NoiseShapingMode.INTERNAL, BitDepth.BIT_24, SampleRate.NO_CHANGE, AudioCodec.WAV, 5), ThreadMode.SINGLETHREAD);
        assertEquals(TaskState.ERROR, model.getTrack(0).getStatus());
        assertEquals(TaskState.FINISHED, model.getTrack(1).getStatus());
        double[][] x = read(new File(tmp.getRoot(), "sine_out.wav"), 48000, 24);
        assertEquals(60 * 48000, x[0].length);
        // -6 dB is 10^(-6/20) ≈ 0.501 of full scale, on both channels.
        assertEquals(Math.pow(10, -6 / 20.0), at1kHz(x[0], 48000), 0.001);
        assertEquals(Math.pow(10, -6 / 20.0), at1kHz(x[1], 48000), 0.001);
    }

    @Test
    public void noChangeKeepsEverySample() throws Exception {
        double[] left = tone(4800, 48000);
        double[] right = new double[4800];
        // A single full-scale negative sample, exactly -8388608 in 24-bit, on an otherwise silent
        // channel.
        right[7] = -1;
        // UNKNOWN depth keeps the row's 24 bits. AIFF output is read big-endian, and zero
        // tolerance demands bit-exact samples.
        double[][] x = read(convert(settings(NoiseShapingMode.INTERNAL, BitDepth.UNKNOWN, SampleRate.NO_CHANGE, AudioCodec.AIFF, 5),
                left, right, 48000), 48000, 24);
        for (int i = 0; i < left.length; i++) {
            assertEquals(left[i], x[0][i], 0);
            assertEquals(right[i], x[1][i], 0);
        }
    }

    @Test
    public void bitDepthOnlyRoundsTo16Bit() throws Exception {
        double[] left = tone(4800, 48000);
        File out = convert(settings(NoiseShapingMode.INTERNAL, BitDepth.BIT_16, SampleRate.NO_CHANGE, AudioCodec.WAV, 5),
                left, new double[4800], 48000);
        // 44 header bytes plus 4800 frames of two 2-byte samples, which is 19244 bytes.
        assertEquals(44 + 4800 * 4, out.length());
        double[][] x = read(out, 48000, 16);
        for (int i = 0; i < left.length; i++)
            assertEquals(left[i], x[0][i], 1.0 / 32768);
    }

    /** Noise shaping feeds the rounding error back, so a level below one step survives on average. */
    @Test
    public void noiseShapingTo16BitKeepsLevelsBelowOneStep() throws Exception {
        double[] left = new double[4800];
        // A constant 0.3 of a 16-bit step. Plain rounding would output 0 every time, and the
        // summed error would pass 2 steps by the seventh sample.
        java.util.Arrays.fill(left, 0.3 / 32768);
        double[][] x = read(convert(settings(NoiseShapingMode.SHAPED, BitDepth.BIT_16, SampleRate.NO_CHANGE, AudioCodec.WAV, 5),
                left, new double[4800], 48000), 48000, 16);
        double error = 0;
        for (int i = 0; i < left.length; i++) {
            // The running error in 16-bit steps must stay bounded, which only holds if the
            // rounding error is fed back.
            error += (x[0][i] - left[i]) * 32768;
            assertTrue(Math.abs(error) < 2);
        }
    }

    @Test
    public void flacOutDecodesToTheSameSamplesAtEachLevel() throws Exception {
        double[] left = tone(48000, 48000);
        long[] sizes = new long[2];
        int[] levels = {0, 8};
        for (int l = 0; l < 2; l++) {
            // Level 0 and level 8 both keep the input's 24 bits; each pass writes the same
            // src_out.flac.
            File flac = convert(settings(NoiseShapingMode.INTERNAL, BitDepth.UNKNOWN, SampleRate.NO_CHANGE, AudioCodec.FLAC, levels[l]),
                    left, new double[48000], 48000);
            sizes[l] = flac.length();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(flac)) {
                FLACDecoder decoder = new FLACDecoder(in);
                decoder.readMetadata();
                assertEquals(24, decoder.getStreamInfo().getBitsPerSample());
                for (Frame frame; (frame = decoder.readNextFrame()) != null; ) {
                    // jflac returns interleaved little-endian 3-byte samples, which samples()
                    // reads with width 3.
                    ByteData data = decoder.decodeFrame(frame, null);
                    pcm.write(data.getData(), 0, data.getLen());
                }
            }
            double[][] x = samples(pcm.toByteArray(), 3, false);
            assertEquals(48000, x[0].length);
            for (int i = 0; i < left.length; i++)
                assertEquals(left[i], x[0][i], 0);
            // The file is deleted once its size and samples have been taken, before the next pass
            // writes the same name.
            flac.delete();
        }
        // The higher level must not give a larger file.
        assertTrue(sizes[1] <= sizes[0]);
        // After both runs, no .flac file may remain in the application's temp directory.
        File[] leftOver = SampleRateConverter.getTempDir().toFile().listFiles((dir, name) -> name.endsWith(".flac"));
        assertEquals(0, leftOver.length);
    }
}

/*
 * Turns the parent's PCM input into DSD: each block is padded to the modulator's frame length,
 * encoded by a DsdModulator at the source DSD rate, and written into an Mp4FileWriter set up as a
 * stereo DSD track. beforeWrite must be called first, because it prepares the writer through
 * writeAll and sets the bits-per-sample ratio that nextBlock uses to trim padding. Each nextBlock
 * call returns the PCM block it encoded, or the empty buffer once input runs out.
 */
package fennelor;

import com.ixtavik.src.gui.main.DsdRate;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DsdToPcmStream extends AudioFileWriter {

    private final DsdModulator converter;
    private final DsdRate source;
    private final Mp4FileWriter dsdWriter;
    /**
     * DSD bits per PCM sample, set in beforeWrite and zero until then.
     */
    private int dsdBitsPerSample;

    public DsdToPcmStream(String path, DsdRate source, long maxFileLength, boolean overwrite) throws IOException {
        super(path, AudioCodec.DFF, overwrite);
        this.source = source;
        this.converter = new DsdModulator(source, 1);
        this.dsdWriter = new Mp4FileWriter(file, maxFileLength, source.getSampleRate(), AudioType.TrackType.DSD,
                ChannelLayout.Brand.STEREO_LEFT, ChannelLayout.Brand.STEREO_RIGHT);
    }

    @Override
    public void beforeWrite() {
        // Must run before nextBlock, which trims by this value. Integer division drops any
        // remainder. Initialization errors are thrown.
        dsdBitsPerSample = source.getSampleRate() / getAudioInfo().getSampleRate();
        try {
            dsdWriter.writeAll();
        } catch (InstantiationException | IllegalAccessException | IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public DoublePair nextBlock() {
        int paddedFrames = 0;
        DoublePair input = super.readBlock(converter.getFrameLength());
        // End of input: the empty marker is returned as is, and nothing is written.
        if (input instanceof EmptyAudioBuffer) {
            return input;
        }
        // Pad a short final block to the full frame length
        if (input.length() != converter.getFrameLength()) {
            // For example, a frame length of 4096 with 1000 frames read gives 3096 padded frames
            // of zeros.
            paddedFrames = converter.getFrameLength() - input.length();
            double[] left = Arrays.copyOf(input.getSecond(), converter.getFrameLength());
            double[] right = Arrays.copyOf(input.getFirst(), converter.getFrameLength());
            input = new DoublePair(left, right);
        }
        ByteBuffer buffer;
        if (paddedFrames > 0) {
            byte[] encoded = converter.encode(input);
            // Each padded frame was encoded into dsdBitsPerSample bits per channel, so that many
            // bytes are cut from the tail. For example, 100 padded frames at a ratio of 64 with 2
            // channels drop 100*64*2/8 = 1600 bytes.
            buffer = ByteBuffer.wrap(Arrays.copyOfRange(encoded, 0, encoded.length - (paddedFrames * dsdBitsPerSample) * getAudioInfo().getChannelCount() / 8));
        } else {
            buffer = ByteBuffer.wrap(converter.encode(input));
        }
        try {
            dsdWriter.writeBuffer(buffer);
        } catch (IOException ex) {
            // Wrapped unchecked because nextBlock declares no IOException.
            throw new UncheckedIOException(ex);
        }
        // The padded block is returned, so even the last block has the full frame length.
        return input;
    }
}

/*
 * Writes a DSF file by pulling stereo sample blocks, encoding each through a DsdModulator and
 * appending the encoded bytes to a FileChunkStore. beforeWrite must run before nextBlock, because
 * it creates the modulator and the chunk store and calls writeAll. nextBlock then encodes one
 * frame per call until an EmptyAudioBuffer arrives, which triggers flushEncoder. close then
 * releases the chunk store before the parent writer.
 */
package fennelor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes the sample stream and writes it to a DSF file.
 *
 */
public class AudioBufferStream extends AudioFileWriter {

    private final com.ixtavik.src.gui.main.DsdRate source;
    private final long totalLength;
    private DsdModulator bufferedSource;
    private FileChunkStore chunkStore;
    private int blockSize;
    /**
     * Number of encoded bytes written so far.
     */
    private long bytesWritten;

    /**
     * Instantiate an audio buffer
     *
     * @param f path of the file to save the result
     * @throws IOException
     */
    public AudioBufferStream(String f, com.ixtavik.src.gui.main.DsdRate source, long totalLength, boolean override)
            throws IOException {
        super(f, AudioCodec.DSF, override);
        this.source = source;
        this.totalLength = totalLength;
    }

    @Override
    public void beforeWrite() {
        try {
            bufferedSource = new DsdModulator(source, 4096);
            chunkStore = new FileChunkStore(super.file, totalLength,
                    source.getSampleRate(), 2, WaveFormatChunk.ChannelLayout.STEREO, null);
            // Each setup restarts the byte count, so the recorded data length covers only blocks
            // encoded after this call.
            bytesWritten = 0L;
            blockSize = source.getSampleRate() / getAudioInfo()
                    .getChannelCount();
            chunkStore.writeAll();
        } catch (FileNotFoundException ex) {
            // Setup errors are thrown, so no block is written without the encoder.
            throw new UncheckedIOException(ex);
        } catch (InstantiationException | IllegalAccessException | IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public DoublePair nextBlock() {
        DoublePair samples = readBlock(bufferedSource.getFrameLength());
        if (samples instanceof EmptyAudioBuffer) {
            flushEncoder();
            return samples;
        } else if (samples.length() != bufferedSource.getFrameLength()) {
            double[] left = Arrays.copyOf(samples.getSecond(),
                    bufferedSource.getFrameLength());
            double[] right = Arrays.copyOf(samples.getFirst(),
                    bufferedSource.getFrameLength());
            samples = new DoublePair(left, right);
        }

        try {
            ByteBuffer m = ByteBuffer
                    .wrap(bufferedSource.encode(samples));
            bytesWritten += m.limit();
            // The running total of encoded bytes is recorded before each buffer is written, so two
            // 1024-byte blocks leave 2048.
            chunkStore.writeDataLength(bytesWritten);
            chunkStore.writeBuffer(m);
        } catch (IOException | InstantiationException | IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return samples;
    }

    public void flushEncoder() {
        try {
            chunkStore.flushPayload();
            // The size is read only after the payload is flushed, so it includes the flushed
            // bytes.
            chunkStore.writeFileSize(chunkStore.fileLength());
        } catch (InstantiationException | IOException | IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void close() {
        chunkStore.close();
        super.close();
    }
}

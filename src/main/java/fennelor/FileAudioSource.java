/*
 * Streams stereo audio from a file of interleaved 64-bit doubles, left then right, 16 bytes per
 * frame. The doubles are decoded in ByteBuffer's default big-endian order. The caller supplies the
 * format header, which is returned unchanged. Closing releases the stream and, if the file still
 * exists, hands it to the current SampleRateConverter job's track method.
 */
package fennelor;

import com.ixtavik.src.SampleRateConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class FileAudioSource extends AudioSource2 {

    private final AudioInfo header;

    private final File file;

    private final FileInputStream input;

    private ByteBuffer buffer;

    /**
     * Any failure while opening is rethrown as FileNotFoundException carrying the original
     * message.
     */
    public FileAudioSource(AudioInfo header, File file) throws FileNotFoundException {
        try {
            this.header = header;
            this.file = file;
            this.input = new FileInputStream(file);
        } catch (Exception ex) {
            throw new FileNotFoundException(ex.getMessage());
        }
    }

    @Override
    public DoublePair read(int maxSamples) {
        // 8 bytes per double times two channels; a request for 1024 frames reads up to 16,384
        // bytes.
        byte[] samples = new byte[maxSamples * (Double.SIZE / Byte.SIZE) * 2];
        try {
            // Integer division drops a trailing partial frame: 40 bytes read give 2 frames, and
            // the last 8 bytes are not decoded. End of stream returns -1, and -1 / 16 is 0, which
            // yields the empty buffer.
            int framesRead = this.input.read(samples) / ((Double.SIZE / Byte.SIZE) * 2);
            if (framesRead <= 0) {
                return new EmptyAudioBuffer();
            }
            double[] left = new double[framesRead];
            double[] right = new double[framesRead];
            this.buffer = ByteBuffer.wrap(samples);
            for (int i = 0; i < framesRead; ++i) {
                left[i] = this.buffer.getDouble();
                right[i] = this.buffer.getDouble();
            }
            return new DoublePair(left, right);
        } catch (IOException ex) {
            // A read error closes the source and is passed on, so the conversion fails.
            this.close();
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public AudioInfo getInfo() {
        return this.header;
    }

    @Override
    public void close() {
        try {
            this.input.close();
            // Errors from closing are swallowed, so close never throws.
            if (this.file.exists()) {
                SampleRateConverter.getCurrentJob().track(this.file);
            }
        } catch (IOException ex) {

        }
    }
}

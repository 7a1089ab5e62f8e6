package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes the audio data of a DSF or DFF file to 352.8 kHz 24-bit little-endian PCM, channels
 * interleaved. DSF stores 4096-byte blocks per channel, least significant bit first; DFF interleaves
 * the channels byte by byte, most significant bit first. Each channel runs through its own
 * DsdDecimator.
 */
public class DsdStreamDecoder {

    private static final int BLOCK = 4096;
    /** Balanced bits, DSD silence. */
    private static final byte SILENCE = 0x69;
    private static final byte[] REVERSED = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            REVERSED[i] = (byte) (Integer.reverse(i) >>> 24);
        }
    }

    private final AudioInfo format;
    private final RandomAccessFile input;
    private final DsdDecimator[] decimators;
    private final int channels;
    private final boolean interleaved;
    private final long end;
    private long position;
    private byte[] pending = new byte[0];
    private int pendingOffset;

    public DsdStreamDecoder(File file, int bufferSize, DecoderProvider provider) throws FileNotFoundException {
        format = provider.getAudioFormat(file);
        input = new RandomAccessFile(file, "r");
        channels = format.getChannelCount();
        interleaved = format.getCodecType() == AudioCodec.DFF;
        position = format.getTrackIndex();
        end = position + format.getTotalBytes();
        decimators = new DsdDecimator[channels];
        for (int c = 0; c < channels; c++) {
            decimators[c] = new DsdDecimator(format.getSampleRate(), channels, BitDepth.BIT_1,
                    Math.max(bufferSize, BLOCK), c == 1);
        }
    }

    public AudioInfo getFormat() {
        return format;
    }

    /**
     * Fills the buffer with PCM bytes; -1 at the end of the audio data.
     */
    public int read(byte[] buffer, int offset, int length) {
        int total = 0;
        while (total < length) {
            if (pendingOffset >= pending.length && !decodeNext()) {
                break;
            }
            int n = Math.min(length - total, pending.length - pendingOffset);
            System.arraycopy(pending, pendingOffset, buffer, offset + total, n);
            pendingOffset += n;
            total += n;
        }
        return total > 0 ? total : -1;
    }

    /**
     * Decodes the next block of every channel into pending; false at the end.
     */
    private boolean decodeNext() {
        int perChannel;
        byte[] data;
        boolean last;
        try {
            long left = Math.min(end, input.length()) - position;
            perChannel = (int) (Math.min(left, (long) BLOCK * channels) / channels);
            last = left <= (long) BLOCK * channels;
            if (interleaved) {
                perChannel -= perChannel % 8;
            }
            if (perChannel <= 0) {
                return false;
            }
            data = new byte[interleaved ? perChannel * channels : BLOCK * channels];
            input.seek(position);
            input.readFully(data, 0, interleaved ? data.length : (int) Math.min(left, data.length));
            position += data.length;
        } catch (IOException ex) {
            return false;
        }
        if (!interleaved) {
            perChannel = BLOCK;
        }
        byte[][] decoded = new byte[channels][];
        for (int c = 0; c < channels; c++) {
            byte[] bits = new byte[perChannel];
            if (interleaved) {
                for (int i = 0; i < perChannel; i++) {
                    bits[i] = data[i * channels + c];
                }
            } else {
                System.arraycopy(data, c * BLOCK, bits, 0, BLOCK);
                // The last DSF block is padded with zero bytes, which would decode as full-scale
                // DC.
                for (int i = BLOCK - 1; i >= 0 && last && bits[i] == 0; i--) {
                    bits[i] = SILENCE;
                }
                for (int i = 0; i < BLOCK; i++) {
                    bits[i] = REVERSED[bits[i] & 0xFF];
                }
            }
            decoded[c] = decimators[c].convert(bits);
        }
        int samples = decoded[0].length / 3;
        pending = new byte[samples * channels * 3];
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                System.arraycopy(decoded[c], i * 3, pending, (i * channels + c) * 3, 3);
            }
        }
        pendingOffset = 0;
        return true;
    }

    public void close() {
        try {
            input.close();
        } catch (IOException ex) {
            // nothing left to release
        }
    }
}

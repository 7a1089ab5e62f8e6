package fennelor;

import java.nio.ByteBuffer;

/**
 * Lays out one file format: its header, then its samples.
 */
public interface AudioEncoder {

    /**
     * The file header for the audio described by info, sized from its total bytes.
     */
    ByteBuffer encode(AudioInfo info);

    /**
     * Appends one sample, a whole number at the bit depth of info.
     */
    void encode(AudioInfo info, ByteBuffer out, double sample);
}

package fennelor;

import java.io.File;

/**
 * Reads the container of one DSD file type for DsdAudioDecoder.
 */
public interface DecoderProvider {

    /**
     * The loader holding the file's chunks, or null when the file is not of this type.
     */
    ChunkLoader<?, ?> openReader(File input);

    boolean canRead(File path);

    /**
     * Rate, channels, audio data offset and size of the file, or null when it can't be read.
     */
    AudioInfo getAudioFormat(File file);
}

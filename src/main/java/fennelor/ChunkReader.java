package fennelor;

import java.nio.ByteBuffer;

/**
 * Reads bytes of a chunk. Positions are absolute file offsets.
 */
public interface ChunkReader {
    /**
     * Reads count bytes into a new buffer in the stream's byte order, positioned at 0.
     */
    ByteBuffer readBuffer(int count) throws OutOfChunkRangeException;

    long remaining();

    long position();
}

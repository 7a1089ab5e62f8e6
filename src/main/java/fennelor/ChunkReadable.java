package fennelor;

/**
 * Something that reads itself from a chunk stream.
 */
public interface ChunkReadable {
    void read(ChunkReader reader) throws OutOfChunkRangeException;
}

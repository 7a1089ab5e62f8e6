package fennelor;

/**
 * Thrown when a chunk file cannot be loaded; names the chunk type that failed.
 */
public class ChunkLoadException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Class<?> chunkType;

    public ChunkLoadException(Class<?> chunkType, String message) {
        super(message);
        this.chunkType = chunkType;
    }

    public Class<?> getChunkType() {
        return chunkType;
    }
}

package fennelor;

/**
 * Chunk loader for {@code .dsf} files.
 */
public class DsfParser extends ChunkLoader<Chunk, Segment> {
    
    public DsfParser() {
        // Segment, the "DSD " chunk at offset 0, is given as the second class.
        super(Chunk.class, Segment.class);
        register(SizedBox.class);
        register(WaveFormatChunk.class);
    }
}

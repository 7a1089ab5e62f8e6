/*
 * Models the "DSD " header chunk of a DSF file, holding the total file size and a metadata
 * pointer. read lets the parent read its fields and then takes two 8-byte longs; serialize appends
 * both longs, byte-reversed, after the parent's bytes and pads the result to an even length.
 */
package fennelor;

import java.nio.ByteBuffer;

/**
 * Representation of the starting chunk for DSF files.
 */
@BoxInfo
@TagLabel(text = "DSD ")
@ByteLimit(maxBytes = 0L)
public class Segment extends Chunk implements Cacheable {
    
    private long fileSize;
    private long metadataPointer;
    
    public Segment() {
        setSize(28L);
    }
    
    public static Segment create(long fileSize, long metadataPointer) {
        Segment segment = new Segment();
        segment.setChunkId("DSD ");
        segment.setTotalBytes(12L);
        segment.setFileSize(fileSize);
        segment.setMetadataPointer(metadataPointer);
        return segment;
    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public void setMetadataPointer(long metadataPointer) {
        this.metadataPointer = metadataPointer;
    }
    
    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        // Reset first so that if the parent read throws, the fields hold -1 and 0 rather than
        // values from an earlier read.
        fileSize = -1;
        metadataPointer = 0;
        super.read(reader);     
        fileSize = reader.readBuffer(8).getLong();
        metadataPointer = reader.readBuffer(8).getLong();
    }

    @Override
    public ByteBuffer serialize() {
        
        ByteBuffer serialized = ByteBuffer.allocate(16);
        // ByteBuffer writes big-endian by default, so reversing stores each long little-endian,
        // e.g. 1 becomes 01 00 00 00 00 00 00 00.
        serialized.putLong(Long.reverseBytes(fileSize));
        serialized.putLong(Long.reverseBytes(metadataPointer));
    
        ByteBuffer superSerialized = super.serialize();
        // The size comes from capacities and the bytes from array(), so the parent buffer must be
        // array-backed and exactly as large as its content.
        int totalSize = superSerialized.capacity() + serialized.capacity();

        // An odd total such as 29 grows to 30; the extra byte keeps the zero that allocate gives
        // it.
        ByteBuffer result = ByteBuffer.allocate(
            // (DSD + Size + FileSize + MetaPointer) and 00 padding for odd size
            totalSize + totalSize % 2
        );
        result.put(superSerialized.array());
        result.put(serialized.array());
        return result;
    }
}

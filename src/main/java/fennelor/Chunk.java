package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A DSF chunk: a 4-character id and an 8-byte little-endian size that counts the whole chunk,
 * header included.
 */
public class Chunk implements Marker, BoxElement, BinaryWritable, ChunkReadable, Enableable {

    private String typeName;
    private long size;
    private long totalBytes;
    private long start;

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setChunkId(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Where the payload begins: the header length for a chunk that is built, the absolute offset
     * after the header for a chunk that is read.
     */
    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        start = reader.position();
        typeName = readId(reader);
        size = reader.readBuffer(8).order(ByteOrder.LITTLE_ENDIAN).getLong();
        totalBytes = reader.position();
    }

    /**
     * The 12-byte header.
     */
    @Override
    public ByteBuffer serialize() {
        ByteBuffer header = ByteBuffer.allocate(12);
        putId(header);
        header.putLong(Long.reverseBytes(size));
        return header;
    }

    public boolean isValid() {
        return typeName != null && typeName.length() == 4 && size >= 12;
    }

    @Override
    public boolean isEnabled() {
        return isValid();
    }

    String readId(ChunkReader reader) throws OutOfChunkRangeException {
        String id = "";
        for (byte b : reader.readBuffer(4).array())
            id += (char) (b & 0xFF);
        return id;
    }

    void putId(ByteBuffer buffer) {
        for (int i = 0; i < 4; i++)
            buffer.put((byte) (i < typeName.length() ? typeName.charAt(i) : ' '));
    }
}

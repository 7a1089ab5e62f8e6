package fennelor;

import java.nio.ByteBuffer;

/**
 * A DSDIFF chunk: a 4-character id and an 8-byte big-endian ckDataSize that leaves out the 12
 * header bytes. getSize() is the whole chunk, 12 + ckDataSize.
 */
public class Box2 extends Chunk {

    public long getChunkSize() {
        return getSize() - 12;
    }

    public void setChunkSize(long chunkSize) {
        setSize(chunkSize + 12);
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        super.read(reader);
        // The size field was taken little-endian above; DSDIFF stores it big-endian.
        setSize(Long.reverseBytes(getSize()) + 12);
    }

    /**
     * The 12-byte header with the stored ckDataSize.
     */
    @Override
    public ByteBuffer serialize() {
        ByteBuffer header = ByteBuffer.allocate(12);
        putId(header);
        header.putLong(getSize() - 12);
        return header;
    }
}

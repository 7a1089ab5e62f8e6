package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@TagLabel(text = "FRM8")
@ByteLimit(maxBytes = 0L)
public class DsdFormChunk extends Box2 implements Finishable {

	private String chunkId;

    public DsdFormChunk() {
        super();
        setChunkSize(4);
    }

    public static DsdFormChunk create(long offset) {
        DsdFormChunk chunk = new DsdFormChunk();
        chunk.setChunkId("FRM8");
        chunk.setTotalBytes(16);
        chunk.setFormType("DSD ");
        chunk.setChunkSize(offset + 4);
        return chunk;
    }

    public void setFormType(String chunkId) {
        this.chunkId = chunkId;
    }
	@Override
	public boolean isFinished() {
		return true;
	}
	
	/**
	 * The stored size counts the 4-byte form type, which is left out here.
	 */
	@Override
	public long getChunkSize() {
		return super.getChunkSize() - 4;
	}
	
	@Override
    public void read(ChunkReader bi) throws OutOfChunkRangeException {
        chunkId = "";
        super.read(bi);
        for(byte b: bi.readBuffer(4).array()) {
            chunkId += (char) b;
        }
        // Moves the offset past the form type read above.
        setTotalBytes(getTotalBytes()+4);
    }

    @Override
    public ByteBuffer serialize() {
        // chunkId needs at least 4 chars; only the low byte of each is written.
        ByteBuffer b1 = ByteBuffer.allocate(4);
        for(int i=0; i<4; i++)
            b1.put((byte) chunkId.charAt(i));
        ByteBuffer b2 = super.serialize();
        int size = b2.capacity() + b1.capacity();
        // Header first, then form type, padded to an even length.
        ByteBuffer res = ByteBuffer.allocate(size+size%2);
        res.put(b2.array());
        res.put(b1.array());
        return res;
    }

    @Override
    public boolean isValid() {
        return super.isValid() & chunkId.equals("DSD ");
    }
}

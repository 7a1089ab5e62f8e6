/*
 * Models a chunk tagged FRM8 whose inherited header is followed by a four-character form type.
 * read fills the type from the stream, serialize writes the header and then the type, and isValid
 * also requires the type "DSD ".
 */
package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@TagLabel(text = "FRM8")
@ByteLimit(maxBytes = 0L)
public class DsdFormChunk extends Box2 implements Finishable {

	private String formType;

    public DsdFormChunk() {
        super();
        setChunkSize(4);
    }

    public static DsdFormChunk create(long offset) {
        DsdFormChunk chunk = new DsdFormChunk();
        chunk.setChunkId("FRM8");
        chunk.setTotalBytes(16);
        chunk.setFormType("DSD ");
        // The stored size includes the four form-type bytes, which getChunkSize subtracts again;
        // offset 100 stores 104 and reports 100.
        chunk.setChunkSize(offset + 4);
        return chunk;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }
	@Override
	public boolean isFinished() {
		return true;
	}
	
	@Override
	public long getChunkSize() {
		return super.getChunkSize() - 4;
	}
	
	@Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        formType = "";
        super.read(reader);
        for(byte b: reader.readBuffer(4).array()) {
            formType += (char) b;
        }
        // Counts the four form-type bytes read after the header.
        setTotalBytes(getTotalBytes()+4);
    }

    @Override
    public ByteBuffer serialize() {
        // formType needs at least 4 chars; only the low byte of each is written.
        ByteBuffer body = ByteBuffer.allocate(4);
        for(int i=0; i<4; i++)
            body.put((byte) formType.charAt(i));
        ByteBuffer header = super.serialize();
        int size = header.capacity() + body.capacity();
        // An odd total gets one trailing zero byte, so 15 bytes become 16.
        ByteBuffer res = ByteBuffer.allocate(size+size%2);
        res.put(header.array());
        res.put(body.array());
        return res;
    }

    @Override
    public boolean isValid() {
        return super.isValid() & formType.equals("DSD ");
    }
}

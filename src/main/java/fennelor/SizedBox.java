/*
 * Chunk with id "data" whose size follows its length plus 12. setLength keeps the two in step, so
 * a length of 100 gives a size of 112.
 */
package fennelor;

@Enabled(false)
@BoxInfo
@TagLabel(text = "data")
@ByteLimit(maxBytes = 200L)
public class SizedBox extends Chunk {
	private long length;

	public static SizedBox create(long length) {
		var box = new SizedBox();
		box.setChunkId("data");
		box.setTotalBytes(12);
		box.setSize(length + 4 + 8);
		box.setLength(length);
		return box;
	}

	public void setLength(long length) {
		this.length = length;
		setSize(length + 4 + 8);
	}

	@Override
	public void setSize(long headerSize) {
		super.setSize(headerSize);
	}

	@Override
	public long getSize() {
		return super.getSize();
	}
}

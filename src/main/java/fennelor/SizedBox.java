package fennelor;

@BoxOrder(value = false)
@BoxInfo
@BoxType(value = "data")
@BoxPriority(value = 200L)
public class SizedBox extends Chunk {
	private long length;

	public static SizedBox create(long length) {
		var box = new SizedBox();
		box.setType("data");
		box.setStartOffset(12);
		// Header size is length plus 12 (4 + 8); e.g. length 100 gives 112.
		box.setHeaderSize(length + 4 + 8);
		box.setLength(length);
		return box;
	}

	/**
	 * Updating length also resets header size so the two stay in step.
	 */
	public void setLength(long length) {
		this.length = length;
		setHeaderSize(length + 4 + 8);
	}

	@Override
	public void setHeaderSize(long headerSize) {
		super.setHeaderSize(headerSize);
	}

	@Override
	public long getHeaderSize() {
		return super.getHeaderSize();
	}
}

/*
 * Parses a tag header from a ByteBuffer into a character id, a size decoded by SyncSafeIntCodec,
 * and six flags taken from two flag bytes. read must run first, since until then the getters
 * return null or zero and the flags stay false. Each read consumes 10 bytes from the buffer's
 * current position, and getTotalLength adds those 10 bytes to the decoded size.
 */
package fennelor;

import java.nio.ByteBuffer;
import java.util.BitSet;

public class TagHeader {

	private String tagId;
	private int size;
	
	// flags
	private boolean tagAlterPreserved;
	private boolean fileAlterPreserved;
	private boolean readOnly;	
	private boolean compressed;
	private boolean encrypted;
	private boolean groupingIdentity;

	// getters
	public String getTagId() {
		return tagId;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Sums the ID, FLAGS and SIZE lengths, 4 + 2 + 4 = 10, regardless of what read found.
	 */
	public long getHeaderLength() {
		return HeaderField.sumLengths(HeaderField.values());
	}

	/**
	 * For a decoded size of 1000 this gives 1010.
	 */
	public long getTotalLength() {
		return getHeaderLength() + getSize();
	}

	public void read(ByteBuffer byteBuffer) {

		// read first 4 chars for id
		tagId = "";
		for (int i = 0; i < HeaderField.ID.getLength(); i++) {
			// Each byte is cast straight to a char with no charset decoding, so a byte of 0x49
			// gives 'I'.
			tagId += (char) byteBuffer.get();
		}

		// read and decode the 4 byte size
		size = SyncSafeIntCodec.decodeSyncSafe(readBytes(byteBuffer, HeaderField.SIZE.getLength()));

		// The flag bytes come after the size even though HeaderField lists FLAGS before SIZE,
		// because the enum order affects only the summed length.
		byte[] rawFlags = readBytes(byteBuffer, HeaderField.FLAGS.getLength());
		// BitSet.valueOf numbers bits from the least significant end, so index 7 is the top bit:
		// for 0x80, get(7) is true and get(6) is false.
		BitSet flagsByteOne = BitSet.valueOf(new byte[] { rawFlags[0] });
		BitSet flagsByteTwo = BitSet.valueOf(new byte[] { rawFlags[1] });

		// read each flag
		tagAlterPreserved = flagsByteOne.get(FlagBit.TAG_ALTER_PERSERVATION.getBitIndex());
		fileAlterPreserved = flagsByteOne.get(FlagBit.FILE_ALTER_PERSERVATION.getBitIndex());
		readOnly = flagsByteOne.get(FlagBit.READ_ONLY.getBitIndex());
		compressed = flagsByteTwo.get(FlagBit.COMPRESION.getBitIndex());
		encrypted = flagsByteTwo.get(FlagBit.ENCRYPTION.getBitIndex());
		groupingIdentity = flagsByteTwo.get(FlagBit.GROUPING_IDENTITY.getBitIndex());
	}

	/**
	 * ByteBuffer.get(byte[]) throws BufferUnderflowException when fewer than length bytes remain.
	 */
	protected byte[] readBytes(ByteBuffer byteBuffer, int length) {
		final byte[] array = new byte[length];
		byteBuffer.get(array);
		return array;
	}

	private enum HeaderField {

		ID(4), FLAGS(2), SIZE(4);

		private final int length;

		private HeaderField(int length) {
			this.length = length;
		}

		public int getLength() {
			return length;
		}

		public static long sumLengths(HeaderField... fields) {
			long sum = 0;
			for (HeaderField field : fields) {
				sum += field.getLength();
			}
			return sum;
		}
	}

	/**
	 * read itself picks flagsByteOne or flagsByteTwo to match each constant's first value, and
	 * only bitIndex is looked up.
	 */
	private enum FlagBit {
		
		TAG_ALTER_PERSERVATION(0, 7), 
		FILE_ALTER_PERSERVATION(0, 6), 
		READ_ONLY(0, 5), 
		COMPRESION(1, 7), 
		ENCRYPTION(1, 6), 
		GROUPING_IDENTITY(1, 5);

		private final int byteIndex;
		private final int bitIndex;

		private FlagBit(int byteIndex, int bitIndex) {
			this.byteIndex = byteIndex;
			this.bitIndex = bitIndex;
		}

		public int getBitIndex() {
			return bitIndex;
		}
	}
}

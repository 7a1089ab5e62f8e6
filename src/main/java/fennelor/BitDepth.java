package fennelor;

/**
 * Sample word lengths in bits, labelled by their number to fit the table's narrow Bit column.
 * UNKNOWN keeps the source's depth, BIT_1 is DSD.
 */
public enum BitDepth {
	UNKNOWN(0, "No change"),
	BIT_1(1, "1 (DSD)"),
	BIT_8(8, "8"),
	BIT_16(16, "16"),
	BIT_24(24, "24"),
	BIT_32(32, "32");

	private final int bits;
	private final String label;

	BitDepth(int bits, String label) {
		this.bits = bits;
		this.label = label;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Whole bytes one sample takes: 0 for UNKNOWN and BIT_1.
	 */
	public int getBytes() {
		return bits / 8;
	}

	/**
	 * The depth with that many bits, or UNKNOWN.
	 */
	public static BitDepth of(int bits) {
		for (BitDepth depth : values()) {
			if (depth.bits == bits) {
				return depth;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Scales a sample in -1..1 to a signed integer of this depth, rounded and clamped.
	 */
	public long quantize(double sample) {
		long max = (1L << (bits - 1)) - 1;
		long value = Math.round(sample * (max + 1));
		return Math.max(-max - 1, Math.min(max, value));
	}

	@Override
	public String toString() {
		return label;
	}
}

package fennelor;

public enum FileFilterMode {
	/**
	 * Numeric values 0 to 2 match declaration order.
	 */
	FILES_ONLY(0),
	DIRECTORIES_ONLY(1),
	FILES_AND_DIRECTORIES(2);

	private final int value;

	FileFilterMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

package fennelor;

/**
 * How many tracks convert at once.
 */
public enum ThreadMode {
	MULTITHREAD("Multi thread"),
	SINGLETHREAD("Single thread");

	private final String label;

	ThreadMode(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}

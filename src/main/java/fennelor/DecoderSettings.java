package fennelor;

/**
 * Per-file decoder state. AlacFileReader.open returns it, and its read and close calls take it
 * back.
 */
public class DecoderSettings {
	/*
	 * Decoder config
	 */
	private DecoderState options;
	/**
	 * info is created here, but input stays null until setInput is called.
	 */
	private DecimatorState info = new DecimatorState();
	private BinaryInputStream input;
	private int sampleRate;
	private int bitDepth;
	private boolean bigEndian;
	private String magicCookie;
	/**
	 * A fixed 81920-byte array made once per instance. getBuffer hands out this same array, so
	 * every caller shares it.
	 */
	private byte[] buffer = new byte[81920];

	/*
	 * Constructors
	 */
	public DecoderSettings() {
		// Starts as an empty string, so getMagicCookie returns non-null until
		// setMagicCookie(null).
		magicCookie = "";
		sampleRate = 0;

		options = new DecoderState();
	}

	/**
	 * @return the options
	 */
	public DecoderState getOptions() {
		return options;
	}

	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(DecoderState options) {
		this.options = options;
	}

	/**
	 * @return the info
	 */
	public DecimatorState getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(DecimatorState info) {
		this.info = info;
	}

	/**
	 * @return the input
	 */
	public BinaryInputStream getInput() {
		return input;
	}

	/**
	 * @param input
	 *            the input to set
	 */
	public void setInput(BinaryInputStream input) {
		this.input = input;
	}

	/**
	 * @return the sampleRate
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * @param sampleRate
	 *            the sampleRate to set
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * @return the bitDepth
	 */
	public int getBitDepth() {
		return bitDepth;
	}

	/**
	 * @param bitDepth
	 *            the bitDepth to set
	 */
	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	/**
	 * @param bigEndian
	 *            the bigEndian to set
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/**
	 * @return the magicCookie
	 */
	public String getMagicCookie() {
		return magicCookie;
	}

	/**
	 * @param magicCookie
	 *            the magicCookie to set
	 */
	public void setMagicCookie(String magicCookie) {
		this.magicCookie = magicCookie;
	}

	/**
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		return buffer;
	}
}

package fennelor;

/**
 * Field names differ from the getters that return them, e.g. getChannelCount returns length.
 * payload has no setter and is set only by a constructor.
 */
public class Frame2<T> implements AudioInfo {

	private int index;
	private BitDepth codec;
	private int offset;
	private int length;
	private EmphasisType mode;
	private int rate;
	private long timestamp;
	private String label;
	private int channel;
	private AudioCodec owner;
	private T payload;

	/**
	 * Numbers start at 0 and references at null. payload stays null because no setter exists for
	 * it.
	 */
	public Frame2() {
	}

	public Frame2(int index, BitDepth codec, int offset, int length, EmphasisType mode, int rate,
			long timestamp, String label, int channel, AudioCodec owner, T payload) {
		super();
		this.index = index;
		this.codec = codec;
		this.offset = offset;
		this.length = length;
		this.mode = mode;
		this.rate = rate;
		this.timestamp = timestamp;
		this.label = label;
		this.channel = channel;
		this.owner = owner;
		this.payload = payload;
	}
	
	/**
	 * Each getter of ai lands in the slot whose field that same getter returns here, so the copy
	 * reports the same values as ai.
	 */
	public Frame2(AudioInfo<T> ai) {
		this(ai.getSampleRate(), ai.getBitDepth(), ai.getByteRate(),
				ai.getChannelCount(), ai.getProtectionType(), ai.getDuration(),
				ai.getTotalBytes(), ai.getTrackName(), ai.getTrackIndex(), 
				ai.getCodecType(), ai.getRawData());
	}
	
	@Override
	public int getSampleRate() {
		return index;
	}

	@Override
	public BitDepth getBitDepth() {
		return codec;
	}

	@Override
	public int getByteRate() {
		return offset;
	}

	@Override
	public int getChannelCount() {
		return length;
	}

	@Override
	public EmphasisType getProtectionType() {
		return mode;
	}

	@Override
	public int getDuration() {
		return rate;
	}

	@Override
	public long getTotalBytes() {
		return timestamp;
	}

	@Override
	public String getTrackName() {
		return label;
	}

	@Override
	public int getTrackIndex() {
		return channel;
	}

	@Override
	public AudioCodec getCodecType() {
		return owner;
	}

	@Override
	public T getRawData() {
		return payload;
	}

	/**
	 * Setters follow field names, not getters: setLength changes what getChannelCount returns.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setCodec(BitDepth codec) {
		this.codec = codec;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMode(EmphasisType mode) {
		this.mode = mode;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setOwner(AudioCodec owner) {
		this.owner = owner;
	}
}

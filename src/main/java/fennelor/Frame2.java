/*
 * Holds a full set of audio format values plus a typed payload, and implements AudioInfo with
 * plain getters. It can be filled field by field through setters, all at once through the long
 * constructor, or copied from another AudioInfo. The copy reads each of that object's getters and
 * passes the results to the long constructor.
 */
package fennelor;

/**
 * payload has no setter and is set only by a constructor.
 */
public class Frame2<T> implements AudioInfo {

	private int sampleRate;
	private BitDepth bitDepth;
	private int byteRate;
	private int channelCount;
	private EmphasisType sampleType;
	private int duration;
	private long totalBytes;
	private String trackName;
	/**
	 * getTrackIndex returns this value and setDataOffset writes it, so there is no separate track
	 * index field.
	 */
	private int dataOffset;
	private AudioCodec codec;
	private T payload;

	/**
	 * Every field keeps its default (zero, or null for references), so getters return these until
	 * the setters run.
	 */
	public Frame2() {
	}

	public Frame2(int sampleRate, BitDepth bitDepth, int byteRate, int channelCount,
			EmphasisType sampleType, int duration, long totalBytes, String trackName, int dataOffset,
			AudioCodec codec, T payload) {
		super();
		this.sampleRate = sampleRate;
		this.bitDepth = bitDepth;
		this.byteRate = byteRate;
		this.channelCount = channelCount;
		this.sampleType = sampleType;
		this.duration = duration;
		this.totalBytes = totalBytes;
		this.trackName = trackName;
		this.dataOffset = dataOffset;
		this.codec = codec;
		this.payload = payload;
	}
	
	/**
	 * getTrackIndex is passed in the dataOffset position, so a copy reports the same track index.
	 * The getRawData result is stored as the payload without being copied.
	 */
	public Frame2(AudioInfo<T> ai) {
		this(ai.getSampleRate(), ai.getBitDepth(), ai.getByteRate(),
				ai.getChannelCount(), ai.getSampleType(), ai.getDuration(),
				ai.getTotalBytes(), ai.getTrackName(), ai.getTrackIndex(), 
				ai.getCodecType(), ai.getRawData());
	}
	
	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public BitDepth getBitDepth() {
		return bitDepth;
	}

	@Override
	public int getByteRate() {
		return byteRate;
	}

	@Override
	public int getChannelCount() {
		return channelCount;
	}

	@Override
	public EmphasisType getSampleType() {
		return sampleType;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public String getTrackName() {
		return trackName;
	}

	/**
	 * Returns the dataOffset field, the value set through setDataOffset or passed in the
	 * constructor's dataOffset position.
	 */
	@Override
	public int getTrackIndex() {
		return dataOffset;
	}

	@Override
	public AudioCodec getCodecType() {
		return codec;
	}

	@Override
	public T getRawData() {
		return payload;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setBitDepth(BitDepth bitDepth) {
		this.bitDepth = bitDepth;
	}

	public void setByteRate(int byteRate) {
		this.byteRate = byteRate;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setSampleType(EmphasisType sampleType) {
		this.sampleType = sampleType;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setDataOffset(int dataOffset) {
		this.dataOffset = dataOffset;
	}

	public void setCodec(AudioCodec codec) {
		this.codec = codec;
	}
}

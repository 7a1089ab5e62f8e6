package fennelor;

/**
 * Sample rate and channel count of a decoded stream.
 */
public class FormatInfo {

	private final int sampleRate;
	private final int channelCount;

	public FormatInfo(int sampleRate, int channelCount) {
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
	}
}

/*
 * Holds the ALAC stream parameters given at construction and derives the byte rate, total byte
 * count and duration in seconds from them.
 */
package fennelor;

import java.nio.ByteBuffer;

/**
 * ALAC track metadata with fixed answers: no track name, index -1, no sample type and a
 * zero-capacity raw buffer.
 */
public class AlacSampleEntry implements AudioInfo {
	private final BitDepth bitDepth;
	private final int channelCount;
	private final int sampleRate;
	private final int frameCount;

	/**
	 * The argument order is channel count, sample rate, frame count, then bit depth, and none is
	 * checked.
	 */
	AlacSampleEntry(int channelCount, int sampleRate, int frameCount, BitDepth bitDepth) {
		this.sampleRate = sampleRate;
		this.frameCount = frameCount;
		this.channelCount = channelCount;
		this.bitDepth = bitDepth;
	}


	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public BitDepth getBitDepth() {
		return this.bitDepth;
	}

	@Override
	public int getByteRate() {
		// Bytes per second: 2-byte samples on 2 channels at 44100 Hz give 2 * 2 * 44100 = 176400.
		return this.getBitDepth().getBytes() * this.getChannelCount() * this.getSampleRate();
	}

	@Override
	public int getChannelCount() {
		return channelCount;
	}

	@Override
	public EmphasisType getSampleType() {
		return EmphasisType.NONE;
	}

	@Override
	public int getDuration() {
		// Integer division; a byte rate of zero throws ArithmeticException.
		return (int) (getTotalBytes() / this.getByteRate());
	}

	@Override
	public long getTotalBytes() {
		// The cast to long comes first, so the whole product is computed in long. For example,
		// 441000 frames * 2 channels * 2 bytes = 1764000, which at the byte rate above is a
		// duration of 10.
		return (long) frameCount * channelCount * this.getBitDepth().getBytes();
	}

	@Override
	public String getTrackName() {
		return "NoTrackName";
	}

	@Override
	public int getTrackIndex() {
		return -1;
	}

	@Override
	public AudioCodec getCodecType() {
		return AudioCodec.ALAC;
	}

	public ByteBuffer getBuffer() {
		return ByteBuffer.allocate(0);
	}

	@Override
	public Object getRawData() {
		return getBuffer();
	}
}

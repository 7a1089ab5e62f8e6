package com.ixtavik.src.gui.main;

import fennelor.AudioCodec;
import fennelor.AudioInfo;
import fennelor.NoiseShapingMode;
import fennelor.BitDepth;

/**
 * Conversion settings for one track. Options are fixed at construction, while the result and DSD
 * rate are set afterwards.
 */
public class Track {
	private final boolean overwrite, trim, normalize, dither;
	private final NoiseShapingMode source;
	private final AudioCodec format;
	private final BitDepth bitDepth;
	private final SampleRate sampleRate;
	private final String bitLabel, title;
	private final int index;
	private AudioInfo result;
	private DsdRate dsdRate;

	Track(NoiseShapingMode source, BitDepth bitDepth, SampleRate sampleRate, boolean normalize, boolean trim, boolean overwrite, String bitLabel, String title, AudioCodec format, int index, boolean dither) {
		this.dither = dither;
		this.trim = trim;
		this.bitLabel = bitLabel;
		this.overwrite = overwrite;
		this.normalize = normalize;
		this.source = source;
		this.bitDepth = bitDepth;
		this.sampleRate = sampleRate;
		this.format = format;
		this.title = title;
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public boolean getDither() {
		return dither;
	}

	public boolean getTrim() {
		return trim;
	}

	public NoiseShapingMode getSource() {
		return source;
	}

	public boolean getNormalize() {
		return normalize;
	}

	/**
	 * FLAC output is capped at 24 bit.
	 */
	public BitDepth getBitDepth() {
		// A null depth is returned unchanged. Only FLAC is capped, so other formats keep depths
		// above 24 bit.
		if (bitDepth != null && getFormat() == AudioCodec.FLAC && bitDepth.getBits() > BitDepth.BIT_24.getBits())
			return BitDepth.BIT_24;
		else
			return bitDepth;
	}

	public boolean getOverwrite() {
		return overwrite;
	}

	public SampleRate getSampleRate() {
		return sampleRate;
	}

	public AudioCodec getFormat() {
		return format;
	}

	public String getBitLabel() {
		return bitLabel;
	}

	public AudioInfo getResult() {
		return result;
	}

	public void setResult(AudioInfo result) {
		this.result = result;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Copies every setting and the DSD rate but not the result, so the copy starts with no result.
	 */
	public Track copy() {
		// Passes the stored depth, not getBitDepth(), so the FLAC cap is still applied when the
		// copy is read.
		Track track = new Track(source, bitDepth, sampleRate, normalize, trim, overwrite, bitLabel, title, format, index, dither);
		// The DSD rate is not a constructor argument, so it has to be carried over separately.
		track.setDsdRate(getDsdRate());
		return track;
	}

	public DsdRate getDsdRate() {
		return dsdRate;
	}

	public void setDsdRate(DsdRate dsdRate) {
		this.dsdRate = dsdRate;
	}
}

/*
 * Holds one conversion's output settings: dithering, bit depth, sample rate, codec, compression
 * level, output path and naming pattern. It also holds flags for overwrite, output directory use,
 * target depth and ispReduction. All of these are fixed at construction, and only the AudioInfo
 * result and the DsdRate can change afterwards. copy builds a new Track with the same settings and
 * DSD rate but no result.
 */
package com.ixtavik.src.gui.main;

import fennelor.AudioCodec;
import fennelor.AudioInfo;
import fennelor.NoiseShapingMode;
import fennelor.BitDepth;

public class Track {
	private final boolean overwrite, useOutputDir, hasTargetDepth, ispReduction;
	private final NoiseShapingMode dithering;
	private final AudioCodec format;
	private final BitDepth bitDepth;
	private final SampleRate sampleRate;
	private final String outputPath, nameGrammar;
	private final int compressionLevel;
	private AudioInfo result;
	private DsdRate dsdRate;

	/**
	 * Package-private, so Tracks can only be created inside this package.
	 */
	Track(NoiseShapingMode dithering, BitDepth bitDepth, SampleRate sampleRate, boolean hasTargetDepth, boolean useOutputDir, boolean overwrite, String outputPath, String nameGrammar, AudioCodec format, int compressionLevel, boolean ispReduction) {
		this.ispReduction = ispReduction;
		this.useOutputDir = useOutputDir;
		this.outputPath = outputPath;
		this.overwrite = overwrite;
		this.hasTargetDepth = hasTargetDepth;
		this.dithering = dithering;
		this.bitDepth = bitDepth;
		this.sampleRate = sampleRate;
		this.format = format;
		this.nameGrammar = nameGrammar;
		this.compressionLevel = compressionLevel;
	}

	public String getNameGrammar() {
		return nameGrammar;
	}

	public boolean getIspReduction() {
		return ispReduction;
	}

	public boolean getUseOutputDir() {
		return useOutputDir;
	}

	public NoiseShapingMode getDithering() {
		return dithering;
	}

	public boolean hasTargetDepth() {
		return hasTargetDepth;
	}

	/**
	 * FLAC output is capped at 24 bit.
	 */
	public BitDepth getBitDepth() {
		// Only FLAC is capped, so a 32-bit setting returns BIT_24 with FLAC but is returned
		// unchanged with any other codec, and a null depth stays null.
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

	public String getOutputPath() {
		return outputPath;
	}

	public AudioInfo getResult() {
		return result;
	}

	public void setResult(AudioInfo result) {
		this.result = result;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public Track copy() {
		Track track = new Track(dithering, bitDepth, sampleRate, hasTargetDepth, useOutputDir, overwrite, outputPath, nameGrammar, format, compressionLevel, ispReduction);
		// The constructor takes no DSD rate, so without this line the copy would have none.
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

package com.ixtavik.src.gui.main;

import fennelor.BitDepth;
import fennelor.SineSource;

import java.io.File;

/**
 * Conversion row that also holds channel count, block size, gain and sine mode.
 */
public class DsdJob extends FileConversionRow {
	private final int channels, blockSize;
	private final double gain;
	private final SineSource.Mode mode;

	public DsdJob(int channels, int blockSize, double gain, SineSource.Mode mode, File output, SampleRate sampleRate) {
		// The second argument is null, and the depth is always 32 bit whatever sample rate is
		// given.
		super(output, null, sampleRate, BitDepth.BIT_32);
		this.channels = channels;
		this.blockSize = blockSize;
		this.gain = gain;
		this.mode = mode;
	}

	public int getChannels() {
		return channels;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public double getGain() {
		return gain;
	}

	public SineSource.Mode getMode() {
		return mode;
	}
}

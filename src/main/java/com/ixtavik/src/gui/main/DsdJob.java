/*
 * Holds the settings for a job driven by a SineSource: the start and end frequency, gain and mode
 * are stored at construction and read back through getters.
 */
package com.ixtavik.src.gui.main;

import fennelor.BitDepth;
import fennelor.SineSource;

import java.io.File;

/**
 * Conversion row that also holds start and end frequency, gain and sine mode.
 */
public class DsdJob extends FileConversionRow {
	private final int startFrequency, endFrequency;
	private final double gain;
	private final SineSource.Mode mode;

	public DsdJob(int startFrequency, int endFrequency, double gain, SineSource.Mode mode, File output, SampleRate sampleRate) {
		// Bit depth is always BIT_32 for this row, and FileConversionRow's second argument is
		// passed as null.
		super(output, null, sampleRate, BitDepth.BIT_32);
		this.startFrequency = startFrequency;
		this.endFrequency = endFrequency;
		this.gain = gain;
		this.mode = mode;
	}

	public int getStartFrequency() {
		return startFrequency;
	}

	public int getEndFrequency() {
		return endFrequency;
	}

	public double getGain() {
		return gain;
	}

	public SineSource.Mode getMode() {
		return mode;
	}
}

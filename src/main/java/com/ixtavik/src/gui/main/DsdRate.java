/*
 * Lists DSD rates as multiples of 44100 Hz, each labelled through toString.
 */
package com.ixtavik.src.gui.main;

public enum DsdRate {

	NO_CHANGE(-1, "No change"),
	DSD_64(64, "DSD64"),
	DSD_128(128, "DSD128"),
	DSD_256(256, "DSD256"),
	DSD_512(512, "DSD512");

	private final int baseRate = 44100;
	private final int sampleRate;
	private final String label;

	DsdRate(int multiplier, String label) {
		// NO_CHANGE's -1 gives a non-positive product and stores -1; DSD_64 stores 64*44100 =
		// 2822400.
		this.sampleRate = multiplier * baseRate <= 0 ? -1 : multiplier * baseRate;
		this.label = label;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public String toString() {
		return label;
	}

}

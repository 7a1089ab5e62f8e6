/*
 * Lists output sample rates with display labels, and fromHz maps a frequency back to its constant.
 */
package com.ixtavik.src.gui.main;

import java.util.Locale;

public enum SampleRate {

	NO_CHANGE(-1, "No change"),
	HZ_44100(44100),
	HZ_48000(48000),
	HZ_88200(88200),
	HZ_96000(96000),
	HZ_176400(176400),
	HZ_192000(192000),
	HZ_352800(352800),
	HZ_384000(384000);

	private final int hz;
	private final String label;

	SampleRate(int hz) {
		// A US-English locale keeps the decimal point a dot: 44100 becomes "44.1 kHz" and 192000
		// becomes "192.0 kHz".
		this(hz, String.format(new Locale("en", "us"), "%3.1f kHz", hz / 1000.d));
	}

	SampleRate(int hz, String label) {
		this.hz = hz;
		this.label = label;
	}

	public int getHz() {
		return hz;
	}

	public static SampleRate fromHz(int hz) {
		for (SampleRate sampleRate :
				values()) {
			if (sampleRate.getHz() == hz)
				return sampleRate;
		}
		// Returns null when no constant matches, while -1 matches NO_CHANGE.
		return null;
	}

	public String toString() {
		return label;
	}

}

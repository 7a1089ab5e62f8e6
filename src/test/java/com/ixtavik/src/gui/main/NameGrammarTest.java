package com.ixtavik.src.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fennelor.AudioCodec;
import fennelor.BitDepth;
import fennelor.ConversionProperties;
import fennelor.DefaultDateProvider;
import fennelor.Frame2;
import fennelor.NoiseShapingMode;

import java.lang.reflect.Field;
import java.util.ResourceBundle;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The output-name grammar as MainFrame (preview, Start check) and ConversionTask (file name) use
 * it.
 */
public class NameGrammarTest {

	private static Track track(SampleRate rate, BitDepth depth) {
		return new Track(NoiseShapingMode.FLAT, depth, rate, depth != BitDepth.UNKNOWN, false, false, null,
				"[Name]_[SampleRate]_[Bit]", AudioCodec.WAV, 5, false);
	}

	@Test
	public void previewResolvesEveryToken() {
		String name = new ConversionProperties(track(SampleRate.HZ_96000, BitDepth.BIT_24), "AudioFile")
				.resolveName("[Name]-[SampleRate]-[Bit]-[Dithering]-[Date]");
		assertEquals("AudioFile-96.0 kHz-24-Flat-" + new DefaultDateProvider().currentDate(), name);

		Track dsd = track(SampleRate.HZ_352800, BitDepth.BIT_1);
		dsd.setDsdRate(DsdRate.DSD_128);
		assertEquals("x_DSD128_1 (DSD)", new ConversionProperties(dsd, "x").resolveName("x_[SampleRate]_[Bit]"));
	}

	@Test
	public void unchangedRateAndDepthComeFromTheInput() {
		Frame2<Object> input = new Frame2<>();
		input.setSampleRate(44100);
		input.setBitDepth(BitDepth.BIT_16);
		ConversionProperties names = new ConversionProperties(track(SampleRate.NO_CHANGE, BitDepth.UNKNOWN), input, "song");
		assertEquals("song_44.1 kHz_16", names.resolveName("[Name]_[SampleRate]_[Bit]"));
		// Without an input (the preview) the key text stands in.
		assertEquals("a_SampleRate_Bit", new ConversionProperties(track(SampleRate.NO_CHANGE, BitDepth.UNKNOWN), "a")
				.resolveName("[Name]_[SampleRate]_[Bit]"));
	}

	@Test
	public void grammarRules() {
		ConversionProperties rules = new ConversionProperties();
		assertTrue(rules.hasProperty(ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle")
				.getString("MainFrame.nameGrammarField.text")));
		assertTrue(rules.hasProperty("[Date] [Name] (copy)"));
		// every state of the field while a token is typed key by key
		String typed = "-[Date]";
		for (int i = 0; i <= typed.length(); i++) {
			assertTrue(typed.substring(0, i), rules.hasProperty("[Name]" + typed.substring(0, i)));
		}
		// missing Name token
		assertFalse(rules.hasProperty("[Date]_[Bit]"));
		assertFalse(rules.hasProperty("Name"));
		// only known keys in brackets are tokens; other brackets are plain text
		assertEquals(2, rules.count("[[Name]]_[Bit]_[Artist]]"));
		assertEquals("x-[Da_[Artist]]", new ConversionProperties(track(SampleRate.HZ_96000, BitDepth.BIT_24), "x")
				.resolveName("[Name]-[Da_[Artist]]"));
	}

	/** An invalid paste longer than the last valid grammar is rolled back, and later edits still are. */
	@Test
	public void invalidPasteIsRolledBackInTheField() throws Exception {
		MainFrame frame = new MainFrame();
		Field f = MainFrame.class.getDeclaredField("nameGrammarField");
		f.setAccessible(true);
		JTextField field = (JTextField) f.get(frame);
		try {
			SwingUtilities.invokeAndWait(() -> field.setText("[Name]"));
			for (int i = 0; i < 2; i++) {
				SwingUtilities.invokeAndWait(() -> {
					field.setCaretPosition(3);
					field.replaceSelection("0123456789");
				});
				SwingUtilities.invokeAndWait(() -> { });
				assertEquals("[Name]", field.getText());
			}
		} finally {
			frame.dispose();
		}
	}
}

/*
 * Drives SinusSettingsDialog on the event thread, either filling its fields and pressing OK or
 * closing the window. What the listener given to open receives is kept in two instance fields and
 * checked after invokeAndWait returns. Both tests are skipped on a headless JVM.
 */
package com.ixtavik.src.gui.sinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtavik.src.gui.main.DsdJob;
import com.ixtavik.src.gui.main.SampleRate;

import fennelor.SineSource;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generator dialog's OK path gives the DsdJob the conversion builds its SineSource from;
 * needs a display.
 */
public class SinusSettingsDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DsdJob job;
	private ChoiceListener.Choice choice;

	@Test
	public void okGivesSweepJob() throws Exception {
		// Assume marks the test skipped, not failed, when there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EventQueue.invokeAndWait(() -> {
			SinusSettingsDialog dialog = new SinusSettingsDialog(null, false);
			// invokeAndWait returns only after the listener has run, so the fields are set before
			// the assertions read them.
			dialog.open((value, selected) -> { job = value; choice = selected; });
			dialog.modeCombo.setSelectedItem(SineSource.Mode.SWEEP);
			dialog.startField.setText("20");
			// Trailing unit text still parses to 20000, as the assertions expect.
			dialog.endField.setText("20000 Hz");
			// The gain is expected to come back clamped to 0.
			dialog.gainField.setText("12"); // above the 0 dB bound
			dialog.sampleRateCombo.setSelectedItem(SampleRate.HZ_96000);
			// Given without an extension, the path comes back with ".wav".
			dialog.fileField.setText(new File(tmp.getRoot(), "sweep").getPath());
			dialog.okButton.doClick();
			dialog.dispose();
		});
		assertEquals(ChoiceListener.Choice.OK, choice);
		assertEquals(SineSource.Mode.SWEEP, job.getMode());
		assertEquals(20, job.getStartFrequency());
		assertEquals(20000, job.getEndFrequency());
		assertEquals(0.0, job.getGain(), 0);
		assertEquals(SampleRate.HZ_96000, job.getSampleRate());
		assertEquals(new File(tmp.getRoot(), "sweep.wav"), job.getSourceFile());
	}

	@Test
	public void cancelGivesNoJob() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		choice = null;
		EventQueue.invokeAndWait(() -> {
			SinusSettingsDialog dialog = new SinusSettingsDialog(null, false);
			dialog.open((value, selected) -> { job = value; choice = selected; });
			// Closing the window must report CANCEL and pass no job.
			dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
			dialog.dispose();
		});
		assertEquals(ChoiceListener.Choice.CANCEL, choice);
		assertNull(job);
	}
}

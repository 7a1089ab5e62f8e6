/*
 * Builds the form for one tone generator job and reports the user's decision exactly once per
 * open. The constructor wires the controls so that changing the mode relabels the first frequency
 * field and enables or disables the second, and editing the path re-checks whether OK may be
 * pressed. open stores a ChoiceListener and shows the dialog. OK, Cancel and the window's close
 * box all end in close, which hides the dialog and passes that listener either the DsdJob built by
 * accept or a null job with CANCEL.
 */
package com.ixtavik.src.gui.sinus;

import com.ixtavik.src.gui.main.DsdJob;
import com.ixtavik.src.gui.main.SampleRate;

import fennelor.SineSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Settings of a sine or sweep generator row: frequencies, gain, sample rate and output file. OK
 * hands a DsdJob to the ChoiceListener, Cancel or closing the dialog hands CANCEL.
 */
public class SinusSettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Labels, titles and the per-mode names shown in the mode list all come from this bundle, so
	 * every key used below must exist in it.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/src/gui/sinus/Bundle");

	final JComboBox<SineSource.Mode> modeCombo = new JComboBox<>(SineSource.Mode.values());
	/**
	 * Whole hertz from 1 to 192000, starting at 1000; accept rounds the committed value to an int
	 * anyway.
	 */
	final JFormattedTextField startField = numberField(" Hz", 0, 1, 192000, 1000d);
	final JFormattedTextField endField = numberField(" Hz", 0, 1, 192000, 20000d);
	/**
	 * Gain in dB with two decimals, limited to -120 through 0, starting at -6.
	 */
	final JFormattedTextField gainField = numberField(" dB", 2, -120, 0, -6d);
	/**
	 * Filled in the constructor with every SampleRate except NO_CHANGE, because a generated tone
	 * needs a concrete rate.
	 */
	final JComboBox<SampleRate> sampleRateCombo = new JComboBox<>();
	/**
	 * Defaults to sine.wav in the user's home folder, whose parent exists, so OK is usable before
	 * any edit.
	 */
	final JTextField fileField = new JTextField(new File(System.getProperty("user.home"), "sine.wav").getPath(), 24);
	final JButton okButton = new JButton(bundle.getString("SinusSettingsDialog.okButton.text"));
	private final JLabel startLabel = new JLabel();
	private final JLabel endLabel = new JLabel(bundle.getString("SinusSettingsDialog.endLabel.text"));
	/**
	 * Set by open and cleared by close, so one open produces at most one resolve call.
	 */
	private ChoiceListener listener;

	public SinusSettingsDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle(bundle.getString("SinusSettingsDialog.title"));
		// Hiding instead of disposing lets the same dialog be opened again; the windowClosing
		// handler below turns the close box into a CANCEL.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		for (SampleRate rate : SampleRate.values()) {
			if (rate != SampleRate.NO_CHANGE) {
				sampleRateCombo.addItem(rate);
			}
		}
		// The list shows a localized text looked up as "SinusSettingsDialog.mode." plus the mode's
		// string form, not the enum name itself.
		modeCombo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, bundle.getString("SinusSettingsDialog.mode." + value), index, selected, focus);
			}
		});
		modeCombo.addActionListener(e -> updateMode());
		// Every insert, removal or attribute change in the path re-runs the OK check, so the
		// button follows the text as it is typed.
		fileField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}
		});

		JButton browseButton = new JButton(bundle.getString("SinusSettingsDialog.browseButton.text"));
		browseButton.addActionListener(e -> browse());
		JButton cancelButton = new JButton(bundle.getString("SinusSettingsDialog.cancelButton.text"));
		cancelButton.addActionListener(e -> close(null, ChoiceListener.Choice.CANCEL));
		okButton.addActionListener(e -> accept());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(null, ChoiceListener.Choice.CANCEL);
			}
		});

		// Two-column grid: labels in column 0 and inputs in column 1, one row per setting from 0
		// to 5, with the buttons in row 6.
		JPanel form = new JPanel(new GridBagLayout());
		addRow(form, 0, new JLabel(bundle.getString("SinusSettingsDialog.modeLabel.text")), modeCombo);
		addRow(form, 1, startLabel, startField);
		addRow(form, 2, endLabel, endField);
		addRow(form, 3, new JLabel(bundle.getString("SinusSettingsDialog.gainLabel.text")), gainField);
		addRow(form, 4, new JLabel(bundle.getString("SinusSettingsDialog.sampleRateLabel.text")), sampleRateCombo);
		JPanel filePanel = new JPanel(new BorderLayout(4, 0));
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(browseButton, BorderLayout.LINE_END);
		addRow(form, 5, new JLabel(bundle.getString("SinusSettingsDialog.fileLabel.text")), filePanel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(okButton);
		buttons.add(cancelButton);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 6;
		// The button row spans both columns and hugs the trailing edge.
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.LINE_END;
		form.add(buttons, c);
		setContentPane(form);
		// Pressing Enter in any field triggers OK, and with it accept.
		getRootPane().setDefaultButton(okButton);

		// Sets the first label's text and the end field's state for the initial mode and packs the
		// dialog, which must happen before setLocationRelativeTo so the dialog is centred using
		// its real size.
		updateMode();
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the dialog; the listener hears the choice once the user closes it.
	 */
	public void open(ChoiceListener listener) {
		// Stored before setVisible because for a modal dialog setVisible blocks until close hides
		// it, and close needs the listener by then.
		this.listener = listener;
		setVisible(true);
	}

	/**
	 * Three formatters fill the factory's default, display and edit slots; only the last uses EDIT
	 * mode, so the field can show different text while it has focus.
	 */
	private static JFormattedTextField numberField(String suffix, int digits, double min, double max, double value) {
		JFormattedTextField field = new JFormattedTextField(new DefaultFormatterFactory(
				new BoundedNumberFormatter(suffix, BoundedNumberFormatter.DisplayMode.DEFAULT, digits, min, max),
				new BoundedNumberFormatter(suffix, BoundedNumberFormatter.DisplayMode.DEFAULT, digits, min, max),
				new BoundedNumberFormatter(suffix, BoundedNumberFormatter.DisplayMode.EDIT, digits, min, max)));
		field.setValue(value);
		field.setColumns(10);
		return field;
	}

	private static void addRow(JPanel form, int row, Component label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(4, 8, 4, 8);
		c.anchor = GridBagConstraints.LINE_START;
		form.add(label, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(field, c);
	}

	/**
	 * A sine has one frequency; a sweep runs from the start to the end frequency.
	 */
	private void updateMode() {
		boolean sweep = modeCombo.getSelectedItem() == SineSource.Mode.SWEEP;
		startLabel.setText(bundle.getString(sweep ? "SinusSettingsDialog.startLabel.text" : "SinusSettingsDialog.frequencyLabel.text"));
		endLabel.setEnabled(sweep);
		endField.setEnabled(sweep);
		pack();
	}

	/**
	 * The output file is written into its folder, so OK needs an existing one.
	 */
	private void updateOkButton() {
		// getAbsoluteFile resolves a relative name against the working directory, so a bare
		// "tone.wav" still has a parent to check; a blank text is rejected separately.
		File parent = new File(fileField.getText().trim()).getAbsoluteFile().getParentFile();
		okButton.setEnabled(!fileField.getText().trim().isEmpty() && parent != null && parent.isDirectory());
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser();
		// The chooser opens at the current path, made absolute the same way as the OK check.
		chooser.setSelectedFile(new File(fileField.getText().trim()).getAbsoluteFile());
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private double valueOf(JFormattedTextField field) {
		try {
			// commitEdit moves any typed but uncommitted text into the value, so a number typed
			// just before pressing Enter is used.
			field.commitEdit();
		} catch (ParseException e) {
			// BoundedNumberFormatter never throws; the last value stays.
		}
		// The value is a Double, as set by numberField.
		return (Double) field.getValue();
	}

	/**
	 * For a sine, the job's start and end frequency are both the sine's frequency. A file name
	 * without an extension gets ".wav".
	 */
	private void accept() {
		SineSource.Mode mode = (SineSource.Mode) modeCombo.getSelectedItem();
		// A committed value of 440.6 Hz becomes 441.
		int start = (int) Math.round(valueOf(startField));
		// In sine mode the end field is disabled and never read, so a stale value there cannot
		// leak into the job.
		int end = mode == SineSource.Mode.SWEEP ? (int) Math.round(valueOf(endField)) : start;
		File file = new File(fileField.getText().trim()).getAbsoluteFile();
		// Only a name without any dot gets ".wav": "tone" becomes "tone.wav", while "tone.v1" is
		// kept as is.
		if (!file.getName().contains(".")) {
			file = new File(file.getParentFile(), file.getName() + ".wav");
		}
		close(new DsdJob(start, end, valueOf(gainField), mode, file, (SampleRate) sampleRateCombo.getSelectedItem()), ChoiceListener.Choice.OK);
	}

	/**
	 * job is null for every CANCEL path.
	 */
	private void close(DsdJob job, ChoiceListener.Choice choice) {
		setVisible(false);
		// The listener is taken and cleared before it is called, so a second close, or an open
		// made from inside resolve, does not reach the old listener twice.
		ChoiceListener target = listener;
		listener = null;
		if (target != null) {
			target.resolve(job, choice);
		}
	}
}

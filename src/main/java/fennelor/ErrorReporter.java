/*
 * Builds a dialog that gathers a key, checks the field's text against the compiled pattern on
 * every document change, and passes a request built from the pattern's first group to
 * LicenseService on a SwingWorker thread. checkKey, onActivate and done() all go through findKey,
 * so the button state and the key that is sent come from the same match. While a request runs, the
 * field and button are disabled. The result message arrives separately through the Toggleable and
 * is posted back onto the event thread.
 */
package fennelor;

import com.ixtavik.src.SampleRateConverter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The activation dialog: takes a licence key, lets it be sent only while it fits the key pattern,
 * and sends it through the licence service off the event thread. Closing it leaves the program in
 * the free mode.
 */
public class ErrorReporter extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Loaded once per dialog. ResourceBundle throws MissingResourceException if the bundle or any
     * key read from it is absent, so a missing entry fails construction.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/src/gui/activation/Bundle");  //$NON-NLS-1$
    private final String productCode;
    /**
     * findKey calls group(1), so the regex must have at least one capturing group.
     */
    private final Pattern keyPattern;
    private final LicenseService service;

    /**
     * 36 columns sets the field's preferred width, which pack() uses to size the dialog.
     */
    private final JTextField keyField = new JTextField(36);
    /** Two blank lines, so the packed dialog has room for a two-line message. */
    private static final String BLANK = "<html>&nbsp;<br>&nbsp;</html>";  //$NON-NLS-1$

    /**
     * Starts blank rather than empty, so the first pack() leaves room for the longest message.
     */
    private final JLabel messageLabel = new JLabel(BLANK);
    private final JButton activateButton = new JButton();
    private final JButton closeButton = new JButton();

    public ErrorReporter(final Frame parent, final boolean modal, final String productCode, final String keyRegex,
            final LicenseService service) {
        super(parent, modal);
        this.productCode = productCode;
        // An invalid regex throws PatternSyntaxException here, before any component is built.
        this.keyPattern = Pattern.compile(keyRegex);
        this.service = service;
        this.initComponents();
        // Must follow initComponents, because centring uses the size pack() gave; null centres on
        // the screen.
        this.setLocationRelativeTo(null);
    }

    private void initComponents() {
        this.setTitle(this.bundle.getString("ErrorReporter.title"));
        // Hiding instead of disposing keeps the typed key and message if the same dialog is shown
        // again; the close button does the same.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        final JPanel keyPanel = new JPanel(new BorderLayout(0, 6));
        keyPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        keyPanel.add(new JLabel(this.bundle.getString("ErrorReporter.intro")), BorderLayout.NORTH);
        final JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        fieldPanel.add(new JLabel(this.bundle.getString("ErrorReporter.keyLabel")));
        fieldPanel.add(this.keyField);
        keyPanel.add(fieldPanel, BorderLayout.CENTER);
        keyPanel.add(this.messageLabel, BorderLayout.SOUTH);

        this.activateButton.setText(this.bundle.getString("ErrorReporter.activateButton"));
        // Starts disabled because the field starts empty, and checkKey runs only after the text
        // changes.
        this.activateButton.setEnabled(false);
        this.activateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ErrorReporter.this.onActivate();
            }
        });
        this.closeButton.setText(this.bundle.getString("ErrorReporter.closeButton"));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ErrorReporter.this.setVisible(false);
            }
        });
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(this.activateButton);
        buttonPanel.add(this.closeButton);

        // All three callbacks rerun checkKey, so the button and message follow every edit,
        // including paste and delete.
        this.keyField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                ErrorReporter.this.checkKey();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                ErrorReporter.this.checkKey();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                ErrorReporter.this.checkKey();
            }
        });

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(keyPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.pack();
    }

    /**
     * The key pattern's first group, found in the field's text, or null if the text does not fit.
     */
    private String findKey() {
        // find() accepts a match anywhere in the text, so extra characters around a key still pass
        // unless the regex is anchored.
        final Matcher matcher = this.keyPattern.matcher(this.keyField.getText());
        // If group 1 is optional and took no part in the match, group(1) is null, so the text
        // counts as not fitting.
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Activate is enabled only while the text holds a key that fits the pattern.
     */
    private void checkKey() {
        final boolean fits = this.findKey() != null;
        this.activateButton.setEnabled(fits);
        // trim() makes whitespace-only text clear the message instead of showing the mismatch
        // text.
        if (this.keyField.getText().trim().isEmpty()) {
            this.messageLabel.setText(BLANK);
        } else {
            this.messageLabel.setText(this.bundle.getString(fits ? "ErrorReporter.keyFits" : "ErrorReporter.keyMismatch"));
        }
    }

    /**
     * Sends the key in a SwingWorker; the request can take up to the service's time-out. The
     * toggleable hears the outcome.
     */
    private void onActivate() {
        // Matches again at click time instead of trusting the button state; the null return covers
        // text that changed after the button was enabled.
        final String key = this.findKey();
        if (key == null) {
            return;
        }
        final LicenseRequest request = new LicenseRequest(this.productCode, new HardwareInfo(key), SampleRateConverter.version.getVersion(2));
        final Toggleable outcome = new Toggleable() {
            @Override
            public void setEnabled(final boolean activated) {
                // setEnabled may be called from the worker thread, so the label update is queued
                // onto the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ErrorReporter.this.messageLabel.setText(ErrorReporter.this.bundle.getString(activated ? "ErrorReporter.activated" : "ErrorReporter.refused"));
                    }
                });
            }
        };
        // Locking the field and button before execute() prevents a second request while one is
        // still running.
        this.activateButton.setEnabled(false);
        this.keyField.setEnabled(false);
        this.messageLabel.setText(this.bundle.getString("ErrorReporter.sending"));
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() {
                // Runs off the event thread. The text shown comes from outcome, not from this
                // return value.
                return ErrorReporter.this.service.activate(request, outcome);
            }

            @Override
            protected void done() {
                // done() runs on the event thread after doInBackground ends, even if it threw. The
                // button is recomputed from the current text, not restored to its earlier state.
                ErrorReporter.this.keyField.setEnabled(true);
                ErrorReporter.this.activateButton.setEnabled(ErrorReporter.this.findKey() != null);
            }
        }.execute();
    }
}

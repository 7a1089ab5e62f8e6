/*
 * Builds a read-only, word-wrapped view of a licence text read once from the classpath at
 * construction, with a single button that disposes the dialog; the title and button label come
 * from the about bundle.
 */
package fennelor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Shows the licence text shipped beside the about bundle, read-only, with a close button.
 */
public class LicenseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public LicenseDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/src/gui/about/Bundle");  //$NON-NLS-1$
        this.setTitle(bundle.getString("LicenseDialog.title"));  //$NON-NLS-1$
        // Disposing on close frees the window, so every showing needs a new instance; the close
        // button disposes the same way.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        final JTextArea text = new JTextArea(readLicense());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setMargin(new Insets(8, 8, 8, 8));
        // Puts the caret at the start so the scroll pane opens at the first line of the text.
        text.setCaretPosition(0);
        final JScrollPane scrollPane = new JScrollPane(text);
        // A fixed preferred size keeps pack() from sizing the dialog to the full length of the
        // text.
        scrollPane.setPreferredSize(new Dimension(560, 420));

        final JButton closeButton = new JButton(bundle.getString("AboutBox.jButtonClose.text"));  //$NON-NLS-1$
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LicenseDialog.this.dispose();
            }
        });
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        this.getContentPane().add(scrollPane, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.pack();
    }

    private static String readLicense() {
        // The leading slash makes the path absolute from the classpath root; the bytes are decoded
        // as UTF-8.
        try (InputStream in = LicenseDialog.class.getResourceAsStream("/com/ixtavik/src/gui/about/license.txt")) {  //$NON-NLS-1$
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            // A read failure shows the exception text in place of the licence, so the dialog still
            // opens.
            return e.toString();
        }
    }
}

/*
 * Starts the application in free mode, waits for the activation dialog, then checks the main
 * window. It expects license state FREE, a non-empty title, six icons, six filled combo boxes and
 * a disabled replace-file checkbox. All windows are disposed afterwards so later tests start
 * without them.
 */
package com.ixtavik.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixtavik.src.gui.main.MainFrame;

import fennelor.ErrorReporter;
import fennelor.LicenseManager;
import fennelor.LicenseState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start (J1) in the free mode: -k names a missing activation file. Needs a display (xvfb-run).
 */
public class SampleRateConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWindowIsFilledAndTheActivationDialogOpens() throws Exception {
        SampleRateConverter.main(new String[] {"-k", new File(tmp.getRoot(), "none.lic").getPath()});
        ErrorReporter dialog = null;
        // Polls up to 100 times at 100 ms, giving the dialog about ten seconds to appear before
        // the asserts run, with a null dialog if it never did.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = find(ErrorReporter.class);
        }
        final MainFrame frame = find(MainFrame.class);
        try {
            assertNotNull("main window shown", frame);
            assertNotNull("activation dialog shown", dialog);
            assertEquals(LicenseState.FREE, LicenseManager.getInstance().getStatus());
            assertFalse(frame.getTitle().isEmpty());
            assertEquals(6, frame.getIconImages().size());
            final List<Component> all = new ArrayList<>();
            collect(frame.getContentPane(), all);
            int combos = 0;
            // The checkbox is matched by its localized text from the resource bundle, since the
            // loop has no other handle on it.
            final String replaceText = ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.replaceFileBox.text");
            for (final Component c : all) {
                if (c instanceof JComboBox) {
                    combos++;
                    assertTrue("combo filled", ((JComboBox<?>) c).getItemCount() > 0);
                } else if (c instanceof JCheckBox && replaceText.equals(((JCheckBox) c).getText())) {
                    assertFalse("replace locked in the free mode", c.isEnabled());
                }
            }
            assertEquals(6, combos);
        } finally {
            // Runs even when an assertion fails, so no window stays open in the test JVM.
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
        }
    }

    private static <T extends Window> T find(final Class<T> type) {
        for (final Window w : Window.getWindows()) {
            // Only showing windows count; hidden or disposed windows of the same type are skipped.
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    private static void collect(final Container container, final List<Component> into) {
        for (final Component c : container.getComponents()) {
            into.add(c);
            // Recurses into every container, so combo boxes inside nested panels are counted too.
            if (c instanceof Container) {
                collect((Container) c, into);
            }
        }
    }
}

/*
 * Shows a fixed-size about box with an HTML version line, an HTML about text, a close button and
 * two stacked button panels for licensing actions. Every visible string and format pattern comes
 * from a resource bundle, and the running version is filled in with
 * SampleRateConverter.version.getVersion(2). Activating the link described as VERSION starts a
 * background thread that reads the first line of a remote text file, turns it into a Resampler and
 * posts the result text back on the event thread. Other activated links either open a
 * LicenseDialog or are handed to the desktop browser. Each time the dialog is shown, setVisible
 * asks LicenseManager for the current state to decide which buttons appear.
 */
package fennelor;

import com.ixtavik.src.SampleRateConverter;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.OverlayLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog {

    private static final long             serialVersionUID = 1L;
    /**
     * Holds the format patterns for the version line and the store address. Field initializers run
     * before the constructor body, so it is already loaded when the constructor formats the
     * version text.
     */
    private final ResourceBundle          bundle           = ResourceBundle.getBundle("com/ixtavik/src/gui/about/Bundle");  //$NON-NLS-1$
    /**
     * Last version-check thread started. It is kept so that a new check starts only when no
     * earlier one is still alive.
     */
    private Thread                        updateThread;
    /**
     * Owner handed on to each LicenseDialog, so the license window is not owned by this dialog.
     */
    private Frame                         parentFrame;
    /**
     * Replaced by a new modal dialog on every license link activation.
     */
    private LicenseDialog                 licenseDialog;

    private JButton                       activateButton;
    private JButton                       buyButton;
    private JButton                       closeButton;
    private JButton                       deactivateButton;
    private JPanel                        mainPanel;
    private JPanel                        buttonPanel;
    /**
     * activatePanel and deactivatePanel share one spot inside buttonPanel, and setVisible chooses
     * which one can be seen.
     */
    private JPanel                        activatePanel;
    private JPanel                        deactivatePanel;
    private JScrollPane                   aboutScrollPane;
    private JScrollPane                   versionScrollPane;
    private JTextPane                     aboutText;
    private JTextPane                     versionText;

    public AboutDialog(final Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because it creates versionText, which the next statement fills.
        this.initComponents();
        this.parentFrame = parent;
        // The check pattern gets one argument, the running version at getVersion(2).
        this.versionText.setText(String.format(
                this.bundle.getString("AboutBox.jTextPaneVersion.check"),  //$NON-NLS-1$
                SampleRateConverter.version.getVersion(2)));
        // Passing null centres the dialog on the screen rather than over the parent.
        this.setLocationRelativeTo(null);
    }

    /**
     * Creates every child, wires each listener to a private handler, nests the GroupLayouts and
     * ends with pack. Any new component must be created here before it is placed in a layout
     * group.
     */
    private void initComponents() {
        this.mainPanel = new JPanel();
        this.closeButton = new JButton();
        this.versionScrollPane = new JScrollPane();
        this.versionText = new JTextPane();
        this.aboutScrollPane = new JScrollPane();
        this.aboutText = new JTextPane();
        this.buttonPanel = new JPanel();
        this.deactivatePanel = new JPanel();
        this.deactivateButton = new JButton();
        this.activatePanel = new JPanel();
        this.activateButton = new JButton();
        this.buyButton = new JButton();

        // Closing the window disposes it, while the close button only hides it through onClose.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/src/gui/about/Bundle");  //$NON-NLS-1$
        this.setTitle(bundle.getString("AboutBox.title"));  //$NON-NLS-1$
        this.setMinimumSize(new Dimension(558, 303));
        this.setResizable(false);

        this.closeButton.setText(bundle.getString("AboutBox.jButtonClose.text"));  //$NON-NLS-1$
        this.closeButton.setFocusable(false);
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AboutDialog.this.onClose(evt);
            }
        });

        // Without a border or scroll bars, the scroll pane makes the HTML line look like a plain
        // label.
        this.versionScrollPane.setBorder(null);
        this.versionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.versionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // A JEditorPane with an HTML kit fires hyperlink events only while it is not editable, so
        // handleVersionLink depends on this.
        this.versionText.setEditable(false);
        // This gray is meant to match the panel behind it, so the text area does not stand out as
        // a box.
        this.versionText.setBackground(new Color(240, 240, 240));
        this.versionText.setBorder(null);
        // The content type has to be HTML before any setText call, so the bundle markup renders
        // and its links become clickable.
        this.versionText.setContentType("text/html");  //$NON-NLS-1$
        this.versionText.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                AboutDialog.this.handleVersionLink(evt);
            }
        });
        this.versionScrollPane.setViewportView(this.versionText);

        this.aboutScrollPane.setBorder(null);
        this.aboutScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.aboutScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        this.aboutText.setEditable(false);
        this.aboutText.setBackground(new Color(240, 240, 240));
        this.aboutText.setBorder(null);
        this.aboutText.setContentType("text/html");  //$NON-NLS-1$
        this.aboutText.setText(bundle.getString("AboutBox.jTextAbout.text"));  //$NON-NLS-1$
        this.aboutText.setFocusable(false);
        this.aboutText.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                AboutDialog.this.handleAboutLink(evt);
            }
        });
        this.aboutScrollPane.setViewportView(this.aboutText);

        // OverlayLayout stacks the two panels added below on top of each other instead of side by
        // side.
        this.buttonPanel.setLayout(new OverlayLayout(this.buttonPanel));

        this.deactivateButton.setText(bundle.getString("AboutBox.jButtonDeactivate.text"));  //$NON-NLS-1$
        this.deactivateButton.setFocusable(false);
        this.deactivateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AboutDialog.this.onDeactivate(evt);
            }
        });

        final GroupLayout deactivatePanelLayout = new GroupLayout(this.deactivatePanel);
        this.deactivatePanel.setLayout(deactivatePanelLayout);
        // The deactivate button is fixed at 118 pixels wide and is followed by a gap of preferred
        // width 121 that may stretch to fill the row.
        deactivatePanelLayout.setHorizontalGroup(deactivatePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(deactivatePanelLayout.createSequentialGroup().addComponent(this.deactivateButton, GroupLayout.PREFERRED_SIZE,
                        118, GroupLayout.PREFERRED_SIZE).addGap(0, 121, Short.MAX_VALUE)));
        // Zero gaps above and below keep the panel exactly as tall as its button.
        deactivatePanelLayout.setVerticalGroup(deactivatePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(deactivatePanelLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(this.deactivateButton)
                        .addGap(0, 0, 0)));

        this.buttonPanel.add(this.deactivatePanel);

        this.activateButton.setText(bundle.getString("AboutBox.jButtonActivate.text"));  //$NON-NLS-1$
        this.activateButton.setFocusable(false);
        this.activateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AboutDialog.this.onActivate(evt);
            }
        });

        this.buyButton.setText(bundle.getString("AboutBox.jButtonBuy.text"));  //$NON-NLS-1$
        this.buyButton.setFocusable(false);
        this.buyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AboutDialog.this.openStore(evt);
            }
        });

        final GroupLayout activatePanelLayout = new GroupLayout(this.activatePanel);
        this.activatePanel.setLayout(activatePanelLayout);
        // The buy button keeps its natural width, then come an 18 pixel gap and the activate
        // button fixed at 118 pixels.
        activatePanelLayout.setHorizontalGroup(activatePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(activatePanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(this.buyButton)
                        .addGap(18, 18, 18)
                        .addComponent(this.activateButton, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));
        // Both buttons share a baseline, so their labels line up even if their heights differ.
        activatePanelLayout.setVerticalGroup(activatePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
                activatePanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(
                                activatePanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.buyButton)
                                        .addComponent(this.activateButton)).addGap(0, 0, 0)));

        this.buttonPanel.add(this.activatePanel);

        final GroupLayout mainPanelLayout = new GroupLayout(this.mainPanel);
        this.mainPanel.setLayout(mainPanelLayout);
        // Horizontally: a 16 pixel left margin, then a column holding the about pane (preferred
        // width 528, able to grow), the version pane and a row with the button panel, a
        // stretchable gap and the 106 pixel close button, then a 14 pixel right margin.
        mainPanelLayout.setHorizontalGroup(mainPanelLayout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(
                        mainPanelLayout
                                .createSequentialGroup()
                                .addGap(16, 16, 16)
                                .addGroup(
                                        mainPanelLayout
                                                .createParallelGroup(Alignment.LEADING)
                                                .addComponent(this.aboutScrollPane, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                                                .addComponent(this.versionScrollPane)
                                                .addGroup(
                                                        mainPanelLayout
                                                                .createSequentialGroup()
                                                                .addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(this.closeButton, GroupLayout.PREFERRED_SIZE, 106,
                                                                        GroupLayout.PREFERRED_SIZE))).addGap(14, 14, 14)));
        // Vertically: a 14 pixel top gap, the version pane 21 pixels high, the about pane 215
        // pixels high, then the row with the close button and button panel, with unrelated gaps
        // between them.
        mainPanelLayout.setVerticalGroup(mainPanelLayout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(
                        Alignment.TRAILING,
                        mainPanelLayout
                                .createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addComponent(this.versionScrollPane, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(this.aboutScrollPane, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(
                                        mainPanelLayout
                                                .createParallelGroup(Alignment.LEADING)
                                                .addComponent(this.closeButton).addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));

        // The content pane only holds mainPanel, which stretches in both directions.
        final GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // pack sizes the window from the preferred sizes worked out above, and the dialog is not
        // resizable after that.
        this.pack();
    }

    /**
     * Only hides the window, so the same instance can be shown again and keeps its version text.
     */
    private void onClose(final ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * Opens the store address from the bundle in the default browser. Nothing happens when Desktop
     * or its BROWSE action is unavailable.
     */
    private void openStore(final ActionEvent evt) {
        try {
            // A malformed address makes the constructor throw MalformedURLException, which is an
            // IOException, so it ends in the same catch.
            final URL url = new URL(this.bundle.getString("AboutBox.jButtonBuy.storeLink"));  //$NON-NLS-1$
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(url.toURI());
            }
        } catch (URISyntaxException | IOException ex) {
            // It looks like there's a problem
        }
    }

    /**
     * Acts only on ACTIVATED events, so entering or leaving a link does nothing.
     */
    private void handleAboutLink(final HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // This special link opens the license dialog instead of a browser
            if (evt.getURL().toString().equals("http://show.license/")) //$NON-NLS-1$
            {
                this.showLicense();
            } else {
                // With no Desktop support or no BROWSE action, the click is ignored without any
                // message.
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(evt.getURL().toURI());
                    } catch (URISyntaxException | IOException ex) {
                        // It looks like there's a problem
                    }
                }
            }
        }
    }

    /**
     * Hides this dialog before passing control to the activation check.
     */
    private void onActivate(final ActionEvent evt) {
        this.setVisible(false);
        SampleRateConverter.checkActivation();
    }

    /**
     * Handles links in the version line, which are matched on their description (the href as
     * written) rather than on a parsed URL, so a plain word works as the target.
     */
    private void handleVersionLink(final HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // The "VERSION" link starts a background check for a newer version
            if (evt.getDescription().equals("VERSION")) //$NON-NLS-1$
            {
                // Shows the checking text right away, before any network access.
                this.versionText.setText(String.format(
                        this.bundle.getString("AboutBox.jTextPaneVersion.checking"), SampleRateConverter.version.getVersion(2))); //$NON-NLS-1$
                // Starts a thread only if there is none yet or the last one has finished. For
                // example, two quick clicks start a single thread, and the second click only
                // resets the text, which that one thread later replaces.
                if (this.updateThread == null || this.updateThread != null && !this.updateThread.isAlive()) {
                    this.updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The update address is fixed in the code rather than read from
                                // the bundle.
                                final URL url = new URL("https://updates.example/downloads/version.txt"); //$NON-NLS-1$
                                String latestVersion;
                                // Only the first line is read, and try-with-resources closes the
                                // stream even if reading fails.
                                try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
                                    latestVersion = br.readLine();
                                }
                                // An empty file gives null from readLine, which is turned into an
                                // IOException.
                                if (latestVersion == null) {
                                    throw new IOException("empty version file"); //$NON-NLS-1$
                                }
                                // The trimmed line is parsed with a regular expression that
                                // matches a literal dot.
                                final Resampler latestBuild = new Resampler(latestVersion.trim(), "\\.", new ChunkVersion()); //$NON-NLS-1$
                                // If isNewerThan is true the newVersion text shows the current and
                                // the fetched version; otherwise sameVersion shows the current one
                                // only. The text is set on the event thread.
                                EventQueue.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (latestBuild.isNewerThan(SampleRateConverter.version)) {
                                            AboutDialog.this.versionText
                                                    .setText(String.format(
                                                            AboutDialog.this.bundle.getString("AboutBox.jTextPaneVersion.newVersion"),
                                                            SampleRateConverter.version.getVersion(2), latestBuild.getVersion(2))); //$NON-NLS-1$
                                        } else {
                                            AboutDialog.this.versionText.setText(String.format(
                                                    AboutDialog.this.bundle.getString("AboutBox.jTextPaneVersion.sameVersion"), SampleRateConverter.version.getVersion(2))); //$NON-NLS-1$
                                        }
                                    }
                                });
                            } catch (MalformedURLException ex) {
                                // On failure, an empty response included, the error is only logged
                                // and the "checking" text stays.
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                // Nothing is posted back, so the text set before the thread
                                // started stays on screen.
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                    // The thread is started only after it is stored, so the alive check in a later
                    // click sees it.
                    this.updateThread.start();
                }
            } else {
                // Any other link in the version line is treated like a link in the about text.
                this.handleAboutLink(evt);
            }
        }
    }

    /**
     * Builds and shows the license dialog later on the event thread, so the hyperlink handler
     * returns first.
     */
    private void showLicense() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // On Windows the global look and feel is switched before the dialog is built. This
                // also affects any component created later in the application.
                if (OperatingSystem.isWindows()) {
                    try {
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                        // A failed look and feel switch is only logged, and the dialog is still
                        // shown with the current look.
                        Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The dialog is modal and owned by parentFrame, so it blocks input to that frame
                // until it is closed.
                AboutDialog.this.licenseDialog = new LicenseDialog(AboutDialog.this.parentFrame, true);
                AboutDialog.this.licenseDialog.setLocationRelativeTo(null);
                AboutDialog.this.licenseDialog.setVisible(true);
            }
        });
    }

    /**
     * Hides this dialog, then shows LicenseManager's main frame from a new thread.
     */
    private void onDeactivate(final ActionEvent evt) {
        this.setVisible(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseManager.getInstance().getMainFrame().setVisible(true);
            }
        }).start();
    }

    /**
     * Each show re-reads the license state. For example, with FREE the buy and activate buttons
     * appear, while with any other state both stacked panels are hidden and the button area stays
     * empty. Hiding only calls the superclass.
     */
    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            final LicenseState state = LicenseManager.getInstance().getStatus();
            this.activatePanel.setVisible(state == LicenseState.FREE);
            // The deactivate panel is hidden on every show, whatever the state.
            this.deactivatePanel.setVisible(false);
            this.setLocationRelativeTo(null);
        }

        super.setVisible(visible);
    }
}

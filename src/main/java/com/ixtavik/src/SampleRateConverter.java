/*
 * Starts the desktop application. main sets up a temp-directory job tracker, picks a look and
 * feel, builds the main frame and about dialog, and hooks a Mac about handler from an optional
 * jar. It then wires the license manager's error reporter and starts activation on a background
 * thread before showing the frame. The static fields hold the state these steps share, so the
 * accessors return null until main has run.
 */
package com.ixtavik.src;

import fennelor.AboutDialog;
import fennelor.ChunkVersion;
import fennelor.ErrorReporter;
import fennelor.LicenseManager;
import fennelor.OperatingSystem;
import fennelor.Resampler;
import fennelor.TempFileTracker;

import com.ixtavik.appleHandler.IHandlerCallback;
import com.ixtavik.appleHandler.IPlugin;
import com.ixtavik.src.gui.main.MainFrame;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SampleRateConverter {

    /**
     * Filled once in the static block with entries at indices 0 to 3, and exposed as a public
     * constant.
     */
    public static final Resampler version;
    static {
        version = new Resampler(new ChunkVersion());
        version.setEntry(0, 1);
        version.setEntry(1, 3);
        version.setEntry(2, 5);
        version.setEntry(3, 170330);
    }

    private static final LicenseManager licenseManager = LicenseManager.getInstance();

    /**
     * Created in main from getTempDir, so it receives null when the temp directory could not be
     * made.
     */
    private static TempFileTracker currentJob;

    private static Path tempDir;

    private static String[] args;

    private static MainFrame mainFrame;

    private static AboutDialog aboutDialog;

    public static void main(String[] arguments) {
        // This raises the startup thread's priority, and threads started from it, such as the
        // activation thread, inherit that priority.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        currentJob = new TempFileTracker(getTempDir());
        // The native Windows look is set only at 96 dpi or below; on higher-DPI screens and other
        // systems the default look stays, and a failure to load it is ignored.
        if (OperatingSystem.isWindows() && !isHighDpi()) {
            try {
                UIManager.setLookAndFeel(
                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignored) {

            }
        }
        mainFrame = new MainFrame();
        // The dialog is owned by the main frame, so the frame must be built first.
        aboutDialog = new AboutDialog(mainFrame, true);
        // The args are copied before checkActivation, whose thread reads them.
        args = arguments.clone();

        // The handler jar is found by a path relative to the working directory; if the jar or
        // class is missing, the exception is swallowed and no about hook is added.
        if (OperatingSystem.isMac()) {
            try {
                File pluginFile = new File("lib/AppleAbout.jar");
                URL pluginURL = pluginFile.toURI().toURL();
                URLClassLoader loader = URLClassLoader.newInstance(new URL[]{pluginURL});
                final Class<?> pluginClass = loader.loadClass("com.ixtavik.appleHandler.HandlerPlugin");
                final IPlugin handlerPlugin = (IPlugin) pluginClass.newInstance();
                handlerPlugin.addHandler(new IHandlerCallback() {
                    @Override
                    public void aboutHandlerCall() {
                        showAboutDialog();
                    }
                });
            } catch (ClassNotFoundException | MalformedURLException | InstantiationException | IllegalAccessException ignored) {
            }
        }

        // The reporter is set before checkActivation so it is in place when the background thread
        // runs.
        licenseManager.setMainFrame(new ErrorReporter(mainFrame, true, "XI-0005", "(SR-[D|I]-[\\w]{8}-[\\w]{4}-[\\w]{4}-[\\w]{4}-[\\w]{12})", licenseManager));

        // Activation runs on its own thread, so the frame becomes visible without waiting for it.
        checkActivation();

        mainFrame.setVisible(true);
    }

    public static void checkActivation() {
        // Apply the -k activation key in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no -k argument, argValue gives null, which is passed on as is.
                licenseManager.setActivationKey(argValue("-k", args));
                licenseManager.showIfInactive();
            }
        }).start();
    }

    public static void showAboutDialog() {
        // The dialog is shown from a new thread so the caller, such as the Mac handler callback,
        // returns without waiting on setVisible.
        new Thread(new Runnable() {
            @Override
            public void run() {
                aboutDialog.setVisible(true);
            }
        }).start();
    }

    // Not very nice, but should work for most cases (values will be null if key isn't found)
    private static String argValue(String key, String[] arguments) {
        // indexOf finds the first exact match, so {"-k","ABC","-k","XYZ"} gives index 0 and
        // returns "ABC"; a key in the last position returns null because no value follows it.
        int keyPosition = Arrays.asList(arguments).indexOf(key);
        if (keyPosition >= 0 && arguments.length > keyPosition + 1) {
            return arguments[keyPosition + 1];
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls create one directory; if creation fails, the field
     * stays null and the next call tries again.
     */
    public static synchronized Path getTempDir() {
        if (tempDir == null) {
            try {
                tempDir = Files.createTempDirectory("_src");
            } catch (IOException ignored) {

            }
        }
        return tempDir;
    }

    public static TempFileTracker getCurrentJob() {
        return currentJob;
    }

    // <editor-fold defaultstate="collapsed" desc="isHighDpi()">
    public static boolean isHighDpi() {
        // At 96 dpi the result is false; at 120 it is true.
        return Toolkit.getDefaultToolkit().getScreenResolution() > 96;
    }
    // </editor-fold>
}

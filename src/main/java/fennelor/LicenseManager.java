/*
 * Tracks whether this installation holds an active license, and obtains one from a remote service.
 * validateStatus reads a stored license file, passing a digest of the hardware id and OS name to
 * the store, and counts the license active only when the file's instance id matches this machine.
 * activate sends the request on a worker thread, waits up to a minute, and saves an activated
 * response to the file. Every status change ends in setStatus, which notifies the registered
 * Visitor. Configuration strings come hex-encoded from a resource bundle and are decoded before
 * use.
 */
package fennelor;

import com.ixtavik.src.icons.Icons;
import com.ixtavik.src.system.activation.model.ActivationResponseModel;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public final class LicenseManager implements LicenseService {

    /**
     * Guards creation of the single instance in getInstance.
     */
    private static final Object LOCK = new Object();
    private static LicenseManager instance = null;

    private String activationKey = null;
    private ErrorReporter mainFrame;
    /**
     * Starts as FREE; only validateStatus and activate change it.
     */
    private LicenseState status = LicenseState.FREE;
    private Visitor listener = null;

    /**
     * Bundle named info in the Icons package directory; each key read from it holds a hex-encoded
     * string decoded by hexToString.
     */
    private final ResourceBundle messages = ResourceBundle.getBundle(Icons.class.getPackage().getName().replace(".", "/") + "/info");

    private LicenseManager() {

    }

    /**
     * Lazily creates the single instance, checking again under LOCK after the unlocked check.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LicenseManager();
                }
            }
        }
        return instance;
    }

    
    /**
     * Must be set before showIfInactive, which calls setVisible on it with no null check.
     */
    public void setMainFrame(ErrorReporter mainFrame) {
        this.mainFrame = mainFrame;
    }

    public ErrorReporter getMainFrame() {
        return mainFrame;
    }

    
    /**
     * Overrides the default secure path
     * @param activationKey 
     */
    public void setActivationKey(final String activationKey) {
        // Null or empty keys are ignored and the previous value stays; when set, validateStatus
        // reads the license file from this path instead of the app directory.
        if ((activationKey != null) && !activationKey.isEmpty()) {
            this.activationKey = activationKey;
        }
    }

    /**
     * Shows the main frame if no active license is found
     */
    public void showIfInactive() {
        // Runs a full validation, which also notifies the listener, then shows mainFrame only when
        // the result is FREE.
        if (validateStatus(false, "zd2llfi", BitDepth.BIT_16) == LicenseState.FREE) {
            mainFrame.setVisible(true);
        }
    }

    public LicenseState getStatus() {
        return status;
    }

    private void setStatus(final LicenseState state) {
        this.status = state;
        if (listener != null) {
            // getInstance() returns this same object, since the private constructor is only called
            // there.
            listener.visit(getInstance());
        }
    }

    public void setListener(final Visitor listener) {
        this.listener = listener;
    }

    private LicenseState validateStatus(final boolean forceCheck, final String tag, final Object depth) {
        // Reset first, so any path that does not confirm the license ends in FREE.
        status = LicenseState.FREE;

        // Uses the activationKey override if set, otherwise an app-directory path built from two
        // decoded bundle values.
        final String path = (activationKey != null) ? activationKey : OperatingSystem.getAppDirectory(hexToString(messages.getString("na")), hexToString(messages.getString("kfe")));

        try {
            // The signed parameters are handed to the store with the read; a null model counts as
            // not activated.
            final ActivationResponseModel model = LicenseFileStore.read(path, ActivationResponseModel.class, buildSignedParams());

            // The stored instance id must equal the one built for the current machine, so a file
            // whose id came from a different platform, hardware id or OS name stays FREE.
            if ((model != null) && model.isActivated() && model.getInstance().equals(buildInstanceId())) {
                status = LicenseState.ACTIVE;
            }

        } catch (final IOException e) {
            status = LicenseState.FREE;
        }

        // Reassigns the same value only so the listener is notified.
        setStatus(status);

        return status;
    }

    private String buildSignedParams() {
        final DigestBuilder digest = new DigestBuilder();

        // The digest covers the hardware id value and the OS name, each under a decoded key, so it
        // changes when either changes.
        digest.append(hexToString(messages.getString("ckD")), SystemInfoProvider.getHardwareId().getValue());
        digest.append(hexToString(messages.getString("ckC")), OperatingSystem.getOsName());

        return digest.toHexDigest();
    }

    /**
     * Converts the string encoded in hexadecimal
     */
    private String hexToString(final String hex) {

        // Each two-character hex pair becomes one char: "4869" gives "Hi". An odd-length input
        // makes the last substring throw StringIndexOutOfBoundsException, and a non-hex pair
        // throws NumberFormatException.
        final StringBuilder sb = new StringBuilder(0);

        for (int i = 0; i < hex.length(); i += 2) {

            final String s = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(s, 16));
        }

        return sb.toString();
    }

    private String buildInstanceId() {
        final HardwareId hardwareId = SystemInfoProvider.getHardwareId();
        final StringBuilder sb = new StringBuilder(0);

        // The result reads platform-label-digest, or platform-digest when the hardware id source
        // has an empty label.
        sb.append(OperatingSystem.getPlatform().name());

        if (!hardwareId.getSource().getLabel().isEmpty()) {
            sb.append("-");
            sb.append(hardwareId.getSource().getLabel());
        }
        sb.append("-");
        // Takes the first ten characters of the signed digest, so toHexDigest must return at least
        // ten.
        sb.append(buildSignedParams().substring(0, 10));

        return sb.toString();
    }

    @Override
    public boolean activate(final LicenseRequest request, final Toggleable toggleable) {
        // Segment 1 of the hardware info selects the endpoint; null stops activation before any
        // network call.
        final String segment = request.getHardwareInfo().getSegment(1);
        final Client client = ClientBuilder.newBuilder().build();

        // The listener hears FREE before the outcome is known.
        setStatus(LicenseState.FREE);

        if (segment == null) {
            if (toggleable != null) {
                toggleable.setEnabled(false);
            }
            return false;
        }

        final Callable<ActivationResponseModel> task = new Callable<ActivationResponseModel>() {
            @Override
            public ActivationResponseModel call() throws Exception {

                String url = "";

                // Case-insensitive: "i" or "I" picks the iL URL, "d" or "D" the dL URL; any other
                // segment leaves url empty.
                switch (segment.toUpperCase()) {
                    case "I":
                        url = hexToString(messages.getString("iL"));
                        break;
                    case "D":
                        url = hexToString(messages.getString("dL"));
                        break;
                }

                // Issues a GET with six decoded query parameters, among them the instance id, app
                // version, hardware info text and license key, and maps the JSON response to
                // ActivationResponseModel.
                final ActivationResponseModel model = client.
                        target(url).
                        queryParam(hexToString(messages.getString("aAK")), hexToString(messages.getString("aAV"))).
                        queryParam(hexToString(messages.getString("aBK")), hexToString(messages.getString("aBV"))).
                        queryParam(hexToString(messages.getString("aCK")), buildInstanceId()).
                        queryParam(hexToString(messages.getString("aDK")), request.getAppVersion()).
                        queryParam(hexToString(messages.getString("aEK")), request.getHardwareInfo().toString()).
                        queryParam(hexToString(messages.getString("aFK")), request.getLicenseKey()).
                        request("application/json").get(ActivationResponseModel.class);
                
                return (ActivationResponseModel) model;
            }
        };

        ActivationResponseModel model;
        // Runs the request on its own thread so the wait below can be bounded.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<ActivationResponseModel> future = executor.submit(task);

        try {
            // Blocks at most one minute; a timeout, an interruption or a failure inside the
            // request each end with FREE, a disabled toggleable and false.
            model = future.get(1, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            setStatus(LicenseState.FREE);
            if (toggleable != null) {
                toggleable.setEnabled(false);
            }
            return false;
        }

        if ((model != null) && model.isActivated()) {
            // Saves to the app-directory path, using the same signed parameters that
            // validateStatus passes when reading.
            final String path = OperatingSystem.getAppDirectory(hexToString(messages.getString("na")), hexToString(messages.getString("kfe")));

            try {
                LicenseFileStore.write(path, model, buildSignedParams());
            } catch (final IOException ex) {
                // A failed write is only logged; status still becomes ACTIVE.
                Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, ex);
            }

            setStatus(LicenseState.ACTIVE);
        }

        if (toggleable != null) {
            // Enabled exactly when the returned value is true.
            toggleable.setEnabled(model != null && model.isActivated());
        }

        return ((model != null) && model.isActivated());
    }

}

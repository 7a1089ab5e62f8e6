package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Activation against the stand-in licence server: the pom's argLine maps licence.example to
 * 127.0.0.2 (src/test/resources/standin-hosts), where the test serves the code's URL port 443.
 */
public class LicenseActivationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wellFormedKeysAreRefusedAndTheProgramStaysFree() throws Exception {
        final File dir = tmp.newFolder();
        StandInServer started = null;
        try {
            started = StandInServer.start("1.3.5", new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 443), dir);
        } catch (final BindException e) {
            // The assumption marks the test as skipped rather than failed when binding the
            // privileged port is refused, and it ends the method there.
            Assume.assumeNoException("port 443 on 127.0.0.2 needs root (or a lower ip_unprivileged_port_start)", e);
        }
        // started is non-null from here on, because a failed bind has already left through the
        // assumption.
        final StandInServer standIn = started;
        System.setProperty("javax.net.ssl.trustStore", new File(dir, StandInServer.TRUST_STORE).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.PASSWORD);
        try {
            final LicenseManager manager = LicenseManager.getInstance();
            for (final String key : new String[] {"SR-I-0123abcd-4567-89ab-cdef-0123456789ab", "SR-D-0123abcd-4567-89ab-cdef-0123456789ab"}) {
                // A one-element array lets the anonymous Toggleable write the flag. It starts
                // true, so the check below passes only if setEnabled(false) was the last call
                // made.
                final boolean[] told = {true};
                final boolean activated = manager.activate(new LicenseRequest("XI-0005", new HardwareInfo(key), "1.3.5"), new Toggleable() {
                    @Override
                    public void setEnabled(final boolean enabled) {
                        told[0] = enabled;
                    }
                });
                assertFalse(activated);
                assertFalse(told[0]);
                assertEquals(LicenseState.FREE, manager.getStatus());
                // The recorded raw query doubles as the failure message, so a mismatch shows what
                // was actually sent.
                assertTrue(standIn.getLastActivationQuery(), standIn.getLastActivationQuery().contains(key));
            }
            assertEquals("both requests reached the stand-in", 2, standIn.getActivationRequests());
        } finally {
            // stop(0) ends the server without waiting for exchanges to finish.
            standIn.stop();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}

/*
 * Before each test, an ActivationResponseModel holding only an instance string is written to
 * vendor/store.lic under key "params-A" and must read back with that instance. Each test then
 * expects read to throw IOException: for a different key, after a single bit of the file is
 * flipped, or for a file that does not exist.
 */
package fennelor;

import static org.junit.Assert.assertEquals;

import com.ixtavik.src.system.activation.model.ActivationResponseModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A stored file reads back only under the key it was written with, and only unchanged.
 * (The model written is a refused one: no activation file is made.)
 */
public class LicenseFileStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;

    @Before
    public void writeFile() throws IOException {
        // The vendor folder does not exist beforehand, so write has to create it for the read-back
        // to succeed.
        file = new File(tmp.getRoot(), "vendor/store.lic");
        final ActivationResponseModel model = new ActivationResponseModel();
        model.setInstance("UNIX-0123456789");
        LicenseFileStore.write(file.getPath(), model, "params-A");
        assertEquals("UNIX-0123456789", LicenseFileStore.read(file.getPath(), ActivationResponseModel.class, "params-A").getInstance());
    }

    @Test(expected = IOException.class)
    public void otherKeyIsRefused() throws IOException {
        LicenseFileStore.read(file.getPath(), ActivationResponseModel.class, "params-B");
    }

    @Test(expected = IOException.class)
    public void editedFileIsRefused() throws IOException {
        final byte[] bytes = Files.readAllBytes(file.toPath());
        // Flips the lowest bit of the middle byte, e.g. 0x41 becomes 0x40, so the file differs by
        // a single bit.
        bytes[bytes.length / 2] ^= 1;
        Files.write(file.toPath(), bytes);
        LicenseFileStore.read(file.getPath(), ActivationResponseModel.class, "params-A");
    }

    @Test(expected = IOException.class)
    public void missingFileIsRefused() throws IOException {
        LicenseFileStore.read(new File(tmp.getRoot(), "none.lic").getPath(), ActivationResponseModel.class, "params-A");
    }
}

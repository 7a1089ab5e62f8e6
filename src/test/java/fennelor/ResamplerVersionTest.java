package fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The update rule as AboutDialog applies it: the server's version, parsed on dots, is newer than
 * the program's 1.3.5.170330 (set as SampleRateConverter sets it).
 */
public class ResamplerVersionTest {

    private static boolean serverIsNewer(final String served) {
        final Resampler current = new Resampler(new ChunkVersion());
        current.setEntry(0, 1);
        current.setEntry(1, 3);
        current.setEntry(2, 5);
        current.setEntry(3, 170330);
        return new Resampler(served, "\\.", new ChunkVersion()).isNewerThan(current);
    }

    @Test
    public void newerSameOlderAndShorterVersions() {
        assertTrue(serverIsNewer("1.3.5.170331"));
        assertTrue(serverIsNewer("1.4.0.1"));
        assertFalse(serverIsNewer("1.3.5.170330"));
        assertFalse(serverIsNewer("1.3.4.999999"));
        assertFalse("1.3.5 is 1.3.5.0, older than the build", serverIsNewer("1.3.5"));
        assertTrue(serverIsNewer("2"));
        assertEquals("1.3.6", new Resampler("1.3.6", "\\.", new ChunkVersion()).getVersion(2));
    }
}

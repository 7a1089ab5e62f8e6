/*
 * Feeds (name, value hash) pairs into a SHA digest, putting before each pair a salt taken from a
 * fixed ring of ten, and renders the digest as uppercase hex. The constructor picks the starting
 * salt from the instance's own hashCode, and each append then moves one step round the ring.
 */
package fennelor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class builds a digest using append calls, and formats it
 * as hexadecimal.
 */
public final class DigestBuilder {

    private String[] salts = {"7V9QcbQeQROS62sbtNb7", "tAPLjtGkFLusvKbcX3Hs", "oB0iuzCezzwINYztKmkS",
            "7Pq7asMqTVAOum6OxUK5", "32ycxG5594x2nSKvlI0F", "rhstnqWQxXHy9bvftHA5",
            "QLJ7I4oIIKSz6F7Pp5sQ", "5seBMjqOTiaJngKLhBbt", "ht2pn1kAtEQsCiKzuYaQ",
            "wuBSkCApAHPo1tRNDHsp"
    };

    private MessageDigest digest;
    //initialized with an index derived from hashCode()
    private int saltIndex;

    public DigestBuilder() {
        try {
            // Runs before digest is assigned, so hashCode sees a null digest and saltIndex 0; the
            // modulo keeps the index within the ten salts.
            saltIndex = Math.abs(this.hashCode()) % salts.length;
            digest = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger(DigestBuilder.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    public void append(String fName, Object data) {
        // The index wraps: at 9 salt 9 is used, and the next call's 10 % 10 selects salt 0.
        String text = salts[this.saltIndex++ % salts.length] + fName + data.hashCode();
        digest.update(text.getBytes());
    }

    public String toHexDigest() {
        StringBuilder sb = new StringBuilder(0);

        // digest() finishes the hash and resets it, so the 20 bytes give 40 hex characters.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Arrays.deepHashCode(this.salts);
        hash = 47 * hash + Objects.hashCode(this.digest);
        // saltIndex grows with every append, so the hash changes as data is appended.
        hash = 47 * hash + this.saltIndex;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DigestBuilder other = (DigestBuilder) obj;
        return true;
    }
}

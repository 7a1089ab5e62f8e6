/*
 * Seals a value into one file made of 12 random IV bytes followed by the AES-GCM ciphertext and
 * its 128-bit tag, taken over the value's Jackson JSON. read and write derive the same AES key by
 * hashing the key text, so a file opens only with the same key text. Each write draws a fresh IV,
 * so writing the same value twice gives different files.
 */
package fennelor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores an object as JSON, sealed with AES-GCM under a key made from the given text (SHA-256).
 * A file sealed under another key, changed, or missing reads as an IOException.
 */
public final class LicenseFileStore {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private LicenseFileStore() {
    }

    public static <T> T read(final String path, final Class<T> type, final String key) throws IOException {
        final ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
        // Files of 12 bytes or more pass this check; one too short to hold the tag fails later in
        // doFinal as a GeneralSecurityException.
        if (data.remaining() < IV_LENGTH) {
            throw new IOException("Not a licence file: " + path);
        }
        final byte[] iv = new byte[IV_LENGTH];
        data.get(iv);
        try {
            final Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            // data.array() is the whole file, so decryption starts at absolute offset IV_LENGTH.
            // JSON mapping errors from Jackson are IOExceptions and pass straight to the caller.
            return new ObjectMapper().readValue(cipher.doFinal(data.array(), IV_LENGTH, data.remaining()), type);
        } catch (final GeneralSecurityException e) {
            throw new IOException("The licence file does not belong to this machine or was changed: " + path, e);
        }
    }

    public static void write(final String path, final Object value, final String key) throws IOException {
        final byte[] iv = new byte[IV_LENGTH];
        // A new IV for every write, since GCM must never reuse an IV under the same key.
        new SecureRandom().nextBytes(iv);
        final byte[] sealed;
        try {
            sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(new ObjectMapper().writeValueAsBytes(value));
        } catch (final GeneralSecurityException e) {
            throw new IOException(e);
        }
        final File file = new File(path).getAbsoluteFile();
        // getAbsoluteFile gives a bare file name a parent directory; any missing directories are
        // created before the write.
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array());
    }

    private static Cipher cipher(final int mode, final String key, final byte[] iv) throws GeneralSecurityException {
        // SHA-256 yields 32 bytes, so the key text always gives an AES-256 key.
        final byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}

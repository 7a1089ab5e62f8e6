/*
 * Reads a length-prefixed byte string from a bit stream: a little-endian int gives the count, and
 * then that many bytes follow. toString decodes those bytes as UTF-8.
 */
package fennelor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jflac.io.BitInputStream;

public class Utf8Blob {
	/*
	 * Instance fields
	 */
	protected byte[] data = new byte[0];

	/*
	 * Constructors
	 */
	public Utf8Blob(BitInputStream reader) throws IOException {
		final int length = reader.readRawIntLittleEndian();
		if (length < 0)
			throw new IOException("Invalid string length: " + length);
		// A zero length reads nothing and leaves data empty.
		if (length == 0)
			return;
		data = new byte[length];
		reader.readByteBlockAlignedNoCRC(data, data.length);
	}

	@Override
	public String toString() {
		String conv;
		try {
			// UTF-8 is always supported by the platform, so the empty-string fallback is not
			// reached.
			conv = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			conv = "";
		}
		return conv;
	}
}

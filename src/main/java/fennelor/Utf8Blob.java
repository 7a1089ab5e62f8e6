package fennelor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An int length followed by that many UTF-8 bytes.
 */
public class Utf8Blob {
	/*
	 * Instance fields
	 */
	protected byte[] data;

	/*
	 * Constructors
	 */
	public Utf8Blob(BinaryReader reader) throws IOException {
		final int length = reader.readInt();
		if (length < 0)
			throw new IOException("Invalid string length: " + length);
		// A zero length reads nothing and leaves data null.
		if (length == 0)
			return;
		data = new byte[length];
		reader.readBytes(data, data.length);
	}

	@Override
	public String toString() {
		String conv;
		try {
			conv = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			conv = "";
		}
		return conv;
	}
}

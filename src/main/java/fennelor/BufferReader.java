/*
 * Reads into a byte array the caller supplies, given a length, and returns an int.
 */
package fennelor;

public interface BufferReader {
	int read(int length, byte[] buffer);
}

/*
 * Reads a 64-bit sample count and an 8-bit bit depth from a jFLAC bit stream, then skips 24 more
 * bits.
 */
package fennelor;

import java.io.IOException;

import org.jflac.io.BitInputStream;

public class SampleInfo {
	
	protected long sampleCount;
	protected byte bitDepth;
	
	public SampleInfo(BitInputStream reader) throws IOException {
		sampleCount = reader.readRawULong(64);
		bitDepth = (byte) reader.readRawUInt(8);
		reader.skipBitsNoCRC(24);
	}
	
}

package fennelor;

import java.io.IOException;

public class SampleInfo {
	
	protected long sampleCount;
	protected byte bitDepth;
	
	/**
	 * Consumes 96 bits: 64 for sample count, 8 for bit depth, 24 skipped.
	 */
	public SampleInfo(BinaryReader reader) throws IOException {
		sampleCount = reader.readLong(64);
		bitDepth = (byte) reader.readBits(8);
		reader.skipBits(24);
	}
	
}

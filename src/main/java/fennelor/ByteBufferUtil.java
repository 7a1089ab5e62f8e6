/*
 * Turns an AudioInfo into a ByteBuffer by handing it to the given encoder.
 */
package fennelor;

import java.nio.ByteBuffer;

public final class ByteBufferUtil {
	
	public static ByteBuffer toByteBuffer(AudioInfo info, AudioEncoder enc) {
		return enc.encode(info);
	}
}

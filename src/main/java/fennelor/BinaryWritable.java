package fennelor;

import java.nio.ByteBuffer;

/**
 * Segment returns a buffer positioned after its written bytes.
 */
public interface BinaryWritable {
    /**
     * Returns the serialized bytes of the current instance.
     */
    public ByteBuffer serialize();
}

package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the WAV records: a RIFF chunk header, whose size is little-endian.
 */
public abstract class BaseDataBox extends AbstractTimedItem {

    @FieldIndex(value = 4)
    private char[] tag = new char[4];

    @FieldIndex(value = 4)
    private long size;

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public char[] getTag() {
        return tag;
    }

    @Override
    public void readFrom(ByteBuffer buffer) {
        for (int i = 0; i < 4; i++) {
            tag[i] = (char) buffer.get();
        }
        // unsigned 32-bit size
        size = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }
}

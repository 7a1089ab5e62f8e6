package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbstractChunkHeader extends AbstractTimedItem {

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
        // the 4-byte big-endian size is placed in the low half of a long, so it is read as unsigned
        ByteBuffer sizeBuffer = ByteBuffer.allocate(8);
        // This also switches the caller's buffer to big-endian, which stays in effect for later
        // reads from it.
        sizeBuffer.putInt(4, buffer.order(ByteOrder.BIG_ENDIAN).getInt());

        // For example, bytes FF FF FF FF give 4294967295 here, not -1.
        size = sizeBuffer.getLong();

    }

}

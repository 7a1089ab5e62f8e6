package fennelor;

import java.nio.ByteBuffer;

/**
 * The AIFF "ID3 " chunk, kept as raw bytes to be carried over to the output.
 */
@TagLabel(text = "ID3 ")
public class PropertyTable extends AbstractChunkHeader {

    private ByteBuffer data = ByteBuffer.allocate(0);

    public int getLength() {
        return data.capacity();
    }

    public ByteBuffer getData() {
        return data;
    }

    @Override
    public void parse(ByteBuffer buffer) {
        data = ByteBuffer.allocate(buffer.remaining()).put(buffer);
        data.flip();
    }
}

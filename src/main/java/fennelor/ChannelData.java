package fennelor;

import java.nio.ByteBuffer;

/**
 * The AIFF "SSND" chunk: offset, block size, then the sound data.
 */
@TagLabel(text = "SSND")
public class ChannelData extends AbstractChunkHeader {

    private long offset;

    /**
     * File offset of the first sample.
     */
    public int getSampleOffset() {
        return (int) (getBodyOffset() + 8 + offset);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        // the block size that follows is not needed
        offset = buffer.getInt() & 0xFFFFFFFFL;
    }
}

package fennelor;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

@TagOptions(extendedHeader = true)
@TagLabel(text = "ID3\u0003")
@TagVersion(value = 0x0300)
public class Id3v2Tag extends Chunk {

    private static final byte[] VERSION = {3, 0};

    private byte[] version;

    private boolean unsynchronised;

    private boolean extendedHeader;

    private boolean experimental;

    private boolean footer;

    private ByteBuffer buffer;

    private FrameSet frameSet;

    public static Id3v2Tag parse(ByteBuffer buffer) {

        Id3v2Tag tag = new Id3v2Tag();

        tag.setChunkId("ID3");
        tag.setTotalBytes(10);
        tag.setSize(buffer.limit());

        tag.setVersion(VERSION);
        tag.setBuffer(buffer);


        return tag;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    private void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    @Override
    public ByteBuffer serialize() {


        ByteBuffer buffer = ByteBuffer.allocate(10);

        for (int i = 0; i < 3; i++) {
            buffer.put((byte) getTypeName().charAt(i));
        }
        buffer.put(version);

        byte[] flags = new byte[1];
        BitSet set = BitSet.valueOf(flags);
        setFlag(set, unsynchronised, 7);
        setFlag(set, extendedHeader, 6);
        setFlag(set, experimental, 5);
        setFlag(set, footer, 4);
        flags = Arrays.copyOf(set.toByteArray(), 1);
        buffer.put(flags);

        buffer.put(SyncSafeIntCodec.encodeSyncSafe((int) getSize()));

        int cap = buffer.capacity() + this.buffer.capacity();

        ByteBuffer content = ByteBuffer.allocate(cap + (cap % 2));

        content.put(buffer.array());
        content.put(this.buffer.array());


        return content;

    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {

        setTotalBytes(reader.remaining());

        byte[] tagBytes = reader.readBuffer(3).array();

        String tag = "";

        for (byte tagByte : tagBytes) {
            tag += (char) tagByte;
        }

        setChunkId(tag);

        version = reader.readBuffer(2).array();

        BitSet set = BitSet.valueOf(reader.readBuffer(1));
        unsynchronised = set.get(7);
        extendedHeader = set.get(6);
        experimental = set.get(5);
        footer = set.get(4);

        setSize(SyncSafeIntCodec.decodeSyncSafe(reader.readBuffer(4)));
        setTotalBytes(reader.remaining());
        buffer = reader.readBuffer((int) getSize());

        frameSet = FrameSet.parse(buffer);

    }

    @Override
    public boolean isValid() {

        boolean valid = true;

        valid &= (getTypeName() != null && getTypeName().length() == 3);

        valid &= getSize() > 0;
        valid &= getStart() >= 0;
        valid &= getTotalBytes() >= 10;

        return valid;
    }

    private void setFlag(BitSet set, boolean flag, int i) {
        if (flag) set.set(i);
        else set.clear(i);
    }

}

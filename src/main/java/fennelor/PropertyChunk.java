/*
 * PROP chunk that adds a four-character type after the fields its Box2 base handles, defaulting to
 * "SND " and valid only with that type. read consumes the type after the base fields; serialize
 * writes it after the base bytes.
 */
package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@TagLabel(text = "PROP")
@ByteLimit(maxBytes = 200)
public class PropertyChunk extends Box2 implements Finishable {

    private String type;

    public PropertyChunk() {
        super();
        // begin with box type
        setChunkSize(4);
    }

    public static PropertyChunk create(final long offset) {
        final PropertyChunk dp = new PropertyChunk();

        dp.setChunkId("PROP");
        // Total bytes 12 and chunk size offset + 4 leave room for the four type bytes; offset 8
        // gives chunk size 12.
        dp.setTotalBytes(12);
        // begin with box type
        dp.setChunkSize(offset + 4);

        dp.setType("SND ");

        return dp;
    }

    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public long getSize() {
        return super.getSize();
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public void read(final ChunkReader reader) throws OutOfChunkRangeException {
        // Reset so a repeated read does not append to an earlier type.
        type = "";

        super.read(reader);

        final ByteBuffer buffer = reader.readBuffer(4);

        for (final byte value : buffer.array()) {

            type += (char) value;

        }

        // Counts the four type bytes on top of what the base read recorded.
        setTotalBytes(getTotalBytes() + 4);
    }

    @Override
    public ByteBuffer serialize() {
        final ByteBuffer data = ByteBuffer.allocate(4);

        for (int i = 0; i < 4; i++) {
            // Each char is cast to one byte, so type needs at least four characters and only the
            // low byte of each is kept.
            data.put((byte) type.charAt(i));
        }

        final ByteBuffer content = super.serialize();

        final int size = content.capacity() + data.capacity();
        // Pads an odd total to even with one zero byte: 9 content bytes plus 4 type bytes allocate
        // 14.
        final ByteBuffer buffer = ByteBuffer.allocate(size + (size % 2));

        // add content
        buffer.put(content.array());
        // add box type
        buffer.put(data.array());

        return buffer;
    }

    @Override
    public boolean isValid() {
        // The non-short-circuit & evaluates the type check even when the base check fails, so type
        // must be non-null.
        return super.isValid() & type.equals("SND ");
    }

}

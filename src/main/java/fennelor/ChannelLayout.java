/*
 * Builds and parses the DSDIFF channel chunk. of() turns Brand values into ids, read() fills them
 * from the file after the Box2 header, and serialize() writes the header, count and ids back in
 * that same order.
 */
package fennelor;

import java.nio.ByteBuffer;

/**
 * The DSDIFF "CHNL" chunk: the channel count followed by one 4-character id per channel.
 */
@TagLabel(text = "CHNL")
@ByteLimit(maxBytes = 202L)
public class ChannelLayout extends Box2 {

    private String[] channelIds = new String[0];

    public static ChannelLayout of(Brand... brands) {
        ChannelLayout box = new ChannelLayout();
        box.setChunkId("CHNL");
        box.setTotalBytes(12L);
        box.channelIds = new String[brands.length];
        for (int i = 0; i < brands.length; i++)
            box.channelIds[i] = brands[i].getId();
        // Two count bytes plus four per id: a stereo pair gives 2 + 8 = 10, so the whole chunk is
        // 22 bytes with its header.
        box.setChunkSize(2 + 4 * brands.length);
        return box;
    }

    public int getChannelCount() {
        return channelIds.length;
    }

    public String[] getChannelIds() {
        return channelIds;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        channelIds = new String[0];
        super.read(reader);
        // The count is unsigned 16-bit, 0 to 65535, and one 4-character id follows for each
        // channel.
        String[] ids = new String[reader.readBuffer(2).getShort() & 0xFFFF];
        for (int i = 0; i < ids.length; i++)
            ids[i] = readId(reader);
        channelIds = ids;
    }

    @Override
    public ByteBuffer serialize() {
        ByteBuffer header = super.serialize();
        ByteBuffer result = ByteBuffer.allocate(header.capacity() + 2 + 4 * channelIds.length);
        result.put(header.array());
        result.putShort((short) channelIds.length);
        for (String id : channelIds)
            for (int i = 0; i < 4; i++)
                result.put((byte) id.charAt(i));
        return result;
    }

    public enum Brand {
        STEREO_LEFT("SLFT"),
        STEREO_RIGHT("SRGT");

        private final String id;

        Brand(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

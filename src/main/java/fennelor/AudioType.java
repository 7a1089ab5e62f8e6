/*
 * Builds and parses the DSDIFF compression chunk. of() fills it from a TrackType and sizes it from
 * body(), read() parses it after the Box2 header, and serialize() joins the 12-byte header with
 * that same body, so the stored size and the written bytes share one layout.
 */
package fennelor;

import java.nio.ByteBuffer;

/**
 * The DSDIFF "CMPR" chunk: the compression type id followed by its name as a pascal string.
 */
@TagLabel(text = "CMPR")
@ByteLimit(maxBytes = 203L)
public class AudioType extends Box2 {

    private String compressionType = "";
    private String compressionName = "";

    public static AudioType of(TrackType type) {
        AudioType box = new AudioType();
        box.setChunkId("CMPR");
        // Here 12 is the header length, so on a built chunk getTotalBytes() marks where the body
        // starts.
        box.setTotalBytes(12L);
        box.compressionType = type.getId();
        box.compressionName = type.getName();
        // For DSD the name "not compressed" has 14 characters, so the body is 4 + 1 + 14 = 19
        // bytes, padded to 20, which becomes the ckDataSize.
        box.setChunkSize(box.body().capacity());
        return box;
    }

    /**
     * "DSD " for plain one-bit data, "DST " for compressed data.
     */
    public String getCompressionType() {
        return compressionType;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        // Clearing first means a read that throws leaves empty values rather than those of an
        // earlier chunk.
        compressionType = "";
        compressionName = "";
        super.read(reader);
        compressionType = readId(reader);
        // The count byte is unsigned, so a name holds 0 to 255 bytes. The pad byte after an
        // odd-length name is not consumed here.
        int count = reader.readBuffer(1).get() & 0xFF;
        for (byte b : reader.readBuffer(count).array())
            compressionName += (char) (b & 0xFF);
    }

    @Override
    public ByteBuffer serialize() {
        ByteBuffer body = body();
        ByteBuffer header = super.serialize();
        ByteBuffer result = ByteBuffer.allocate(header.capacity() + body.capacity());
        result.put(header.array());
        result.put(body.array());
        return result;
    }

    private ByteBuffer body() {
        // Type id, count byte and name, padded to an even length.
        int size = 4 + 1 + compressionName.length();
        ByteBuffer body = ByteBuffer.allocate(size + size % 2);
        for (int i = 0; i < 4; i++)
            body.put((byte) compressionType.charAt(i));
        body.put((byte) compressionName.length());
        for (int i = 0; i < compressionName.length(); i++)
            body.put((byte) compressionName.charAt(i));
        return body;
    }

    public enum TrackType {
        DSD("DSD ", "not compressed");

        private final String id;
        private final String name;

        TrackType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

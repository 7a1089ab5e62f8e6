/*
 * Represents a fixed-size "FVER" chunk whose payload is four version bytes placed after the header
 * handled by Box2. Both read and serialize handle the header first and the version bytes after it,
 * and isValid accepts the chunk only if every version byte is non-negative.
 */
package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@TagLabel(text = "FVER")
@ByteLimit(maxBytes = 100L)
public class FileVersionBox extends Box2 {

    private byte[] version = new byte[4];

    public FileVersionBox() {
        super();
        setChunkSize(4);
    }

    public static FileVersionBox create(int mainVersion, int additionVersion) {
        FileVersionBox box = new FileVersionBox();
        box.setChunkId("FVER");
        // Declares 12 total bytes with a 4-byte payload. Only indexes 0 and 1 are ever set here,
        // so bytes 2 and 3 stay zero.
        box.setTotalBytes(12);
        box.setChunkSize(4);
        box.setVersion(VersionIndex.MAIN_VERSION, mainVersion);
        box.setVersion(VersionIndex.ADDITION_VERSION, additionVersion);

        return box;
    }

    public void setVersion(VersionIndex index, int value) {
        // The int is narrowed to a byte, so 200 becomes -56, which isValid then rejects.
        this.version[index.getIndex()] = (byte) value;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {

        version = new byte[4];
        // The header is read first, and the four version bytes follow it.
        super.read(reader);
        version = reader.readBuffer(4).array();
    }

    @Override
    public ByteBuffer serialize() {


        ByteBuffer bb = ByteBuffer.allocate(4);
        for (byte b : version) {
            bb.put(b);

        }
        ByteBuffer sr = super.serialize();
        int size = (sr.capacity() + bb.capacity());
        // Pads the output to an even length: a 9-byte header plus 4 version bytes gives 13, which
        // becomes 14 with one trailing zero byte.
        ByteBuffer out = ByteBuffer.allocate(size + (size % 2));
        out.put(sr.array());
        out.put(bb.array());
        return out;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        for (byte b : version) {
            valid &= b >= 0;
        }
        return valid;
    }

    public enum VersionIndex {

        MAIN_VERSION(0),
        ADDITION_VERSION(1);
        private final int index;

        private VersionIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}

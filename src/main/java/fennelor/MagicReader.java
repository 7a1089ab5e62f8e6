package fennelor;

import java.nio.ByteBuffer;

public class MagicReader extends BaseDataBox {
    @FieldIndex(4)
    private final char[] buffer;
    private final HeaderParser headerParser;
    private final DataBox frameReader;

    public MagicReader() {
        buffer = new char[4];
        headerParser = new HeaderParser();
        frameReader = new DataBox();
    }


    public HeaderParser getHeaderParser() {
        return headerParser;
    }

    public DataBox getFrameReader() {
        return frameReader;
    }

    @Override
    public void parse(ByteBuffer buffer) {
        // This consumes exactly four bytes and sign-extends each one, so byte -1 becomes char
        // 0xFFFF.
        for(int LP = 0; LP < this.buffer.length; LP++)
            this.buffer[LP] = (char)buffer.get();
    }
}

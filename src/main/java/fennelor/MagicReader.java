/*
 * Holds a four-character form type with its own header parser and data box. Parsing fills only the
 * form type, from the next four buffer bytes.
 */
package fennelor;

import java.nio.ByteBuffer;

public class MagicReader extends BaseDataBox {
    @FieldIndex(4)
    private final char[] formType;
    private final HeaderParser headerParser;
    private final DataBox dataChunk;

    public MagicReader() {
        formType = new char[4];
        headerParser = new HeaderParser();
        dataChunk = new DataBox();
    }


    public HeaderParser getHeaderParser() {
        return headerParser;
    }

    public DataBox getDataChunk() {
        return dataChunk;
    }

    @Override
    public void parse(ByteBuffer buffer) {
        for(int i = 0; i < this.formType.length; i++)
            this.formType[i] = (char)buffer.get();
    }
}

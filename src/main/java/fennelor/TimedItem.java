package fennelor;

import java.nio.ByteBuffer;

/**
 * A chunk of a RIFF or FORM file: a 4-char tag, a body size, and readers for the header and the body.
 */
public interface TimedItem {

    long getSize();

    char[] getTag();

    /**
     * Reads the chunk header: the tag and the size.
     */
    void readFrom(ByteBuffer buffer);

    /**
     * Reads the chunk body.
     */
    void parse(ByteBuffer buffer);
}

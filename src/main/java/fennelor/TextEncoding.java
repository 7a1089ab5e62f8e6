/*
 * Maps the one-byte encoding ids 0 to 3 to Java charsets, each with its string terminator: one
 * zero byte for ISO-8859-1 and UTF-8, two for the UTF-16 forms.
 */
package fennelor;

import java.nio.charset.Charset;

public enum TextEncoding {
    ISO_8859_1((byte) 0, new byte [] {0}, Charset.forName("ISO-8859-1")),
    UTF_16((byte) 1, new byte [] {0,0}, Charset.forName("UTF-16")),
    UTF_16BE((byte) 2, new byte [] {0,0}, Charset.forName("UTF-16BE")),
    UTF_8((byte) 3, new byte [] {0}, Charset.forName("UTF-8"));

    private final byte id;
    private final byte[] terminator;
    private final Charset charset;

    TextEncoding(byte id, byte[] terminator, Charset charset) {
        this.id = id;
        this.terminator = terminator;
        this.charset = charset;
    }

    public byte getId() {
        return id;
    }

    public byte[] getTerminator() {
        // Returns the shared array itself, so writing to it changes the terminator for every later
        // caller.
        return terminator;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Searches the constants in order, and any unknown id falls back to ISO_8859_1 instead of
     * failing.
     */
    public static TextEncoding fromId(byte id) {
        for (TextEncoding e : TextEncoding.values()) {
            if(e.getId() == id) {
                return e;
            }
        }
        return ISO_8859_1;
    }
}

/*
 * Holds state for reading from a DataInputStream: the stream, a bit offset that starts at zero,
 * and an eight-byte scratch array, each exposed through plain accessors with no checks.
 */
package fennelor;

import java.io.DataInputStream;

class StreamBuffer {

    private DataInputStream stream;
    private int bitOffset = 0;
    // max. Byte_length that might be read at the same time
    private byte[] buffer = new byte[8];

    public DataInputStream getStream() {
        return stream;
    }

    public void setStream(DataInputStream stream) {
        this.stream = stream;
    }

    public int getBitOffset() {
        return bitOffset;
    }

    public void setBitOffset(int bitOffset) {
        this.bitOffset = bitOffset;
    }

    /**
     * Returns the field itself rather than a copy, so every caller shares one array and sees each
     * other's writes.
     */
    public byte[] getBuffer() {
        return buffer;
    }
}

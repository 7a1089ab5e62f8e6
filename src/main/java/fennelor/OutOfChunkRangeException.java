/*
 * Checked exception that records the offset, size, read pointer and out-of-range position of a
 * chunk read, and prints all four in its message.
 */
package fennelor;

public class OutOfChunkRangeException extends Exception {

    private static final long serialVersionUID = 1L;
    
    private final long offset;
    private final long size;
    private final long readPointer;
    private final long outOfRange;
    
    /**
     * outOfRange comes before readPointer here, while the message prints readPointer first.
     */
    public OutOfChunkRangeException(long offset, long size, long outOfRange, long readPointer) {
        super(String.format("Out of chunk range exception. "
            + "[offset = %d | size = %d | readPointer = %d | outOfRange = %d]", 
            offset, size, readPointer, outOfRange));
        this.offset = offset;
        this.size = size;
        this.outOfRange = outOfRange;
        this.readPointer = readPointer;
    }   
}

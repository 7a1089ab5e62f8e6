/*
 * Holds the mutable working state of one decoder instance as plain fields: a byte array with
 * cursor fields, six fixed-size int ring arrays, three 1024-entry int buffers and a set of int
 * parameters. Every accessor reads or writes its field directly with no checks, and the array
 * getters return the arrays themselves, so callers share and change them in place.
 */
package fennelor;

class DecimatorState {
    /**
     * Null until setData is called. The getter returns the same array that was stored, so writes
     * through it are seen by every holder.
     */
    private byte[] data;
    /**
     * The cursor and count fields start at zero and their setters accept any int. Nothing here
     * keeps position within limit or within the data length, so callers must keep them consistent.
     */
    private int position = 0;
    private int limit = 0;
    private int mark = 0;
    private int count = 0;
    private int written = 0;
    /**
     * Created once per instance. getReadPosition returns this same object, so a change made by one
     * caller is seen by all later callers.
     */
    private Position readPosition = new Position();
    /**
     * 0x4000 is 16384. This field must stay above the ring arrays, because field initializers run
     * in textual order and the rings would otherwise be sized from the default zero. Changing it
     * later does not resize the rings.
     */
    private int windowSize = 0x4000;
    private int[] ring0 = new int[windowSize];
    private int[] ring1 = new int[windowSize];
    private int[] ring2 = new int[windowSize];
    private int[] ring3 = new int[windowSize];
    private int[] ring4 = new int[windowSize];
    private int[] ring5 = new int[windowSize];
    private int frameLength = 0;
    private int tailIndex = 0;
    private int historyMult = 0;
    private int initialHistory = 0;
    private int riceLimit = 0;
    private int bitDepth = 0;
    private int phase = 0;
    private int flags = 0;
    private int mode = 0;
    private int prevIndex = 0;
    private int prevCount = 0;
    /**
     * Each of these buffers holds 1024 ints. They have no setters, so they are never replaced
     * after construction.
     */
    private int[] bufferA = new int[0x400];
    private int[] bufferB = new int[0x400];
    private int[] bufferC = new int[0x400];
    public byte[] getData() {
        return data;
    }
    public void setData(byte[] data) {
        this.data = data;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getLimit() {
        return limit;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setMark(int mark) {
        this.mark = mark;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getWritten() {
        return written;
    }
    public void setWritten(int written) {
        this.written = written;
    }
    public Position getReadPosition() {
        return readPosition;
    }
    public int[] getRing0() {
        return ring0;
    }
    public int[] getRing1() {
        return ring1;
    }
    public int[] getRing2() {
        return ring2;
    }
    /**
     * Swaps in a new array. Later getRing2 calls return it, while callers that took the old array
     * keep using the old one. The new length need not be 16384.
     */
    public void setRing2(int[] ring2) {
        this.ring2 = ring2;
    }
    public int[] getRing3() {
        return ring3;
    }
    public void setRing3(int[] ring3) {
        this.ring3 = ring3;
    }
    public int[] getRing4() {
        return ring4;
    }
    public int[] getRing5() {
        return ring5;
    }
    public int getFrameLength() {
        return frameLength;
    }
    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }
    public void setTailIndex(int tailIndex) {
        this.tailIndex = tailIndex;
    }
    public int getHistoryMult() {
        return historyMult;
    }
    public void setHistoryMult(int historyMult) {
        this.historyMult = historyMult;
    }
    public int getInitialHistory() {
        return initialHistory;
    }
    public void setInitialHistory(int initialHistory) {
        this.initialHistory = initialHistory;
    }
    public int getRiceLimit() {
        return riceLimit;
    }
    public void setRiceLimit(int riceLimit) {
        this.riceLimit = riceLimit;
    }
    public int getBitDepth() {
        return bitDepth;
    }
    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }
    public void setPhase(int phase) {
        this.phase = phase;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setPrevIndex(int prevIndex) {
        this.prevIndex = prevIndex;
    }
    public void setPrevCount(int prevCount) {
        this.prevCount = prevCount;
    }
    public int[] getBufferA() {
        return bufferA;
    }
    public int[] getBufferB() {
        return bufferB;
    }
    public int[] getBufferC() {
        return bufferC;
    }
}

/*
 * Base for sample sources that keep a StreamSource parent and delegate to it: audio info is the
 * parent's header, and each block is the parent's entry at the given index. Close and beforeWrite
 * do nothing here.
 */
package fennelor;

public abstract class AbstractSampleBox implements SampleBlockSource, Source {
    private StreamSource parent;

    public AbstractSampleBox(StreamSource parent) {
        this.parent = parent;
    }

    /**
     * Leaves parent null; call setParent before getAudioInfo or readBlock, or they throw
     * NullPointerException.
     */
    public AbstractSampleBox() {
        this(null);
    }

    @Override
    public StreamSource getParent() {
        return this.parent;
    }

    public void setParent(StreamSource parent) {
        this.parent = parent;
    }

    public AudioInfo getAudioInfo() {
        return this.parent.getHeader();
    }

    /**
     * The index is passed through unchanged, so its valid range is whatever the parent's getEntry
     * accepts.
     */
    protected DoublePair readBlock(int index) {
        return parent.getEntry(index);
    }

    @Override
    public void close() {}

    public void beforeWrite() {}

}

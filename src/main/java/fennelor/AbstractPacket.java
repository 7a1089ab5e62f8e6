/*
 * Abstract sample box that also serves as a StreamSource, reporting its header from the box's
 * audio info while leaving per-index entry access unsupported.
 */
package fennelor;

public abstract class AbstractPacket extends AbstractSampleBox implements StreamSource {

    /**
     * Constructor.
     *
     * @param source
     */
    public AbstractPacket(final StreamSource source) {
        super(source);
    }

    /**
     * Constructor.
     */
    public AbstractPacket() {
        // Delegates with a null source.
        this(null);
    }

    @Override
    public DoublePair getEntry(final int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AudioInfo getHeader() {
        return super.getAudioInfo();
    }

}

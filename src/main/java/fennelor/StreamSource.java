package fennelor;

/**
 * A container whose numbered stream slots each map to a DoublePair entry.
 */
public interface StreamSource extends Container {

    /**
     * Returns the entry for the given stream slot.
     *
     * @param slot The stream slot number to retrieve.
     * @return Source data associated with the given slot.
     */
    DoublePair getEntry(int slot);

}

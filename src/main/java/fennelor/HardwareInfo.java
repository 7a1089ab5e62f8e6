package fennelor;

/**
 * The licence key as entered, such as "SR-I-0123abcd-...": its "-" separated segments, segment 1
 * ("I" or "D") picking the activation URL.
 */
public class HardwareInfo {

    private final String key;

    public HardwareInfo(final String key) {
        this.key = key;
    }

    /**
     * The segment at the index, or null if the key has fewer segments.
     */
    public String getSegment(final int index) {
        final String[] segments = this.key.split("-");
        return index < segments.length ? segments[index] : null;
    }

    @Override
    public String toString() {
        return this.key;
    }
}

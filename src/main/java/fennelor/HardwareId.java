/*
 * Pairs a hardware identifier string with the Source it came from. Both are set once in the
 * constructor and only read afterwards, and each Source constant carries a fixed label returned by
 * getLabel.
 */
package fennelor;

public class HardwareId {
    public enum Source {
        BIOS(""),  //$NON-NLS-1$
        REG("R"),  //$NON-NLS-1$
        DISK(""),  //$NON-NLS-1$
        MAC("");  //$NON-NLS-1$

        private final String label;

        private Source(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private final String value;
    private final Source source;

    /**
     * No checks are made, so null arguments are stored as they are.
     */
    public HardwareId(final String value, final Source source) {
        this.value = value;
        this.source = source;
    }

    public String getValue() {
        return this.value;
    }

    public Source getSource() {
        return this.source;
    }
}

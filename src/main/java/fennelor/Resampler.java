package fennelor;

/**
 * The program's version number: one int per entry, as many entries as the Sized gives
 * (1.3.5.170330 has four). Compared entry by entry, the first entry first.
 */
public class Resampler {

    private final int[] entries;

    public Resampler(final Sized sized) {
        this.entries = new int[sized.size()];
    }

    /**
     * Parses a version text split on the regex, such as "1.3.6" with "\\."; entries the text does
     * not have stay 0, parts beyond the entry count are dropped.
     */
    public Resampler(final String version, final String regex, final Sized sized) {
        this(sized);
        final String[] parts = version.split(regex);
        for (int i = 0; i < parts.length && i < this.entries.length; i++) {
            this.entries[i] = Integer.parseInt(parts[i].trim());
        }
    }

    public void setEntry(final int index, final int value) {
        this.entries[index] = value;
    }

    /**
     * The entries 0 to last joined by dots: getVersion(2) gives "1.3.5".
     */
    public String getVersion(final int last) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= last && i < this.entries.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(this.entries[i]);
        }
        return sb.toString();
    }

    /**
     * True if this version is higher than the other at the first entry where they differ.
     */
    public boolean isNewerThan(final Resampler other) {
        for (int i = 0; i < Math.max(this.entries.length, other.entries.length); i++) {
            final int mine = i < this.entries.length ? this.entries[i] : 0;
            final int theirs = i < other.entries.length ? other.entries[i] : 0;
            if (mine != theirs) {
                return mine > theirs;
            }
        }
        return false;
    }
}

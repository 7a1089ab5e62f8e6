/*
 * Contract for reading bytes, fetching two AudioInfo identifiers and refreshing them.
 */
package fennelor;

public interface HardwareIdSource {
    public int readBytes(byte[] buffer, int offset, int length);

    public AudioInfo getPrimaryId();
    public AudioInfo getSecondaryId();

    public void refresh();
}

/*
 * Declares random-access reads from a source position into a buffer range.
 */
package fennelor;

public interface ByteSource2
{
    int read(int index, byte[] buffer, int offset, int length);
}

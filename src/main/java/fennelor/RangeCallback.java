/*
 * Callback that receives a range as a pair of start and end longs.
 */
package fennelor;

public interface RangeCallback {
    void accept(long start, long end);
}

/*
 * Contract for objects that report their size as a long.
 */
package fennelor;

public interface Sized2 {
    long getSize();
}

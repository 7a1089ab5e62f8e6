/*
 * Declares a single reset operation for implementing types to provide.
 */
package fennelor;

public interface Resettable {
    void reset();
}

package fennelor;

/**
 * Marker interface.
 *
 */
public interface Marker {
}

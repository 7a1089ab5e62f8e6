package fennelor;

/**
 * Something that can be switched on or off.
 */
public interface Enableable {
    boolean isEnabled();
}

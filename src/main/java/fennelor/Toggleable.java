package fennelor;

/**
 * A component whose behaviour can be switched on or off through setEnabled.
 */
public interface Toggleable {
    /**
     * Enables or disables the implementation.
     */
    void setEnabled(boolean enabled);
}

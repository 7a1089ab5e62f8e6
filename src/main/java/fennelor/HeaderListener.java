package fennelor;

/**
 * Callback that is executed with the current processing state.
 *
 */
public interface HeaderListener {

    /**
     * Called when this listener is dispatched.
     *
     * @param state Gives information about the current internal state of the
     * processing operation.
     */
    public void handle( RunState state);
}

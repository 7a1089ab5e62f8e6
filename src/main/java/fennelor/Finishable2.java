package fennelor;

/**
 * Defines a common method for final operations.
 * 
 */
public interface Finishable2 {
    /**
     * Executes a finalization action.
     */
    public void finish();
}

package fennelor;

/**
 * Something that can tell whether it is finished.
 */
public interface Finishable {
    /**
     * Is it finished?
     */
    boolean isFinished();
}

package fennelor;

/**
 * Receives the errors a loader skips over.
 */
public interface ErrorHandler {
    void handle(Exception exception);
}

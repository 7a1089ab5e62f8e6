package fennelor;

/**
 * Callback that is invoked to report progress.
 * 
 * @param <T> Type of the progress value passed on each call.
 * 
 */
public interface ProgressListener<T> {    
    /**
     * This may be called many times during one task.
     */
    public void onProgress(T result);
}

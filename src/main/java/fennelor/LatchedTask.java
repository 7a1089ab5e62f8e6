/*
 * Runs one unit of work as a Callable: call delegates to execute, which runs the subclass's
 * compute and records any failure on the result row. Afterward, execute counts down the latch
 * shared through ThreadSync, so a coordinating thread can see that the task has finished.
 * Subclasses may report progress through tick and hand back a permit with releaseSemaphore.
 */
package fennelor;

import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.TaskState;
import com.ixtavik.src.gui.main.Track;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LatchedTask implements Callable {

    /**
     * Hands out blocks by reading 1024 at a time through readBlock.
     */
    protected static class BufferFactory extends AbstractPacket {

        @Override
        public DoublePair nextBlock() {
            return readBlock(1024);
        }
    }
    private Task notifier;
    private Track gui;
    private FileConversionRow result;
    private long processed;
    private long progressMark;
    private long interval;
    private boolean running;
    private final ThreadSync context;

    public LatchedTask(FileConversionRow result, Track gui,
            ThreadSync ctx) {

        super();
        this.result = result;
        this.gui = gui;
        this.context = ctx;
        interval = 0;
        progressMark = 0;
        processed = 0;
        running = true;

    }

    public abstract FileConversionRow compute() throws Exception;

    public final FileConversionRow execute() {

        // Stays null when the thread was already interrupted or compute throws, so callers must
        // accept a null row.
        FileConversionRow p = null;
        if (!Thread.currentThread().isInterrupted()) {
            try {
                p = compute();
            } catch (InterruptedException ie) {
                // Interruption is not logged as an error; the row's status is only refreshed.
                getResult().refreshStatus();
            } catch (Exception e) {
                Logger.getLogger(LatchedTask.class.getName()).log(Level.SEVERE, null, e);
                getResult().setStatus(TaskState.ERROR);
            }

        }

        // The countdown sits outside the try, so it runs after a success, a caught exception or an
        // early interrupt. notify wakes one thread waiting on the latch's monitor.
        synchronized (getLatch()) {
            getLatch().countDown();
            getLatch().notify();

        }


        System.gc();
        return p;


    }

    public Semaphore getSemaphore() {
        return context.getSemaphore();
    }

    public CountDownLatch getLatch() {
        return context.getLatch();
    }

    /**
     * With nothing processed this never fires. With interval 0, the progress mark never advances, so
     * it fires on every call.
     */
    protected void tick() {


        // Each call advances the mark by at most one interval. With processed at 2500, interval
        // 1000 and the mark at 0, three calls notify (moving the mark to 1000, 2000 and 3000) and
        // the fourth does not.
        if (notifier != null && (getProgressMark() < getProcessed())) {
            // Advance by one interval and notify while the mark is still below the processed count
            setProgressMark(getProgressMark() + getInterval());
            notifier.perform();

        }
    }

    public void setNotifier(Task notifier) {
        this.notifier = notifier;
    }

    public FileConversionRow getResult() {
        return result;
    }

    public void setResult(FileConversionRow result) {
        this.result = result;
    }

    public long getProcessed() {
        return processed;
    }

    public void setProcessed(long processed) {
        this.processed = processed;
    }

    public long getProgressMark() {
        return progressMark;
    }

    public void setProgressMark(long progressMark) {
        this.progressMark = progressMark;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public Track getGui() {
        return gui;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    protected void releaseSemaphore() {
        // The release and notifyAll happen while holding the semaphore's monitor, as notifyAll
        // requires. This wakes threads waiting on that monitor as well as those waiting for a
        // permit.
        synchronized (getSemaphore()) {
            getSemaphore().release();
            getSemaphore().notifyAll();
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}

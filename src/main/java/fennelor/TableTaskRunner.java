package fennelor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.TaskState;
import com.ixtavik.src.gui.main.Track;
import com.ixtavik.src.gui.main.TrackTableModel;

/**
 * Handles all background tasks to allow for the gui to remain responsive
 */
public class TableTaskRunner implements ThreadSync, Finishable2, TableModelListener {
    private static final Object lock = new Object();

    // the single instance of this class
    private static TableTaskRunner instance;

    // get the number of cores, and use twice as many worker threads
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count in pool threads, while start gives the semaphore only cpuCount permits
     * in multithread mode.
     */
    private static final int threadCount = cpuCount * 2;

    private Semaphore semaphore;
    private ExecutorService executor;
    private final ArrayList<HeaderListener> listeners = new ArrayList<>(0);
    private final ArrayList<Finishable2> observers = new ArrayList<>(0);
    private final LinkedBlockingQueue<WorkItem> workItems = new LinkedBlockingQueue<>();
    private CountDownLatch doneLatch;
    private RangeCallback progressListener;
    private TrackTableModel model;
    private int completedCount;

    private TableTaskRunner() {
        registerSelf();
    }

    private void registerSelf() {
        // The runner is one of its own observers, and its finish() runs stop().
        observers.add(this);
    }

    public static TableTaskRunner getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TableTaskRunner();
                }
            }
        }

        return instance;
    }

    public void setModel(TrackTableModel model) {
        this.model = model;
        this.model.addTableModelListener(this);
    }

    public void setProgressListener(RangeCallback callback) {
        // A null callback is ignored and the previous listener is kept.
        if (callback != null) this.progressListener = callback;
    }

    /**
     * Creates semaphore and executor, then queues the work for each
     * unfinished row of the table.
     */
    public synchronized boolean start(Track track, ThreadMode mode) {
        System.gc();

        if (model != null) {
            int count = 0;

            for (HeaderListener l : this.listeners) l.handle(RunState.RUNNING);
            switch (mode) {
                case MULTITHREAD:
                    this.executor = Executors.newFixedThreadPool(TableTaskRunner.threadCount);
                    // The pool has twice as many threads as permits, so at most cpuCount tasks can
                    // hold a permit from getSemaphore at once.
                    this.semaphore = new Semaphore(TableTaskRunner.cpuCount, false);
                    this.workItems.clear();
                    break;
                case SINGLETHREAD:
                    this.executor = Executors.newSingleThreadExecutor();
                    this.semaphore = new Semaphore(1, false);
                    this.workItems.clear();
                    break;
                // Any other mode keeps the executor and semaphore from the previous run.
                default:
                    break;
            }

            this.completedCount = 0;

            for (int row = 0; row < model.getRowCount(); row++) {
                // Two latch counts per unfinished row, one for each task queued below. For
                // example, 5 rows with 2 finished gives a latch of 6.
                count += model.getTrack(row).getStatus() != TaskState.FINISHED ? 2 : 0;
            }
            // The latch is created before any task is submitted, so tasks reading getLatch see
            // this run's latch.
            this.doneLatch = new CountDownLatch(count);

            // fill the queue with its work
            for (int row = 0; row < model.getRowCount(); row++) {
                FileConversionRow task = model.getTrack(row);
                // Each row gets its own copy of the track, which its load and encode tasks share.
                Track trackCopy = track.copy();
                if (task.getStatus() != TaskState.FINISHED) {
                    task.refreshStatus();
                    WorkItem item = new WorkItem(task);
                    item.setFirstCallback(new AudioLoadTask(task, trackCopy, this));
                    item.setFirstFuture(executor.submit(item.getFirstCallback()));
                    // The encode task receives the load future, so it works on that row's load
                    // result. In single-thread mode the load is also submitted, and so runs,
                    // first.
                    item.setSecondCallback(new ConversionTask(item.getFirstFuture(), trackCopy, this));
                    item.setSecondFuture(executor.submit(item.getSecondCallback()));
                    workItems.add(item);
                } else {
                    // Finished rows count as completed, so the progress estimates include them at
                    // 200 each.
                    this.incrementCompleted();
                }
            }

            //after it is finished with all tasks, inform the observers that it is finished executing
            new Thread(new ReleaseAfterLatch(doneLatch, Collections.unmodifiableCollection(observers))).start();

            //here we start a thread to wait on the countdownlatch, and after it has finished
            // the process as a whole is finished
            new Thread(new LatchWaiter(doneLatch)).start();
        }
        // False when nothing was queued, for example when every row is finished or no model is
        // set.
        return !workItems.isEmpty();
    }

    /**
     * Stops all queued work and removes it from the queue.
     */
    public synchronized void stop() {

        for (HeaderListener l : this.listeners) l.handle(RunState.STOPPING);

        // call this in a different thread to allow the gui to remain responsive.
        // need this because countdownlatch.await() is being called by this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<WorkItem> working = workItems.iterator();
                WorkItem current;

                // tell both tasks of each work item to stop running
                while (working.hasNext()) {

                    current = working.next();
                    // Running flags are cleared before shutdownNow, so tasks that poll the flag
                    // can end as well as those that respond to interruption.
                    current.getSecondCallback().setRunning(false);
                    current.getFirstCallback().setRunning(false);
                }

                executor.shutdownNow();

                try {
                    // Waits at most 2 seconds for the tasks to count down. An interrupt ends the
                    // wait early, and cleanup still runs.
                    doneLatch.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                }


                Iterator<WorkItem> items = workItems.iterator();
                WorkItem item;

                while (items.hasNext()) {
                    item = items.next();
                    item.getTask().refreshStatus();
                    // LinkedBlockingQueue iterators are weakly consistent, so removing items while
                    // iterating does not throw ConcurrentModificationException.
                    workItems.remove(item);
                }
                System.gc();

                for (HeaderListener l : listeners) l.handle(RunState.STOPPED);
            }
        }).start();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE && !workItems.isEmpty()) {
            // Reports the current progress against the total estimate, but only while work is
            // queued.
            progressListener.accept(getEstimatedProgress(), getProgressTotal());
        }
    }

    /**
     * Estimates the current progress: 200 for each completed row plus the
     * progress reported by each queued task.
     */
    public long getEstimatedProgress() {
        // With 3 completed rows this starts at 600, and each queued row's progress is added to it.
        long estim = this.completedCount * 200;
        for (WorkItem w : workItems) estim += w.getTask().getTotalProgress();
        return estim;
    }

    public LinkedBlockingQueue<WorkItem> getTasks() {
        return workItems;
    }

    public void incrementCompleted() {
        ++this.completedCount;
    }

    public long getProgressTotal() {
        // With 2 queued and 3 completed rows this gives 1000. An empty queue gives 100.
        return !workItems.isEmpty() ? (workItems.size() + this.completedCount) * 200 : 100;
    }


    public void addListener(HeaderListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void addObserver(Finishable2 o) {
        if (!observers.contains(o)) observers.add(o);
    }

    @Override
    public void finish() {
        stop();
    }

    @Override
    public synchronized Semaphore getSemaphore() {
        return this.semaphore;
    }

    @Override
    public synchronized CountDownLatch getLatch() {
        return this.doneLatch;
    }

    /**
     * This class represents a executed and ongoing work item. It keeps cohesion within that
     * data, whereas the type is not aware of the work they represent per se.
     */
    class WorkItem {
        private final FileConversionRow task;
        private Future<FileConversionRow> firstFuture;
        private Future<FileConversionRow> secondFuture;
        private AudioLoadTask firstCallback;
        private ConversionTask secondCallback;

        WorkItem(FileConversionRow task) {
            this.task = task;
        }

        public FileConversionRow getTask() {
            return task;
        }

        public Future<FileConversionRow> getFirstFuture() {
            return firstFuture;
        }

        public void setFirstFuture(Future<FileConversionRow> firstFuture) {
            this.firstFuture = firstFuture;
        }

        public void setSecondFuture(Future<FileConversionRow> secondFuture) {
            this.secondFuture = secondFuture;
        }

        public AudioLoadTask getFirstCallback() {
            return firstCallback;
        }

        public void setFirstCallback(AudioLoadTask firstCallback) {
            this.firstCallback = firstCallback;
        }

        public ConversionTask getSecondCallback() {
            return secondCallback;
        }

        public void setSecondCallback(ConversionTask secondCallback) {
            this.secondCallback = secondCallback;
        }

        public boolean isDone() {
            // Both futures must have been set. The item counts as done only when both tasks are
            // done.
            return firstFuture.isDone() && secondFuture.isDone();
        }
    }
}

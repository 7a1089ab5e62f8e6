/*
 * Runnable base that calls step repeatedly while running and not interrupted, then marks itself
 * stopped and notifies one waiter on lock.
 */
package fennelor;

public abstract class Worker implements Runnable {

    protected final Object lock = new Object();
    /**
     * volatile so that a state change made by another thread ends the loop.
     */
    protected volatile RunState state = RunState.STOPPED;
    protected String name;
    private int priority = 5;

    public RunState getState() {
        return state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public abstract void step();

    @Override
    public void run() {
        Thread.currentThread().setName(name);
        Thread.currentThread().setPriority(priority);
        state = RunState.RUNNING;
        while (state == RunState.RUNNING && !Thread.currentThread().isInterrupted()) {
            step();
        }
        state = RunState.STOPPED;
        // notify wakes only one thread waiting on lock, and only after state is STOPPED.
        synchronized (lock) {
            lock.notify();
        }
    }
}

package fennelor;

import java.util.concurrent.CountDownLatch;

/**
 * Waits until the latch reaches zero; an interrupt ends the wait.
 */
public class LatchWaiter implements Runnable {

    private final CountDownLatch latch;

    public LatchWaiter(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            latch.await();
        } catch (InterruptedException ex) {
        }
    }
}

/*
 * Exposes a Semaphore and a CountDownLatch for coordinating threads.
 */
package fennelor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public interface ThreadSync {

    Semaphore getSemaphore();

    CountDownLatch getLatch();
}

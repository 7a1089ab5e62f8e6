/*
 * Waits until the latch reaches zero, requests garbage collection, then calls finish on every
 * task. If interrupted while waiting, it skips the collection request but still finishes all
 * tasks.
 */
package fennelor;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class ReleaseAfterLatch implements Runnable{
	private final CountDownLatch latch;
	private final Collection<Finishable2> tasks;
	
	public ReleaseAfterLatch(CountDownLatch latch, Collection<Finishable2> tasks){
		this.latch = latch;
		this.tasks = tasks;
	}

	@Override
	public void run() {
		try {			
			this.latch.await();
			// Attempt to enforce gc:
			System.gc();
		} catch (InterruptedException e) {
		}
		
		for(Finishable2 item : this.tasks){
			item.finish();
		}
		
	}
}

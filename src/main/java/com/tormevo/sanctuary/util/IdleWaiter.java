package com.tormevo.sanctuary.util;

/**
 * Triggers a callback after the configured time interval elapses unless explicitly reset
 */
public class IdleWaiter extends Thread {

	/** Controls executor thread termination. */
	private volatile boolean running = true;
	/** Callback to run when the interval expires */
	private ExpiryCallback callback;
	/** Interval after which the callback runs unless reset */
	private long timeoutMillis;
	/** Last reset time */
	private long lastActivity = 0;

	/**
	 * As a daemon thread it does not keep the JVM alive. The thread name includes the port number.
	 */
	public IdleWaiter(Long httpPortNum, long waitMillis) {
		super("waiter-" + httpPortNum);
		this.timeoutMillis = waitMillis;
		setDaemon(true);
	}

	/** Cancels operation for waiter still in initial waiting stage. */
	public void reset() {
		synchronized (this) {
			// A lastActivity of 0 means disarmed; run never fires while it stays 0.
			lastActivity = 0;
			if (running) {
				callback = null;
			}
			notifyAll();
		}
	}

	/** Will this waiter do the job for given callback upon timeout expiry. */
	public void arm(ExpiryCallback cb) {
		synchronized (this) {
			lastActivity = System.currentTimeMillis();
			if (running) {
				this.callback = cb;
			}
			notifyAll();
		}
	}

	/**
	 * Terminates waiting.
	 */
	public void close() {
		// The flag is set before notifying, so the loop sees it after waking.
		running = false;	
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public void run() {
		while (running) {
			// executed callback reference if any
			ExpiryCallback call = null;
			boolean notified = false;
			synchronized (this) {
				// Clearing lastActivity makes the callback fire at most once per arm.
				if (lastActivity > 0 && System.currentTimeMillis() - lastActivity >= timeoutMillis) {
					notified = true;
					lastActivity = 0;
				}
				call = callback;
			}
			if (notified && call != null) {
				// Called outside the monitor, so arm and reset from other threads are not blocked
				// while it runs.
				call.onExpiry();
			}
			if (running) {
				synchronized (this) {
					long waitIntervalMillis = 0;
					if (lastActivity > 0) {
						long idleMillis = System.currentTimeMillis() - lastActivity;
						if (idleMillis >= timeoutMillis) {
							// Already expired: skip waiting and loop round to fire at once.
							waitIntervalMillis = -1;
						} else {
							waitIntervalMillis = timeoutMillis - idleMillis;
						}
					}

					// wait(0) blocks until notified, which is what happens while disarmed.
					if (waitIntervalMillis >= 0)
						try {
							wait(waitIntervalMillis);
						} catch (Throwable tx) {
						}

				}
			}
		}
		callback = null;
	}
}

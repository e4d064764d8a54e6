package com.tormevo.sanctuary.util;

import java.io.File;
import java.io.IOException;

/**
 * The lock is the ".loc" sibling of the file held by the handle.
 */
class TimedFileLock extends LockFileHandle {

	protected TimedFileLock(File lockFile) {
		super(lockFile, false);
	}

	@Override
	protected boolean tryAcquire(long timeout) throws IOException {
		return tryCreateLockWithWait(file, timeout);
	}

	@Override
	protected void release() throws IOException {
		deleteLockFile(file);
	}

	/**
	 * Generate a lock file pathname corresponding the pathname given.
	 *
	 * @param fName
	 *            the pathname of the file.
	 */
	private static File lockFileFor(File fName) {
		return new File(fName.getParent(), fName.getName() + ".loc");
	}

	private boolean tryCreateLockWithWait(File file, long timeoutMs) throws IOException {
		File lockFile = lockFileFor(file);
		// One attempt is made before any waiting, so a timeout of 0 still tries once.
		boolean gotLock = lockFile.createNewFile();
		while (!gotLock && timeoutMs > 0) {
			long waitPeriod = waitInterval;
			if (waitJitter > 0) {
				// Adds 1..waitJitter ms so contending waiters do not retry in lockstep. With an
				// interval of 100 and jitter of 50, each sleep is 101 to 150 ms.
				waitPeriod += random.nextInt(waitJitter) + 1;
			}
			// Near the end, sleep only the remaining time, then make a final attempt.
			waitPeriod = (timeoutMs > waitInterval + waitJitter) ? waitPeriod : timeoutMs;
			try {
				Thread.sleep(waitPeriod);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			// This can drop to 0 or below, which ends the loop after this attempt.
			timeoutMs -= waitPeriod;
			gotLock = lockFile.createNewFile();
		}
		return gotLock;
	}

	/**
	 * Delete the lock file belonging to a file.
	 *
	 * @param file
	 *            the file whose lock file is deleted.
	 * @exception IOException
	 *                when there is a problem manipulating the lock file.
	 */
	private void deleteLockFile(File file) throws IOException {
		lockFileFor(file).delete();
	}
}

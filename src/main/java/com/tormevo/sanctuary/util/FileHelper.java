package com.tormevo.sanctuary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for advisory locking through sibling ".loc" files, for making files
 * world-writable, and for moving or copying with retries.
 */
public class FileHelper {

	/** The suffix for the lock file used to restrict writes to global files. */
	private static final String lockSuffix = ".loc";

	/** The number of times to retry acquiring a lock file. */
	private static final int lockRetries = 7;

	/** The number of times to retry moving a file. */
	private static final int moveRetries = 5;

	/** The pathname separator for a Unix system. */
	private static final char unixSeparator = '/';

	/** The possible locations where the chmod program can be found. */
	private static final String[] chmodPaths = { "/usr/bin/chmod", "/bin/chmod" };

	/** The number of times to retry acquiring a lock file. */
	private static volatile int lockRetryCount = lockRetries;

	/**
	 * Set how many times to retry the getting of a lock file if it fails.
	 *
	 * @param count
	 *            the number of times to retry.
	 */
	void setLockRetryCount(int count) {
		// Changes the retry count for every later acquireLock call in the process. The field is
		// volatile, so other threads see the new value.
		lockRetryCount = count;
	}

	/**
	 * Generate a lock file pathname corresponding the pathname given.
	 *
	 * @param fName
	 *            the pathname of the file.
	 */
	private static File lockFileFor(File fName) {
		// For example, /data/a.csv maps to /data/a.csv.loc. A bare name has no parent and resolves
		// against the working directory.
		return new File(fName.getParent(), fName.getName() + lockSuffix);
	}

	/**
	 * Create a lock file - retrying {@code retryCount} times
	 *
	 * <p>
	 * The lock file is a file corresponding to a file on which some operation is performed, but with the suffix <code>.loc</code>. The file
	 * need not exist, and if it does it's content is not important.
	 *
	 * @param lockFile
	 *            the lock file to create.
	 * @param retryCount
	 *            the number of times to retry the creation of the lock file.
	 * @exception IOException
	 *                when there is a problem manipulating the lock file.
	 */
	private static boolean tryCreateLock(File lockFile, int retryCount) throws IOException {
		boolean gotLock = false;
		// createNewFile checks and creates in one step, so only one caller can win. Each failed
		// attempt sleeps 1 s, so the default of 7 blocks for about 7 s. A count of 0 or less makes
		// no attempt and returns false.
		for (int retries = 0; !gotLock && retries < retryCount; ++retries) {
			gotLock = lockFile.createNewFile();
			if (!gotLock) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and gives up without another attempt.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return gotLock;
	}

	/**
	 * Delete a lock file.
	 *
	 * @param lockFile
	 *            the lock file to delete.
	 * @exception IOException
	 *                when there is a problem manipulating the lock file.
	 */
	private static void deleteLock(File lockFile) throws IOException {
		// The result of delete is ignored, so releasing an absent lock is not an error.
		lockFile.delete();
	}

	/**
	 * Generate a lock file for a path and try to get the lock.
	 *
	 * <p>
	 * The lock file is a file corresponding to a file on which some operation is performed, but with the suffix <code>.loc</code>. The file
	 * need not exist, and if it does it's content is not important.
	 *
	 * @param fName
	 *            the name of the file on which some operation is done
	 * @return true if the lock has been obtained.
	 * @exception IOException
	 *                when there is a problem manipulating the lock file.
	 * @see #releaseLock
	 */
	public static boolean acquireLock(File fName) throws IOException {
		// On false the lock belongs to someone else. Calling releaseLock then would delete their
		// lock file.
		return tryCreateLock(lockFileFor(fName), lockRetryCount);
	}

	/**
	 * Generate a lock file for a path and release the lock.
	 *
	 * <p>
	 * The lock file is a file corresponding to a file on which some operation is performed, but with the suffix <code>.loc</code>. The file
	 * need not exist, and if it does it's content is not important.
	 *
	 * @param fName
	 *            the name of the file on which some operation is done
	 * @exception IOException
	 *                when there is a problem manipulating the lock file.
	 * @see #acquireLock
	 */
	public static void releaseLock(File fName) throws IOException {
		deleteLock(lockFileFor(fName));
	}

	/**
	 * Generate a lock file for a path and release the lock, ignoring any IOException
	 *
	 * <p>
	 * The lock file is a file corresponding to a file on which some operation is performed, but with the suffix <code>.loc</code>. The file
	 * need not exist, and if it does it's content is not important.
	 *
	 * @param fName
	 *            the name of the file on which some operation is done
	 * @see #acquireLock
	 */
	public static void releaseLockQuietly(File fName) {
		try {
			releaseLock(fName);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Make a file writable for all classes of user using an OS specific command.
	 *
	 * @param file
	 *            the file to make writable
	 */
	public static void makeWritable(File file) {
		// Only acts where the separator is '/'; elsewhere this is a no-op.
		if (unixSeparator != File.separatorChar) {
			return;
		}
		// Find chmod installed -- if none, then assume "chmod" and
		// we'll catch exceptions later.
		String chmod = null;
		for (int i = 0; i < chmodPaths.length; i++) {
			File f = new File(chmodPaths[i]);
			if (f.isFile()) {
				chmod = chmodPaths[i];
				break;
			}
		}
		if (chmod == null) {
			// No known path was found, so the PATH lookup decides.
			chmod = "chmod";
		}
		// Use Java Runtime to run the command; the path is passed as a single argument.
		Runtime runtime = Runtime.getRuntime();
		try {
			// The array form runs no shell, so a path containing spaces stays one argument.
			Process process = runtime.exec(new String[] { chmod, "ugo+rw", file.getAbsolutePath() });
			process.waitFor();
			// A chmod failure is not reported; this method never signals errors to the caller.
			if ((process.exitValue()) > 0) { // chmod failed
				return;
			}
		} catch (IOException ignore) {
		} catch (InterruptedException ignore) {
		}
	}

	/**
	 * Move a file to a new location by renaming it.
	 *
	 * @param from
	 *            the <code>File</code> to move.
	 * @param to
	 *            the <code>File</code> to received the contents of <code>from</code>
	 * @throws IOException
	 *             if the <code>from</code> file cannot be completely transferred to the location specified by <code>to</code>
	 */
	public static void moveFile(File from, File to) throws IOException {
		moveFileOrCopy(from, to, false);
	}

	/**
	 * Move or copy a file to a new location.
	 *
	 * @param from
	 *            the <code>File</code> to move.
	 * @param to
	 *            the <code>File</code> to received the contents of <code>from</code>
	 * @param copy
	 *            if <code>true</code> copy the file, otherwise attempt to move the file if possible.
	 * @throws IOException
	 *             if the <code>from</code> file cannot be completely transferred to the location specified by <code>to</code>
	 */
	public static void moveFileOrCopy(File from, File to, boolean copy) throws IOException {
		boolean success = false;
		// Up to 5 attempts, with a 1 s sleep after each failure. Each attempt deletes the target
		// first, because renameTo can fail when the target exists.
		for (int retries = 0; !success && retries < moveRetries; ++retries) {
			// clean up
			try {
				if (to.exists()) {
					to.delete();
				}
				if (copy) {
					copyFile(from, to);
				} else if (!from.renameTo(to)) {
					throw new IOException("Failed to rename file.");
				}
				success = true;
			} catch (Exception e) {
			}
			// retry later, if unsuccessful
			if (!success) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {
				}
			}
		}
		if (success) {
			// Only a completed transfer is made writable.
			makeWritable(to);
		} else {
			// clean up a partial copy; the source stays where it is
			to.delete();
			// The cause of the last failed attempt is not included.
			throw new IOException("Failed to move file.");
		}
	}

	/**
	 * Copy a file to a new location. If this is successful the file is left in the new location.
	 *
	 * @param in
	 *            the <code>File</code> to copy.
	 * @param out
	 *            the <code>File</code> to received the contents of <code>in</code>
	 * @throws IOException
	 *             if the <code>in</code> file cannot be completely transferred to the location specified by <code>out</code>
	 */
	public static void copyFile(File in, File out) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			byte[] buf = new byte[4096];
			int i = 0;
			// The target is created or truncated, then filled in 4 KB chunks until end of file.
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}

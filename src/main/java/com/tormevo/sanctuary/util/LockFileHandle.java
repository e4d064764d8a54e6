package com.tormevo.sanctuary.util;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * A lock held on a file; subclasses say how it is taken and released.
 */
abstract class LockFileHandle
{
	protected File file;

	/** Base wait between two attempts, in ms. */
	protected long waitInterval = 100;

	/** Bound of the random extra wait, in ms. */
	protected int waitJitter = 50;

	protected Random random = new Random();

	protected LockFileHandle(File file, boolean shared)
	{
		this.file = file;
	}

	protected abstract boolean tryAcquire(long timeout) throws IOException;

	protected abstract void release() throws IOException;
}

/*
 * Wraps SlipManager so init runs at most once per instance and load at most once between clears;
 * all entry points are synchronized and both init overloads share one flag.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;

import java.io.File;

/**
 * A slip manager that initializes only once and loads only once until
 * clear() is invoked.
 */
public class OnceSlipManager extends SlipManager {

    private boolean initialized;
    private boolean loaded;

    public synchronized void init(File slipRoot, File slipDir,
                      File brokenSlipDir, File brokenSlipList, int mode, int threshold)
      throws SanctException {
        if (!initialized) {
            super.init(slipRoot, slipDir, brokenSlipDir, brokenSlipList, mode, threshold);
            // Set only after success, so an exception lets a later call retry.
            initialized = true;
        }
    }

    public synchronized void init(File slipRoot, File slipDir,
                      File brokenSlipDir, File brokenSlipList, int mode)
	  throws SanctException {
		if (!initialized) {
            super.init(slipRoot, slipDir, brokenSlipDir, brokenSlipList, mode);
            initialized = true;
		}
	}

    public synchronized void load()
      throws SanctException {
        if (!loaded) {
            super.load();
            loaded = true;
        }
	}

	public synchronized void clear() {
		if (initialized) {
			super.clear();
            // Only loaded resets: the next load() runs again, while init() stays a no-op.
            loaded = false;
		}
	}
}

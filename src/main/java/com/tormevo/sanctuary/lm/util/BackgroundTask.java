package com.tormevo.sanctuary.lm.util;

import com.tormevo.sanctuary.lm.ui.WizardCallbacks;

import javax.swing.SwingUtilities;

/**
 * Runs a wizard panel's work on a background thread and refreshes the panel
 * on the event thread afterwards.
 */
public class BackgroundTask implements Runnable {
    
    private WizardCallbacks target;

    /**
     * Creates a new {@link BackgroundTask} for the specified wizard panel
     * @param target Target wizard panel to be used for data handling
     */
    public BackgroundTask(WizardCallbacks target) {
        this.target = target;     
    }
    
    @Override
    public void run() {
        // Runs on the worker thread; done() is queued on the event thread only if this returns
        // without throwing.
        target.doInBackground();
        runOnEventThread();        
    }

    /**
     * Starts background processing
     */
    public void start() {
        // Runs on the caller's thread before the worker thread exists, so it always finishes
        // before doInBackground starts.
        target.beforeStart();
        // Start processing on new thread- don't stress UI
        new Thread(this).start();
    }

    private void runOnEventThread() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                target.done();
            }
        });
    }

}

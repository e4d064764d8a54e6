/*
 * Declares three parameterless callbacks with no results: done, beforeStart and doInBackground.
 */
package com.tormevo.sanctuary.lm.ui;

public interface WizardCallbacks
{
    void done();
    void beforeStart();
    void doInBackground();
}

/*
 * Extends the Swing Action contract with a callback that signals the action's configuration is
 * complete.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import javax.swing.Action;

public interface EnablingAction extends Action {
    void onConfigured(Object caller);
}

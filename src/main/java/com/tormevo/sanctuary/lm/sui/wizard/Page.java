/*
 * Contract for a wizard page that is bound to a DialogHost and later left.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import javax.swing.JComponent;

public interface Page {
    public JComponent bindContext(DialogHost dialog);
    public void setContext(DialogHost dialog);
    public void leave();
}

package com.tormevo.sanctuary.lm.sui.wizard;

import javax.swing.JComponent;

public interface ContentFactory {
    public JComponent createComponent(DialogHost dialog);
    public void configure(DialogHost dialog);
    public void reset();
}

package com.tormevo.sanctuary.lm.ui;

public interface WizardCallbacks
{
    void refresh();
    void apply();
    void discard();
}

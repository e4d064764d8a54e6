package com.tormevo.sanctuary.lm.sui.wizard;

import javax.swing.JPanel;

/**
 * A panel that builds its content when it is first shown.
 */
public abstract class BasePanel extends JPanel {
  public void initialize() {
  }

  public boolean isSelectable() {
    return true;
  }
}

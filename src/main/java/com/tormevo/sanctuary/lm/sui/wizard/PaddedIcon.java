/*
 * Wraps another icon and reports extra height while painting it unchanged at the same origin, so
 * the added rows stay blank below. For example, a 16x16 icon with extraHeight 4 reports 16x20.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class PaddedIcon implements Icon {
  private Icon icon;
  private int extraHeight;

  public PaddedIcon(Icon icon, int extraHeight) {
    this.icon = icon;
    this.extraHeight = extraHeight;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return icon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return icon.getIconHeight() + extraHeight;
  }
}

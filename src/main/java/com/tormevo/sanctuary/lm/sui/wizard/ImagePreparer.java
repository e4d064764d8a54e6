package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes a fully loaded, translucent-capable copy of an image.
 */
public class ImagePreparer {
  private final Image image;

  public ImagePreparer(Image image) {
    this.image = image;
  }

  public Image prepare() {
    Image loaded = new ImageIcon(image).getImage();
    BufferedImage copy = new BufferedImage(Math.max(1, loaded.getWidth(null)), Math.max(1, loaded.getHeight(null)),
        BufferedImage.TYPE_INT_ARGB);
    Graphics g = copy.getGraphics();
    g.drawImage(loaded, 0, 0, null);
    g.dispose();
    return copy;
  }
}

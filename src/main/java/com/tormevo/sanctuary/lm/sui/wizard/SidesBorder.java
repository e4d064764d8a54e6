/*
 * Draws an etched two-pixel line along any chosen edges of a component, with colours taken from
 * the look and feel's separator shadow and highlight. The chosen edges are a bit mask, and each
 * chosen edge reserves 2 pixels of inset. On every edge the shadow line is the one nearer the top
 * or left and the highlight line is beside it.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class SidesBorder implements Border {

   /**
    * Each side owns one hex digit, so masks combine with bitwise OR. For example TOP | BOTTOM is
    * 0x0F0F, which updateInsets turns into insets of 2,0,2,0.
    */
   public static final int ALL_SIDES = 0x0000FFFF;
   public static final int TOP = 0x0000000F;
   public static final int LEFT = 0x000000F0;
   public static final int BOTTOM = 0x00000F00;
   public static final int RIGHT = 0x0000F000;

   private int sides = ALL_SIDES;
   /**
    * Starts at 2 on every side to match the default ALL_SIDES, since the no-argument constructor
    * does not call updateInsets.
    */
   private Insets insets = new Insets(2,2,2,2);
   
   protected void updateInsets()
   {
      insets.top = (((sides & TOP) != 0)?2:0);
      insets.left = (((sides & LEFT) != 0)?2:0);
      insets.bottom = (((sides & BOTTOM) != 0)?2:0);
      insets.right = (((sides & RIGHT) != 0)?2:0);
   }
   
   public SidesBorder()
   {}
   
   public SidesBorder(int sides)
   {
      this.sides = sides;
      updateInsets();      
   }

   /*
    * @see Border#paintBorder(Component, Graphics, int, int, int, int)
    */
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Color shadow = UIManager.getColor("Separator.shadow");
      Color highlight = UIManager.getColor("Separator.highlight");
      // Saved so it can be restored at the end, leaving the caller's Graphics colour as it was.
      Color oldColor = g.getColor();

      if ((sides & TOP) != 0)
      {
         g.setColor(shadow);
         g.drawLine(x,y, x+width-1, y);
         g.setColor(highlight);
         g.drawLine(x, y+1, x + width - 1, y+1);        
      }

      if ((sides & LEFT) != 0)
      {
         g.setColor(shadow);
         g.drawLine(x, y, x, y+height-1);
         g.setColor(highlight);
         g.drawLine(x + 1, y, x + 1, y + height -1);
      }

      if ((sides & BOTTOM) != 0)
      {
         g.setColor(shadow);
         // Bottom and right draw the shadow one pixel in from the edge and the highlight on the
         // outermost pixel, giving the same two-pixel band as top and left.
         g.drawLine(x, y+height-2, x+width-1, y+height-2);
         g.setColor(highlight);
         g.drawLine(x, y+height-1, x+width-1, y+height-1);
      }

      if ((sides & RIGHT) != 0)
      {
         g.setColor(shadow);
         g.drawLine(x+width-2, y, x+width-2, y+height-1);
         g.setColor(highlight);
         g.drawLine(x+width-1, y, x+width-1, y+height-1);
      }


      g.setColor(oldColor);
   }

   /*
    * @see Border#getBorderInsets(Component)
    */
   public Insets getBorderInsets(Component c) {
      // Returns the instance's own Insets object rather than a copy, so a caller who edits it
      // changes this border's insets.
      return insets;
   }


   public boolean isBorderOpaque() {
      return true;
   }

}

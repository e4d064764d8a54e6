package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class WizardPagePanel extends JPanel {

   public WizardPagePanel() {
   }

   public WizardPagePanel(LayoutManager lm) {
      super(lm);
   }

   protected void showError(Component focused, String message) {

      // find the enclosing tab pane, select this page, and request focus to field in error
      Container parent = getParent();
      while (parent != null && !(parent instanceof JTabbedPane))
         parent = parent.getParent();

      if (parent != null)
         ((JTabbedPane)parent).setSelectedComponent(this);

      if (message != null)
         JOptionPane.showMessageDialog(
            WizardDialog.getOwnerFrame(this),
            message,
            Messages.getString("ValidationError"),
            JOptionPane.ERROR_MESSAGE);

      if (focused != null) {
         focused.requestFocus();
      }
   }

   /**
    * Validation hook for subclasses; returns true by default.
    * 
    * @return boolean
    */
   public boolean isInputValid() {
      return true;
   }

   public abstract void onEnter();

   public abstract void onLeave();

   public void onFinish() {
   }
}

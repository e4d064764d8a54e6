/*
 * The page for registering through a web page. Its instructions are built once in the constructor
 * and embed the registration URL and session code from the shared state. setContext enables Finish
 * and Back, disables Next and sets the state's saveData flag. release shuts the state down before
 * dropping it.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.Dialog;

public class WebRegistrationPage extends WizardPanel {
   private static final String TITLE = Messages.getString("WebPage");
   private SanctuaryState state;

   public WebRegistrationPage(SanctuaryState state) {
      this.state = state;

      try {
         this.buildUI();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private boolean isInputValid() {
      return true;
   }

   @Override
   public void checkInput() throws WizardException {
      this.refresh();
   }

   @Override
   public void setContext(DialogHost host) {
      super.setContext(host);
      // These button states are set after the inherited setContext runs, so they override any it
      // set.
      host.setFinishEnabled(true);
      host.setBackEnabled(true);
      host.setNextEnabled(false);
      this.state.saveData = true;
      this.refresh();
      Dialog dialog = host.getDialog();
      dialog.setTitle(SanctuaryState.wizardTitle);
      dialog.pack();
   }

   @Override
   public void leave() {
      this.isInputValid();
   }

   private void refresh() {
   }

   private void buildUI() throws Exception {
      this.setTitle(TITLE);
      String instructions = Messages.getString("WebPageInstructions1");
      instructions = instructions + this.state.getWebRegUrl();
      instructions = instructions + Messages.getString("WebPageInstructions2");
      instructions = instructions + this.state.getSessionCode();
      instructions = instructions + Messages.getString("WebPageInstructions3");
      this.setInstructions(instructions);
      this.setTopIcon(SanctuaryState.getWizardIcon());
   }

   public void release() {
      // Unlike the other pages, release here calls shutDown on the state, and the null check makes
      // that happen at most once per page.
      if (this.state != null) {
         this.state.shutDown();
         this.state = null;
         this.removeAll();
      }

   }
}

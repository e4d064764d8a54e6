/*
 * Shown after a failed direct registration. It lists the last error in a read-only text area and
 * offers two choices: try again, which is preselected, or register later. setContext fills the
 * error text and instructions from the shared state and leaves only Next enabled.
 * isTryAgainSelected exposes the choice, and register later can be picked only when the state
 * holds at least one serial.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RegistrationFailedPage2 extends WizardPanel {
   static final String TITLE = Messages.getString("DirectRegistrationFailedTitle");
   private SanctuaryState state;
   JScrollPane scrollPane = new JScrollPane();
   JTextArea errorText = new JTextArea();
   ButtonGroup buttonGroup = new ButtonGroup();
   JRadioButton tryAgainButton = new JRadioButton();
   JRadioButton registerLaterButton = new JRadioButton();
   GridBagLayout layout = new GridBagLayout();

   public RegistrationFailedPage2(SanctuaryState state) {
      this.state = state;

      try {
         this.buildUI();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void buildUI() throws Exception {
      this.setTitle(TITLE);
      this.setTopIcon(SanctuaryState.getWizardIcon());
      this.tryAgainButton.setText(Messages.getString("buttonTryAgain"));
      this.tryAgainButton.setMnemonic(Messages.getString("buttonTryAgainMnemonic").charAt(0));
      this.registerLaterButton.setText(Messages.getString("buttonRegLater"));
      this.registerLaterButton.setMnemonic(Messages.getString("buttonRegLaterMnemonic").charAt(0));
      this.scrollPane.getViewport().add(this.errorText, null);
      // A zero preferred size keeps the error text from setting the dialog's size when pack runs.
      // Its weights of 1.0 then let it fill whatever space is left.
      this.scrollPane.setPreferredSize(new Dimension(0, 0));
      this.setLayout(this.layout);
      this.add(this.tryAgainButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 17, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.registerLaterButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 17, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.scrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.buttonGroup.add(this.tryAgainButton);
      this.buttonGroup.add(this.registerLaterButton);
      // Try again starts selected, so a choice exists even when register later is disabled.
      this.tryAgainButton.setSelected(true);
   }

   public boolean isTryAgainSelected() {
      return this.tryAgainButton.isSelected();
   }

   @Override
   public void checkInput() throws WizardException {
      this.updateButtons();
   }

   @Override
   public void setContext(DialogHost host) {
      this.showErrorDetails();
      // Example: an empty serialSet appends the fixed " You can try again." and disables register
      // later. One or more serials append the ErrorText2 message and enable it.
      boolean hasSerials = this.state.serialSet.length > 0;
      String text = Messages.getString("ErrorText1");
      text = text + (hasSerials ? Messages.getString("ErrorText2") : " You can try again.");
      this.setInstructions(text);
      this.registerLaterButton.setEnabled(hasSerials);
      // Back and Finish are off and Next is on, so the user can only go forward with one of the
      // two choices.
      host.setBackEnabled(false);
      host.setNextEnabled(true);
      host.setFinishEnabled(false);
      host.getDialog().setTitle(SanctuaryState.wizardTitle);
      host.getDialog().pack();
      this.updateButtons();
   }

   @Override
   public void leave() {
      this.updateButtons();
   }

   private void updateButtons() {
   }

   public void release() {
      if (this.state != null) {
         this.state = null;
         this.removeAll();
      }

   }

   private void showErrorDetails() {
      String details = Messages.getString("ErrorDetails");
      // String concatenation turns a null lastError into the text "null".
      details = details + this.state.lastError;
      this.errorText.setText(details);
      // Wrapping is off, so long error lines scroll sideways. Setting the caret to 0 shows the
      // start of the text.
      this.errorText.setLineWrap(false);
      this.errorText.setEditable(false);
      this.errorText.setCaretPosition(0);
   }
}

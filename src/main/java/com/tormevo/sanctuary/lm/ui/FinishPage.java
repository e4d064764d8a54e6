/*
 * Shows the wizard's closing page, with its title and icon set once at construction and its text
 * filled in each time the host shows it. Entering and leaving the page both set the shared state's
 * saveData flag. The instruction text and the Back button depend on state.registered, while Next
 * and Cancel are always disabled and Finish enabled.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

public class FinishPage
    extends WizardPanel {
  private static final String finishTitle = Messages.getString(
      "FinishPageTitle");
  private SanctuaryState state;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------

  /**
   * <p>Creates a FinishPage.</p>
   */
  public FinishPage(SanctuaryState ss) {
    super();
    state = ss;

    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //--------------------------------------------------------------------------
  // Wizard page methods
  //--------------------------------------------------------------------------

  private boolean markDataSaved() {
    state.saveData = true;
    return true;
  }

  public void setContext(DialogHost cx) {
    super.setContext(cx);

    markDataSaved(); // mark the data to be saved

    String text;
    if (state.registered) {
      text = Messages.getString("RegistrationCompleteMessage");
    }
    else {
      text = Messages.getString("PartialRegComplete");
    }
    setInstructions(text);

    cx.setBackEnabled(!state.registered); // no going back after registration complete
    cx.setNextEnabled(false);
    cx.setCancelEnabled(false);
    cx.setFinishEnabled(true);
    cx.getDialog().setTitle(SanctuaryState.wizardTitle);

  }

  public void leave() {
    markDataSaved();
  }

  private void buildLayout() throws Exception {

    // Set Title
    setTitle(finishTitle);

    setTopIcon(SanctuaryState.getWizardIcon());

  }

  /**
   * Unlike the other pages' dispose, this one also calls shutDown on the shared state. The null
   * check makes a second call do nothing.
   */
  public void dispose() {
    if (state != null) {
      state.shutDown();
      state = null;
      removeAll();
    }
  }
}

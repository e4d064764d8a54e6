/*
 * Shows a read-only, unwrapped text summary taken from a SanctLicenseState in mode 4. setContext
 * refreshes the text every time the page is entered, enables Next, disables Finish and resets the
 * dialog title. dispose shuts the license state down once and empties the panel, and a second call
 * does nothing.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SummaryPage extends WizardPanel {
  static final String titleText =
      Messages.getString("SummaryPage");
  
  static final String summaryText =
      Messages.getString("SummaryText");
  
  JScrollPane scrollPane    = new JScrollPane();
  JTextArea   textArea      = new JTextArea();
  BorderLayout pageLayout   = new BorderLayout();
  private SanctLicenseState licenseState ;
  
  public SummaryPage(SanctLicenseState ls) {
    licenseState = ls;
    try {
      initComponents();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  protected void initComponents() throws Exception {
    setTitle(titleText);
    setInstructions(summaryText);
    setTopIcon(SanctuaryState.getWizardIcon());
    setLayout(pageLayout);
    add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(textArea, null);
    // A zero preferred size keeps a long summary from enlarging the dialog, while the CENTER
    // region still gives the scroll pane the space that is left.
    scrollPane.setPreferredSize(new Dimension(0, 0));
  }
  
  protected boolean canAdvance() {
    return true;
  }
  
  @Override
  public void setContext(DialogHost ctx) {
    super.setContext(ctx);
    // The text is reloaded each time the page gets its context, so it follows the current license
    // state.
    showSummary(4);
    ctx.setNextEnabled(true);
    ctx.setFinishEnabled(false);
    ctx.getDialog().setTitle(SanctuaryState.wizardTitle);
  }
  
  @Override
  public void leave() {
    canAdvance();
  }

  
  /**
   * Clearing licenseState makes later calls do nothing.
   */
  public void dispose() {
    if(licenseState != null){
      licenseState.shutDown();
      licenseState = null;
      removeAll();
    }
  }
  
  /**
   * Needs licenseState, so it must not run after dispose; moving the caret to 0 scrolls the view
   * back to the top.
   */
  protected void showSummary(int mode) {
    textArea.setText
    (licenseState.getSummary(mode, false));
    textArea.setLineWrap(false);
    
    textArea.setEditable(false);
    textArea.setCaretPosition(0);
  }
}

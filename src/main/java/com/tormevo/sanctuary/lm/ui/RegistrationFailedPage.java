/*
 * Offers two mutually exclusive choices after a failed electronic registration: trying again by
 * phone or being reminded later. The phone choice is selected when the page is built and again
 * each time it is shown, and Back is disabled while it is displayed. Callers read the result
 * through isPhoneSelected. In the code shown, the license state is used only by dispose, which
 * releases it.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RegistrationFailedPage
    extends WizardPanel {
  static final String failureTitle = Messages.getString(
      "RegistrationFailedTitle");
  private SanctLicenseState licenseState;
  GridBagLayout layout = new GridBagLayout();
  JRadioButton registerLaterButton = new JRadioButton();
  JRadioButton phoneButton = new JRadioButton();

  public RegistrationFailedPage(SanctLicenseState sanctLicenseState) {
    super();
    licenseState = sanctLicenseState;
    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {

    registerLaterButton.setText(Messages.getString("SanctuaryReminder"));
    setTitle(failureTitle);
    setInstructions(Messages.getString("FailedElectronicRegistrationMessage"));

    setTopIcon(SanctuaryState.getWizardIcon());
    setLayout(layout);

    phoneButton.setSelected(true);
    phoneButton.setText(Messages.getString("TryRegisteringByPhone"));
    // Grid rows, not add order, decide placement. The phone button sits in row 0 below a 36-pixel
    // top inset, and the reminder button in row 1 takes all extra space with weight 1.0, anchored
    // at the top left.
    add(registerLaterButton,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(2, 2, 2, 2), 0, 0));
    add(phoneButton,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH, new Insets(36, 2, 2,
        2), 0, 0));

    // The group makes selecting one button clear the other.
    ButtonGroup buttons = new ButtonGroup();

    buttons.add(registerLaterButton);
    buttons.add(phoneButton);
  }

  public void checkInput() throws WizardException {
    skip();
  }

  public void setContext(DialogHost cx) {
    phoneButton.setSelected(true);
    cx.setBackEnabled(false);
    cx.getDialog().setTitle(SanctuaryState.wizardTitle);
    cx.getDialog().pack();
    skip();
  }

  public void leave() {
    skip();
  }

  public boolean isPhoneSelected() {
    return phoneButton.isSelected();
  }

  private void skip() {

  }
  public void dispose() {
    if (licenseState != null) {
      licenseState = null;
      removeAll();
    }
  }
}

/*
 * Lets the user pick one of three ways to register, typing a serial number into a formatted field
 * for the first. Radio-button clicks and edits to the serial field all go through updateNext,
 * which, while the serial choice is selected, holds Next off until a full 23-character serial is
 * typed. checkInput validates the serial through the shared state and records the chosen method in
 * registrationMethod. leave then saves that method and the serial text, so the method saved is
 * whatever selectedMethod last computed.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.HintLabel;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.util.UpperCaseFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>Wizard page on which the user chooses how to register: with a serial
 * number, with an existing license, or later.</p>
 */

public class SerialChoicePage
    extends com.tormevo.sanctuary.lm.sui.wizard.WizardPanel
    implements DocumentListener {
  /**
   * Read from SanctuaryState when this class initialises and used as the page title.
   */
  private static final String windowTitle = SanctuaryState.wizardTitle;
  private SanctuaryState state;
  private GridBagLayout layout = new GridBagLayout();
  private ButtonGroup choiceGroup = new ButtonGroup();
  private HintLabel introLabel = new HintLabel(0);
  private HintLabel productLabel = new HintLabel(1);
  private HintLabel helpLabel = new HintLabel(0);

  private JRadioButton haveSerialButton = new JRadioButton();
  private HintLabel haveLicenseLabel = new HintLabel(0);
  private JRadioButton haveLicenseButton = new JRadioButton();
  private HintLabel laterLabel = new HintLabel(0);
  private JRadioButton laterButton = new JRadioButton();

  private JTextField serialField = new JTextField(23);
  private UpperCaseFilter serialFormatter = new UpperCaseFilter(serialField,
      "xxxx-xxxxxx-xxxxxx-xxxx");

  // 1 = serial number, 2 = existing license, 3 = register later
  private int registrationMethod = 1;

  /**
   * <p>Creates a SerialChoicePage.</p>
   */
  public SerialChoicePage(SanctuaryState state) {
    super();
    this.state = state;
    try {
      // An exception here ends buildLayout early and is only logged, so later steps such as
      // listener registration are skipped. An empty mnemonic string, for example, makes charAt(0)
      // throw.
      buildLayout();
    }
    catch (Exception e) {
      RegistrationLogger.errorWithTrace(
          "Failure during choice page initialization:", e);
      e.printStackTrace();
    }
  }

  //--------------------------------------------------------------------------
  // Private Methods
  //--------------------------------------------------------------------------
  private void buildLayout() throws Exception {
    setTitle(windowTitle);

    setTopIcon(SanctuaryState.getWizardIcon());

    setLayout(layout);

    // Set up the components.
    haveSerialButton.setText(Messages.getString("buttonHaveSerial"));
    haveLicenseButton.setText(Messages.getString("buttonHaveLicense"));
    laterButton.setText(Messages.getString("buttonLater"));
    helpLabel.setText(Messages.getString("ChoiceText4"));
    haveLicenseLabel.setText(Messages.getString("labelHaveLicense"));
    laterLabel.setText(Messages.getString("labelLater"));

    // A serial the state already holds, such as one saved by an earlier leave, is put back into
    // the field.
    String unregisteredSerial = state.getUnregisteredSerial();
    if (unregisteredSerial != null) {
      serialField.setText(unregisteredSerial);

    }
    String prodName = state.getHostProductName();
    // A null product name is shown as the literal placeholder text.
    if (prodName == null) {
      prodName = "<TEMP LICENSE MISSING>";
    }

    // Populate the text fields

    introLabel.setText(Messages.getString("ChoiceText2"));
    productLabel.setText(prodName);

    // Add the comps

    add(introLabel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(2, 2, 12, 2), 0, 0));
    add(productLabel,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(2, 22, 2, 2), 0, 0));

    add(helpLabel,
        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(12, 2, 12, 2), 0, 0));

    add(haveSerialButton,
        new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(2, 2, 2, 2), 0, 0));
    add(serialField,
        new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(2, 2, 2, 2), 0, 0));
    add(haveLicenseButton,
        new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(2, 2, 2, 2), 0, 0));
    add(haveLicenseLabel,
        new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 24, 2, 2), 0, 0));
    // The later option is placed on the page only when the state allows it. laterButton still
    // joins the group below, but without it on screen the user can pick only the first two
    // choices.
    if (state.canRegisterLater()) {
      add(laterButton,
          new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.BOTH,
                                 new Insets(2, 2, 2, 2), 0, 0));
      add(laterLabel,
          new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 24, 2, 2), 0, 0));
    }

    // Group the buttons, select the default and set mnemonics

    choiceGroup.add(haveSerialButton);
    choiceGroup.add(haveLicenseButton);
    choiceGroup.add(laterButton);

    // Default choice, matching the initial registrationMethod of 1.
    haveSerialButton.setSelected(true);
    haveSerialButton.setMnemonic( (Messages.getString("buttonHaveSerialMnemonic")).charAt(
        0));
    haveLicenseButton.setMnemonic( (Messages.getString(
        "buttonHaveLicenseMnemonic")).charAt(0));
    laterButton.setMnemonic( (Messages.getString("buttonLaterMnemonic")).charAt(
        0));

    // Add listeners

    serialField.getDocument().addDocumentListener(this);

    haveSerialButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateNext();
      }
    });
    haveLicenseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateNext();
      }
    });
    laterButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateNext();
      }
    });

  }

  //--------------------------------------------------------------------------
  // Wizard page methods
  //--------------------------------------------------------------------------

  public void checkInput() throws WizardException {

    // Only the serial choice is validated, and the other two pass straight through. Calling
    // selectedMethod here also refreshes registrationMethod for the following leave.
    if (selectedMethod() == 1) {
      // Validate the serial number
      int formatStatus = state.getSerialStatus(serialField.getText());
      String errorMessage = "";
      // Status 0 is the only accepted value. Statuses 5, 7 and 8 each have their own message, and
      // any other non-zero status shows InternalError. For 0 the default branch still sets
      // errorMessage, but the message is never shown.
      switch (formatStatus) {
        case 5:
          errorMessage = Messages.getString("InvalidSerial");
          break;
        case 7:
          errorMessage = Messages.getString("ExistingSerial");
          break;
        case 8:
          errorMessage = Messages.getString("MissingSerial");
          break;
        default:
          errorMessage = Messages.getString("InternalError");
          break;
      }

      if (formatStatus != 0) {
        JOptionPane.showMessageDialog(this, errorMessage,
                                      Messages.getString("InvalidSerialTitle"),
                                      JOptionPane.ERROR_MESSAGE);
        // Focus returns to the serial field so the user can correct it once the dialog closes.
        serialField.requestFocus();
        RegistrationLogger.warning(errorMessage);
        throw new WizardException();
      }
      RegistrationLogger.info("Serial entered:" + serialField.getText());
    }
    updateNext();
  }

  public void setContext(DialogHost cx) {
    setInstructions(Messages.getString("ChoiceText1"));

    // Next is enabled first and then corrected by updateNext, which disables it again if the
    // serial choice is selected without a complete serial.
    cx.setNextEnabled(true);
    cx.setBackEnabled(false);
    cx.getDialog().setTitle(SanctuaryState.wizardTitle);
    cx.getDialog().pack();

    updateNext();

  }

  /**
   * Writes registrationMethod as last computed by selectedMethod, not the current buttons, so
   * checkInput must run before leave for a changed choice to be saved.
   */
  private boolean saveChoice() {
    state.setRegistrationMethod(registrationMethod);
    state.setUnregisteredSerial(serialField.getText());
    return true;
  }

  public void leave() {
    saveChoice();
    updateNext();
  }

  //--------------------------------------------------------------------------
  // Other Private Support Methods
  //--------------------------------------------------------------------------

  private void updateNext() {
    // Any choice other than the serial enables Next. With the serial choice, a 22-character entry
    // disables it and exactly 23 characters enables it. The length test alone decides, since an
    // empty string already fails it.
    boolean enabled = true;

    // A serial number, if one is required, must be complete
    // (xxxx-xxxxxx-xxxxxx-xxxx, 23 characters):
    if (haveSerialButton.isSelected()) {
      if (!serialField.getText().equals("") && serialField.getText().length() ==
          23) {
        enabled = true;
      }
      else {
        enabled = false;
      }
    }

    context.setNextEnabled(enabled);
  }

  public void insertUpdate(DocumentEvent e) {
    updateNext();
  }

  public void removeUpdate(DocumentEvent e) {
    updateNext();
  }

  public void changedUpdate(DocumentEvent e) {
    updateNext();
  }

  public void textChanged(TextEvent e) {
    updateNext();
  }

  /**
   * Releases the state reference once and removes the components; it does not shut the state down.
   */
  public void dispose() {
    if (state != null) {
      state = null;
      removeAll();
    }
  }

  /**
   * Tests the buttons in the order serial, then license, and returns 3 for anything else,
   * including no selection. The result is cached in registrationMethod for saveChoice.
   */
  int selectedMethod() {
    if (haveSerialButton.isSelected()) {
      registrationMethod = 1;
    }
    else if (haveLicenseButton.isSelected()) {
      registrationMethod = 2;
    }
    else {
      registrationMethod = 3;
    }

    return registrationMethod;
  }
}

/*
 * Prompts for a country chosen from a combo box whose entries come from a list file that the
 * shared state locates under the "country" key. loadCountries fills the combo with a leading
 * prompt entry and records each name's code in countryCodes. setContext selects the entry matching
 * the user info value "ctr", and leave writes the selected entry's code back to it. Next is
 * enabled only after the list file has opened and only while an entry other than the prompt is
 * selected.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;
import com.tormevo.sanctuary.lm.util.Data;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>OptionalInfoPage.java</p>
 *
 * <p>This class is a panel to display the country prompt on the registration
 * wizard.</p>
 *
 *
 */
public class OptionalInfoPage extends WizardPanel implements DocumentListener {
  static final String pageTitle = Messages.getString("OptionalInfoTitle");
  static final String countryKey = "country";
  static final String selectPrompt = Messages.getString("PleaseSelect");
  /**
   * Set as soon as the list file opens; until then updateNext returns without touching the Next
   * button.
   */
  boolean listLoaded = false;
  private SanctuaryState state;
  /**
   * Maps each displayed country name to the code stored in the user info.
   */
  private HashMap countryCodes = new HashMap();
  private GridBagLayout layout = new GridBagLayout();
  private JLabel countryLabel = new JLabel();
  private JComboBox countryCombo = new JComboBox();
  private JLabel requiredLabel = new JLabel();

  /**
   * public OptionalInfoPage
   *
   * @param sanctuaryState SanctuaryState
   */
  public OptionalInfoPage(SanctuaryState sanctuaryState) {
    super();
    this.state = sanctuaryState;
    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  //--------------------------------------------------------------------------
  // Private Methods
  //--------------------------------------------------------------------------

  private void buildLayout() throws Exception {
    setTitle(pageTitle);
    setSideIcon(SanctuaryState.getSmallWizardIcon());
    setLayout(layout);
    countryLabel.setLabelFor(countryCombo);
    countryLabel.setText("*" + Data.Country);
    requiredLabel.setText(Data.Required);

    add(countryLabel,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    add(countryCombo,
        new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(2, 2, 2, 2), 0, 0));
    // Runs inside buildLayout, so it depends on the state the constructor stored just before.
    loadCountries();

    countryCombo.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        try {
          Thread.sleep(2);
        }
        catch (Exception ignored) {}
      }
    });

    // Each selection change re-evaluates the Next button.
    countryCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateNext();
      }
    });

  }

  /**
   * public void insertUpdate
   *
   * @param e DocumentEvent
   */
  public void insertUpdate(DocumentEvent e) {
    updateNext();
  }

  /**
   * public void removeUpdate
   *
   * @param e DocumentEvent
   */
  public void removeUpdate(DocumentEvent e) {
    updateNext();
  }

  /**
   * public void changedUpdate
   *
   * @param e DocumentEvent
   */
  public void changedUpdate(DocumentEvent e) {
    updateNext();
  }

  /**
   * public void textChanged
   *
   * @param e TextEvent
   */
  public void textChanged(TextEvent e) {
    updateNext();
  }

  //--------------------------------------------------------------------------
  // Wizard page methods
  //--------------------------------------------------------------------------

  /**
   * public void checkInput
   *
   * @throws WizardException
   */
  public void checkInput() throws WizardException {

    // No validation happens here; Next is already held off while the prompt is selected.
    updateNext();
  }

  /**
   * public void setContext
   *
   * @param wizardDialog DialogHost
   */
  public void setContext(DialogHost wizardDialog) {
    setInstructions(Messages.getString("OptionalInfoInstructions"));
    wizardDialog.getDialog().setTitle(SanctuaryState.wizardTitle);
    state.getUserInfo().getValue("jt");
    // ctr holds a code, not a display name, so it is mapped back to its name. A code with no match
    // selects the prompt.
    String country = state.getUserInfo().getValue("ctr");

    if (country != null) {
      countryCombo.setSelectedItem(findCountryKey(countryCodes, country));
    }
    else {
      countryCombo.setSelectedItem(selectPrompt);
    }
    wizardDialog.getDialog().pack();
    updateNext();
  }

  /**
   * Stores the code, not the name: with "France=FR" in the list, choosing France writes "FR".
   * loadCountries never maps the prompt itself, so choosing it writes whatever get returns for it,
   * which is null unless a list line has the same text.
   */
  private boolean saveCountry() {
    state.getUserInfo().setValue("ctr",
                                 (String) countryCodes.get(countryCombo.
        getSelectedItem()));
    return true;
  }

  /**
   * public void reset
   */
  public void leave() {
    saveCountry();
    updateNext();
  }

  private void updateNext() {
    boolean enabled = true;
    if (!listLoaded) {
      return;
    }

    String country = (String) countryCombo.getSelectedItem();

    enabled = !country.equals(selectPrompt);

    context.setNextEnabled(enabled);
  }

  /**
   * public void dispose
   */
  public void dispose() {
    if (state != null) {
      state = null;
      removeAll();

    }
  }

  // Each line of the list file is either "name=code" or just a name.
  private void loadCountries() {
    File listFile = state.getListFile(countryKey);
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(listFile));
      listLoaded = true;
      String line, country;
      int keyPos = 0;
      country = OptionalInfoPage.selectPrompt;
      countryCombo.addItem(country);
      // "Japan=JP" shows Japan with code JP, and a bare "Japan" maps to itself. Only the first '='
      // splits the line, so "A=B=C" shows A with code "B=C".
      while ( (line = reader.readLine()) != null) {
        if ( (keyPos = line.indexOf('=')) != -1) {
          country = line.substring(0, keyPos);
          keyPos++;
          String countryCode = line.substring(keyPos);
          countryCombo.addItem(country);
          countryCodes.put(country, countryCode);
        }
        else {
          countryCombo.addItem(line);
          countryCodes.put(line, line);
        }
      }

    }
    catch (Exception e) {
      // Any failure, including a missing file, replaces whatever was loaded with one disabled
      // Data.NA entry. listLoaded stays false only when the file never opened.
      countryCombo.removeAllItems();
      countryCombo.addItem(Data.NA);
      countryCombo.setEnabled(false);
    }
    finally {
      // The reader is closed whether or not reading succeeded; a failure while closing is only
      // printed.
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException ioEx) {
          ioEx.printStackTrace();
        }
      }
    }
  }

  /**
   * Reverse lookup by a linear scan over the keys. If two names share a code, the one met first in
   * HashMap iteration order wins, and that order is unspecified. A null map, a null country or no
   * match yields the prompt.
   */
  private String findCountryKey(HashMap map, String country) {
    if (map == null || country == null) {
      return OptionalInfoPage.selectPrompt;
    }
    for (String key : (Set<String>) map.keySet()) {
      if (map.get(key).equals(country)) {
        return key;
      }
    }
    return OptionalInfoPage.selectPrompt;
  }
}

/*
 * Collects the first name, last name, company and country for the registrant held by the shared
 * state. The constructor prefills the text fields from that record and loads country names and
 * codes from a list file. setContext selects the saved country, and every name edit or country
 * choice calls updateNextState to enable or disable Next. checkInput rejects names with no
 * letter-like character by showing an error and throwing WizardException. leave writes the trimmed
 * values and the chosen country code back.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.PatternTextFilter;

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
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserInfoPage extends WizardPanel implements DocumentListener {
   static final String TITLE = Messages.getString("UserInfoPage");
   /**
    * Read once when the page is built. saveUserInfo writes the names and company to this object,
    * but writes the country code to whatever state.getUserInfo() returns at that time.
    */
   Registrant userInfo;
   private String firstName;
   private String lastName;
   private String company;
   private SanctuaryState state;
   static final String COUNTRY_LIST_NAME = "country";
   static final String PLEASE_SELECT = Messages.getString("PleaseSelect");
   boolean countriesLoaded = false;
   /**
    * Maps each display name shown in the combo to its country code. The placeholder is never a
    * key, so looking it up gives null.
    */
   private HashMap countryCodes = new HashMap();
   private GridBagLayout layout = new GridBagLayout();
   private JLabel firstNameLabel = new JLabel();
   private JTextField firstNameField = new JTextField();
   private JLabel lastNameLabel = new JLabel();
   private JTextField lastNameField = new JTextField();
   private JLabel companyLabel = new JLabel();
   private JTextField companyField = new JTextField();
   private JLabel countryLabel = new JLabel();
   private JComboBox countryComboBox = new JComboBox();
   private JPanel panel = new JPanel();
   private PatternTextFilter firstNameFilter = new PatternTextFilter(this.firstNameField, 90);
   private PatternTextFilter lastNameFilter = new PatternTextFilter(this.lastNameField, 90);
   private PatternTextFilter companyFilter = new PatternTextFilter(this.companyField, 240);

   public UserInfoPage(SanctuaryState state) {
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
      this.setLayout(this.layout);
      this.userInfo = this.state.getUserInfo();
      this.firstName = this.userInfo.getFirstName();
      // Null parts of the registrant are shown as empty fields.
      if (this.firstName == null) {
         this.firstName = "";
      }

      this.lastName = this.userInfo.getLastName();
      if (this.lastName == null) {
         this.lastName = "";
      }

      this.company = this.userInfo.getCompany();
      if (this.company == null) {
         this.company = "";
      }

      this.firstNameLabel.setLabelFor(this.firstNameField);
      this.firstNameField.requestFocus();
      this.firstNameLabel.setText(Data.FirstName);
      this.firstNameField.setText(this.firstName);
      this.lastNameLabel.setLabelFor(this.lastNameField);
      this.lastNameLabel.setText(Data.LastName);
      this.lastNameField.setText(this.lastName);
      this.companyLabel.setLabelFor(this.companyField);
      this.companyLabel.setText(Data.Company);
      this.companyField.setText(this.company);
      this.countryLabel.setLabelFor(this.countryComboBox);
      // The asterisk marks country as required. updateNextState keeps Next off while the
      // placeholder is selected.
      this.countryLabel.setText("*" + Data.Country);
      this.add(this.firstNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.firstNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.lastNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.lastNameField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.companyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.companyField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.countryLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.countryComboBox, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      // Only first and last name edits re-run updateNextState. Company is not checked there.
      this.firstNameField.getDocument().addDocumentListener(this);
      this.lastNameField.getDocument().addDocumentListener(this);
      this.loadCountries();
      this.countryComboBox.addFocusListener(new FocusListener() {
         @Override
         public void focusGained(FocusEvent event) {
         }

         @Override
         public void focusLost(FocusEvent event) {
            try {
               Thread.sleep(2L);
            } catch (Exception e) {
            }

         }
      });
      // Picking a country re-runs updateNextState, because the selection decides whether Next is
      // enabled.
      this.countryComboBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            UserInfoPage.this.updateNextState();
         }
      });
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.updateNextState();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.updateNextState();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.updateNextState();
   }

   public void onTextChanged(TextEvent event) {
      this.updateNextState();
   }

   @Override
   public void checkInput() throws WizardException {
      this.firstName = this.firstNameField.getText();
      this.lastName = this.lastNameField.getText();
      this.company = this.companyField.getText();
      int firstNameLetters = 0;

      // isJavaIdentifierStart counts letters, but also '_', '$' and other currency or connector
      // characters. Example: "  " counts 0 and is rejected, while "_" counts 1 and passes.
      for(int i = 0; i < this.firstName.length(); ++i) {
         if (Character.isJavaIdentifierStart(this.firstName.charAt(i))) {
            ++firstNameLetters;
         }
      }

      if (firstNameLetters == 0) {
         JOptionPane.showMessageDialog(this, Messages.getString("EnterNameMessage"), Messages.getString("ErrorNoFirstNameTitle"), JOptionPane.ERROR_MESSAGE);
         this.firstNameField.requestFocus();
         // Throwing WizardException ends the check after the error dialog, with focus on the field
         // to correct.
         throw new WizardException();
      } else {
         int lastNameLetters = 0;

         for(int i = 0; i < this.lastName.length(); ++i) {
            if (Character.isJavaIdentifierStart(this.lastName.charAt(i))) {
               ++lastNameLetters;
            }
         }

         if (lastNameLetters == 0) {
            JOptionPane.showMessageDialog(this, Messages.getString("EnterLastNameMessage"), Messages.getString("ErrorNoLastNameTitle"), JOptionPane.ERROR_MESSAGE);
            this.lastNameField.requestFocus();
            throw new WizardException();
         } else {
            // Example: first name "Ann" and last name "Lee" pass both loops, and the method only
            // refreshes Next.
            this.updateNextState();
         }
      }
   }

   @Override
   public void setContext(DialogHost host) {
      this.setInstructions(Messages.getString("UserPageInstruction"));
      host.getDialog().setTitle(SanctuaryState.wizardTitle);
      host.getDialog().pack();
      // With no saved code, the placeholder is selected, and a code with no matching entry also
      // falls back to the placeholder through findCountryName. A non-editable JComboBox ignores a
      // value that is not in its list, so after a failed load the N/A entry stays selected.
      String countryCode = this.state.getUserInfo().getValue("ctr");
      this.countryComboBox.setSelectedItem(countryCode != null ? this.findCountryName(this.countryCodes, countryCode) : PLEASE_SELECT);
      this.updateNextState();
      this.firstNameField.requestFocus();
   }

   private boolean saveUserInfo() {
      // Values are trimmed here, while updateNextState and checkInput read the untrimmed text. A
      // name of "  Ann " is saved as "Ann".
      this.userInfo.setValue("fn", this.firstNameField.getText().trim());
      this.userInfo.setValue("ln", this.lastNameField.getText().trim());
      this.userInfo.setValue("co", this.companyField.getText().trim());
      // The selected display name is turned back into its code. The placeholder has no mapping, so
      // it yields null.
      this.state.getUserInfo().setValue("ctr", (String)this.countryCodes.get(this.countryComboBox.getSelectedItem()));
      return true;
   }

   @Override
   public void leave() {
      this.saveUserInfo();
      this.updateNextState();
   }

   private void updateNextState() {
      int count = 0;
      // Example: first "Ann" and last "Lee" with a country chosen enable Next, while a blank name
      // or the placeholder disables it. Whitespace-only names count as filled here and are caught
      // later by checkInput.
      boolean complete = this.firstNameField.getText().length() != 0 && this.lastNameField.getText().length() != 0
            && !PLEASE_SELECT.equals(this.countryComboBox.getSelectedItem());
      this.context.setNextEnabled(complete);
   }

   public void release() {
      if (this.state != null) {
         this.state = null;
         this.removeAll();
      }

   }

   // Each line is either "name=code" or a bare name that serves as its own code.
   private void loadCountries() {
      File listFile = this.state.getListFile(COUNTRY_LIST_NAME);
      BufferedReader reader = null;

      try {
         reader = new BufferedReader(new FileReader(listFile));
         // The flag is set once the file opens, before any line is read. The placeholder is the
         // first item of a loaded list.
         this.countriesLoaded = true;
         this.countryComboBox.addItem(PLEASE_SELECT);
         int index = -1;

         String line;
         while((line = reader.readLine()) != null) {
            // Only the first '=' splits, so "a=b=c" gives name "a" and code "b=c". An empty line
            // adds an empty name mapped to itself. A repeated name appears twice in the combo,
            // while the map keeps its last code.
            int separator = line.indexOf('=');
            if (separator != -1) {
               String name = line.substring(0, separator);
               String code = line.substring(separator + 1);
               this.countryComboBox.addItem(name);
               this.countryCodes.put(name, code);
            } else {
               this.countryComboBox.addItem(line);
               this.countryCodes.put(line, line);
            }
         }
      } catch (Exception e) {
         // Any failure to open or read replaces the whole list with one disabled N/A entry.
         // Entries already put in countryCodes stay there.
         this.countryComboBox.removeAllItems();
         this.countryComboBox.addItem(Data.NA);
         this.countryComboBox.setEnabled(false);
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   // Returns the display name mapped to the given code, or the placeholder entry.
   private String findCountryName(HashMap map, String code) {
      // Scans the keys until one maps to the code. HashMap order is unspecified, so when two names
      // share a code either one may be returned. Example: with "Norway=NO" loaded, code "NO" gives
      // "Norway", and an unknown code gives the placeholder.
      if (map != null && code != null) {
         Set keys = map.keySet();
         Iterator iterator = keys.iterator();

         String name;
         do {
            if (!iterator.hasNext()) {
               return PLEASE_SELECT;
            }

            name = (String)iterator.next();
         } while(!map.get(name).equals(code));

         return name;
      } else {
         return PLEASE_SELECT;
      }
   }
}

/*
 * Collects an optional proxy host, port and credentials, and stores them in the shared state's
 * dataProxy fields when the page is left. Toggling the proxy or authentication check box enables
 * or disables the related fields, and clears them when they are disabled. Every text edit, toggle
 * and context switch goes through updateNextState, which enables Next only when the required
 * fields are filled. setContext syncs field enablement with the check boxes before refreshing
 * Next, and leave saves before re-checking.
 */
package com.tormevo.sanctuary.lm.ui;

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
import java.awt.event.TextEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProxySettingsPage extends WizardPanel implements DocumentListener {
   private static final String TITLE = Messages.getString("ProxySettingsTitle");
   private SanctuaryState state;
   private GridBagLayout layout = new GridBagLayout();
   private JCheckBox useProxyCheckBox = new JCheckBox();
   private JLabel proxyHostLabel = new JLabel();
   private JTextField proxyHostField = new JTextField();
   private JLabel proxyPortLabel = new JLabel();
   private JTextField proxyPortField = new JTextField();
   private JPanel spacerPanel = new JPanel();
   private JPanel authPanel = new JPanel();
   private JCheckBox authCheckBox = new JCheckBox();
   private JLabel userNameLabel = new JLabel();
   private JTextField userNameField = new JTextField();
   private JLabel passwordLabel = new JLabel();
   private JPasswordField passwordField = new JPasswordField();
   private GridBagLayout authLayout = new GridBagLayout();
   private PatternTextFilter proxyHostFilter = new PatternTextFilter(this.proxyHostField, 90);
   private PatternTextFilter proxyPortFilter = new PatternTextFilter(this.proxyPortField, "99999");
   private PatternTextFilter userNameFilter = new PatternTextFilter(this.userNameField, 90);

   public ProxySettingsPage(SanctuaryState state) {
      this.state = state;

      try {
         this.buildUI();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void buildUI() throws Exception {
      // An etched outline with 2-pixel padding, used only to frame the authentication group.
      CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2));
      this.useProxyCheckBox.setText(Messages.getString("UseProxyCheckBox"));
      this.useProxyCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            ProxySettingsPage.this.onUseProxyToggled(event);
         }
      });
      this.setTitle(TITLE);
      this.setInstructions(Messages.getString("ProxySettingsInstructions"));
      this.setTopIcon(SanctuaryState.getWizardIcon());
      this.setLayout(this.layout);
      this.proxyHostLabel.setLabelFor(this.proxyHostField);
      this.proxyHostLabel.setText(Data.ProxyHost);
      this.proxyPortLabel.setLabelFor(this.proxyPortField);
      this.proxyPortLabel.setText(Data.ProxyPort);
      this.authCheckBox.setText(Messages.getString("ProxyRequiresAuthenticationCheckbox"));
      this.authCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            ProxySettingsPage.this.onAuthToggled(event);
         }
      });
      this.userNameLabel.setText(Messages.getString("UserNameField"));
      this.passwordLabel.setText(Data.Password);
      this.authPanel.setLayout(this.authLayout);
      this.authPanel.setBorder(border);
      // In the main grid, the check box spans both columns in row 0, the host and port label/field
      // pairs fill rows 1 and 2, the auth panel sits in row 3 and the spacer in row 4. Row order
      // follows gridy, not the order of the add calls.
      this.add(this.useProxyCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.proxyHostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      // Only the host field has weightx 1.0, so column 1 takes the spare width. The port field
      // below shares that column and stretches with it because its fill is BOTH.
      this.add(this.proxyHostField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.proxyPortLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.add(this.proxyPortField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      // The spacer's weighty of 1.0 is the only vertical weight on this page, so it takes the
      // extra height and keeps the other rows packed at the top.
      this.add(this.spacerPanel, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      this.add(this.authPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 2, 2, 2), 0, 0));
      // Inside authPanel, the check box is in row 0 spanning three columns, the user name is in
      // row 1 and the password in row 2. The fields sit in column 1 and take the spare width.
      this.authPanel.add(this.passwordField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.authPanel.add(this.passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.authPanel.add(this.userNameField, new GridBagConstraints(1, 1, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.authPanel.add(this.userNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      this.authPanel.add(this.authCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      // Edits in host, port and user name re-run updateNextState. The password field gets no
      // listener because updateNextState never looks at the password.
      this.proxyHostField.getDocument().addDocumentListener(this);
      this.proxyPortField.getDocument().addDocumentListener(this);
      this.userNameField.getDocument().addDocumentListener(this);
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
      this.updateNextState();
   }

   @Override
   public void setContext(DialogHost host) {
      // Field enablement is synced to the current check boxes first, so a page re-entered with the
      // proxy off has its fields disabled and cleared before updateNextState reads them.
      this.setProxyFieldsEnabled(this.useProxyCheckBox.isSelected());
      this.setAuthFieldsEnabled(this.authCheckBox.isSelected());
      this.updateNextState();
      host.getDialog().setTitle(SanctuaryState.wizardTitle);
      host.getDialog().pack();
   }

   private boolean saveProxySettings() {
      // Example: with the proxy on, host "h", port "8080" and authentication off, first becomes
      // "h", second "8080", and third and fourth "". With the proxy off, only first and second are
      // set to "", and third and fourth keep what they held.
      if (this.useProxyCheckBox.isSelected()) {
         this.state.dataProxy.first = this.proxyHostField.getText();
         this.state.dataProxy.second = this.proxyPortField.getText();
         if (this.authCheckBox.isSelected()) {
            this.state.dataProxy.third = this.userNameField.getText();
            // The password is copied from the field's char array into a String for dataProxy.
            this.state.dataProxy.fourth = new String(this.passwordField.getPassword());
         } else {
            this.state.dataProxy.third = "";
            this.state.dataProxy.fourth = "";
         }
      } else {
         this.state.dataProxy.first = "";
         this.state.dataProxy.second = "";
      }

      // The result is always true, and leave ignores it.
      return true;
   }

   @Override
   public void leave() {
      this.saveProxySettings();
      this.updateNextState();
   }

   // Host and port are required when a proxy is used, and a user name when it needs authentication.
   private void updateNextState() {
      boolean complete = true;
      // setSelected does not fire an ActionEvent, so this unticks authentication without running
      // onAuthToggled.
      if (!this.useProxyCheckBox.isSelected()) {
         this.authCheckBox.setSelected(false);
      }

      if (this.useProxyCheckBox.isSelected() && (this.proxyHostField.getText().equals("") || this.proxyPortField.getText().equals(""))) {
         complete = false;
      }

      if (this.useProxyCheckBox.isSelected() && this.authCheckBox.isSelected() && this.userNameField.getText().equals("")) {
         complete = false;
      }

      // Example: with the proxy on, host "h" and an empty port, Next is disabled. With the proxy
      // off, Next is enabled whatever the fields hold.
      this.context.setNextEnabled(complete);
   }

   public void release() {
      if (this.state != null) {
         // The null check makes a second call do nothing.
         this.state = null;
         this.removeAll();
      }

   }

   void onUseProxyToggled(ActionEvent event) {
      this.setProxyFieldsEnabled(this.useProxyCheckBox.isSelected());
      this.updateNextState();
   }

   void onAuthToggled(ActionEvent event) {
      this.setAuthFieldsEnabled(this.authCheckBox.isSelected());
      this.updateNextState();
   }

   private void setProxyFieldsEnabled(boolean enabled) {
      this.proxyHostLabel.setEnabled(enabled);
      this.proxyHostField.setEnabled(enabled);
      this.proxyPortLabel.setEnabled(enabled);
      this.proxyPortField.setEnabled(enabled);
      this.authCheckBox.setEnabled(enabled);
      // The auth fields are enabled only when both the proxy and authentication are ticked, so
      // disabling the proxy also disables and clears the user name and password.
      this.setAuthFieldsEnabled(enabled ? this.authCheckBox.isSelected() : false);
      if (!enabled) {
         // Clearing a non-empty field fires the document listener, which re-runs updateNextState.
         this.proxyHostField.setText("");
         this.proxyPortField.setText("");
      }

   }

   private void setAuthFieldsEnabled(boolean enabled) {
      this.userNameLabel.setEnabled(enabled);
      this.userNameField.setEnabled(enabled);
      this.passwordLabel.setEnabled(enabled);
      this.passwordField.setEnabled(enabled);
      // Disabling clears the user name and password, so switching authentication off and on again
      // starts from empty fields.
      if (!enabled) {
         this.userNameField.setText("");
         this.passwordField.setText("");
      }

   }
}

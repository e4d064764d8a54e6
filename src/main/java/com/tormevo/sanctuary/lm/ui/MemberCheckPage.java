/*
 * Shows a two-choice radio page that asks whether the user is an existing member, with "member"
 * preselected. The constructor builds the controls, and setContext enables Next and sets the
 * dialog title. leave writes the choice into the shared SanctLicenseState, and release drops that
 * reference and empties the page.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class MemberCheckPage extends WizardPanel {
   private static final String TITLE = Messages.getString("MemberCheckTitle");
   private SanctLicenseState licenseState;
   private GridBagLayout layout = new GridBagLayout();
   private JRadioButton memberButton = new JRadioButton();
   private JRadioButton notMemberButton = new JRadioButton();
   private ButtonGroup buttonGroup = new ButtonGroup();

   public MemberCheckPage(SanctLicenseState licenseState) {
      this.licenseState = licenseState;

      // Any exception while building is printed, and the remaining build steps are skipped, so the
      // page can show partly built. An empty mnemonic string, for example, makes charAt(0) throw.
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
      this.memberButton.setText(Messages.getString("buttonMember"));
      this.memberButton.setMnemonic(Messages.getString("MemberMnemonic").charAt(0));
      // Preselecting member means one button is selected from the start. Both buttons share
      // buttonGroup, so the user can move the choice but not clear it, and isNotMember is then the
      // inverse of the value leave stores.
      this.memberButton.setSelected(true);
      this.notMemberButton.setText(Messages.getString("buttonNotMember"));
      this.notMemberButton.setMnemonic(Messages.getString("buttonNotMemberMnemonic").charAt(0));
      this.add(this.memberButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 2, 2, 2), 0, 0));
      this.add(this.notMemberButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.buttonGroup.add(this.memberButton);
      this.buttonGroup.add(this.notMemberButton);
      this.memberButton.requestFocus();
   }

   public boolean isNotMember() {
      return this.notMemberButton.isSelected();
   }

   @Override
   public void setContext(DialogHost host) {
      host.setNextEnabled(true);
      this.setInstructions(Messages.getString("CheckCommunityMemberInstructions2"));
      host.getDialog().setTitle(SanctuaryState.wizardTitle);
      host.getDialog().pack();
   }

   @Override
   public void leave() {
      this.licenseState.setExistingMember(this.memberButton.isSelected());
   }

   public void release() {
      // The null check makes a second call do nothing.
      if (this.licenseState != null) {
         this.licenseState = null;
         this.removeAll();
      }

   }
}

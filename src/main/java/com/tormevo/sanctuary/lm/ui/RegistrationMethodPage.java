/*
 * Wizard page that lets the user pick how to register, with radio buttons for direct and web and
 * an explanatory label under each; a phone choice is built but hidden. When the page is left, the
 * selection becomes a numeric method code (4 direct, 6 web, 7 telephone). That code is written to
 * the license state given to the constructor, which shutDown later shuts down and releases.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.HintLabel;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RegistrationMethodPage extends WizardPanel {

	private final static String TITLE = Messages.getString("SelectRegMethodTitle");
	private GridBagLayout layout = new GridBagLayout();
	private JRadioButton directButton = new JRadioButton();
	private HintLabel directLabel = new HintLabel(0);
  	private JRadioButton webButton = new JRadioButton();
    private HintLabel webLabel = new HintLabel(0);
    private JRadioButton phoneButton = new JRadioButton();
    private HintLabel phoneLabel = new HintLabel(0);
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Last computed method code; it starts at the direct value 4 and is overwritten only when a
     * selected button is found.
     */
    private int selectedMethod = 4; // default: direct
    private SanctLicenseState licenseState;

    /**
     * Build failures are printed and swallowed, so the page is still constructed, possibly with
     * some components missing.
     */
    public RegistrationMethodPage(SanctLicenseState licenseState) {
    	this.licenseState = licenseState;
    	try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize page
     */
    private void initComponents() throws Exception
    {
    	setTitle(TITLE);
        setTopIcon(SanctuaryState.getWizardIcon());
        this.setLayout(layout);

        directButton.setText(Messages.getString("buttonDirect"));
        // The mnemonic is the first character of the localized text; a missing key yields '!'
        // because the lookup returns !key!.
        directButton.setMnemonic(Messages.getString("buttonDirectMnemonic").charAt(0));
        webButton.setText(Messages.getString("buttonWeb"));
        webButton.setMnemonic(Messages.getString("buttonWebMnemonic").charAt(0));
        phoneButton.setText(Messages.getString("buttonPhone"));
        phoneButton.setMnemonic(Messages.getString("buttonPhoneMnemonic").charAt(0));

        directLabel.setText(Messages.getString("labelDirect"));
        webLabel.setText(Messages.getString("labelWeb"));
        phoneLabel.setText(Messages.getString("labelPhone"));

        // One column and six rows: each button sits in an even row at its natural size, and its
        // label is in the next row, indented 24 pixels and stretched to take extra space.
        this.add(directButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(directLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 24, 2, 2), 0, 0));
        this.add(webButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(webLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 24, 2, 2), 0, 0));
        this.add(phoneButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(phoneLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 24, 2, 2), 0, 0));

        // The group makes the three buttons mutually exclusive, and preselecting direct keeps the
        // UI in line with the default code 4.
        buttonGroup.add(directButton);
        buttonGroup.add(webButton);
        buttonGroup.add(phoneButton);
        directButton.setSelected(true);

        // Direct is the default; the phone option is hidden.
        phoneButton.setVisible(false);
        phoneLabel.setVisible(false);
    }

    /**
     * Stores the current selection in license state.
     * @return boolean Always return true.
     */
    private boolean applySelection() {
    	// Stores the code from getRegistrationMethod, for example 6 when web is selected.
    	licenseState.setRegistrationMethod(getRegistrationMethod());
        return true;
    }

    /**
     * Returns the selected method constant.
     */
    int getRegistrationMethod() {
        // Buttons are checked in the order direct, web, phone; if none is selected, the previously
        // stored code is returned unchanged.
        if (directButton.isSelected()) {
        	selectedMethod = 4; // direct
        } else if (webButton.isSelected()) {
        	selectedMethod = 6; // web
        } else if (phoneButton.isSelected()) {
        	selectedMethod = 7; // telephone
        }
        return selectedMethod;
    }

    public void setContext(DialogHost host) {
        super.setContext(host);
        setInstructions(Messages.getString("PhonePageInstruction"));
        // Next is enabled through the inherited context field rather than through host directly.
        context.setNextEnabled(true);
        host.getDialog().setTitle(SanctuaryState.wizardTitle);
        host.getDialog().pack();
    }

    /**
     * Each time the page is left, the current choice is pushed into the license state.
     */
    public void leave() {
    	applySelection();
    }

    public void shutDown() {
    	// Only the first call acts: it shuts the license state down, drops it and removes all
    	// child components.
    	if(licenseState != null) {
    		licenseState.shutDown();
    		licenseState = null;
    		removeAll();
    	}
	}
}

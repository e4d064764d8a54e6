/*
 * Wizard page for registering by telephone: a combo box offers phone entries read from a list file
 * supplied by the license state, and a read-only text area below shows the license summary. The
 * list is read once, while the page is built. The summary is refreshed every time the page is
 * shown through setContext.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TelephoneRegistrationPage extends WizardPanel {

	private static final String TITLE = Messages.getString("TelephoneRegistrationTitle"); 
	/**
	 * Name handed to the license state to locate the phone list file.
	 */
	private static final String PHONE_LIST_NAME = "phone"; 
	private static final String CONTACTS_NAME = "Contacts";

	private GridBagLayout layout = new GridBagLayout();
	private JScrollPane scrollPane = new JScrollPane();
    private JTextArea summaryArea = new JTextArea();
	private JLabel phoneLabel =  new JLabel();
	private JComboBox phoneCombo =new JComboBox();

	private SanctLicenseState licenseState;


	/**
	 * Constructor
	 */
	public TelephoneRegistrationPage(SanctLicenseState licenseState) {
		this.licenseState = licenseState;
    	try {
	        initComponents();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}

	private void initComponents() throws Exception {

        setTitle(TITLE);
        setSideIcon(SanctuaryState.getSmallWizardIcon());
        this.setLayout(layout);
        this.setLayoutMode(SIDE_LAYOUT);

        // Build the summary panel
 		scrollPane.getViewport().add(summaryArea, null);
        // A zero preferred size stops the summary from dictating the dialog size; the pane's grid
        // weights give it the remaining space instead.
        scrollPane.setPreferredSize(new Dimension(0,0));

		// Build the contacts panel
		this.add(phoneLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 20, 2), 0, 0));
		// Row 0 holds the label and the combo with a 20 pixel gap below; row 1 is the scroll pane,
		// spanning both columns.
		this.add(phoneCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 20, 2), 0, 0));
		this.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        loadPhoneList();
 	}

	private void onNext() {
	}

	public void checkInput() throws WizardException {
		onNext();
	}

	public void setContext(DialogHost host) {
		super.setContext(host);
		setInstructions(Messages.getString("PhoneRegistrationInstructions"));
		host.setNextEnabled(true);
		host.setFinishEnabled(false);

		// Load the license info.
		loadSummary();
        host.getDialog().setTitle(SanctuaryState.wizardTitle);
        host.getDialog().pack();
	}

	public void leave() {
	}

	/**
	 * Load the phone list
	 */
	private void loadPhoneList()
	{
		BufferedReader reader = null;

		// Resolved outside the try, so a failure here propagates to the constructor, which prints
		// it.
		File listFile = licenseState.getListFile(PHONE_LIST_NAME);

		try {
			// If the file cannot be opened, the prompt is never added and the combo holds only the
			// not-available entry; a later read error keeps the prompt and the lines read so far,
			// then appends that entry.
			reader = new BufferedReader(new FileReader (listFile));

	   		String item= Messages.getString("SelectLocation"); 
	   		phoneCombo.addItem(item);

	   		while((item = reader.readLine()) != null)
	   			phoneCombo.addItem(item);

	     } catch (Exception e) {
	    	 phoneCombo.addItem(Messages.getString("PhoneListNotAvailable")); 
	     } finally {
	    	 // Closed only when it was opened; a failure while closing is printed and ignored.
	    	 if (reader != null)
	    		 try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	     }
	}

	public void shutDown() {
		// Only the reference and the child components are dropped; the license state is not shut
		// down.
		if(licenseState != null) {
			licenseState = null;
			removeAll();
		}
	}

	private void loadSummary() {
		summaryArea.setText(licenseState.getSummary(7, false));
		summaryArea.setLineWrap(false);
		summaryArea.setEditable(false);
		// Resetting the caret to 0 scrolls the summary back to its first line.
		summaryArea.setCaretPosition(0);
	}

}

/*
 * Wizard page that runs registration on a background thread and shows its progress as three
 * stacked labels, bolding and enabling the current step. setContext resets the shared state's
 * flags, locks Next and Back, and starts the task. The task pauses between steps and calls the
 * state's doRegister. It then fills the last label with a success text listing imported slips, or
 * with an error text chosen by error code, and sets which wizard buttons stay usable.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.HintLabel;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;
import com.tormevo.sanctuary.srs.v8.common.RegData;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

/**
 * Shows the registration progress.
 *
 */
public class RegistrationProgressPage extends WizardPanel {
	private SanctuaryState state;
	/**
	 * Step labels switch between these two fonts: bold marks the active step and the original font
	 * marks the others.
	 */
	private Font originalFont;
	private Font boldFont = new Font("Dialog", Font.BOLD, 12);

	private static boolean registrationStarted = false;
	// Labels that reflect the progress of the registration
	private HintLabel connectingLabel=new HintLabel();
	private HintLabel registeringLabel=new HintLabel();
	private HintLabel completedLabel=new HintLabel();

	private GridBagLayout layout = new GridBagLayout();

	private static final String SUCCESS_MESSAGE = Messages.getString("RegistrationSuccessfulMessage");

	public RegistrationProgressPage(SanctuaryState state) {
		this.state = state;

    	try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	private void initComponents() throws Exception
    {
        setInstructions(Messages.getString("PleaseWaitInstructions")); 
        setTopIcon(SanctuaryState.getWizardIcon());
        this.setLayout(layout);

        // Read before any label is bolded, so this holds the labels' default font.
        originalFont=connectingLabel.getFont();

        this.add(connectingLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(36, 2, 6, 2), 0, 0));
        this.add(registeringLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        // Only the completed label carries weight, so it takes any extra space and can grow to
        // hold a multi-line result.
        this.add(completedLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));

        validate();
        repaint();
    }

 	/**
 	 * Prepares the page and starts the registration on a separate thread.
 	 */
 	public void setContext(DialogHost host) {
        setTitle(Messages.getString("ConnectingPageTitle"));
        host.getDialog().setTitle(SanctuaryState.wizardTitle);
  		host.setNextEnabled(false);
  		host.setBackEnabled(false);
  		// Each visit starts as unregistered with saving requested; only a successful task sets
  		// registered back to true.
  		state.registered = false;
  		state.saveData = true;

		connectingLabel.setText(Messages.getString("SettingUpConnection")); 
		connectingLabel.setFont(boldFont);
		connectingLabel.setEnabled(true);

		registeringLabel.setEnabled(false);
		registeringLabel.setText(Messages.getString("RegisteringProductState")); 

  		completedLabel.setEnabled(false);
        completedLabel.setText(Messages.getString("RegistrationCompletedState")); 

  		// The dialog is packed with the initial step texts before the task thread starts, so
  		// setContext returns without waiting for registration.
  		host.getDialog().pack();

  		// Registration runs on a separate thread
  		new Thread(new RegistrationTask()).start();
    }

    public void leave() {
	  	onNext();
	}

    private void onNext() {
    }

	/**
	 * Remove the bad serial if any.
	 * @return the removed serial, or null
	 */
  	private String removeErrorSerial() {

  		String serial = null;

		// lastErrorIndex points into serialSet; an index outside it, such as -1, leaves the set
		// unchanged and yields null.
		int errorIndex = state.lastErrorIndex;
		if ((errorIndex >= 0) && (errorIndex < state.serialSet.length)) {
			serial = state.serialSet[errorIndex].getSerial();
			if(serial != null)
				state.removeSerial(serial);
		}

		return serial;
  	}

	/*
	 * Clean up before shutdown.
	 */
	public void shutDown() {
    	// Only the state reference and the child components are dropped; the state itself is not
    	// shut down here.
    	if(state != null) {
    		state = null;
    		removeAll();
    	}
	}

	 class RegistrationTask implements Runnable{
		/**
	 	 * Runs the registration and updates the progress labels.
	 	 */
		public void run() {
			// Elegantly show the transitions
			try {Thread.sleep(1500);} catch (InterruptedException iex) {};
			// After a 1.5 second pause, the highlight moves from the connecting step to the
			// registering step.
			connectingLabel.setFont(originalFont);
			connectingLabel.setEnabled(false);
			registeringLabel.setFont(boldFont);
			registeringLabel.setEnabled(true);

			try {Thread.sleep(1500);} catch (InterruptedException iex) {};
	  		if (state.doRegister()) {
	  			String message = SUCCESS_MESSAGE;
	  			// Each imported slip is appended with a trailing newline, so slips A and B give
	  			// the success text followed by A, newline, B, newline.
	  			for(int i=0; i < state.importedSlips.size(); i++) {
	  				message += (String)state.importedSlips.elementAt(i) + '\n';
	  			}

	  			completedLabel.setText(message);
	  			state.registered = true;
	  			// After success only Next stays usable; Back, Cancel and Finish are all turned
	  			// off.
	  			context.setBackEnabled(false);
	  			context.setNextEnabled(true);
	  			context.setCancelEnabled(false);
	  			context.setFinishEnabled(false);
	  		} else {
	  			String message = MessageFormat.format(Messages.getString("ErrorNotification"), state.lastError);
	  			switch(state.lastErrorCode) {
		  			case RegData.ERROR_INVALID_REQUEST_KEYPAIR:
		  					// For a rejected keypair, the offending serial is removed from the
		  					// state and named in the message; Back stays off.
		  					String serialNumber = removeErrorSerial();
		  					if (serialNumber != null) {
		  						message = MessageFormat.format(Messages.getString("ErrorNotification2"), 
		  								state.lastError, serialNumber);
		  					}
		  					context.setBackEnabled(false);
		  					break;

		  			case RegData.ERROR_REQUIRED_DATA_MISSING:
		  			case RegData.ERROR_INVALID_COMMUNITY_MEMBER:
		  			case RegData.ERROR_NEWMEMBER_USERNAME_IN_USE:
		  			case RegData.ERROR_NEWMEMBER_EMAIL_IN_USE:
		  			case RegData.ERROR_NEWMEMBER_DATA_MISSING:
		  					// Missing-data and membership errors turn Back on so the earlier pages
		  					// can be revisited, and they use the alternate error text.
		  					context.setBackEnabled(true);
		  					message = MessageFormat.format(Messages.getString("ErrorNotification1"), state.lastError);
		  					break;					
		  			// Connection, server, keypair-usage and license errors, like any unlisted
		  			// code, keep Back off and keep the generic message.
		  			case RegData.ERROR_CANT_CONNECT:
		  			case RegData.ERROR_STREAMING_ERROR:
		  			case RegData.ERROR_NO_INTERNET:
		  			case RegData.ERROR_CANT_FIND_SERVER:
		  			case RegData.ERROR_COMMUNITY_SITE_DOWN:
		  			case RegData.ERROR_REQUEST_KEYPAIR_USAGE_EXCEEDED:
		  			case RegData.ERROR_REQUEST_KEYPAIR_IN_USE_BY_OTHER:
		  			case RegData.ERROR_UPGRADE_FAILED:
		  			case RegData.ERROR_WRONG_LICENSE:
		  					context.setBackEnabled(false);
		  					break;

			  		default:
	  						context.setBackEnabled(false);
	  						break;
		
	  			}
	  			// Every failure path ends with Cancel and Next enabled and registered cleared.
	  			context.setCancelEnabled(true);
	  			context.setNextEnabled(true);
	  			completedLabel.setText(message);
	  			state.registered = false;
	  		}

	  		// Finally the highlight moves to the completed label, and the dialog is resized and
	  		// redrawn for the new text.
	  		registeringLabel.setFont(originalFont);
			registeringLabel.setEnabled(false);

			completedLabel.setEnabled(true);
			completedLabel.setFont(boldFont);
	  		context.getDialog().pack();
			context.getDialog().repaint();
			context.getDialog().validate();
		}
	}
}

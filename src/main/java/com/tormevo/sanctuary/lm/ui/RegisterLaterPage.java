/*
 * Wizard page for deferring registration: it shows a fixed title and instruction text and leaves
 * only Finish enabled. Leaving the page sets the shared state's saveData flag to true.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;

public class RegisterLaterPage extends WizardPanel {


	/**
	 * Both strings are looked up once, when the class loads, and every instance shares them.
	 */
	private final static String TITLE = Messages.getString("RegisterLaterTitle"); 
	private final static String REGISTER_LATER_TEXT = Messages.getString("RegisterLater");

	private SanctuaryState state;

    
    public RegisterLaterPage(SanctuaryState state) {
    	this.state = state;
    	try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flags the shared state for saving; the result is always true.
     */
    private boolean markSaveData() {
		state.saveData = true;
		return true;
	}

    private void onNext() {
	}

    public void checkInput() throws WizardException {
    	onNext();
    }

	public void setContext(DialogHost host) {
        super.setContext(host);
        host.setFinishEnabled(true);
        host.setNextEnabled(false);
        onNext();
        host.getDialog().setTitle(SanctuaryState.wizardTitle);
        host.getDialog().pack();
    }

    public void leave() {
    	markSaveData();
    }

    private void initComponents() throws Exception
    {
	    setTitle(TITLE);
        setInstructions(REGISTER_LATER_TEXT);
        setTopIcon(SanctuaryState.getWizardIcon());
    }

    /**
     * Shuts the shared state down and drops the reference, so a second call does nothing.
     */
    public void shutDown() {
    	if(state != null) {
    		state.shutDown();
    		state = null;
    		removeAll();
    	}
	}
}

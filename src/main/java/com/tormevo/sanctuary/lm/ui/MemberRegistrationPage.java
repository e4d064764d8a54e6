/*
 * Runs the wizard step where an existing member signs in with a user id or an e-mail address, plus
 * a password. Each edit in the three fields goes through the document listener to
 * updateNextButton. That method greys out whichever identifier field the other one makes
 * redundant, and enables Next once an identifier and a four-character password are present.
 * setContext pre-fills the form from the user info in the shared SanctuaryState. checkInput checks
 * the e-mail format, and leave writes the fields back and marks the state as an existing member.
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
import java.awt.event.TextEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MemberRegistrationPage extends WizardPanel implements DocumentListener
{
    static final String MEMBER_TITLE = Messages.getString("MemberRegistrationTitle");
    private SanctuaryState state;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JLabel userIdLabel = new JLabel();
    private JTextField userIdField = new JTextField();
    private JLabel spareLabel = new JLabel();
    private JLabel emailLabel = new JLabel();
    private JTextField emailField = new JTextField();
    private JLabel passwordLabel = new JLabel();
    private JPasswordField passwordField = new JPasswordField();
    private GridBagLayout layout = new GridBagLayout();
    private JPanel panel = new JPanel();
    private PatternTextFilter userIdLimiter = new PatternTextFilter(userIdField, 90);
    private PatternTextFilter emailLimiter = new PatternTextFilter(emailField, 240, false);
    
    /**
     * Any exception from building the layout is printed and swallowed, so the page can still be
     * constructed with only part of its form added.
     */
    public MemberRegistrationPage(SanctuaryState state)
    {
        this.state = state;
        try {
            buildLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void buildLayout() throws Exception
    {
        setTitle(MEMBER_TITLE);
        setTopIcon(SanctuaryState.getWizardIcon());
        
        setLayout(layout);
        userIdLabel.setText(Data.UserId);
        emailLabel.setText(Data.Email);
        passwordLabel.setText(Data.Password);
        
        // Labels sit in column 0 and fields in column 1. Only the user id field has a horizontal
        // weight, so column 1 takes all extra width. The 24-pixel top inset on row 0 leaves space
        // below the page title.
        add(userIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(24, 2, 2, 2), 0, 0));
        add(userIdField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(24, 2, 2, 2), 0, 0));
        add(emailLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(emailField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(passwordField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // Listening on each document means keystrokes, pastes and programmatic setText calls all
        // re-evaluate the Next button, including the pre-fill done in setContext.
        userIdField.getDocument().addDocumentListener(this);
        emailField.getDocument().addDocumentListener(this);
        passwordField.getDocument().addDocumentListener(this);
    }
    
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        updateNextButton();
    }
    
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        updateNextButton();
    }
    
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        updateNextButton();
    }
    
    public void onTextChanged(TextEvent e) {
        updateNextButton();
    }
    
    @Override
    public void checkInput() throws WizardException
    {
        // An empty e-mail skips the format check, because a user id alone can identify the member.
        // Focus moves back to the e-mail field before the WizardException reports the rejection.
        if(!emailField.getText().equals("") && !state.isValidEmailFormat(emailField.getText()))
        {
            JOptionPane.showMessageDialog(this, Messages.getString("ErrorInvalidEmail"), Messages.getString("ErrorInvalidEmailTitle"), JOptionPane.ERROR_MESSAGE);
            emailField.requestFocus();
            throw new WizardException();
        }
        updateNextButton();
    }
    
    @Override
    public void setContext(DialogHost dialogHost)
    {
        setInstructions(Messages.getString("CustomerIdentityInstructions3"));
        String userId = state.getUserInfo().getUserId();
        String email = state.getUserInfo().getEmail();
        // Because of the else, at most one identifier is pre-filled. When both are stored, the
        // user id wins, which fits the either-or rule enforced in updateNextButton.
        if(userId != null) {
            userIdField.setText(userId);
        }
        else if(email != null) {
            emailField.setText(email);
        }
        dialogHost.getDialog().setTitle(SanctuaryState.wizardTitle);
        dialogHost.getDialog().pack();
        updateNextButton();
        // Focus goes to the first input still to fill: the user id if nothing was pre-filled,
        // otherwise the password.
        if(userIdField.getText().equals("") && emailField.getText().equals("")) {
            userIdField.requestFocus();
        }
        else {
            passwordField.requestFocus();
        }
    }
    
    private boolean saveUserInfo()
    {
        // The raw field text is stored without trimming. The disabled identifier field is saved as
        // well, whatever it holds.
        state.getUserInfo().setValue("uid", userIdField.getText());
        state.getUserInfo().setValue("em", emailField.getText());
        state.getUserInfo().setValue("pw", new String(passwordField.getPassword()));
        state.setExistingMember(true);
        return true;
    }
    
    @Override
    public void leave()
    {
        saveUserInfo();
    }
    
    private void updateNextButton()
    {
        boolean valid = false;
        String userId = userIdField.getText().trim();
        String email = emailField.getText().trim();
        String password = new String(passwordField.getPassword()).trim();
        // A member is identified either by user id or by e-mail; typing in one disables the other
        emailField.setEnabled(userId.equals(""));
        emailLabel.setEnabled(userId.equals(""));
        // Each field's enabled state depends only on the other field's trimmed text. Both stay
        // enabled while both are blank, and both become disabled if both hold text.
        userIdField.setEnabled(email.equals(""));
        userIdLabel.setEnabled(email.equals(""));
        // Example: user id "ann", empty e-mail and password "abc" give a trimmed length of 3, so
        // Next stays disabled. Typing "abcd" enables it, and so does an e-mail alone in place of
        // the user id.
        if((!userId.equals("") || !email.equals("")) && !password.equals("") && password.length() >= 4) {
            valid = true;
        }
        context.setNextEnabled(valid);
    }
    
    /**
     * The null check makes a repeated call do nothing. After the first call, state is null, so
     * setContext or leave would fail.
     */
    public void dispose()
    {
        if(state != null)
        {
            state = null;
            removeAll();
        }
    }
}

/*
 * Runs the wizard step that collects a new account's user id, e-mail and password twice. It also
 * offers a contact-by-e-mail check box and a button that shows a privacy policy. Edits in the four
 * text fields go through the document listener to updateNextButton, which only checks that the
 * fields are filled in and long enough. checkInput then applies the stricter checks in order: the
 * two passwords must match, the password must reach four characters, and the e-mail must pass
 * SanctuaryState's format test. setContext pre-fills from the shared user info, and leave writes
 * the trimmed values back to it.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.HintLabel;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPanel;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.PatternTextFilter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.TextEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewAccountPage extends WizardPanel implements DocumentListener
{
    static final String NEW_ACCOUNT_TITLE = Messages.getString("NewAccountTitle");
    private SanctuaryState state;
    private GridBagLayout layout = new GridBagLayout();
    private JLabel userIdLabel = new JLabel();
    private JTextField userIdField = new JTextField();
    private JLabel emailLabel = new JLabel();
    private JTextField emailField = new JTextField();
    private JLabel passwordLabel = new JLabel();
    private JPasswordField passwordField = new JPasswordField();
    private JPanel panel = new JPanel();
    private JLabel verifyLabel = new JLabel();
    private JPasswordField verifyField = new JPasswordField();
    private HintLabel instructions = new HintLabel(0);
    private JCheckBox contactCheckBox = new JCheckBox();
    private JButton privacyButton = new JButton();
    private PatternTextFilter userIdLimiter = new PatternTextFilter(userIdField, 90, false);
    private PatternTextFilter emailLimiter = new PatternTextFilter(emailField, 240, false);
    
    /**
     * Layout exceptions are printed and swallowed, so a page whose layout failed partway still
     * gets constructed.
     */
    public NewAccountPage(SanctuaryState state)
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
        setTitle(NEW_ACCOUNT_TITLE);
        setSideIcon(SanctuaryState.getSmallWizardIcon());
        
        setLayout(layout);
        // setLabelFor links each label to its field, so label mnemonics and accessibility tools
        // move focus to that field.
        userIdLabel.setLabelFor(userIdField);
        userIdLabel.setText(Data.UserId);
        emailLabel.setLabelFor(emailField);
        emailLabel.setText(Data.Email);
        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setText(Data.Password);
        verifyLabel.setLabelFor(verifyField);
        verifyLabel.setText(Messages.getString("PasswordVerifyField")); //$NON-NLS-1$
        instructions.setText(Messages.getString("ContactPrefsInstructions"));
        contactCheckBox.setText(Data.ContactByEmail);
        // The localized mnemonic string must be non-empty, because only its first character is
        // used.
        contactCheckBox.setMnemonic(Messages.getString("titleMailMnemonic").charAt(0));
        privacyButton.setText(Messages.getString("PrivacyPolicyButton"));
        privacyButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                showPrivacyPolicy();
            }
        });
        
        // Rows 0 to 3 pair labels with fields. Row 4 holds the instructions across both columns,
        // and row 5 the check box. Row 6 places the privacy button in column 1, under the fields.
        // Rows 4 and 6 both have vertical weight 1.0, so they share any extra height.
        add(userIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(12, 2, 2, 2), 0, 0));
        add(userIdField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 2, 2, 2), 0, 0));
        add(emailLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(emailField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(passwordField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(verifyLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(verifyField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(instructions, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
        add(contactCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
        add(privacyButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));
        // Only the four text documents are watched; toggling the check box does not re-evaluate
        // Next.
        userIdField.getDocument().addDocumentListener(this);
        passwordField.getDocument().addDocumentListener(this);
        verifyField.getDocument().addDocumentListener(this);
        emailField.getDocument().addDocumentListener(this);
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
        String pw = new String(passwordField.getPassword());
        // The match test runs before the length test. A mismatch such as "abcd" against "abce" is
        // reported first, while "abc" typed twice passes the match and then fails on length. Both
        // failures clear both password fields, so the pair is always retyped together.
        if(!pw.equals(new String(verifyField.getPassword())))
        {
            JOptionPane.showMessageDialog(this, Messages.getString("ErrorPasswordsDoNotMatchMessage"), Messages.getString("ErrorPasswordsDoNotMatchTitle"), JOptionPane.ERROR_MESSAGE);
            passwordField.setText("");
            verifyField.setText("");
            passwordField.requestFocus();
            throw new WizardException();
        }
        // This length check uses the untrimmed password, while updateNextButton measures it after
        // trimming.
        if(pw.length() < 4)
        {
            JOptionPane.showMessageDialog(this, Messages.getString("ErrorPasswordTooShort"), Messages.getString("ErrorPasswordTooShortTitle"), JOptionPane.ERROR_MESSAGE);
            passwordField.requestFocus();
            passwordField.setText("");
            verifyField.setText("");
            throw new WizardException();
        }
        // The raw e-mail text, surrounding spaces included, is what gets tested here, while
        // saveUserInfo stores the trimmed form.
        if(!state.isValidEmailFormat(emailField.getText()))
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
        setInstructions(Messages.getString("NewAccountInstructions"));
        String userId = state.getUserInfo().getUserId();
        String email = state.getUserInfo().getEmail();
        // Each identifier is pre-filled independently, so both can appear, unlike the either-or
        // pre-fill on the member page.
        if(userId != null) {
            userIdField.setText(userId);
        }
        if(email != null) {
            emailField.setText(email);
        }
        updateNextButton();
        dialogHost.getDialog().setTitle(SanctuaryState.wizardTitle);
        dialogHost.getDialog().pack();
        userIdField.requestFocus();
    }
    
    /**
     * Every value is trimmed before storing, so " ann " is saved as "ann". The password is trimmed
     * as well.
     */
    private boolean saveUserInfo()
    {
        state.getUserInfo().setValue("uid", userIdField.getText().trim());
        state.getUserInfo().setValue("pw", new String(passwordField.getPassword()).trim());
        state.getUserInfo().setValue("em", emailField.getText().trim());
        return true;
    }
    
    @Override
    public void leave()
    {
        // Next is recomputed from the current field contents after saving.
        saveUserInfo();
        updateNextButton();
    }
    
    private void updateNextButton()
    {
        int pwcount = 0;
        String password = new String(passwordField.getPassword()).trim();
        String verify = new String(verifyField.getPassword()).trim();
        // Both password fields need at least four characters after trimming, but they need not
        // match yet; checkInput enforces that. Example: user id "ann", e-mail "a@b", and "abcd"
        // with "abce" enables Next, which checkInput then rejects.
        boolean valid = !userIdField.getText().trim().equals("") && password.length() >= 4 && verify.length() >= 4 && !emailField.getText().trim().equals("");
        context.setNextEnabled(valid);
    }
    
    public void dispose()
    {
        // A repeated call does nothing. After the first call, state is null and the page cannot be
        // shown again.
        if(state != null)
        {
            state = null;
            removeAll();
        }
    }
    
    private void showPrivacyPolicy()
    {
        // Making the pane non-focusable keeps keyboard focus on the dialog's own controls while
        // the policy is displayed.
        JEditorPane editorPane = new JEditorPane() 
        {
            @Override
            public boolean isFocusable()
            {
                return false;
            }
        };
        editorPane.setContentType("text/html");
        try {
            // If loading fails, the localized fallback message is shown instead.
            // JEditorPane.setPage throws IOException for a null URL, so a null from privacyUrl
            // lands here too.
            editorPane.setPage(privacyUrl());
        }
        catch (IOException ex) {
            editorPane.setText(Messages.getString("NoPrivacyMessage")); //$NON-NLS-1$
        }
        editorPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setPreferredSize(new Dimension(400, 500));
        // Resetting the viewport to the origin opens the policy scrolled to its top.
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
        JOptionPane.showMessageDialog(this, scrollPane, Messages.getString("PrivacyDialogTitle"), JOptionPane.PLAIN_MESSAGE);
    }
    
    private URL privacyUrl()
    {
        File file = state.getPrivacyFile();
        try {
            // Builds a file URL on host "localhost" from the file's absolute path. getPrivacyFile
            // must return a non-null file, because a NullPointerException here is not caught.
            return new URL("file", "localhost", file.getAbsolutePath());
        }
        catch (MalformedURLException ex) {
            return null;
        }
    }
}

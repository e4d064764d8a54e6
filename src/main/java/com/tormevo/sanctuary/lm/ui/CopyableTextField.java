/*
 * Shows a Swing panel with a label on the top row across two columns, and below it a read-only
 * text field beside a copy button. Pressing the button puts the field's current text on the system
 * clipboard. The button caption is a resource string, or a formatted string that includes
 * copyValue when copyValue is not null.
 */
package com.tormevo.sanctuary.lm.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A labeled, read-only text field with a button that copies its text to the
 * system clipboard.
 */

public class CopyableTextField extends JPanel {
	private String value;
	private String labelText;
	private String copyValue;
	private JTextField textField;
	private JButton copyButton;
	private ActionListener copyListener;
    /**
     * The clipboard is looked up once for each instance, at construction; in a headless
     * environment AWT throws HeadlessException here.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * This format is built once, when the class loads, so the resource must be available before
     * the first instance is created.
     */
    private static final MessageFormat COPY_FORMAT = new MessageFormat(Messages.getString(
            "TextFieldCopier_COPY")); // formats the copy button action text

	public CopyableTextField(String value, String labelText,
			String copyValue, boolean isDoubleBuffered) {
		super(isDoubleBuffered);

		this.value = value;
		this.labelText = labelText;
		this.copyValue = copyValue;
		buildUi();
	}
	
	/**
	 * Set the value of the text.
	 * @param textValue
	 */
	public void setValue(final String textValue) {

		// The field is updated at once on the caller's thread, but the text field is only updated
		// later on the event thread. The runnable reads this field rather than the parameter, so
		// two quick calls with "a" then "b" both set "b".
		this.value = textValue;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	textField.setText(value);
            }
        });
	}
	
	/**
	 * Get the text.
	 * @return the text of the field
	 */
	public String getText() {
		// This returns what the text field shows, so it can still return the old text until the
		// runnable queued by setValue has run.
		return textField.getText();
	}

	private void buildUi() {
		Font f = new Font(Messages.getString("TextFieldCopier_PLAIN_FONT_NAME"),
				Font.PLAIN, 11);


		// The listener must exist before it is attached below. It looks up copyButton and
		// textField only when an event arrives, so creating it before they exist is fine.
		createListener();
		this.setLayout(new GridBagLayout());

		JLabel label = new JLabel();
		label.setFont(f);
		label.setText(this.labelText);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.ipadx = 7;
		c.ipady = 2;
		c.insets = new Insets(0, 30, 0, 8);
		this.add(label, c);

		textField = new JTextField();
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5d;
		c.gridx = 0;
		c.gridy = 1;
		this.add(textField, c);
		textField.setText(value);
		textField.setEditable(false);
		
		copyButton = new JButton();
		copyButton.setMnemonic('C');
		copyButton.setFont(f);

		// With copyValue "name", the button shows COPY_FORMAT filled with "name" instead of the
		// default caption.
		String buttonText = Messages.getString("TextFieldCopier_COPY_VALUE");
		if (copyValue != null) {
		    buttonText = COPY_FORMAT.format(new Object[] {copyValue});
		}

		copyButton.setText(buttonText);
		
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.ipadx = 3;
		c.ipady = 0;
		c.insets = new Insets(6, 7, 7, 7);
		this.add(copyButton, c);
		copyButton.addActionListener(copyListener);

	}
	
	private void createListener() {
	    copyListener = new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	            if (evt.getSource() == copyButton) {
	            	String value = textField.getText();
				    if(value != null) {
				        StringSelection selection = new StringSelection(value);
				        // The same StringSelection serves as both the transferable content and the
				        // clipboard owner.
				        clipboard.setContents(selection, selection);
				    }	            	
	            }
	        }
	    };
	}

	/**
	 * Demo entry point that shows one field inside a yes/no confirm dialog.
	 */
	public static void main(String[] args) {
		JOptionPane.showConfirmDialog(null, new CopyableTextField("Hello my name is sam", "this is a test", "name", true), "test", 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}
}

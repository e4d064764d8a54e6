package com.tormevo.sanctuary.lm.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Filter that limits the length of the text and removes characters that do
 * not match the pattern as the user types.
 */
public class PatternTextFilter
implements DocumentListener, Runnable {

private JTextField textField;
private String text;
private int selectionStart;
private int selectionEnd;

/*
* The Document cannot be modified from within a DocumentListener, so the processing is
* deferred with SwingUtilities.invokeLater until the notification has finished. While the
* text is being checked, further notifications are ignored; the state becomes
* STATE_PROCESSING as soon as the text has been changed.
*/
private int state = STATE_IDLE;
private static final int STATE_IDLE = 0;
private static final int STATE_PENDING = 1;
private static final int STATE_PROCESSING = 2;

private int maxLength;
private boolean allowSpaces;
private String pattern = null;

public PatternTextFilter(JTextField textField, int maxLength) {
	this(textField, maxLength, true);
}

public PatternTextFilter(JTextField textField, int maxLength, boolean allowSpaces) {
	this.textField = textField;
	this.maxLength =  maxLength;
	this.allowSpaces =  allowSpaces;
	textField.getDocument().addDocumentListener(this);
}

public PatternTextFilter(JTextField textField, String pattern) {
	this(textField, pattern.length(), true);
	this.pattern = pattern;
}


private void insertString(int offs, String str) {
	state = STATE_PROCESSING;
	text = text.substring(0, offs) + str + text.substring(offs);
	if (selectionStart > offs)
		selectionStart += str.length();
	if (selectionEnd > offs)
		selectionEnd += str.length();
}

private void insertChar(int offs, char c) {
	state = STATE_PROCESSING;
	text = text.substring(0, offs) + c + text.substring(offs);
	if (selectionStart > offs)
		selectionStart++;
	if (selectionEnd > offs)
		selectionEnd++;
}

private void removeRange(int offs, int len) {
	state = STATE_PROCESSING;
	text = text.substring(0, offs) + text.substring(offs + len);
	if (selectionStart > offs) {
		if (selectionStart > offs + len)
			selectionStart -= len;
		else
			selectionStart = offs;
	}
	if (selectionEnd > offs) {
		if (selectionEnd > offs + len)
			selectionEnd -= len;
		else
			selectionEnd = offs;
	}
}

private void applyMask() {
	boolean modified = false;

	int i = 0;
	while (i < text.length()) {
		if (i >= maxLength) {
			modified = true;
			removeRange(i, 1);
			continue;
		}
		char t = text.charAt(i);
		
		if (!acceptChar(i, t) || (!allowSpaces && t == ' ')){
			removeRange(i, 1);
			modified = true;
			continue;
		}
		++i;
	}

	// Only beep when characters have been deleted:
	if (modified)
		Toolkit.getDefaultToolkit().beep();
}

private boolean acceptChar(int i, char key) {
	if (pattern == null)
		return true;

	switch (pattern.charAt(i)) {
	case 'A': // Letter
		return Character.isLetter(key);
	case 'X': // Everything
		return true;
	case '9': // Digit
		return Character.isDigit(key);
	default:
		return true;
	}
}

private void scheduleUpdate() {
	if (state == STATE_IDLE)
		SwingUtilities.invokeLater(this);
}

public void insertUpdate(DocumentEvent e) {
	scheduleUpdate();
}

public void removeUpdate(DocumentEvent e) {
	scheduleUpdate();
}

public void changedUpdate(DocumentEvent e) {
	scheduleUpdate();
}

public void run() {
	text = textField.getText();
	selectionStart = textField.getSelectionStart();
	selectionEnd = textField.getSelectionEnd();
	state = STATE_PENDING;
	applyMask();

	// Only update the field when the text was changed.
	if (state == STATE_PROCESSING) {
		textField.setText(text);
		textField.select(selectionStart, selectionEnd);
	}
	state = STATE_IDLE;
	text = null;
}
}

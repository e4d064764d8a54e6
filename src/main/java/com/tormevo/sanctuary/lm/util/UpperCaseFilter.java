/*
 * Forces a text field's content to upper case and to the shape of a mask as the user types. Each
 * document notification calls scheduleUpdate, which queues run on the Swing event thread. run
 * copies the uppercased text and selection into fields, applyMask edits that copy through helpers
 * that keep the selection aligned, and the result is written back. While the text is rewritten,
 * state is PROCESSING, so the notifications caused by setText queue no further pass.
 */
package com.tormevo.sanctuary.lm.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Filter to convert lower case text to upper case as the user types.
 */
public class UpperCaseFilter
    implements DocumentListener, Runnable {
  private JTextField textField;
  private String text;
  private String mask;
  private int selectionStart;
  private int selectionEnd;
  
  /*
   * The Document cannot be modified from within a DocumentListener, so the processing is
   * deferred with SwingUtilities.invokeLater until the notification has finished. While the
   * text is being rewritten, further notifications are ignored.
   */
  private int state = STATE_IDLE;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PENDING = 1;
  private static final int STATE_PROCESSING = 2;

  public UpperCaseFilter(JTextField textField, String mask) {
    this.textField = textField;
    this.mask = mask;
    textField.getDocument().addDocumentListener(this);
  }

  private void insertString(int offs, String str) {
    state = STATE_PROCESSING;
    text = text.substring(0, offs) + str + text.substring(offs);
    if(selectionStart > offs) selectionStart += str.length();
    if(selectionEnd > offs) selectionEnd += str.length();
  }
  
  /**
   * A selection bound at or before offs stays in place; only bounds strictly after it shift right
   * by one.
   */
  private void insertChar(int offs, char c) {
    state = STATE_PROCESSING;
    text = text.substring(0, offs) + c + text.substring(offs);
    if(selectionStart > offs) selectionStart++;
    if(selectionEnd > offs) selectionEnd++;
  }

  /**
   * Bounds inside the removed span collapse to offs: with offs 2 and len 1, a bound at 3 moves to
   * 2 and a bound at 5 moves to 4.
   */
  private void removeRange(int offs, int len) {
    state = STATE_PROCESSING;
    text = text.substring(0, offs) + text.substring(offs + len);
    if(selectionStart > offs) {
      if(selectionStart > offs+len)
        selectionStart -= len;
      else
        selectionStart = offs;
    }
    if(selectionEnd > offs) {
      if(selectionEnd > offs+len)
        selectionEnd -= len;
      else
        selectionEnd = offs;
    }
  }

  /**
   * Characters past the mask's end are dropped. At an 'x', only characters from the listed set
   * survive. Any other mask character is a literal that is inserted if missing, so mask "xx-xx"
   * turns "AB7" into "AB-7".
   */
  private void applyMask() {
    boolean modified = false;
    int i = 0;
    while(i < text.length()) {
      if(i >= mask.length()) {
        modified = true;
        removeRange(i, 1);
        continue;
      }
      char t = text.charAt(i);
      char m = mask.charAt(i);
      if(m == 'x') {
        if("ABC2DE34FGHJKLM5NPQRST6U7VWX8YZ9".indexOf(t) == -1){
      	 modified |= (t != '-');	// removing a '-' does not beep
      	 removeRange(i, 1);
      	 continue;
        }
      } else {
        if(t != m)
          insertChar(i, m);
      }
      ++i;
    }
    // Only beep when characters have been deleted:
    if(modified)
      Toolkit.getDefaultToolkit().beep();
  }
  
  private void scheduleUpdate() {
    if(state == STATE_IDLE)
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
    text = textField.getText().toUpperCase();
    selectionStart = textField.getSelectionStart();
    selectionEnd = textField.getSelectionEnd();
    state = STATE_PROCESSING;
    applyMask();
    textField.setText(text);
    textField.select(selectionStart, selectionEnd);
    state = STATE_IDLE;
    text = null;
  }
}

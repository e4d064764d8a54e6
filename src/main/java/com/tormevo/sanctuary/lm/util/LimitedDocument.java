package com.tormevo.sanctuary.lm.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument 
{
    private int maxLength;

    public LimitedDocument(int maxLength)
    {
        this.maxLength = maxLength;
    }
    @Override
    public void insertString(int offset,String s,AttributeSet a) throws BadLocationException
    {
        if (s == null)
        {
            return;
        }
        // An insert that would pass maxLength is dropped whole, not truncated, so an oversized
        // paste inserts nothing.
        if ((getLength() + s.length()) <= maxLength)
        {
            super.insertString(offset,s,a);
        } 
    }
}

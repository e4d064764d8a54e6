/*
 * Shows read-only hint text styled as a label: a non-focusable, non-editable text area in the look
 * and feel's label font and colors, which can wrap and have its width capped. updateUI reapplies
 * this styling each time it runs and keeps the chosen font style and border.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class HintLabel extends JTextArea
{
    /**
     * -1 keeps the label font's own style; any other value goes to deriveFont.
     */
    private int fontStyle = -1;
    boolean clickable = false;
    private Border border = null;
    private int maxWidth;

    public HintLabel()
    {
        this(true);
    }

    public HintLabel(boolean wrapLines)
    {
        super();

        setLineWrap(wrapLines);
        maxWidth = -1;
        // Japanese text wraps at any character, not at word breaks, and gets a 4-pixel right
        // margin.
        if (LocaleSettings.IS_JAPANESE)
        {
            setWrapStyleWord(false);
            setMargin(new Insets(0, 0, 0, 4));
        }
        else
            setWrapStyleWord(wrapLines);
        updateUI();
    }

    public HintLabel(boolean wrapLines, int fontStyle)
    {
        this(wrapLines);
        this.fontStyle = fontStyle;
        updateUI();
    }

    public HintLabel(int fontStyle)
    {
        this(true, fontStyle);
    }

    public HintLabel(int fontStyle, int maxWidth)
    {
        this(fontStyle);
        this.maxWidth = maxWidth;
    }

    public boolean isFocusable()
    {
        return false;
    }

    public void setBorder(Border b)
    {
        // Stored so that updateUI can restore it after the UI delegate is reinstalled.
        border = b;
        super.setBorder(border);
    }

    public void updateUI()
    {
        super.updateUI();
        Font f = UIManager.getFont("Label.font");
        if (fontStyle != -1)
            f = f.deriveFont(fontStyle);
        setFont(f);
        setEditable(false);
        setBorder(border);
        setBackground(UIManager.getColor("Label.background"));
        setForeground(UIManager.getColor("Label.foreground"));
        setRequestFocusEnabled(false);
    }

    public Dimension getPreferredSize()
    {
        Dimension res = super.getPreferredSize();
        // -1 means no cap; otherwise the width is clipped, so a preferred 400 with maxWidth 250
        // gives 250.
        if (maxWidth > -1)
           res.width = Math.min(res.width, maxWidth);
        return res;
    }
}

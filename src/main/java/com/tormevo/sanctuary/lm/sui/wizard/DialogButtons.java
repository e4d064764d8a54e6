/*
 * Builds a dialog's button bar: a panel whose buttons get their captions from Messages and are
 * placed by the inner ButtonBarLayout. With a layout gap of zero, the buttons sit in one row
 * against the right inset, spaced GAP apart and centered vertically; any other gap stacks them top
 * to bottom at full inner width. Sizing and placement both read the panel's uniform margin through
 * getInsets. Buttons created as not visible are never added, so they take no space.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DialogButtons extends JPanel {

    /**
     * Read once, when the instance is built, so a later look-and-feel change does not update it.
     */
    private boolean isMac = Platform.isMacLookAndFeel();
    /**
     * Defaults to the Mac flag, and only the three-argument constructor overrides it. It sets the
     * order in the row: true puts the first added button at the right edge, false puts the last
     * added button there.
     */
    private boolean leftToRight = isMac;

    private static final int GAP = 6;
    private static final int MARGIN = 6;

    /**
     * Created by the field initializer, so it exists before any constructor calls setLayout;
     * setGap forwards to it.
     */
    private ButtonBarLayout layout = new ButtonBarLayout();

    /**
     * Either MARGIN or 0, applied to all four sides by getInsets.
     */
    private int margin;

    public DialogButtons() {
        this(true);
    }

    public DialogButtons(boolean useMargins) {
        setLayout(layout);
        margin = useMargins ? MARGIN : 0;
    }

    public DialogButtons(boolean useMargins, boolean leftToRight) {
        setLayout(layout);
        margin = useMargins ? MARGIN : 0;
        this.leftToRight = leftToRight;
    }

    public void setGap(int gap)
    {
        // Zero keeps the horizontal row; any other value stacks the buttons vertically with that
        // many pixels between them.
        layout.setGap(gap);
    }

    public JButton addButton(String caption, boolean visible) {
        return addButton(caption, (char)0, visible);
    }

    /**
     * A mnemonic of (char)0 means none. The button is returned in every case so callers can keep
     * it, but it joins the panel only when visible is true.
     */
    public JButton addButton(String caption, char mnemonic, boolean visible) {
        JButton button = new JButton(caption);
        if (mnemonic != (char)0) {
            button.setMnemonic(mnemonic);
        }
        if (visible) {
            add(button);
        }
        return button;
    }

    public JButton helpButton(boolean visible) {
        // Under a Mac look and feel the preferred width shrinks to the text width plus the left
        // and right insets plus 5, and the height is kept; insets of 14 and 14 with text 30 wide
        // give 63.
        if (isMac) {
            JButton button = addButton(Messages.getString("MacHelpButton"), visible); //$NON-NLS-1$
            Insets insets = button.getInsets();
            FontMetrics fm = button.getFontMetrics(button.getFont());
            Dimension dim = button.getPreferredSize();
            dim.width = insets.left + insets.right + 5
                    + fm.stringWidth(button.getText());
            button.setPreferredSize(dim);
            return button;
        } else {
            return addButton(Messages.getString("HelpButton"), visible); //$NON-NLS-1$
        }
    }

    public JButton yesButton(boolean visible) {
        // The mnemonic is the first character of the localized mnemonic string, so that string
        // must be non-empty or charAt throws.
        return addButton(Messages.getString("YesButton"), //$NON-NLS-1$
                Messages.getString("YesButtonMnemonic").charAt(0), visible); //$NON-NLS-1$
    }

    public JButton noButton(boolean visible) {
        return addButton(Messages.getString("NoButton"), //$NON-NLS-1$
                Messages.getString("NoButtonMnemonic").charAt(0), visible); //$NON-NLS-1$
    }

    public JButton okButton(boolean visible) {
        return addButton(Messages.getString("OKButton"), visible); //$NON-NLS-1$
    }

    public JButton cancelButton(boolean visible) {
        return addButton(Messages.getString("CancelButton"), visible); //$NON-NLS-1$
    }

    /* methods of Container */

    public Insets getInsets() {
        // Returns a new Insets on each call and ignores any border, so the layout sees exactly
        // margin on every side.
        return new Insets(margin, margin, margin, margin);
    }

    private class ButtonBarLayout
        implements LayoutManager
    {
        private int gap = 0;

        private void setGap(int gap)
        {
            this.gap = gap;
        }

        /**
         * No per-component bookkeeping is kept; both layout methods read the children straight
         * from the container.
         */
        public void addLayoutComponent(String name, Component comp) {}

        public void removeLayoutComponent(Component comp) {}

        public Dimension minimumLayoutSize(Container target)
        {
            // Minimum equals preferred, so the bar never reports that it can shrink below its
            // buttons' preferred sizes.
            return preferredLayoutSize(target);
        }

        public Dimension preferredLayoutSize(Container target)
        {
            // Holding the tree lock keeps the component list stable while it is walked.
            synchronized(target.getTreeLock())
            {
                Insets insets = target.getInsets();
                Dimension dim = new Dimension(
                    insets.left + insets.right, insets.top + insets.bottom);
                int nmembers = target.getComponentCount();
                int maxHeight = 0;
                int maxWidth = 0;

                for (int i = 0; i < nmembers; ++i)
                {
                    Component m = target.getComponent(i);
                    Dimension compDim = m.getPreferredSize();
                    if (gap == 0)
                    {
                        if (i > 0) dim.width += GAP;
                        dim.width += compDim.width;
                        maxHeight = Math.max(maxHeight, compDim.height);
                    }
                    else
                    {
                        if (i > 0) dim.height += gap;
                        dim.height += compDim.height;
                        maxWidth = Math.max(maxWidth, compDim.width);
                    }
                }
                // Only the variable for the current mode can be nonzero, so this adds the
                // cross-axis extent. For a row with margin 6 and buttons of 80x25 and 60x25, the
                // width is 12+80+6+60=158 and the height is 12+25=37.
                dim.height += maxHeight;
                dim.width += maxWidth;
                return dim;
            }
        }

        public void layoutContainer(Container target)
        {
            synchronized(target.getTreeLock())
            {
                Insets insets = target.getInsets();
                int nmembers = target.getComponentCount();
                Dimension targetSize = target.getSize();

                if (gap == 0)
                {
                    int y = insets.top;
                    // Placement runs right to left from the inner right edge, and each button's x
                    // is the running edge minus its width.
                    int x = target.getWidth() - insets.right;
                    for (int i = 0; i < nmembers; ++i)
                    {
                        Component c = target.getComponent(
                            leftToRight ? i : nmembers - i - 1);
                        Dimension d = c.getPreferredSize();
                        // Centered on the whole panel height, not the area inside the insets; with
                        // a height of 37 and a button 25 high, y is 6.
                        c.setBounds(x - d.width,
                            (targetSize.height - d.height) / 2,
                            d.width, d.height);
                        x -= d.width + GAP;
                    }
                }
                else
                {
                    int y = insets.top;
                    // In vertical mode each button gets the full inner width and its own preferred
                    // height, in the order it was added.
                    int width = targetSize.width - insets.left - insets.right;
                    for (int i = 0; i < nmembers; ++i)
                    {
                        Component c = target.getComponent(i);
                        Dimension d = c.getPreferredSize();
                        c.setBounds(insets.left, y, width, d.height);
                        y += d.height + gap;
                    }
                }
            }
        }
    }
}

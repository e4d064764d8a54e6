/*
 * A wizard page that arranges an icon panel, a bold title label, a plain instructions label and a
 * content panel in a GridBagLayout. Components added to the page from outside, and its layout
 * manager, are forwarded to the content panel, so callers fill it as if it were a plain JPanel.
 * Only layoutComponents adds to the page itself; it sets the directAdd flag so that addImpl lets
 * those adds through. Changing the layout mode or an icon rebuilds or refreshes only what the
 * active mode shows.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import com.tormevo.sanctuary.lm.ui.SanctuaryState;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wizard page with an icon, a title, instructions and a content panel.
 */
public class WizardPanel extends JPanel implements Page {
    public static final int TOP_LAYOUT = 0;
    public static final int SIDE_LAYOUT = 1;

    /**
     * Starts at 0, which is TOP_LAYOUT, until setLayoutMode changes it.
     */
    protected int layoutMode;
    protected DialogHost context;

    protected Icon topIcon;
    protected Icon sideIcon;
    /**
     * Sized to whichever icon the current layout mode uses, or 0x0 when that icon is null, so a
     * missing icon takes no space.
     */
    JPanel iconPanel = new JPanel() {
        @Override
        public Dimension getPreferredSize() {
            Dimension d = new Dimension(0, 0);
            Icon icon = (layoutMode == TOP_LAYOUT) ? topIcon : sideIcon;
            if (icon != null) {
                d.width = icon.getIconWidth();
                d.height = icon.getIconHeight();
            }
            return d;
        }

        // Returning the preferred size keeps GridBagLayout from shrinking the icon below its full
        // width and height.
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        @Override
        public void paintComponent(Graphics g) {
            Icon icon = (layoutMode == TOP_LAYOUT) ? topIcon : sideIcon;
            if (icon != null) {
                icon.paintIcon(this, g, 0, 0);
            }
        }
    };

    GridBagLayout gridLayout = new GridBagLayout();
    JPanel contentPanel = new JPanel();
    HintLabel titleLabel = new HintLabel(Font.BOLD);
    HintLabel instructionsLabel = new HintLabel(Font.PLAIN);

    public void setLayoutMode(int layout) {
        // Only 0 and 1 are accepted; the components are rebuilt only when the mode actually
        // changes.
        if (layout < TOP_LAYOUT || layout > SIDE_LAYOUT) {
            throw new IllegalArgumentException();
        }
        if (layoutMode != layout) {
            layoutMode = layout;
            layoutComponents();
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setTopIcon(Icon icon) {
        topIcon = icon;
        // The top icon shows only in TOP_LAYOUT, so in the other mode the field is stored without
        // relayout or repaint.
        if (layoutMode == TOP_LAYOUT) {
            iconPanel.invalidate();
            validate();
            repaint();
        }
    }

    public Icon getTopIcon() {
        return topIcon;
    }

    public void setSideIcon(Icon icon) {
        sideIcon = icon;
        if (layoutMode == SIDE_LAYOUT) {
            iconPanel.invalidate();
            validate();
            repaint();
        }
    }

    public Icon getSideIcon() {
        return sideIcon;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        validate();
        repaint();
    }

    /**
     * True only while layoutComponents runs; addImpl reads it to decide whether an add goes to
     * this panel or to contentPanel.
     */
    private boolean directAdd;

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setInstructions(String pageInstr) {
        instructionsLabel.setText(pageInstr);
        invalidate();
        repaint();
    }

    public String getInstructions() {
        return instructionsLabel.getText();
    }

    public DialogHost getContext() {
        return context;
    }

    @Override
    public JComponent bindContext(DialogHost context) {
        this.context = context;
        return this;
    }

    @Override
    public void setContext(DialogHost context) {
        this.context = context;
    }

    @Override
    public void leave() {
    }

    /**
     * Checks the page's input. If the content is not valid, throw a
     * WizardException (with optional message). Otherwise, do nothing.
     *
     * @throws WizardException if the input is not valid.
     */
    public void checkInput() throws WizardException {
    }

    public WizardPanel() {
        // Any failure while building the controls is printed and swallowed, leaving a page that
        // may be partly built.
        try {
            buildControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // forwarding for the contentPanel
    @Override
    public void setLayout(LayoutManager mgr) {
        // JPanel's constructor calls setLayout before this class's field initializers run, so
        // contentPanel is still null then and the call must reach the superclass.
        if (contentPanel != null)
            contentPanel.setLayout(mgr);
        else // initialization time; temporal
            super.setLayout(mgr);
    }

    @Override
    public LayoutManager getLayout() {
        if (contentPanel != null)
            return contentPanel.getLayout();
        else // initialization time; temporal
            return super.getLayout();
    }

    @Override
    protected void addImpl(Component component, Object constraints, int index) {
        // Calls to super.add in layoutComponents also arrive here, which is why the flag, not the
        // caller, picks the target.
        if (directAdd) {
            // top-level initialization
            super.addImpl(component, constraints, index);
        } else {
            // forward content add to the contentPanel
            contentPanel.add(component, constraints, index);
            // Revalidates the content panel after each forwarded add so its layout reflects the
            // new child.
            contentPanel.validate();
        }
    }

    private void buildControls() throws Exception {
        titleLabel.setText("Set the 'pageTitle' property to change this text");
        instructionsLabel.setText("Set the 'instructions' property to change this text");
        // Both modes start with the same icon resource, loaded relative to SanctuaryState.
        setTopIcon(Icons.loadIcon(SanctuaryState.class, "SanctuaryWizard.gif"));
        setSideIcon(Icons.loadIcon(SanctuaryState.class, "SanctuaryWizard.gif"));

        layoutComponents();
    }

    private void layoutComponents() {
        directAdd = true;

        super.setLayout(gridLayout);
        // removeAll is not overridden, so this clears only the page's own children; whatever was
        // added to contentPanel stays inside it.
        super.removeAll();

        switch (layoutMode) {
            case TOP_LAYOUT:
                // Icon in column 0 spanning rows 0 to 2; title, instructions and content are
                // stacked in column 1, with only the content row taking extra height.
                super.add(iconPanel, new GridBagConstraints(0, 0, 1, 3, 0, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

                super.add(titleLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));

                super.add(instructionsLabel, new GridBagConstraints(1, 1, 1, 1, 1, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 0, 0), 0, 0));

                super.add(contentPanel, new GridBagConstraints(1, 2, 1, 1, 1, 1
                        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
                break;

            case SIDE_LAYOUT:
                super.add(iconPanel, new GridBagConstraints(0, 0, 1, 2, 0, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

                super.add(titleLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));

                super.add(instructionsLabel, new GridBagConstraints(1, 1, 1, 1, 1, 0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 0, 0), 0, 0));

                // Here the icon spans just rows 0 and 1, and the content row spans both columns
                // under it at full width.
                super.add(contentPanel, new GridBagConstraints(0, 2, 2, 1, 1, 1
                        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
                break;
        }

        // Cleared so that later adds from callers are forwarded to contentPanel again.
        directAdd = false;

        validate();
        repaint();
    }
}

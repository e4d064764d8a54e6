package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A framework class for all dialog implementation. Adds utility functions to the
 * base class that provide several functions:<UL>
 * <LI> Setting Bounds as a string of values and retrieving that string value
 * <LI> Handling several types of default button handlers including a default
 * handler for dialogs with a combo box
 * <LI> Simplifies the use of showDialog() and showMessageDialog()
 * </UL>
 */
public class WizardDialog extends JDialog {
    private boolean centerOnShow = true;
    private boolean sizeToPreferred = true;
    private JButton defaultButton;
    private JButton cancelButton;

    /**
     * A non-null result is the lower bound the root pane enforces in setBounds; null turns that
     * enforcement off.
     */
    protected Dimension getFixedSize() {
        // determines if we enforce setSize() calls to put window size
        // back to the preferred value
        if (sizeToPreferred)
            return getPreferredSize();
        else
            return null;
    }

    public WizardDialog(Component owner, String title, boolean modal) {
        this(owner, title, modal, true);
    }

    public WizardDialog(Component owner, String title, boolean modal, boolean sizeToPreferred) {
        // The owner is reduced to its nearest Frame. This can be null when no Frame is found,
        // which gives the dialog no frame owner.
        super(WizardDialog.getOwnerFrame(owner), title, modal);
        this.sizeToPreferred = sizeToPreferred;
    }

    /**
     * Returns the bounds for the dialog as a string that
     * is formatted in the same order as setBounds arguments
     */
    public String getBoundsString() {
        Rectangle r = getBounds();
        // The format is "x,y,width,height", for example "10,20,640,480", which setBoundsString
        // reads back.
        return "" + r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /**
     * Sets the bounds to dialog based on string that is formatted
     * in the same order as setBounds arguments
     */
    public void setBoundsString(String bounds) {
        try {
            if (bounds != null) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                StringTokenizer tok = new StringTokenizer(bounds, ",");
                // This expects four comma-separated integers; extra tokens are ignored. Too few
                // tokens or a non-number throws, is caught, and falls through to pack().
                Rectangle r = new Rectangle(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()),
                    Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
                // Only upper limits are applied, so that at least 32 pixels stay on screen. For
                // example, on a 1920x1080 screen, "1900,10,2500,600" becomes x=1888 and
                // width=1888, while y and height are unchanged. Negative values pass through as
                // given.
                r.x = Math.min(r.x, screenSize.width - 32);
                r.y = Math.min(r.y, screenSize.height - 32);
                r.width = Math.min(r.width, screenSize.width - 32);
                r.height = Math.min(r.height, screenSize.height - 32);
                setBounds(r);
                // Skips pack(), so the restored size is kept.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This is reached for a null string or a parse failure; the dialog falls back to its
        // packed size.
        pack();
    }

    public void setCenterOnShow(boolean centerOnShow) {
        this.centerOnShow = centerOnShow;
    }

    public boolean isCenterOnShow() {
        return centerOnShow;
    }

    public void centerOnScreen() {
        Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        // For dual monitor
        if (((double) screenRect.width / screenRect.height) > 2)
            screenRect.width /= 2;
        // The current size is used, so the dialog must already be sized. setVisible calls this
        // before showing. A dialog larger than the screen gets a negative offset.
        Dimension size = getSize();
        setLocation(screenRect.x + ((screenRect.width - size.width) / 2)
            , screenRect.y + ((screenRect.height - size.height) / 2));
    }

    /**
     * Sets the default button of the dialog. Typically this
     * is the button that the user selects if performing the
     * default action of the dialog.
     * DialogButtons.okButton() returns a good
     * argument to pass to this method.
     */
    public void setDefaultButton(JButton default_) {
        defaultButton = default_;
        applyDefaultButton();
    }

    public void clickDefaultButton() {
        if (defaultButton != null) defaultButton.doClick();
    }

    private void applyDefaultButton() {
        if (defaultButton == null) return;
        // All buttons in the hierarchy, including nested panels, lose default capability, so only
        // the chosen button paints as the default. Buttons added after this call are not affected.
        clearDefaultCapable(this);
        defaultButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(defaultButton);

        // Don't let the text fields pick up the Enter key
        JTextField tmpTF = new JTextField();
        // The temporary field is only a way to reach the text field keymap. Swing shares that
        // keymap among text fields, so this removal is not limited to this dialog.
        tmpTF.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    private void clearDefaultCapable(Container container) {
        Component[] c = container.getComponents();
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                if (c[i] instanceof JButton) {
                    ((JButton) c[i]).setDefaultCapable(false);
                }
                if (c[i] instanceof Container) {
                    clearDefaultCapable((Container) c[i]);
                }
            }
        }
    }

    /**
     * Does nothing until a cancel button is set. In a combo box, Escape closes an open popup first
     * and clicks Cancel only when no popup is shown.
     */
    private void bindComboBoxEscape(Container container) {
        if (cancelButton == null) return;
        Component[] c = container.getComponents();
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                if (c[i] instanceof JComboBox) {
                    final JComboBox comboBox = (JComboBox) c[i];
                    // This binding applies while focus is inside the combo box, so it is handled
                    // before the window-wide Escape binding on the root pane.
                    comboBox.registerKeyboardAction(
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (!comboBox.isPopupVisible()) {
                                    cancelButton.doClick();
                                } else {
                                    comboBox.setPopupVisible(false);
                                }
                            }
                        }
                        , KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
                        , JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                } else if (c[i] instanceof Container) {
                    bindComboBoxEscape((Container) c[i]);
                }
            }
        }
    }

    /**
     * Sets the cancel button of the dialog.
     * When ESC is pressed, the cancel button is automatically fired as an action event.
     * The user must still write code to react to that event as appropriate.
     * DialogButtons.cancelButton() returns a good
     * argument to pass to this method.
     */
    public void setCancelButton(JButton cancel) {
        cancelButton = cancel;

        ActionListener al = new ClickButtonAction(cancel);
        // Escape clicks the cancel button from anywhere in the window. A later call replaces this
        // binding with the new button.
        getRootPane().registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
            , JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Sets the help button.
     * When F1 is pressed, the help button is automatically fired as an action event.
     */
    public void bindHelpButton(JButton help) {
        ActionListener al = new ClickButtonAction(help);
        getRootPane().registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)
            , JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Displays a dialog window with standard buttons at the bottom.
     *
     * @param parent The component that the dialog will be centered over
     * @param title  The title of the dialog window
     * @param panel  The user interface panel to put inside the dialog
     * @return true if the user hits OK or false if the user hits the cancel button
     */
    public static boolean showDialog(Component parent, String title, JComponent panel) {
        // A panel that implements Availability decides on its own whether OK may close the dialog.
        if (panel instanceof Availability)
            return showValidatedDialog(parent, title, panel, (Availability) panel);
        else
            return showValidatedDialog(parent, title, panel, null);
    }

    /**
     * Displays a dialog window with standard buttons at the bottom.
     *
     * @param parent The component that the dialog will be centered over
     * @param title  The title of the dialog window
     * @param panel  The user interface panel to put inside the dialog
     * @return true if the user hits OK or false if the user hits the cancel button
     */
    public static boolean showValidatedDialog(Component parent, String title, final JComponent panel, final Availability allow) {
        // The preferred width is widened so the title fits: the title's width in the title font
        // plus 115, and never less than 300. For example, a title 200 pixels wide gives at least
        // 315.
        final WizardDialog dialog = new WizardDialog(WizardDialog.getOwnerFrame(parent), title, true) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                FontRenderContext s2dFRC = new FontRenderContext(null, false, false);
                Font mainFont = UIManager.getFont("InternalFrame.titleFont");
                if (mainFont != null) {
                    int w = (int) mainFont.getStringBounds(getTitle(), s2dFRC).getWidth();
                    dim.width = Math.max(dim.width, w + 115);
                }

                dim.width = Math.max(dim.width, 300);
                return dim;
            }
        };
        // A one-element array lets the anonymous listeners write the outcome back to this method.
        final boolean[] result = {false};

        final DialogButtons buttons = new DialogButtons(false);
        final JButton okButton = buttons.okButton(true);
        final JButton cancel = buttons.cancelButton(true);

        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean ok = (e.getSource() == okButton);
                // When OK is pressed while the panel reports unavailable, the dialog stays open
                // and the result is unchanged.
                if (ok && allow != null && !allow.isAvailable()) return;
                result[0] = ok;
                dialog.dispose();
            }
        };
        // Closing through the window frame counts as Cancel.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                result[0] = false;
                dialog.dispose();
            }
        });

        // Layout the dialog
        dialog.getContentPane().setLayout(new GridBagLayout());
        dialog.getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        dialog.getContentPane().add(buttons, new GridBagConstraints(0, 1, 1, 1, 1, 0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        okButton.addActionListener(listener);
        cancel.addActionListener(listener);
        // This runs after the panel is added, so the panel's own buttons lose default capability.
        dialog.setDefaultButton(okButton);
        dialog.setCancelButton(cancel);

        dialog.pack();

        dialog.getPreferredSize();

        // The dialog is modal, so this blocks until a listener disposes it. The result stays false
        // unless an allowed OK was pressed.
        dialog.setVisible(true);

        // Clean up the window
        dialog.dispose();

        return result[0];
    }

    /**
     * Shows a modeless dialog window with just an OK button
     *
     * @param parent The component that the dialog will be centered over
     * @param title  The title of the dialog window
     * @param panel  The user interface panel to put inside the dialog
     */
    public static void showPlainDialog(Component parent, String title, JComponent panel) {
        buildAndShow(parent, title, panel, false);
    }

    /**
     * Shows a message dialog window with just an OK button
     *
     * @param parent The component that the dialog will be centered over
     * @param title  The title of the dialog window
     * @param panel  The user interface panel to put inside the dialog
     */
    public static void showMessageDialog(Component parent, String title, JComponent panel) {
        buildAndShow(parent, title, panel, true);
    }

    private static void buildAndShow(Component parent, String title, final JComponent panel, boolean modal) {
        final WizardDialog dialog = new WizardDialog(WizardDialog.getOwnerFrame(parent), title, modal);

        final DialogButtons buttons = new DialogButtons(false);
        final JButton okButton = buttons.okButton(true);

        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        };
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
            }
        });

        // Layout the dialog
        dialog.getContentPane().setLayout(new GridBagLayout());
        // The top inset is 0 here, and the buttons row gets a 12-pixel top gap instead.
        dialog.getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
        dialog.getContentPane().add(buttons, new GridBagConstraints(0, 1, 1, 1, 1, 0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));
        okButton.addActionListener(listener);
        dialog.setDefaultButton(okButton);

        dialog.pack();
        // A modal dialog blocks here until it is disposed. A modeless one returns at once and is
        // disposed later by its OK or close listener, which is why disposal below is done only for
        // modal dialogs.
        dialog.setVisible(true);

        // Clean up the window
        if (modal)
            dialog.dispose();
    }

    /**
     * Finds the frame that contains a component
     */
    public static Frame getOwnerFrame(Component owner) {
        // First walks up the parent chain to the enclosing Window, then up the owner chain to the
        // first Frame. For example, a component inside a JDialog owned by a JFrame yields that
        // JFrame. The result is null for a null component, a component not in a window, or an
        // owner chain with no Frame.
        while (owner != null) {
            if (owner instanceof Window) {
                Window win = (Window) owner;
                while (win != null) {
                    if (win instanceof Frame) {
                        return (Frame) win;
                    } else {
                        win = win.getOwner();
                    }
                }
                return null;
            }
            owner = owner.getParent();
        }
        return null;
    }

    /**
     * Protected member class that clicks the given button when invoked
     */
    protected class ClickButtonAction implements ActionListener {
        JButton button;

        protected ClickButtonAction(JButton button) {
            this.button = button;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // doClick fires the button's own listeners, so the key acts exactly like a mouse
            // click.
            button.doClick();
        }
    }

    @Override
    protected JRootPane createRootPane() {
        // create our own root pane, that ensures a minimum size is always enforced
        return new JRootPane() {
            @Override
            public void setBounds(int x, int y, int w, int h) {
                // The fixed size is null when sizeToPreferred is false, and then any size is
                // accepted.
                Dimension fixed = getFixedSize();
                if (fixed != null
                        && (w < fixed.width || h < fixed.height)) {
                    // a smaller size is applied - prevent it
                    Dimension size = WizardDialog.this.getSize();
                    if (w < fixed.width) {
                        size.width -= w;
                        w = fixed.width;
                        size.width += w;
                    }
                    if (h < fixed.height) {
                        size.height -= h;
                        h = fixed.height;
                        size.height += h;
                    }
                    WizardDialog.this.setSize(size);
                }
                super.setBounds(x, y, w, h);
            }
        };
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Combo box Escape bindings are made at show time, so they cover components added
            // after setCancelButton. Centering happens before the window appears.
            bindComboBoxEscape(this);
            if (centerOnShow)
                centerOnScreen();
        }
        super.setVisible(visible);
    }

}

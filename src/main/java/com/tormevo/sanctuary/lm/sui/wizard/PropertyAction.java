/*
 * Keeps a Swing action's descriptions, mnemonic and icons in the AbstractAction key-value table,
 * with typed getters that return null or 0 when the stored value is missing or of another type. An
 * optional not-configured note is appended to the long description. setNotConfiguredText strips
 * the previous note before appending a new one, so notes never stack and clearing one restores the
 * base text. setConfigured and setNotConfiguredTextIfSet both route through it, while onConfigured
 * only re-enables the action.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Extended Action with mnemonic, icons, alternate short description
 * and a "not configured" note appended to the long description.
 */
public abstract class PropertyAction extends AbstractAction implements EnablingAction {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_NONE = 0; // same as MODE_DEFAULT
    public static final int MODE_TOGGLE = 1;
    public static final int MODE_RADIO = 2;
    public static final int MODE_CHECK = 3;
    
    public static final int MODE_MENU = 4;
    
    /**
     * A shared zero-length array, which holds no elements and so can be returned repeatedly
     * without allocating.
     */
    public static final PropertyAction[] EMPTY_ACTIONS = new PropertyAction[0];
    /**
     * These names hide the same-named constants inherited from Action, so inside this class and
     * its subclasses MNEMONIC_KEY and LARGE_ICON_KEY refer to these strings.
     */
    public static final String MNEMONIC_KEY = "Mnemonic";
    public static final String ACCELERATOR_KEY = "Accelerator";
    public static final String HELP_TOPIC_KEY = "HelpTopic";
    public static final String LARGE_ICON_KEY = "LargeIcon";
    
    public static final String ALT_SHORT_DESCRIPTION_KEY = "AltShortDescription";
    
    /**
     * A null value means no note is shown; otherwise this exact text is the suffix currently
     * appended to the long description.
     */
    protected String notConfiguredText;

    public PropertyAction() {
    }

    public PropertyAction(String shortDescription) {
        super.putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    public PropertyAction(String shortDescription, char mnemonic) {
        this(shortDescription);
        // Boxed as a Character because getMnemonic reads back only a Character value.
        super.putValue(MNEMONIC_KEY, new Character(mnemonic));
    }

    public PropertyAction(String shortDescription, char mnemonic, String longDescription) {
        this(shortDescription, mnemonic);
        super.putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    public PropertyAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon) {
        this(shortDescription, mnemonic, longDescription);
        super.putValue(Action.SMALL_ICON, smallIcon);
    }
    
    public PropertyAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon, String altShortDescription) {
        this(shortDescription, mnemonic, longDescription);
        super.putValue(Action.SMALL_ICON, smallIcon);
        // Runs after the short description is stored, so the equality check in
        // setAltShortDescription can compare against it.
        setAltShortDescription(altShortDescription);
    }

    public PropertyAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon, Icon largeIcon) {
        this(shortDescription, mnemonic, longDescription, smallIcon);
        super.putValue(LARGE_ICON_KEY, largeIcon);
    }

    public void setShortDescription(String shortDescription) {
        super.putValue(SHORT_DESCRIPTION, shortDescription);
    }

    public String getShortDescription() {
        Object value = super.getValue(SHORT_DESCRIPTION);
        if (value instanceof String)
            return (String) value;
        else return null;
    }
    
    // stored only when it differs from the short description
    public void setAltShortDescription(String shortDescription) {
        String value = getShortDescription();
        // For example, with short "Open", alt "Open" stores nothing and leaves any earlier
        // alternate in place, while "Open file" or null is stored, and null makes
        // getAltShortDescription return null.
        if ((value == null) || (shortDescription == null) || !value.equals(shortDescription)) { 
            super.putValue(ALT_SHORT_DESCRIPTION_KEY, shortDescription);
        }
    }

    public String getAltShortDescription() {
        Object value = super.getValue(ALT_SHORT_DESCRIPTION_KEY);
        if (value instanceof String) {
            return (String) value;
        } else return null;
    }

    public void setMnemonic(char mnemonic) {
        super.putValue(MNEMONIC_KEY, new Character(mnemonic));
    }

    public char getMnemonic() {
        Object value = super.getValue(MNEMONIC_KEY);
        // Yields the NUL character 0 when no mnemonic has been set.
        if (value instanceof Character)
            return ((Character) value).charValue();
        else return 0;
    }

    public void setLongDescription(String longDescription) {
        super.putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    public String getLongDescription() {
        Object value = super.getValue(Action.LONG_DESCRIPTION);
        if (value instanceof String)
            return (String) value;
        else return null;
    }

    public void setSmallIcon(Icon smallIcon) {
        super.putValue(Action.SMALL_ICON, smallIcon);
    }

    public Icon getSmallIcon() {
        Object value = super.getValue(Action.SMALL_ICON);
        if (value instanceof Icon)
            return (Icon) value;
        else return null;
    }

    public void setLargeIcon(Icon largeIcon) {
        super.putValue(LARGE_ICON_KEY, largeIcon);
    }

    public Icon getLargeIcon() {
        Object value = super.getValue(LARGE_ICON_KEY);
        if (value instanceof Icon)
            return (Icon) value;
        else return null;
    }

    private String getConfigNote() {
        if (notConfiguredText != null) {
            return notConfiguredText;
        } else
            return null;
    }

    /**
     * Cuts the description at the first occurrence of the current note, e.g. "Opens file. (N/C)"
     * with note " (N/C)" gives index 11 and "Opens file.".
     */
    private String getBaseLongDescription() {
        String baseLong = getLongDescription();
        String configNote = getConfigNote();
        if (configNote != null) {
            int index = baseLong.indexOf(configNote);
            if (index > -1) {
                baseLong = baseLong.substring(0, index);
            }
        }
        return baseLong;
    }

    @Override
    public void onConfigured(Object caller) {
        setEnabled(true);
    }

    public int getOrder() {
        return 0;
    }

    public String getNotConfiguredText() {
        return notConfiguredText;
    }

    public void setNotConfiguredText(String notConfiguredText) {
        // The base must be taken before the field is overwritten, because getBaseLongDescription
        // locates the old note through that field.
        String baseLong = null;
        if (this.notConfiguredText != null) {
            baseLong = getBaseLongDescription();
        }

        this.notConfiguredText = notConfiguredText;

        if (this.notConfiguredText != null) {
            if (baseLong == null)
                baseLong = getLongDescription();
            // For example, long "Opens file." with note " (N/C)" becomes "Opens file. (N/C)";
            // switching to " (X)" strips first and gives "Opens file. (X)", and with no long
            // description the note alone is used.
            baseLong = (baseLong == null) ? getConfigNote() : baseLong + getConfigNote();
        }

        // When there was no old note and the new one is null, nothing is written and the
        // description stays as it was.
        if (baseLong != null) {
            setLongDescription(baseLong);
        }
    }

    public void setConfigured(boolean configured_) {
        // Only the note changes here, not the enabled state; onConfigured handles enabling.
        setNotConfiguredText(configured_ ? null : Messages.getString("NotConfiguredAction"));
    }

    public void setNotConfiguredTextIfSet(String notConfigText) {
        // An empty note is turned into null, since indexOf("") returns 0 and a later strip would
        // erase the entire long description.
        if (notConfigText == null || "".equals(notConfigText))
            notConfigText = null;
        setNotConfiguredText(notConfigText);
    }
}

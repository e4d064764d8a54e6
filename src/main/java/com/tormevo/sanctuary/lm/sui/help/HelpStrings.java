/*
 * Supplies shared constants for building HTML help text: fixed markup for the page, bold font
 * runs, line breaks and a bordered table, plus localized labels, descriptions and headers read
 * through Messages.getString by key. The markup constants come in opening and closing pairs that
 * are meant to nest, so a table cell is TD_OPEN or TD_ARIAL_OPEN, then the text, then TD_CLOSE.
 * The localized values are computed once, when the interface is first initialized, so later locale
 * changes do not affect them.
 */
package com.tormevo.sanctuary.lm.sui.help;

/**
 *  Constants that are used to build the help message(s)
 *
 */
public interface HelpStrings {
    /**
     * Literal-valued fields are compile-time constants that are inlined where used, so reading
     * them does not trigger loading of the localized fields below.
     */
    public static final String HTML_START = "<html><body>";

    public static final String HTML_END = "</body></html>";

    public static final String HEADER_NOTE = Messages.getString ("HelpHeaderNote");

    public static final String FLEX_HEADER_NOTE = Messages.getString ("HelpFlexHeaderNote");

    public static final String FONT_BOLD_ARIAL_OPEN = "<FONT FACE=\"Arial\" SIZE=\"2\"><B>";

    public static final String FONT_BOLD_OPEN = "<FONT SIZE=\"2\"><B>";

    /**
     * Closes the bold run before the font, so it matches both FONT_BOLD_ARIAL_OPEN and
     * FONT_BOLD_OPEN.
     */
    public static final String FONT_BOLD_CLOSE = "</B></FONT>";

    public static final String BR_TAG = "<BR>";

    public static final String TABLE_OPEN = "<table border=\"1\">";

    public static final String TABLE_CLOSE = "</table>";

    public static final String TR_OPEN = "<tr>";

    public static final String TR_CLOSE = "</tr>";

    public static final String TD_OPEN = "<td><FONT SIZE=\"2\">";

    public static final String TD_ARIAL_OPEN = "<td><FONT FACE=\"Arial\" SIZE=\"2\">";

    /**
     * Closes the font and then the cell, in reverse order of opening, so it pairs with both
     * TD_OPEN and TD_ARIAL_OPEN.
     */
    public static final String TD_CLOSE = "</FONT></td>";

    public static final String DELETE_SUITE_LABEL = Messages.getString ("DeleteSuiteLabel");

    public static final String DELETE_SUITE_DESC = Messages.getString ("DeleteSuiteDesc");

    public static final String DISABLE_SUITE_LABEL = Messages.getString ("DisableSuiteLabel");

    public static final String DISABLE_SUITE_DESC = Messages.getString ("DisableSuiteDesc");

    public static final String ENABLE_SUITE_LABEL = Messages.getString ("EnableSuiteLabel");

    public static final String ENABLE_SUITE_DESC = Messages.getString ("EnableSuiteDesc");

    public static final String CHECKOUT_LABEL = Messages.getString ("CheckoutLabel");

    /**
     * Unlike the other descriptions, this key ends in LabelDesc, so the bundle entry must keep
     * that exact name.
     */
    public static final String CHECKOUT_DESC = Messages.getString ("CheckoutLabelDesc");

    public static final String CHECKIN_LABEL = Messages.getString ("CheckinLabel");

    public static final String CHECKIN_DESC = Messages.getString ("CheckinDesc");

    public static final String REFRESH_LIMIT_LABEL = Messages.getString ("RefreshTimeLimitLabel");

    public static final String REFRESH_LIMIT_DESC = Messages.getString ("RefreshTimeLimitDesc");

    public static final String DEFAULT_HEADER = Messages.getString ("DefaultHeader");

    public static final String REGISTER_LABEL = Messages.getString ("RegisterLabel");

    public static final String REGISTER_DESC = Messages.getString ("RegisterDesc");

    public static final String REGISTER_ALL_LABEL = Messages.getString ("RegisterAllLabel");

    public static final String REGISTER_ALL_DESC = Messages.getString ("RegisterAllDesc");

    public static final String DELETE_LABEL = Messages.getString ("DeleteLabel");

    public static final String DELETE_DESC = Messages.getString ("DeleteDesc");

    public static final String DELETE_ALL_LABEL = Messages.getString ("DeleteAllLabel");

    public static final String DELETE_ALL_DESC = Messages.getString ("DeleteAllDesc");

    public static final String LOC_TEMP_INFO_HEADER = Messages.getString ("LocTempInfoHeader");

    public static final String LOC_DISABLE_ENABLE_LABEL = Messages.getString ("LocDisable_EnableLabel");

    public static final String LOC_DISABLE_ENABLE_DESC = Messages.getString ("LocDisable_EnableLabelDesc");
}

/*
 * Builds HTML help text for a pane, picking its rows by a mode number or, when useFlexHeader is
 * set, replacing all of it with one bold note. getText returns a full standalone document, or with
 * embedded set only the inner fragment so another help page can host it. Every piece of markup and
 * text comes from HelpStrings constants.
 */
package com.tormevo.sanctuary.lm.sui.help;

public class FlexHelp implements HelpContent {

    /**
     * Starts at MODE_NONE, but every constructor overwrites it.
     */
    private int mode = -1;

    private boolean withHeader = true;

    private boolean useFlexHeader = false;

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_SUITE = 1;

    public static final int MODE_LOCATION = 2;

    public static final int MODE_NONE = -1;

    private static final int MODE_REGISTER = 3;

    private static final int MODE_REFRESH = 4;

    private static final int MODE_DELETE = 5;

    /**
     * create a flex help message, not specific to a mode
     */
    public FlexHelp (boolean withHeader, boolean useFlexHeader) {
        // Mode-independent help: with MODE_NONE, getText adds no rows and no table, so unless
        // useFlexHeader is set the standalone result is just the HTML start and end.
        this (MODE_NONE, withHeader, useFlexHeader);
    }

    public FlexHelp (boolean withHeader) {
        this (MODE_NONE, withHeader, false);
    }

    /**
     * create a flex help message
     *
     * @param mode one of the MODE_ constants, selecting which rows are displayed
     */
    public FlexHelp (int mode, boolean useFlexHeader) {
        this (mode, true, useFlexHeader);
    }

    public FlexHelp (int mode, boolean withHeader, boolean useFlexHeader) {
        this.withHeader = withHeader;
        this.mode = mode;
        this.useFlexHeader = useFlexHeader;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Embedded output is the empty string, because the note is written only in standalone form.
     */
    private String buildFlexText (boolean embedded) {
        StringBuffer sb = new StringBuffer();

        if (!embedded) {
            sb.append (HelpStrings.HTML_START + HelpStrings.FONT_BOLD_OPEN + HelpStrings.FLEX_HEADER_NOTE
                    + HelpStrings.FONT_BOLD_CLOSE + HelpStrings.BR_TAG);
        }

        if (!embedded) {
            sb.append (HelpStrings.HTML_END);
        }

        return sb.toString();
    }

    /**
     * create our help message
     */
    @Override
    public String getText (boolean embedded) {
        // The flex header takes priority, so mode is ignored entirely on this path.
        if (useFlexHeader) {
            return buildFlexText (embedded);
        }

        StringBuffer sb = new StringBuffer();

        if (!embedded) {
            sb.append (HelpStrings.HTML_START);
            if (mode == MODE_DEFAULT || mode == MODE_SUITE) {
                sb.append (HelpStrings.FONT_BOLD_OPEN + HelpStrings.HEADER_NOTE + HelpStrings.FONT_BOLD_CLOSE
                        + HelpStrings.BR_TAG + HelpStrings.BR_TAG + HelpStrings.TABLE_OPEN);
            }
        }

        // MODE_DEFAULT gives one row (checkout) and MODE_SUITE gives two (checkin, refresh limit);
        // any other mode adds no rows.
        if (mode == MODE_DEFAULT) {
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.CHECKOUT_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.CHECKOUT_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);
        }
        else if (mode == MODE_SUITE) {
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.CHECKIN_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.CHECKIN_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.REFRESH_LIMIT_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.REFRESH_LIMIT_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);
        }

        // When embedded, only the bare rows are returned, so the host page must supply the
        // enclosing table.
        if (!embedded) {
            if (mode == MODE_DEFAULT || mode == MODE_SUITE) {
                sb.append (HelpStrings.TABLE_CLOSE);
            }
            sb.append (HelpStrings.HTML_END);
        }

        return sb.toString();
    }
}

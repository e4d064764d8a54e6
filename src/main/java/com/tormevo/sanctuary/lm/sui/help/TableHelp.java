package com.tormevo.sanctuary.lm.sui.help;

/**
 *  HelpContent implentation that is displayed as a table containing fuctionality associated with the various buttons and
 *  associated help text
 *
 */
public class TableHelp implements HelpContent {

    private int mode = 0;

    /**
     * variant stays 1 unless the two-argument constructor sets it, and only values above 1 change
     * the output.
     */
    private int variant = 1;

    private TableHelp() {
    }

    /**
     * constructor
     *
     * @param mode used to determining which rows are displayed (i.e. which functionality sections are relevant for
     *            this pane)
     */
    public TableHelp (int mode) {
        this.mode = mode;
    }

    /**
     * constructor
     *
     * @param mode used to determining which rows are displayed (i.e. which functionality sections are relevant for
     *            this pane)
     * @param variant allow for static text variations
     */
    public TableHelp (int mode, int variant) {
        this.mode = mode;
        this.variant = variant;
    }

    /**
     * construct the help message as demanded
     */
    @Override
    public String getText (boolean embedded) {
        StringBuffer sb = new StringBuffer();

        if (!embedded) {
            sb.append (HelpStrings.HTML_START + HelpStrings.FONT_BOLD_OPEN + HelpStrings.HEADER_NOTE
                    + HelpStrings.FONT_BOLD_CLOSE + HelpStrings.BR_TAG + HelpStrings.BR_TAG + HelpStrings.TABLE_OPEN);
        }

        // Only modes 11 and 2 add rows. Any other mode yields an empty table standalone and an
        // empty string embedded.
        if (mode == 11) {
            String registerLabel = HelpStrings.REGISTER_LABEL;
            // A variant above 1 swaps just the label; the description stays REGISTER_DESC.
            if (variant > 1) {
                registerLabel = HelpStrings.REGISTER_ALL_LABEL;
            }

            // first row
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + registerLabel + HelpStrings.TD_CLOSE + HelpStrings.TD_OPEN
                    + HelpStrings.REGISTER_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);

            // second row
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.DELETE_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.DELETE_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);
        }
        else if (mode == 2) {
            // first row
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.REGISTER_ALL_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.REGISTER_ALL_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);

            // second row
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.DELETE_ALL_LABEL + HelpStrings.TD_CLOSE
                    + HelpStrings.TD_OPEN + HelpStrings.DELETE_ALL_DESC + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);
        }

        // Closes the table opened above only in the standalone case, keeping the tags balanced.
        if (!embedded) {
            sb.append (HelpStrings.TABLE_CLOSE + HelpStrings.HTML_END);
        }

        return sb.toString();
    }

}

package com.tormevo.sanctuary.lm.sui.help;

/**
 *  HelpContent implentation that is displayed as a table containing fuctionality associated with the various buttons and
 *  associated help text
 *
 */
public class TableHelp implements HelpContent {

    private int mode = 0;

    private int variant = 1;

    private TableHelp() {
    }

    /**
     * constructor
     *
     * @param l_mode used to determining which rows are displayed (i.e. which functionality sections are relevant for
     *            this pane)
     */
    public TableHelp (int l_mode) {
        mode = l_mode;
    }

    /**
     * constructor
     *
     * @param l_mode used to determining which rows are displayed (i.e. which functionality sections are relevant for
     *            this pane)
     * @param l_variant allow for static text variations
     */
    public TableHelp (int l_mode, int l_variant) {
        mode = l_mode;
        variant = l_variant;
    }

    /**
     * construct the help message as demanded
     */
    @Override
    public String getText (boolean asHtml) {
        StringBuffer sb = new StringBuffer();

        if (!asHtml) {
            sb.append (HelpStrings.HTML_START + HelpStrings.FONT_BOLD_OPEN + HelpStrings.HEADER_NOTE
                    + HelpStrings.FONT_BOLD_CLOSE + HelpStrings.BR_TAG + HelpStrings.BR_TAG + HelpStrings.TABLE_OPEN);
        }

        if (mode == 11) {
            String label1 = HelpStrings.REGISTER_LABEL;
            if (variant > 1) {
                label1 = HelpStrings.REGISTER_ALL_LABEL;
            }

            // first row
            sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + label1 + HelpStrings.TD_CLOSE + HelpStrings.TD_OPEN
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

        if (!asHtml) {
            sb.append (HelpStrings.TABLE_CLOSE + HelpStrings.HTML_END);
        }

        return sb.toString();
    }

}

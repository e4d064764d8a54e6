/*
 * Produces help for location controls: when standalone, a bold header above a one-row table
 * describing disable and enable. When embedded, only the bare row comes back, so the caller must
 * supply the surrounding table.
 */
package com.tormevo.sanctuary.lm.sui.help;

/**
 *  HelpContent implementation that is displayed for controls pertinent to locations
 *
 */
public class LocationHelp implements HelpContent {

    public LocationHelp() {
    }

    /**
     * create our help message
     */
    @Override
    public String getText (boolean embedded) {
        StringBuffer sb = new StringBuffer();
        if (!embedded) {
            sb.append (HelpStrings.HTML_START + HelpStrings.FONT_BOLD_OPEN + HelpStrings.LOC_TEMP_INFO_HEADER
                    + HelpStrings.FONT_BOLD_CLOSE + HelpStrings.BR_TAG + HelpStrings.BR_TAG + HelpStrings.TABLE_OPEN);
        }

        // row 1
        sb.append (HelpStrings.TR_OPEN + HelpStrings.TD_OPEN + HelpStrings.LOC_DISABLE_ENABLE_LABEL
                + HelpStrings.TD_CLOSE + HelpStrings.TD_OPEN + HelpStrings.LOC_DISABLE_ENABLE_DESC
                + HelpStrings.TD_CLOSE + HelpStrings.TR_CLOSE);

        // Mirrors the opening block so the table and document tags stay balanced.
        if (!embedded) {
            sb.append (HelpStrings.TABLE_CLOSE + HelpStrings.HTML_END);
        }

        return sb.toString();
    }

}

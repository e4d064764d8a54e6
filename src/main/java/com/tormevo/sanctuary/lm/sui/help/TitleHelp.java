package com.tormevo.sanctuary.lm.sui.help;

/**
 *  HelpContent implementation that displays the default header
 *
 */
public class TitleHelp implements HelpContent {

    public TitleHelp() {
    }

    /**
     * create our help message (which is constant)
     */
    @Override
    public String getText (boolean embedded) {

        StringBuffer sb = new StringBuffer();

        // Embedded output is always the empty string. Standalone output is just the bold default
        // header, with no table.
        if (!embedded) {
            sb.append (HelpStrings.HTML_START + HelpStrings.FONT_BOLD_OPEN + HelpStrings.DEFAULT_HEADER
                    + HelpStrings.FONT_BOLD_CLOSE);
        }

        if (!embedded) {
            sb.append (HelpStrings.HTML_END);
        }

        return sb.toString();
    }

}

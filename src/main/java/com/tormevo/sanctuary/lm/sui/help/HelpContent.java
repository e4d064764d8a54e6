package com.tormevo.sanctuary.lm.sui.help;

/**
 *  Source of an HTML help message
 *
 */
public interface HelpContent {

    /**
     * @param embedded if true, get content for embedding within HTML, else get standalone HTML for the content
     * @return requested  HTML content
     */
    public String getText (boolean embedded);

}

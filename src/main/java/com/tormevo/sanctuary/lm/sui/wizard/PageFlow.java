package com.tormevo.sanctuary.lm.sui.wizard;

/**
 * Use an implementation of this interface to control the flow of the pages navigation.
 */
public interface PageFlow {
    String getPageName();

    /**
     * Returns the index number
     */
    int getIndex();

    Page createPage(DialogHost context);

    /**
     * Determines the next page to be visited given the current page.
     */
    Page goNext(Page currentPage, DialogHost context) throws WizardException;

    /**
     * Determines the previous page to be visited given the current page.
     */
    Page goPrevious(Page currentPage, DialogHost context) throws WizardException;

    void enterPage(Page page, DialogHost context);

    void resetFlow();
}

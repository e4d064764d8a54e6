package com.tormevo.sanctuary.lm.sui.wizard;

/**
 * Use an implementation of this interface to control the flow of the pages navigation.
 */
public interface PageFlow {
    String getTitle();

    /**
     * Returns the number of pages
     */
    int getPageCount();

    /**
     * Every page-producing and page-entering call receives the DialogHost, so a flow does not need
     * to keep its own reference to it.
     */
    Page createPage(DialogHost context);

    /**
     * Determines the next page to be visited given the current page.
     */
    Page goNext(Page currentPage, DialogHost context) throws WizardException;

    /**
     * Determines the page to show when Finish is pressed on the current page; null closes the wizard.
     */
    Page finish(Page currentPage, DialogHost context) throws WizardException;

    void enterPage(Page page, DialogHost context);

    void resetFlow();
}

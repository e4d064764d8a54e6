/*
 * Linear page flow over a list the caller fills: createPage returns the first page, goNext checks
 * the current page and returns the one after it in list order, and finish checks the current page
 * and returns null. The flow remembers the host from its last flow call, and every add, insert or
 * remove reports the new count to that host.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.util.ArrayList;

public class WizardPageList implements PageFlow {

   protected String title = "Basic Wizard";

   protected DialogHost host;

   protected ArrayList pages = new ArrayList();

   public void setTitle(String value) {
      title = value;
   }

   /*
    * @see PageFlow#getTitle()
    */
   public String getTitle() {
      return title;
   }

   public void addPage(Page panel) {
      pages.add(panel);

      if (host != null)
         host.setPageCount(pages.size());
   }

   public void insertPage(int index, Page page) {
      pages.add(index, page);

      if (host != null)
         host.setPageCount(pages.size());
   }

   public void removePageAt(int index) {
      pages.remove(index);

      if (host != null)
         host.setPageCount(pages.size());
   }

   public void removePage(Page panel) {
      pages.remove(panel);

      if (host != null)
         host.setPageCount(pages.size());
   }

   /*
    * @see PageFlow#enterPage(Page, DialogHost)
    */
   public void enterPage(Page current, DialogHost host) {
   }

   /*
    * @see PageFlow#resetFlow()
    */
   public void resetFlow() {
   }

   /**
    * Only WizardPanel pages are checked; a WizardException from checkInput stops goNext or finish.
    */
   protected void validatePage(Page current) throws WizardException {
      if (current instanceof WizardPanel)
         ((WizardPanel)current).checkInput();
   }

   /**
    * Subclasses can stop finishing by throwing here; it does nothing by default.
    */
   protected void checkLast() throws WizardException {
   }

   /*
    * @see PageFlow#getPageCount()
    */
   public int getPageCount() {
      return pages.size();
   }

   /*
    * @see PageFlow#createPage(DialogHost)
    */
   public Page createPage(DialogHost host) {
      this.host = host;
      // Throws IndexOutOfBoundsException when no page has been added.
      return (Page)pages.get(0);
   }

   /*
    * @see PageFlow#goNext(Page, DialogHost)
    */
   public Page goNext(Page current, DialogHost host) throws WizardException {
      this.host = host;
      validatePage(current);

      int index = pages.indexOf(current);
      // The page at index 1 of 3 returns the page at index 2; for the last page the index runs
      // past the end and get throws IndexOutOfBoundsException.
      return (Page)pages.get(index + 1);
   }

   /*
    * @see PageFlow#finish(Page, DialogHost)
    */
   public Page finish(Page current, DialogHost host) throws WizardException {
      this.host = host;
      validatePage(current);
      checkLast();

      return null;
   }
}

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
    * @see PageFlow#getPageName()
    */
   public String getPageName() {
      return title;
   }

   public void addPage(ContentFactory panel) {
      pages.add(panel);

      if (host != null)
         host.setMode(pages.size());
   }

   public void insertPage(int index, ContentFactory page) {
      pages.add(index, page);

      if (host != null)
         host.setMode(pages.size());
   }

   public void removePageAt(int index) {
      pages.remove(index);

      if (host != null)
         host.setMode(pages.size());
   }

   public void removePage(ContentFactory panel) {
      pages.remove(panel);

      if (host != null)
         host.setMode(pages.size());
   }

   /*
    * @see PageFlow#enterPage(ContentFactory, DialogHost)
    */
   public void enterPage(ContentFactory current, DialogHost host) {
   }

   /*
    * @see PageFlow#resetFlow()
    */
   public void resetFlow() {
   }

   protected void validatePage(ContentFactory current) throws WizardException {
      if (current instanceof WizardPanel)
         ((WizardPanel)current).checkInput();
   }

   protected void checkLast() throws WizardException {
   }

   /*
    * @see PageFlow#getIndex()
    */
   public int getIndex() {
      return pages.size();
   }

   /*
    * @see PageFlow#createPage(DialogHost)
    */
   public ContentFactory createPage(DialogHost host) {
      this.host = host;
      return (ContentFactory)pages.get(0);
   }

   /*
    * @see PageFlow#goNext(ContentFactory, DialogHost)
    */
   public ContentFactory goNext(ContentFactory current, DialogHost host) throws WizardException {
      this.host = host;
      validatePage(current);

      int index = pages.indexOf(current);
      return (ContentFactory)pages.get(index + 1);
   }

   /*
    * @see PageFlow#goPrevious(ContentFactory, DialogHost)
    */
   public ContentFactory goPrevious(ContentFactory current, DialogHost host) throws WizardException {
      this.host = host;
      validatePage(current);
      checkLast();

      return null;
   }
}

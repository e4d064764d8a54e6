/*
 * Modal wizard dialog that shows one Page at a time from a PageFlow and also acts as the
 * DialogHost through which the flow and pages set button states and the page count. Visited pages
 * are kept in a PageHistory list indexed by currentPage. Next asks the flow for the following
 * page, truncates the history after the current index and appends the result. Finish asks the flow
 * to finish; the dialog closes on null or otherwise moves to the page the flow returns. When not
 * synchronous, flow calls run on a worker thread and history changes are posted to the event
 * thread. Closing the window resets the flow and drops it.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class WizardDialog2 extends WizardDialog implements DialogHost {

   /**
    * True runs Next and Finish on the event thread; setSynchronous(false) moves the flow calls to
    * a worker thread.
    */
   private boolean synchronous = true;

   /**
    * Read from message resources with Integer.parseInt, so a non-numeric entry makes class
    * initialisation fail.
    */
   private static Dimension defaultSize = new Dimension(Integer.parseInt(Messages.getString("SanctuaryWizardWidth")),
      Integer.parseInt(Messages.getString("SanctuaryWizardHeight")));

   /**
    * Computed once at class load from the base size plus the extra resource values, so later
    * setDefaultSize calls do not change them.
    */
   private static int adjustedHeight = WizardDialog2.defaultSize.height
      + Integer.parseInt(Messages.getString("WizardHeightLinuxExtra"));

   private static int adjustedWidth = WizardDialog2.defaultSize.width + Integer.parseInt(Messages.getString("WizardWidthLinuxExtra"));
   
   /**
    * navPanel holds Back and Next and buttonPanel holds Finish and Cancel; buildUI places them at
    * the centre and east of the bottom strip.
    */
   DialogButtons navPanel = new DialogButtons(true, false);
   DialogButtons buttonPanel = new DialogButtons();   

   JButton backButton = navPanel.addButton(Messages.getString("BackButton"), (Messages.getString("BackButtonMnemonic").charAt(0)), true);
   JButton nextButton = navPanel.addButton(Messages.getString("NextButton"), (Messages.getString("NextButtonMnemonic").charAt(0)), true);   
   JButton finishButton = buttonPanel.addButton(Messages.getString("FinishButton"), (Messages.getString("FinishButtonMnemonic").charAt(0)), true);
   JButton cancelButton = buttonPanel.cancelButton(true);

   /**
    * The flow being walked; set to null after resetFlow when the window closes.
    */
   PageFlow model;

   int pageCount;

   /**
    * Index into history of the page now on screen.
    */
   int currentPage = 0;

   PageHistory history = new PageHistory();

   JPanel contentPanel = new JPanel(new BorderLayout());

   /**
    * On Linux the shared static default size is replaced with the larger values, which affects
    * every dialog created afterwards. Any exception from buildUI or pack is rethrown unchecked as
    * IllegalStateException.
    */
   public WizardDialog2(Component owner, PageFlow pages) {
      super(owner, pages.getTitle(), true, false);

      this.model = pages;

      // Check for Linux
      String system = System.getProperty("os.name");
      boolean linuxWiz = (system != null) && (system.indexOf("Linux") != -1);

      if (linuxWiz) {
         setDefaultSize(adjustedWidth, adjustedHeight);
      }

      try {
         buildUI();
         pack();
      }
      catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   public static void setDefaultSize(int width, int height) {
      defaultSize = new Dimension(width, height);
   }

   public static Dimension getDefaultSize() {
      // Returns a copy so callers cannot change the shared default through it.
      return new Dimension(defaultSize.width, defaultSize.height);
   }

   protected Dimension getFixedSize() {
      return getDefaultSize();
   }

   /*
    * @see Window#getPreferredSize()
    */
   public Dimension getPreferredSize() {
      // Raises the layout's preferred size to at least the default, then caps each axis at the
      // screen size less 40. For example, a default of 600x450 and a layout of 500x700 on an
      // 800x600 screen give 600x700, capped to 600x560.
      Dimension pref = super.getPreferredSize();

      pref.width = Math.max(defaultSize.width, pref.width);
      pref.height = Math.max(defaultSize.height, pref.height);

      // limit window size to screen - 40
      // base on current resolution
      Toolkit t = Toolkit.getDefaultToolkit();  
      Dimension screenSize = t.getScreenSize();
      
      pref.width = Math.min(screenSize.width - 40, pref.width);
      pref.height = Math.min(screenSize.height - 40, pref.height); 

      // Resizes the window as a side effect, so pack and showPage also resize the dialog through
      // this call.
      setSize(pref);
      return pref;
   }   
   
   /*
    * @see Window#setVisible(boolean)
    */
   public void setVisible(boolean b) {

      // no pages, do nothing
      if (history.pages.size() == 0)
         return;

      // Reached only when history holds a page; if the flow gave no first page, the call is
      // ignored and the dialog never shows.
      super.setVisible(b);
   }

   /*
    * @see DialogHost#setSynchronous(boolean)
    */
   public void setSynchronous(boolean value) {
      synchronous = value;
   }

   /**
    * With more than one page, the Finish label and mnemonic are restored. A single-page wizard
    * instead refreshes the title from the flow and relabels Finish as OK, leaving the mnemonic
    * unchanged.
    */
   void updateButtons() {
      String newTitle = model.getTitle();

      if (pageCount > 1) {
         finishButton.setText(Messages.getString("FinishButton"));
         finishButton.setMnemonic((Messages.getString("FinishButtonMnemonic").charAt(0)));
      }
      else {
         setTitle(newTitle);
         finishButton.setText(Messages.getString("OKButton"));
      }
   }

   /*
    * @see DialogHost#getDialog()
    */
   public Dialog getDialog() {
      return this;
   }

   /**
    * The default button goes to Next when it is enabled and visible, otherwise to Finish when
    * enabled, otherwise to none. Under Motif both panels are invalidated after a default is chosen
    * so they lay out again.
    */
   public void setNextEnabled(boolean value) {

      nextButton.setEnabled(value);
      boolean relayoutButtons = false;

      // Set the default button here.
      if (nextButton.isEnabled() && nextButton.isVisible()) {
         setDefaultButton(nextButton);
         relayoutButtons = true;
      }
      else if (finishButton.isEnabled()) {
         setDefaultButton(finishButton);
         relayoutButtons = true;
      }
      else {
         setDefaultButton(null);
      }

      // Under Motif, relayout the buttons after a default button was set.
      if (relayoutButtons) {
         if ("Motif".equals(UIManager.getLookAndFeel().getID())) {
            buttonPanel.invalidate();
            navPanel.invalidate();
         }
      }
   }

   public void setBackEnabled(boolean value) {
      backButton.setEnabled(value);
   }

   public void setApplyEnabled(boolean value) {
   }

   public void setHelpEnabled(boolean value) {
   }

   public void setCancelEnabled(boolean value) {
      cancelButton.setEnabled(value);
   }

   /**
    * Makes the same default-button choice as setNextEnabled, except that when neither button
    * qualifies the previous default is kept.
    */
   public void setFinishEnabled(boolean value) {
      finishButton.setEnabled(value);
      boolean relayoutButtons = false;

      // Set the default button here.
      if (nextButton.isEnabled() && nextButton.isVisible()) { 
         setDefaultButton(nextButton);
         relayoutButtons = true;
      }
      else if (finishButton.isEnabled()) {
         setDefaultButton(finishButton);
         relayoutButtons = true;
      }

      // Under Motif, relayout the buttons after a default button was set.
      if (relayoutButtons) {
         if ("Motif".equals(UIManager.getLookAndFeel().getID())) {
            buttonPanel.invalidate();
            navPanel.invalidate();
         }
      }
   }

   public int getPageCount() {
      return pageCount;
   }

   /**
    * Back and Next are shown only when the count rises from below 2 to 2 or more. They are hidden,
    * and Finish is relabelled OK, when it falls below 2. Buttons are then re-enabled from
    * currentPage: on page 1, a count of 3 enables Back and Next, while a count of 2 turns off Next
    * and makes Finish the enabled default.
    */
   public void setPageCount(int pages) {
      if (pages > 1 && pageCount < 2) {
         backButton.setVisible(true);
         nextButton.setVisible(true);

         validate();
      }
      else
         if (pages < 2 && pageCount > 1) {
            backButton.setVisible(false);
            nextButton.setVisible(false);
            finishButton.setText(Messages.getString("OKButton"));

            validate();
         }

      // Stored only after the transition checks, because they compare against the old count.
      pageCount = pages;

      backButton.setEnabled(currentPage > 0);
      nextButton.setEnabled(currentPage < pageCount - 1);
      finishButton.setEnabled(currentPage == pageCount - 1);

      // Set the default button here.
      if (nextButton.isEnabled() && nextButton.isVisible()) { 
         setDefaultButton(nextButton);
      }
      else {
         setDefaultButton(finishButton);
      }

      updateButtons();
   }

   private void buildUI() throws Exception {
      super.setResizable(true);

      // Passes this dialog as host; a null first page leaves history empty, with no content or
      // listeners added.
      Page page = model.createPage(this);

      if (page == null)
         return;

      history.setPage(0, page);
      // Read after createPage so the count reflects anything the flow did in that call.
      pageCount = model.getPageCount();

      if (pageCount > 1) {
         backButton.setVisible(true);
         nextButton.setVisible(true);
      }
      else {
         backButton.setVisible(false);
         nextButton.setVisible(false);
      }

      contentPanel.setBorder(new EmptyBorder(10,10,10,10));

      backButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            goBack();
         }
      });
      nextButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            goNext();
         }
      });

      finishButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            finishWizard();
         }
      });
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });

      JPanel full = new JPanel(new BorderLayout());

      full.add(navPanel, BorderLayout.CENTER);
      full.add(buttonPanel, BorderLayout.EAST);

      full.setBorder(new SidesBorder(SidesBorder.TOP));

      // add panels to frame
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(contentPanel, BorderLayout.CENTER);
      getContentPane().add(full, BorderLayout.SOUTH);

      // Must follow adding the panels, because showPage puts the page into contentPanel and sizes
      // the window.
      showPage(0);

      setCancelButton(cancelButton);

      // Resets the flow once and clears the reference, so a repeated close event does nothing.
      addWindowListener(new WindowAdapter() {
         /*
          * @see WindowAdapter#windowClosed(WindowEvent)
          */
         public void windowClosed(WindowEvent evt) {
            if (model != null) {
               model.resetFlow();
               model = null;
            }
         }
      });
   }

   /**
    * Binds the history page at this index to the dialog, swaps it into contentPanel, updates
    * currentPage and the buttons, and grows the window to its preferred size without shrinking it.
    * The index must already exist in history, or getPage throws IndexOutOfBoundsException.
    */
   void showPage(int page) {
      Page nextPage = history.getPage(page);
      Component pagePanel = nextPage.bindContext(this);
      // Kept hidden while its look and feel is refreshed and the buttons change, and shown only
      // afterwards.
      pagePanel.setVisible(false);

      SwingUtilities.updateComponentTreeUI(pagePanel);
      contentPanel.removeAll();

      // Must run before currentPage is reassigned, since it calls leave on the old index;
      // re-showing the same index skips it.
      if (page != currentPage)
         history.getPage(currentPage).leave();

      contentPanel.add(pagePanel, BorderLayout.CENTER);
      currentPage = page;

      backButton.setEnabled(currentPage > 0);
      nextButton.setEnabled(currentPage < pageCount - 1);
      finishButton.setEnabled(currentPage == pageCount - 1);

      if (nextButton.isEnabled() && nextButton.isVisible()) {
         setDefaultButton(nextButton);
      }
      else if(finishButton.isEnabled()) {
         setDefaultButton(finishButton);
      }
      else {
         setDefaultButton(null);
      }

      updateButtons();
      pagePanel.setVisible(true);
      // Taken before any Motif repack, so the later max keeps the window from shrinking below its
      // earlier size.
      Dimension size = getSize();  
      boolean relayout = "Motif".equals(UIManager.getLookAndFeel().getID());      

      if (relayout) {  // Under Motif, repack and refresh the button panel UI
         pack();
         SwingUtilities.updateComponentTreeUI(buttonPanel);  
      }

      Dimension preferredSize = getPreferredSize();
      size.width = Math.max(size.width, preferredSize.width);
      size.height = Math.max(size.height, preferredSize.height);
      setSize(size);

      repaint();
      validate();

      history.getPage(currentPage).setContext(this);
      navPanel.repaint();
      navPanel.validate();

      buttonPanel.repaint();
      buttonPanel.validate();
   }

   /**
    * Only moves the index; history keeps the later pages until goNext or finish overwrites them.
    */
   void goBack() {
      showPage(currentPage - 1);
   }

   /**
    * A WizardException from the flow, such as a failed page check, leaves history and the current
    * page unchanged.
    */
   void goNext() {
      if (!synchronous) {
         // the page clicked on; the history and the pages change on the event thread only
         final int from = currentPage;
         final Page current = history.getPage(from);
         new Thread() {
            public void run() {
               try {
                  setCursor(new Cursor(Cursor.WAIT_CURSOR));
                  // The flow runs on the worker thread; only the history update and showPage are
                  // posted back through invokeLater.
                  final Page page = model.goNext(current, WizardDialog2.this);
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        history.setPage(from + 1, page);
                        showPage(from + 1);
                     }
                  });

                  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
               }
               catch (WizardException e) {
               }
               finally {
                  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
               }
            }
         }.start();
      }
      else {
         try {
            Page page = model.goNext(history.getPage(currentPage), this);
            history.setPage(currentPage + 1, page);
            showPage(currentPage + 1);
         }
         catch (WizardException e) {
         }
      }
   }

   /**
    * A null result from finish closes the dialog, and a page already in history is shown directly.
    * Otherwise goNext is walked forward from the current page, each result being appended, until
    * the returned page, the page count or a WizardException stops it. For example, on page 0 of 3
    * with finish returning the third page, goNext yields page 1 and then page 2, which matches and
    * is shown.
    */
   void finishWizard() {

      if (synchronous) {
         try {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Page page = model.finish(history.getPage(currentPage), this);

            // no next page, finish the wizard
            if (page == null) {
               this.removeAll();
               this.dispose();
               return;
            }

            // page already in history, show it
            int index = history.indexOf(page);

            if (index > -1)
               showPage(index);
            else {
               int realPage = currentPage;

               try {
                  while (realPage < pageCount) {
                     Page nextPage = model.goNext(history.getPage(realPage), this);
                     history.setPage(++realPage, nextPage);

                     // Compares identity, so the match needs the very Page object that finish
                     // returned to come back from goNext.
                     if (page == nextPage) {
                        showPage(realPage);
                        break;
                     }
                  }
               }
               catch (WizardException e) {
                  showPage(realPage);
               }
            }

            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
         catch (WizardException e) {

            // validation error
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
      }
      else {
         // Captured on the event thread before the worker starts; the history walk itself is
         // posted back to the event thread.
         final Page current = history.getPage(currentPage);
         new Thread() {
            public void run() {
               try {
                  setCursor(new Cursor(Cursor.WAIT_CURSOR));

                  final Page page = model.finish(current, WizardDialog2.this);

                  // no next page, finish the wizard
                  final boolean noPage = page == null;

                  // the history and the pages change on the event thread only
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                        if (noPage) {
                           removeAll();
                           dispose();
                           return;
                        }

                        // page already in history, show it
                        int index = history.indexOf(page);

                        if (index > -1) {
                           showPage(index);
                           return;
                        }

                        int realPage = currentPage;

                        try {
                           while (realPage < pageCount) {
                              Page nextPage = model.goNext(history.getPage(realPage), WizardDialog2.this);
                              history.setPage(++realPage, nextPage);

                              if (page == nextPage) {
                                 showPage(realPage);
                                 break;
                              }
                           }
                        }
                        catch (WizardException e) {
                           showPage(realPage);
                        }
                     }
                  });
               }
               catch (WizardException e) {
                  // validation error                  
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                     }
                  });
               }
            }
         }.start();
      }
   }

   /**
    * Passes the current history page to the flow's enterPage, skipping a null entry.
    */
   void notifyCurrentPage() {
      Page page = history.getPage(currentPage);

      if (page != null)
         model.enterPage(page, this);
   }

   /**
    * Pages in visiting order, indexed like currentPage. setPage drops every entry at and after the
    * index and then appends. With 4 entries, setPage(2, p) removes indices 3 and 2, leaving p at
    * 2; with 3 entries, setPage(5, p) removes nothing and p lands at 3.
    */
   class PageHistory {

      ArrayList pages = new ArrayList();

      public void setPage(int index, Page page) {

         // drop all pages at and after index
         while (pages.size() > index)
            pages.remove(pages.size() - 1);

         pages.add(page);
      }

      public Page getPage(int index) {
         return (Page)pages.get(index);
      }

      public int indexOf(Page page) {
         return pages.indexOf(page);
      }
   }

}

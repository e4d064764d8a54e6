/*
 * Drives the Swing registration wizard as a list of pages that all share one SanctuaryState.
 * createPage builds every page but adds only the opening set. goNext then picks the next page from
 * the current page, the page's selection and the shared state, adding pages as the flow reaches
 * them. It rebuilds the serial choice and failure pages, except when skipSerialChoice holds the
 * serial choice page, so they start fresh on a repeat visit. Both constructors start the
 * registration log, resetFlow stops it, and checkLast copies the outcome into registered.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.Page;
import com.tormevo.sanctuary.lm.sui.wizard.WizardPageList;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;

import javax.swing.UIManager;

public class RegistrationWizard extends WizardPageList {

  public static final boolean debugMode = false;
  
  /**
   * Filled from the shared state by checkLast; it stays false until then.
   */
  public boolean registered = false;
  
  /**
   * When true, the serial choice page is left out at the start, and a retry after failure goes to
   * the method page instead.
   */
  private boolean skipSerialChoice = false;
  
  private SanctuaryState state;
  
  private SerialChoicePage introPage;
  private ImportLicensePage importLicensePage;
  private RegisterLaterPage registerLaterPage;
  private RegistrationMethodPage modePage;
  private UserInfoPage userInfoPage;
  private MemberCheckPage memberCheckPage;
  private MemberRegistrationPage memberRegistrationPage;
  private NewAccountPage newAccountPage;
  private ProxySettingsPage proxySettingsPage;
  private RegistrationProgressPage registrationProgressPage;
  private TelephoneRegistrationPage telephoneRegistrationPage;
  private WebRegistrationPage webRegistrationPage;
  private FinishPage finishPage;
  private RegistrationFailedPage2 failedPage;
  
  public static void setLookAndFeel(String laf) {
    // Set the current look and feel; the system one if none is given.
    if (laf == null || laf.equals(""))
      laf = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(laf);
    } catch (Exception e) {
      // Ignored; the current look and feel stays.
    }
  }
  
  
  /**
   * Opens and rotates the registration log before building the shared state for this product and
   * SKU.
   */
  public RegistrationWizard(SanctLicenseManager lm, final int productId, final int skuId, final int ln, final boolean skipSerialChoice) {
    startLogging();
    state = new SanctuaryState(lm, productId, skuId);
    this.skipSerialChoice = skipSerialChoice;
  }
  
  /**
   * Like the other constructor, but also hands the given serial numbers to the shared state.
   */
  public RegistrationWizard(final SanctLicenseManager lm, final int productId, final int skuId, final int ln, final boolean skipSerialChoice, final SerialNumber serials[]) {
    startLogging();
    
    state = new SanctuaryState(lm, productId, skuId ,serials);
    this.skipSerialChoice = skipSerialChoice;
  }
  
  /**
   * All pages are built here against the same state. Pages reached only through goNext, such as
   * proxy settings and progress, join the list when the flow first reaches them. At the start
   * Finish is disabled and Cancel is enabled.
   */
  @Override
  public Page createPage(final DialogHost context) {
    setTitle(SanctuaryState.wizardTitle);
    
    introPage = new SerialChoicePage(state);
    importLicensePage = new ImportLicensePage(state);
    registerLaterPage = new RegisterLaterPage(state);
    modePage = new RegistrationMethodPage(state);
    userInfoPage = new UserInfoPage(state);
    memberCheckPage = new MemberCheckPage(state);
    memberRegistrationPage = new MemberRegistrationPage(state);
    newAccountPage = new NewAccountPage(state);
    proxySettingsPage = new ProxySettingsPage(state);
    registrationProgressPage = new RegistrationProgressPage(state);
    telephoneRegistrationPage = new TelephoneRegistrationPage(state);
    webRegistrationPage = new WebRegistrationPage(state);
    finishPage = new FinishPage(state);
    
    failedPage = new RegistrationFailedPage2(state);
    
    if (!skipSerialChoice)
      addPage(introPage);
    
    addPage(modePage);
    addPage(importLicensePage);
    addPage(registerLaterPage);
    addPage(failedPage);
    addPage(finishPage);
    addPage(memberCheckPage);
    
    context.setFinishEnabled(false);
    context.setCancelEnabled(true);
    
    return super.createPage(context);
  }
  
  @Override
  public void resetFlow() {
    super.resetFlow();
    stopLogging();
  }
  
  @Override
  public Page goNext(final Page currentPage, final DialogHost host) throws WizardException {
    Page next = null;
    
    if (currentPage == introPage) {
      introPage.checkInput();
      // Selection 1 leads to the method page, 2 to import and 3 to register-later; any other value
      // leaves next null.
      switch (introPage.selectedMethod()) {
        case 1:
          next = modePage;
          break;
        case 2:
          next = importLicensePage;
          break;
        case 3:
          next = registerLaterPage;
          break;
      }
    }
    else if (currentPage == importLicensePage) {
      importLicensePage.checkInput();
      // After an import, the flow returns to the method page if the serial choice was 1.
      // Otherwise, while product names remain, it shows the serial choice page again, rebuilt
      // unless skipSerialChoice is set; with no names left it finishes.
      if (introPage != null && introPage.selectedMethod() == 1)
        next = modePage;
      else if (state.hasProductNames()) {
        if (skipSerialChoice) {
          addPage(introPage);
        }
        else {
          removePage(introPage);
          introPage = new SerialChoicePage(state);
          addPage(introPage);
        }
        next = introPage;
      } else
        next = finishPage;
      
    }
    else if (currentPage == modePage) {
      switch (modePage.getRegistrationMethod()) {
        case 4:
          // Method 4 skips the member check and goes straight to proxy settings when every serial
          // is preassigned; methods 6 and 7 go to the web and telephone pages, and anything else
          // goes to the failure page.
          if (state.allSerialsPreassigned()) {
            addPage(proxySettingsPage);
            next = proxySettingsPage;
          }
          else {
            addPage(memberCheckPage);
            next = memberCheckPage;
          }
          break;
        case 6:
          addPage(webRegistrationPage);
          next = webRegistrationPage;
          break;
        case 7:
          addPage(telephoneRegistrationPage);
          next = telephoneRegistrationPage;
          break;
        default:
          next = failedPage;
      }
    }
    else if (currentPage == memberCheckPage) {
      if (memberCheckPage.isNotMember()) {
        addPage(userInfoPage);
        next = userInfoPage;
      } else {
        addPage(memberRegistrationPage);
        next = memberRegistrationPage;
      }
    }
    
    else if (currentPage == memberRegistrationPage) {
      memberRegistrationPage.checkInput();
      // Routes by the method stored in the shared state, not by the page, so only 4 and 7 continue
      // and every other value fails.
      switch (state.getRegistrationMethod()) {
        case 4:
          addPage(proxySettingsPage);
          next = proxySettingsPage;
          break;
        case 7:
          addPage(telephoneRegistrationPage);
          next = telephoneRegistrationPage;
          break;
        default:
          next = failedPage;
      }
    }
    
    else if (currentPage == userInfoPage) {
      userInfoPage.checkInput();
      next = newAccountPage;
    }
    else if (currentPage == newAccountPage) {
      newAccountPage.checkInput();
      next = proxySettingsPage;
    }
    
    else if (currentPage == proxySettingsPage) {
      addPage(registrationProgressPage);
      next = registrationProgressPage;
    }
    
    else if (currentPage == registrationProgressPage) {
      // On success, the serial choice page is shown again while product names remain, otherwise
      // the finish page. On failure, a newly built failure page replaces the old one.
      if (state.registered) {
        if (state.hasProductNames()) {
          if (!skipSerialChoice) {
            removePage(introPage);
            introPage = new SerialChoicePage(state);
          }
          addPage(introPage);
          next = introPage;
        } else
          next = finishPage;
      } else {
        removePage(failedPage);
        failedPage = new RegistrationFailedPage2(state);
        addPage(failedPage);
        next = failedPage;
      }
    }
    else if (currentPage == telephoneRegistrationPage)
      next = finishPage;
    
    else if (currentPage == failedPage) {
      if (failedPage.isTryAgainSelected()) {
        if (skipSerialChoice)
          next = modePage;
        else
          next = introPage;
      } else
        next = registerLaterPage;
    }
    else
      next = super.goNext(currentPage, host);
    
    return next;
  }
  
  
  public boolean isSaveData() {
    return state.saveData;
  }
  
  @Override
  protected void checkLast() throws WizardException {
    // Runs at the end of the flow, so registered reflects the final state.
    registered = state.registered;
  }
  
  private void startLogging() {
    RegistrationLogger.openAndRotate();
    RegistrationLogger.start();
  }
  
  // stops the registration log
  private void stopLogging() {
    RegistrationLogger.stop();
  }
  
}

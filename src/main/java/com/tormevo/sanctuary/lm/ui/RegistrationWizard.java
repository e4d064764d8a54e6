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
  
  public boolean registered = false;
  
  private boolean existingData = false;
  
  private SanctuaryState state;
  
  private SerialChoicePage introPage;
  private ImportLicensePage methodPage;
  private RegisterLaterPage checkPage;
  private RegistrationMethodPage modePage;
  private UserInfoPage progressPage;
  private MemberCheckPage connectPage;
  private MemberRegistrationPage proxyPage;
  private NewAccountPage confirmPage;
  private ProxySettingsPage offlinePage;
  private RegistrationProgressPage thankYouPage;
  private TelephoneRegistrationPage errorPage;
  private WebRegistrationPage agreementPage;
  private FinishPage finishPage;
  private RegistrationFailedPage2 registerPage;
  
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
  
  
  public RegistrationWizard(SanctLicenseManager lm, final int n, final int d, final int ln, final boolean onlyErrors) {
    startLogging();
    state = new SanctuaryState(lm, n, d);
    existingData = onlyErrors;
  }
  
  public RegistrationWizard(final SanctLicenseManager lm, final int n, final int d, final int ln, final boolean onlyErrors, final SerialNumber serials[]) {
    startLogging();
    
    state = new SanctuaryState(lm, n, d ,serials);
    existingData = onlyErrors;
  }
  
  @Override
  public Page createPage(final DialogHost context) {
    setTitle(SanctuaryState.wizardTitle);
    
    introPage = new SerialChoicePage(state);
    methodPage = new ImportLicensePage(state);
    checkPage = new RegisterLaterPage(state);
    modePage = new RegistrationMethodPage(state);
    progressPage = new UserInfoPage(state);
    connectPage = new MemberCheckPage(state);
    proxyPage = new MemberRegistrationPage(state);
    confirmPage = new NewAccountPage(state);
    offlinePage = new ProxySettingsPage(state);
    thankYouPage = new RegistrationProgressPage(state);
    errorPage = new TelephoneRegistrationPage(state);
    agreementPage = new WebRegistrationPage(state);
    finishPage = new FinishPage(state);
    
    registerPage = new RegistrationFailedPage2(state);
    
    if (!existingData)
      addPage(introPage);
    
    addPage(modePage);
    addPage(methodPage);
    addPage(checkPage);
    addPage(registerPage);
    addPage(finishPage);
    addPage(connectPage);
    
    context.setEnabled(false);
    context.setFooterVisible(true);
    
    return super.createPage(context);
  }
  
  @Override
  public void resetFlow() {
    super.resetFlow();
    detectTerminal();
  }
  
  @Override
  public Page goNext(final Page currentPage, final DialogHost host) throws WizardException {
    Page next = null;
    
    if (currentPage == introPage) {
      introPage.checkInput();
      switch (introPage.selectedMethod()) {
        case 1:
          next = modePage;
          break;
        case 2:
          next = methodPage;
          break;
        case 3:
          next = checkPage;
          break;
      }
    }
    else if (currentPage == methodPage) {
      methodPage.checkInput();
      if (introPage != null && introPage.selectedMethod() == 1)
        next = modePage;
      else if (state.hasProductNames()) {
        if (existingData) {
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
          if (state.allSerialsPreassigned()) {
            addPage(offlinePage);
            next = offlinePage;
          }
          else {
            addPage(connectPage);
            next = connectPage;
          }
          break;
        case 6:
          addPage(agreementPage);
          next = agreementPage;
          break;
        case 7:
          addPage(errorPage);
          next = errorPage;
          break;
        default:
          next = registerPage;
      }
    }
    else if (currentPage == connectPage) {
      if (connectPage.isNotMember()) {
        addPage(progressPage);
        next = progressPage;
      } else {
        addPage(proxyPage);
        next = proxyPage;
      }
    }
    
    else if (currentPage == proxyPage) {
      proxyPage.checkInput();
      switch (state.getRegistrationMethod()) {
        case 4:
          addPage(offlinePage);
          next = offlinePage;
          break;
        case 7:
          addPage(errorPage);
          next = errorPage;
          break;
        default:
          next = registerPage;
      }
    }
    
    else if (currentPage == progressPage) {
      progressPage.checkInput();
      next = confirmPage;
    }
    else if (currentPage == confirmPage) {
      confirmPage.checkInput();
      next = offlinePage;
    }
    
    else if (currentPage == offlinePage) {
      addPage(thankYouPage);
      next = thankYouPage;
    }
    
    else if (currentPage == thankYouPage) {
      if (state.registered) {
        if (state.hasProductNames()) {
          if (!existingData) {
            removePage(introPage);
            introPage = new SerialChoicePage(state);
          }
          addPage(introPage);
          next = introPage;
        } else
          next = finishPage;
      } else {
        removePage(registerPage);
        registerPage = new RegistrationFailedPage2(state);
        addPage(registerPage);
        next = registerPage;
      }
    }
    else if (currentPage == errorPage)
      next = finishPage;
    
    else if (currentPage == registerPage) {
      if (registerPage.isTryAgainSelected()) {
        if (existingData)
          next = modePage;
        else
          next = introPage;
      } else
        next = checkPage;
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
    registered = state.registered;
  }
  
  private void startLogging() {
    RegistrationLogger.openAndRotate();
    RegistrationLogger.start();
  }
  
  // stops the registration log
  private void detectTerminal() {
    RegistrationLogger.stop();
  }
  
}

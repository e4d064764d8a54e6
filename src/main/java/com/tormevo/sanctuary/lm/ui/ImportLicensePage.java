/*
 * Lets the user pick a license file by typing a path or browsing, then imports it into the shared
 * SanctuaryState when the wizard calls checkInput. Every edit of the path field reaches updateNext
 * through the document listener, which keeps Next enabled only while the trimmed path is
 * non-empty. checkInput rejects a missing, non-regular or unreadable file and hands the rest to
 * importSlip. It fails again if the host product is still unregistered afterwards. Each failure
 * shows a dialog, logs it and throws WizardException; success sets saveData.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.sui.wizard.DialogHost;
import com.tormevo.sanctuary.lm.sui.wizard.WizardException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * <p>Wizard page that imports a license (activation) file.</p>
 */

public class ImportLicensePage
    extends com.tormevo.sanctuary.lm.sui.wizard.WizardPanel
    implements DocumentListener {
  private static final String importTitle = Messages.getString(
      "ImportPageTitle");
  /**
   * Loaded once when the class initialises and shared by every instance as the browse button's
   * icon.
   */
  public static final Image browseImage =
      com.tormevo.sanctuary.lm.sui.wizard.Images.loadImage(ImportLicensePage.class, "dotdotdot.gif");
  public static final Icon browseIcon = com.tormevo.sanctuary.lm.sui.wizard.
      Icons.fromImage(browseImage);

  private SanctuaryState state;

  private JPanel inputPanel = new JPanel(new GridBagLayout());
  private JLabel pathLabel = new JLabel(Messages.getString("labelPath"));
  private JTextField pathField = new JTextField();

  private JButton browseButton = new JButton(browseIcon);

  private URL fileUrl;
  /**
   * Both are overwritten from pathField in checkInput and updateNext, so the text field holds the
   * value that counts.
   */
  private File selectedFile = null;
  private String filePath = "";

  /**
   * <p>Creates an ImportLicensePage.</p>
   */
  public ImportLicensePage(SanctuaryState ss) {
    super();
    state = ss;
    // Layout failures are logged with their stack trace and swallowed, so the page is still
    // created, possibly with some components missing.
    try {
      buildLayout();
    }
    catch (Exception e) {
      RegistrationLogger.errorWithTrace(
          "Failure during Import license page initialization:", e);
      e.printStackTrace();
    }

  }

  //--------------------------------------------------------------------------
  // Private Methods
  //--------------------------------------------------------------------------
  private void buildLayout() throws Exception {
    setTitle(importTitle);

    setTopIcon(SanctuaryState.getWizardIcon());

    setInstructions(Messages.getString("ImportLicenseFile"));

    // Setup layout
    setLayout(new GridBagLayout());

    // SetupUI components
    pathField.setEditable(true);

    // inputPanel is later placed with weights 1.0 and BOTH fill, so it can grow beyond this
    // preferred size.
    inputPanel.setPreferredSize(new Dimension(400, 120));

    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseFile();
      }
    });

    ActionListener chooserAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateNext();
      }
    };

    // add components to the panel.
    inputPanel.add(pathLabel,
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets(4, 24, 0, 0), 0, 0));
    // Only the path field has horizontal weight 1.0, so it takes the extra width while the label
    // and browse button keep their natural size.
    inputPanel.add(pathField,
                   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(4, 4, 0, 0), 0, 0));
    inputPanel.add(browseButton,
                   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.NONE,
                                          new Insets(4, 4, 0, 0), 0, 0));
    add(inputPanel,
        new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                               GridBagConstraints.CENTER,
                               GridBagConstraints.BOTH, new Insets(12, 4, 4, 4),
                               0, 0));

    // From here on every edit, including the setText in chooseFile, calls updateNext.
    pathField.getDocument().addDocumentListener(this);
  }

  public void insertUpdate(DocumentEvent e) {
    updateNext();
  }

  public void removeUpdate(DocumentEvent e) {
    updateNext();
  }

  public void changedUpdate(DocumentEvent e) {
    updateNext();
  }

  public void textChanged(TextEvent e) {
    updateNext();
  }

  public void checkInput() throws WizardException {
    filePath = pathField.getText();
    selectedFile = new File(filePath);

    RegistrationLogger.info("Attempting to import file:" + filePath);

    // A path that names a directory fails here even though it exists.
    boolean wrongFile = false;
    if (!selectedFile.exists() || !selectedFile.isFile()) {
      wrongFile = true;
    }

    if (wrongFile) {
      JOptionPane.showMessageDialog(this, Messages.getString("ImportFailedWrongFile"), Messages.getString("ImportFailedMessageTitle"), JOptionPane.ERROR_MESSAGE);
      RegistrationLogger.warning(
          "Activation file import failed: Invalid path");
      throw new WizardException();
    }

    if (!selectedFile.canRead()) {
      JOptionPane.showMessageDialog(this, Messages.getString("ImportFailedCantRead"), Messages.getString("ImportFailedMessageTitle"), JOptionPane.ERROR_MESSAGE);
      RegistrationLogger.warning(
          "Activation file import failed: Can't read activation file.");
      throw new WizardException();
    }

    String message;
    try {
      // importSlip may throw SanctException, which is handled below. A completed import is still
      // rejected if the host product remains unregistered.
      state.importSlip(selectedFile);

      if (!state.isHostProductRegistered()) {
        String productName = state.getHostProductName();
        // A null or empty product name is replaced with the ThisProduct text before it is
        // formatted into the mismatch message.
        if (productName == null || productName.equals("")) {
          productName = Messages.getString("ThisProduct");
        }
        message = MessageFormat.format(Messages.getString("ImportMismatchMessage"), productName);
        RegistrationLogger.warning(
            "Activation file import failed: " + message);
        JOptionPane.showMessageDialog(this, message, Messages.getString("ImportMismatchTitle"), JOptionPane.WARNING_MESSAGE);
        throw new WizardException();
      }
    }

    catch (SanctException e) {
      // The user sees the ImportFailed text followed by the exception message, or by the
      // ImportFailedCorruptedLicenseKey text when the exception carries none.
      String errorMessage = Messages.getString(
          "ImportFailed") +
          (e.getMessage() != null ? e.getMessage() : Messages.getString("ImportFailedCorruptedLicenseKey"));
      JOptionPane.showMessageDialog(this, errorMessage, Messages.getString(
          "ImportFailedMessageTitle"),
                                    JOptionPane.ERROR_MESSAGE);

      RegistrationLogger.error("Activation file import failed: " + errorMessage);
      throw new WizardException();
    }

    RegistrationLogger.success("Successfully imported license file.");
    // Reached only when nothing above threw, so saveData is set only after an accepted import.
    state.saveData = true;

    updateNext();
  }

  /**
   * Sets the title, repacks the dialog and refreshes Next from whatever path is already in the
   * field.
   */
  public void setContext(DialogHost cx) {
    cx.getDialog().setTitle(SanctuaryState.wizardTitle);
    cx.getDialog().pack();
    updateNext();
  }

  private boolean isImportValid() {
    return true;
  }

  /**
   * Leaving stores nothing; it only refreshes Next from the current path text.
   */
  public void leave() {
    isImportValid();
    updateNext();
  }

  //--------------------------------------------------------------------------
  // Other Private Support Methods
  //--------------------------------------------------------------------------

  private void updateNext() {
    filePath = pathField.getText();
    boolean filled = !filePath.trim().equals("");

    context.setNextEnabled(filled);
  }

  /**
   * Drops the state reference and removes the components, and the null check makes repeated calls
   * do nothing. It does not shut the state down.
   */
  public void dispose() {
    if (state != null) {
      state = null;
      removeAll();
    }
  }

  private void chooseFile() {
    JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Matches .slip, .txt and .eml names case-insensitively, so "KEY.TXT" is listed. Directories
    // are accepted so the user can navigate into them, and a null file gives false.
    FileFilter filter = new FileFilter() {
      public boolean accept(File f) {
        if (f != null) {
          return
              f.getName().toLowerCase().endsWith(".slip")
              ||
              f.getName().toLowerCase().endsWith(".txt") ||
              f.getName().toLowerCase().endsWith(".eml") ||
              f.isDirectory();
        }
        return false;
      }

      public String getDescription() {
        return Messages.getString("SlipFileTypes");
      }
    };
    chooser.setFileFilter(filter);
    chooser.setDialogTitle(Messages.getString("ImportLicenseDialogTitle"));
    chooser.showDialog(this, Messages.getString("ImportLicenseDialogOK"));
    // The result of showDialog is not checked; whatever getSelectedFile returns is used, and a
    // null result clears the path field. setText then fires the document listener, which updates
    // Next.
    selectedFile = chooser.getSelectedFile();
    filePath = selectedFile != null ? selectedFile.getAbsolutePath() : "";
    pathField.setText(filePath);
  }

  private void setFileUrl(String filePath) {
    try {
      fileUrl = new URL("file", "localhost", filePath);
    }
    catch (MalformedURLException e) {}
  }

  boolean isComplete() {
    return true;
  }

}

package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog;
import com.tormevo.sanctuary.lm.util.BackgroundTask;
import com.tormevo.sanctuary.lm.util.BrowserLauncher;
import com.tormevo.sanctuary.lm.util.LimitedDocument;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * This class implements a product registration dialog.
 */
@SuppressWarnings("serial")
public class SanctRegistrationDialog extends WizardDialog {
	
	//UI fields
	private JTextField filePathField;
	private JPasswordField passwordField;
	private JTextField loginNameField;
	private JTextField sessionCodeField;
	private JTextField serialField;
	private JProgressBar progressBar;
	private JLabel webRegLinkLabel;
	private JPanel activationPanel;
	private JPanel registerPanel;
	private JButton cancelButton;
	private JButton actionButton;
	private JRadioButton registerRadio;
	private JRadioButton activationRadio;
	private JButton browseButton;
	private JLabel trialLabel;
	private JLabel statusLabel;
	private JLabel newAccountLabel;
	private JLabel forgotPasswordLabel;
	private JLabel supportLabel;
	private JLabel privacyLabel;
	
	/**
	 * Fonts and other UI-related members
	 */
	private Font boldFont,plainFont;
	
	private ActionListener actionListener;
	private DocumentListener documentListener;
	private MouseListener mouseListener;
	
	/**
	 * The registration state
	 */
	private SanctuaryState state;
	
	private SanctLicenseManager licenseManager;
	
	/**
	 * Whether the dialog is running in trial mode.
	 */
	private boolean trialMode;
	
	/**
	 * The activation file that is selected for import through the dialog.
	 */
	private File selectedFile;
	
	/**
	 * Path to chosen file
	 */
	private String selectedPath;
	
	/**
	 * Whether we are running on Mac OS.
	 */
	private boolean isMac;
	
	//Link cursors
	private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static final Cursor textCursor = new Cursor(Cursor.TEXT_CURSOR);
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	//Default lengths for some fields
	private static final int MAX_FIELD_LENGTH = 40;
	/**
	 * Also the exact length the validation requires.
	 */
	private static final int SERIAL_LENGTH = 23;
	
	private static final String REGISTER_MODE = "Register";
	private static final String IMPORT_MODE = "Import";
	private static final String FINISH_MODE = "Finish";
	
	public static final int REGISTER_METHOD_ONLINE = 1;
	public static final int REGISTER_METHOD_OFFLINE = 2;
	
	//Various Urls
	public static final String NEW_USER_URL = "https://members.vendor.example/newuser.aspx?returnurl=/Default.aspx";
	public static final String MEMBERS_URL = "https://members.vendor.example";
	public static final String VERIFY_EMAIL_URL = "https://reg.vendor.example/srs6/verify_email.jsp";
	public static final String ACTIVATION_URL = "https://reg.vendor.example/srs6/activation.do?x=1&key=";
	public static final String SUPPORT_URL = Messages.getString("SanctRegistrationDialog_SUPPORT_URL");
	public static final String PRIVACY_URL = Messages.getString("SanctRegistrationDialog_PRIVACY_URL");
	public static final String QUERY_SEPARATOR = "?";
	public static final String SERIAL_PARAM = "serial=";
	
	//some constants...
	public static final String NEW_ACCOUNT_TEXT = Messages.getString("SanctRegistrationDialog_NEW_ACCOUNT_LABEL");
	public static final String FORGOT_PASSWORD_TEXT = Messages.getString("SanctRegistrationDialog_FORGOT_PWD_LABEL");
	public static final String WEB_REGISTRATION_TEXT = Messages.getString("SanctRegistrationDialog_WEB_REGISTRATION_LINK");
	public static final String PRIVACY_TEXT = Messages.getString("SanctRegistrationDialog_PRIVACY_POLICY");
	public static final String SUPPORT_TEXT = Messages.getString("SanctRegistrationDialog_SUPPORT");
	public static final String HTML_START = "<html>";
	public static final String HTML_END = "</html>";
	public static final String UNDERLINE_START = "<u>";
	public static final String UNDERLINE_END = "</u>";
	
	/**
	 * Maps a link label's current text, HTML wrapping included, to its URL. Lookups in
	 * mouseClicked use the label text, so changing a label's text after mapLinks leaves the label
	 * with no target. Two labels with the same text would share one entry, and the later put wins.
	 */
	private final HashMap<String,String> linkTargets = new HashMap<String,String>();
	
	private static final String REGISTRATION_SUCCESS_MESSAGE = Messages.getString("RegistrationSuccessfulMessage");
	
	private static final MessageFormat daysLeftFormat = new MessageFormat(Messages.getString("SanctRegistrationDialog_REG_LATER") + Messages.getString("SanctRegistrationDialog_DAYS_LEFT_MSG"));
	private static final MessageFormat titleFormat = new MessageFormat(Messages.getString("SanctRegistrationDialog_LICENSE_REGISTRATION_TITLE"));
	
	//ACT file constants
	public static final String SLIP_EXTENSION = ".slip";
	public static final String ACT_FILE_PREFIX = "reg";
	public static final String TEXT_EXTENSION = ".txt";
	
	/**
	 * The dialog is smaller in height than the container plus the button panel, which both prefer
	 * PANEL_SIZE. The scroll pane absorbs the difference.
	 */
	private static final Dimension DIALOG_SIZE = new Dimension(450,625);
	private static final Dimension PANEL_SIZE = new Dimension(400,450);
	
	/**
	 * Field tracking the dialog's mode, which can be either
	 * {@link #REGISTER_MODE},{@link #IMPORT_MODE} or {@link #FINISH_MODE}.
	 */
	private Object mode;
	
	/**
	 * Creates a new registration dialog instance.
	 * @param licenseManager the license manager
	 * @param parentFrame the frame owning the dialog
	 * @param callerId the host product's Product ID
	 * @param callerSku the host product's SKU	 
	 * @param days unused
	 * @param trialMode whether the dialog is running in trial mode
	 */
	public SanctRegistrationDialog(SanctLicenseManager licenseManager,
			Frame parentFrame,int callerId,int callerSku, int days,
			boolean trialMode){
		this(licenseManager,parentFrame,callerId,callerSku,days,trialMode,null);
	}
	
	/**
	 * Creates a new registration dialog instance.
	 * @param licenseManager the license manager
	 * @param parentFrame the frame owning the dialog
	 * @param callerId the host product's Product ID
	 * @param callerSku the host product's SKU
	 * @param days unused
	 * @param trialMode whether the dialog is running in trial mode
	 * @param serials an array of serials to register along with the host
	 * product; the first one is shown in the serial field
	 */
	public SanctRegistrationDialog(SanctLicenseManager licenseManager,
			Frame parentFrame,int callerId,int callerSku, int days,
			boolean trialMode, SerialNumber[] serials)
	{
		super(parentFrame,Messages.getString("SanctRegistrationDialog_TORMEVO_PRODUCT_REGISTRATION"),true,false);
		
		// Window events are enabled so that the closing listener added in buildUi receives
		// windowClosing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// Without a license manager no state is created. The session code and the title are then
		// left unset, since those are the only places in buildUi that check state for null.
		if(licenseManager != null){
			this.licenseManager = licenseManager;
			//create state object and pass in the serials
			if(!trialMode)
				state = new SanctuaryState(licenseManager,callerId,callerSku,serials);
			else
				state = new SanctuaryState(licenseManager,serials);
		}
		
		this.trialMode = trialMode;
		
		buildUi();
		
		//assign serials[0] to serialField so that we can do a status check when we start up
		if( serials != null && serials.length > 0)
			this.serialField.setText(serials[0].getSerial());
	}
	
	/**
	 * Applies a non-default Look and Feel to the UI.
	 * @param lnfName the fully qualified class name implementing the desired look-and-feel
	 */
	public static void applyLookAndFeel(String lnfName)
	{
		// A null or empty name selects the platform look and feel. Any failure keeps the current
		// one. It only affects components created afterwards, so call it before constructing the
		// dialog.
		if(lnfName == null || lnfName.equals(""))
			lnfName = UIManager.getSystemLookAndFeelClassName();
		
		try{
			UIManager.setLookAndFeel(lnfName);
		}catch(Exception e){
			//ignored, the current look and feel stays
		}
	}

	/**
	 * Closes the dialog if it can be closed.
	 */
	public void closeDialog(){
		
		// With DO_NOTHING_ON_CLOSE the window system no longer hides the dialog by itself.
		// Disposal happens only here, and only when canClose() allows it, including when the
		// window's close box is used.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		//only close dialog if it's OK to close
		if(canClose())
			dispose();
	}
	
	/**
	 * Returns whether the registration data should be saved
	 * to the data file.
	 * @return the registration state
	 */
	public boolean isSaveData(){
		return  state.saveData;
	}
	
	/**
	 * Performs clean up: synchronizes the license manager if the data
	 * should be saved and stops the log.
	 */
	public void finish(){
		try{
			//don't do anything to the license manager if not needed
			if(licenseManager != null && state.saveData == true)
				licenseManager.synch();
		}catch(Exception e){
			//ignored
		}
		
		releaseResources();
	}
	
	/**
	 * UI initialization code.
	 */
	private void buildUi(){
		
		boldFont = new Font(Messages.getString("SanctRegistrationDialog_BOLD_FONT_NAME"),Font.BOLD,12);
		plainFont = new Font(Messages.getString("SanctRegistrationDialog_PLAIN_FONT_NAME"),Font.PLAIN,11);
		
		// This is a substring test on the lowercased os.name property.
		isMac = (System.getProperty("os.name").toLowerCase().indexOf("mac os") > -1);
		
		// Each dialog construction rotates the log before starting it. Only finish() stops it
		// again.
		startLogging();
		
		setSize(DIALOG_SIZE);
		
		getContentPane().setLayout(new GridBagLayout());
		
		// The listeners must exist before the panels are built, because the builders attach them
		// to components as they create them.
		createActionListener();
		createDocumentListener();
		createMouseListener();
		
		//top panel
		buildStatusPanel();
		
		//panel container
		GridBagLayout containerPanelLayout = new GridBagLayout();
		JPanel panelContainer = new JPanel();
		//make sure to set fixed size for panels used in JScrollPane
		panelContainer.setPreferredSize(PANEL_SIZE);
		JScrollPane panelContainerScrollPane = new JScrollPane(panelContainer);
		panelContainer.setLayout(containerPanelLayout);
		GridBagConstraints panelContainerGridBagConstraints = new GridBagConstraints();
		panelContainerGridBagConstraints.fill = GridBagConstraints.BOTH;
		panelContainerGridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		panelContainerGridBagConstraints.weightx = 0.5;
		panelContainerGridBagConstraints.weighty = 0.5;
		panelContainerGridBagConstraints.gridx = 0; panelContainerGridBagConstraints.gridy = 1;
		getContentPane().add(panelContainerScrollPane, panelContainerGridBagConstraints);
		
		//info label
		JLabel infoLabel = new JLabel();
		infoLabel.setFont(plainFont);
		infoLabel.setText(Messages.getString("SanctRegistrationDialog_SELECT_ONE_OF_FOLLOWING"));
		//creation of label
		GridBagConstraints infoLabelConstraints = new GridBagConstraints();
		infoLabelConstraints.anchor = GridBagConstraints.LINE_START;
		  infoLabelConstraints.gridx = 0; infoLabelConstraints.gridy = 0;
		  infoLabelConstraints.ipady = 5;
		  infoLabelConstraints.insets = new Insets(1, 10, 0, 30);
		panelContainer.add(infoLabel, infoLabelConstraints);
		
		//group selection for panels
		ButtonGroup buttonGroup = new ButtonGroup();
		
		//register panel
		buildRegisterPanel(panelContainer, buttonGroup);
		
		//activation panel
		buildActivationPanel(panelContainer, buttonGroup);
		
		//progress
		buildProgressPanel(panelContainer);
		
		//button panel
		buildButtons();
		
		//bind all links to their URLs
		mapLinks();
		
		
		addWindowListener(new WindowAdapter(){
			
			public void windowClosing(WindowEvent e)
			{
				closeDialog();
			}
		});
		
		//set state of fields according to current state
		setPanelsEnabled(registerPanel,activationPanel,activationRadio);
		updateSessionCode();
		
		//initial trial message
		updateTrialMessage();
	}
	
	/**
	 * Binds link labels to their URLs.
	 */
	private void mapLinks(){
		//bind all links to their URLs
		linkTargets.put(newAccountLabel.getText(), NEW_USER_URL);
		linkTargets.put(forgotPasswordLabel.getText(),MEMBERS_URL);
		linkTargets.put(webRegLinkLabel.getText(),ACTIVATION_URL);
		linkTargets.put(supportLabel.getText(),SUPPORT_URL);
		linkTargets.put(privacyLabel.getText(),PRIVACY_URL);
	}
	
	/**
	 * Builds the UI components for the registration panel.
	 * @param panelContainer the container component
	 * @param buttonGroup the group component that the inner radio buttons
	 * will be added to
	 */
	private void buildRegisterPanel(JPanel panelContainer,ButtonGroup buttonGroup){
		
		//register panel
		registerPanel = new JPanel();
		registerPanel.setAutoscrolls(true);
		GridBagLayout registerPanelLayout = new GridBagLayout();
		registerPanel.setLayout(registerPanelLayout);
		registerPanel.setBorder(new LineBorder(Color.GRAY, 1, true));
		GridBagConstraints registerPanelGridBagConstraints = new GridBagConstraints();
		//fill horizontally, for horizontal panel resizing to work
		registerPanelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		registerPanelGridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		registerPanelGridBagConstraints.gridx = 0; registerPanelGridBagConstraints.gridy = 3;
		registerPanelGridBagConstraints.insets = new Insets(6, 10, 0, 10);
		panelContainer.add(registerPanel, registerPanelGridBagConstraints);
		
		//register radio button
		registerRadio = new JRadioButton();
		registerRadio.setMnemonic('O');
		registerRadio.setFont(plainFont);
		registerRadio.setText(Messages.getString("SanctRegistrationDialog_REGISTER_NOW"));
		
		//constraints
		GridBagConstraints registerRadioGridBagConstraints = new GridBagConstraints();
		  registerRadioGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		  registerRadioGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		  
		  registerRadioGridBagConstraints.gridx = 0; registerRadioGridBagConstraints.gridy = 0;
		  	
		  registerRadioGridBagConstraints.gridwidth = 3;
		  registerRadioGridBagConstraints.ipadx = 240;
		  registerRadioGridBagConstraints.ipady = 2;
		  registerRadioGridBagConstraints.insets = new Insets(8, 10, 0, 7);

		  registerPanel.add(registerRadio, registerRadioGridBagConstraints);

		  buttonGroup.add(registerRadio);
		  // Register is the initial choice. This must match the Register mode set in buildButtons
		  // and the panel enabling at the end of buildUi.
		  registerRadio.setSelected(true);
		  registerRadio.addActionListener(actionListener);

		//serial number label
		JLabel serialLabel = new JLabel();
		serialLabel.setFont(plainFont);
		serialLabel.setText(Messages.getString("SanctRegistrationDialog_SERIAL_NUMBER"));
		//creation of label
		
		GridBagConstraints serialLabelConstraints = new GridBagConstraints();
		serialLabelConstraints.anchor = GridBagConstraints.LINE_START;
		  serialLabelConstraints.weightx = 0;	
		  serialLabelConstraints.gridx = 0; serialLabelConstraints.gridy = 1;
		  
		  serialLabelConstraints.gridwidth = 2;
		  
		  serialLabelConstraints.ipadx = 44;
		  serialLabelConstraints.ipady = 1;
		  serialLabelConstraints.insets = new Insets(10, 20, 0, 0);
		registerPanel.add(serialLabel, serialLabelConstraints);

		//text field for serial number
		serialField = new JTextField();
		GridBagConstraints serialNumberFieldGridBagConstraints = new GridBagConstraints();
		//constraints
		serialNumberFieldGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		serialNumberFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		serialNumberFieldGridBagConstraints.weightx = 0.5;
		serialNumberFieldGridBagConstraints.gridx = 2; serialNumberFieldGridBagConstraints.gridy = 1;
		serialNumberFieldGridBagConstraints.ipadx = 300;
		serialNumberFieldGridBagConstraints.insets = new Insets(5, 0, 0, 10);

		registerPanel.add(serialField, serialNumberFieldGridBagConstraints);
		//limit length and attach listeners
		serialField.setDocument(new LimitedDocument(SERIAL_LENGTH));
		serialField.getDocument().addDocumentListener(documentListener);
		serialField.addMouseListener(mouseListener);
		
		//"registration code" label
		JLabel sessionCodeLabel = new JLabel();
		sessionCodeLabel.setFont(plainFont);
		sessionCodeLabel.setText(Messages.getString("SanctRegistrationDialog_REG_CODE"));
		//creation of label
		GridBagConstraints sessionCodeLabelConstraints = new GridBagConstraints();
		sessionCodeLabelConstraints.anchor = GridBagConstraints.LINE_START;
		sessionCodeLabelConstraints.gridx = 0; sessionCodeLabelConstraints.gridy = 2;
		sessionCodeLabelConstraints.gridwidth = 2;
		sessionCodeLabelConstraints.ipadx = 26;
		sessionCodeLabelConstraints.ipady = 2;
		sessionCodeLabelConstraints.insets = new Insets(5, 20, 1, 0);
				
		registerPanel.add(sessionCodeLabel, sessionCodeLabelConstraints);

		//text field for the registration code
		sessionCodeField = new JTextField();
		sessionCodeField.setEditable(false);
		//constraints
		GridBagConstraints sessionCodeFieldGridBagConstraints = new GridBagConstraints();
		  sessionCodeFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		  sessionCodeFieldGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		  sessionCodeFieldGridBagConstraints.weightx = 0.5;
		  sessionCodeFieldGridBagConstraints.gridx = 2; sessionCodeFieldGridBagConstraints.gridy = 2;
		  
		  sessionCodeFieldGridBagConstraints.ipadx = 300;
		  sessionCodeFieldGridBagConstraints.insets = new Insets(5, 0, 0, 10);

		  registerPanel.add(sessionCodeField, sessionCodeFieldGridBagConstraints);

		//attach mouse listener for the cursor
		sessionCodeField.addMouseListener(mouseListener);
		
		//"trial" label
		trialLabel = new JLabel();
		trialLabel.setFont(plainFont);
		GridBagConstraints trialLabelGridBagConstraints = new GridBagConstraints();
		  trialLabelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		  trialLabelGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		  trialLabelGridBagConstraints.weightx = 0.5;
		  trialLabelGridBagConstraints.gridx = 0; trialLabelGridBagConstraints.gridy = 3;
		  trialLabelGridBagConstraints.gridwidth = 3;
		  trialLabelGridBagConstraints.ipadx = 413;
		  trialLabelGridBagConstraints.ipady = 14;
		  trialLabelGridBagConstraints.insets = new Insets(5, 19, 0, 7);

		registerPanel.add(trialLabel, trialLabelGridBagConstraints);


		//separator between license info and account details
		JSeparator separator1 = new JSeparator();
		GridBagConstraints separator1GridBagConstraints = new GridBagConstraints();
		  separator1GridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		  separator1GridBagConstraints.anchor = GridBagConstraints.LINE_START;
		  separator1GridBagConstraints.weightx = 0.5;
		  separator1GridBagConstraints.gridx = 0; separator1GridBagConstraints.gridy = 4;
		  separator1GridBagConstraints.gridwidth = 3;
		  separator1GridBagConstraints.ipadx = 426;
		  separator1GridBagConstraints.ipady = 18;
		  separator1GridBagConstraints.insets = new Insets(6, 8, 8, 8);

		registerPanel.add(separator1, separator1GridBagConstraints);


		//label for the account section
		JLabel accountLabel = new JLabel();
		GridBagConstraints accountLabelGridBagConstraints = new GridBagConstraints();
		  accountLabelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		  accountLabelGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		  accountLabelGridBagConstraints.weightx = 0.5;
		  accountLabelGridBagConstraints.gridx = 0; accountLabelGridBagConstraints.gridy = 4;
		  accountLabelGridBagConstraints.gridwidth = 3;
		  accountLabelGridBagConstraints.ipadx = 188;
		  accountLabelGridBagConstraints.ipady = 2;
		  accountLabelGridBagConstraints.insets = new Insets(18, 10, 0, 17);

		registerPanel.add(accountLabel, accountLabelGridBagConstraints);

		accountLabel.setFont(plainFont);
		accountLabel.setText(Messages.getString("SanctRegistrationDialog_TORMEVO_DEV_NETWORK_ACCOUNT"));

		
		//"login name" field label
		JLabel loginNameLabel = new JLabel();
		loginNameLabel.setFont(plainFont);
		loginNameLabel.setText(Messages.getString("SanctRegistrationDialog_LOGIN_NAME"));
		//creation of label
		GridBagConstraints loginNameLabelConstraints = new GridBagConstraints();
		loginNameLabelConstraints.anchor = GridBagConstraints.LINE_START;
		loginNameLabelConstraints.gridx = 0; loginNameLabelConstraints.gridy = 5;
		loginNameLabelConstraints.ipadx = 35;
		loginNameLabelConstraints.ipady = 2;
		loginNameLabelConstraints.insets = new Insets(5, 20, 0, 0);
				
		registerPanel.add(loginNameLabel, loginNameLabelConstraints);

		//text field for "login name"
		loginNameField = new JTextField();
		//constraints
		GridBagConstraints loginNameFieldGridBagConstraints = new GridBagConstraints();
		loginNameFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		loginNameFieldGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		loginNameFieldGridBagConstraints.weightx = 0.5;
		loginNameFieldGridBagConstraints.gridx = 1; loginNameFieldGridBagConstraints.gridy = 5;
		loginNameFieldGridBagConstraints.gridwidth = 2;
		loginNameFieldGridBagConstraints.ipadx = 300;
		loginNameFieldGridBagConstraints.insets = new Insets(5, 0, 0, 10);

		registerPanel.add(loginNameField, loginNameFieldGridBagConstraints);
		//limit length and attach listeners
		loginNameField.setDocument(new LimitedDocument(MAX_FIELD_LENGTH));
		loginNameField.getDocument().addDocumentListener(documentListener);
		loginNameField.addMouseListener(mouseListener);
				
		//add "password" label
		JLabel passwordLabel = new JLabel();
		passwordLabel.setFont(plainFont);
		passwordLabel.setText(Messages.getString("SanctRegistrationDialog_PASSWORD"));
		//creation of label
		GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
		passwordLabelConstraints.anchor = GridBagConstraints.LINE_START;
		passwordLabelConstraints.gridx = 0; passwordLabelConstraints.gridy = 6;
		passwordLabelConstraints.ipadx = 51;
		passwordLabelConstraints.ipady = 2;
		passwordLabelConstraints.insets = new Insets(5, 20, 0, 0);
				
		registerPanel.add(passwordLabel, passwordLabelConstraints);

		//"password" field
		passwordField = new JPasswordField();
		//constraints
		GridBagConstraints passwordFieldGridBagConstraints = new GridBagConstraints();
		passwordFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		passwordFieldGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		passwordFieldGridBagConstraints.weightx = 0.5;
		passwordFieldGridBagConstraints.gridx = 1; passwordFieldGridBagConstraints.gridy = 6;
		passwordFieldGridBagConstraints.gridwidth = 2;
		passwordFieldGridBagConstraints.ipadx = 300;
		passwordFieldGridBagConstraints.insets = new Insets(5, 0, 0, 10);
		registerPanel.add(passwordField, passwordFieldGridBagConstraints);

		passwordField.setDocument(new LimitedDocument(MAX_FIELD_LENGTH));
		passwordField.getDocument().addDocumentListener(documentListener);
		passwordField.addMouseListener(mouseListener);
				
		//"new account" label
		newAccountLabel = new JLabel();
		newAccountLabel.setForeground(new Color(0, 0, 255));
		newAccountLabel.setFont(plainFont);
		newAccountLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		newAccountLabel.setText(HTML_START + UNDERLINE_START + NEW_ACCOUNT_TEXT + UNDERLINE_END + HTML_END);
		GridBagConstraints newAccountLabelConstraints = new GridBagConstraints();
		newAccountLabelConstraints.anchor = GridBagConstraints.LINE_END;
		newAccountLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		newAccountLabelConstraints.gridx = 0; newAccountLabelConstraints.gridy = 7;
		newAccountLabelConstraints.gridwidth = 4;
		newAccountLabelConstraints.ipadx = 2;
		newAccountLabelConstraints.ipady = 2;
		newAccountLabelConstraints.insets = new Insets(16, 0, 0, 5);

		registerPanel.add(newAccountLabel, newAccountLabelConstraints);
		newAccountLabel.addMouseListener(mouseListener);
					
		//"forgot my password" label
		forgotPasswordLabel = new JLabel();
		forgotPasswordLabel.setForeground(new Color(0, 0, 255));
		forgotPasswordLabel.setFont(plainFont);
		forgotPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		forgotPasswordLabel.setText(HTML_START + UNDERLINE_START + FORGOT_PASSWORD_TEXT + UNDERLINE_END + HTML_END);
		GridBagConstraints forgotPasswordLabelConstraints = new GridBagConstraints();
		forgotPasswordLabelConstraints.anchor = GridBagConstraints.LINE_END;
		forgotPasswordLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		forgotPasswordLabelConstraints.gridx = 0; forgotPasswordLabelConstraints.gridy = 8;
		forgotPasswordLabelConstraints.gridwidth = 4;
		forgotPasswordLabelConstraints.ipadx = 2;
		forgotPasswordLabelConstraints.ipady = 2;
		forgotPasswordLabelConstraints.insets = new Insets(6, 0, 0, 5);
		//add to dialog
		registerPanel.add(forgotPasswordLabel, forgotPasswordLabelConstraints);
		forgotPasswordLabel.addMouseListener(mouseListener);
		
		//web registration link label
		webRegLinkLabel = new JLabel();
		//font and color
		webRegLinkLabel.setForeground(new Color(0, 0, 255));
		webRegLinkLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		webRegLinkLabel.setFont(plainFont);
		webRegLinkLabel.setText(HTML_START + UNDERLINE_START + WEB_REGISTRATION_TEXT + UNDERLINE_END + HTML_END);
		GridBagConstraints webRegLinkLabelConstraints = new GridBagConstraints();
		webRegLinkLabelConstraints.anchor = GridBagConstraints.LINE_END;
		webRegLinkLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		//constraints
		webRegLinkLabelConstraints.gridx = 0; webRegLinkLabelConstraints.gridy = 9;
		webRegLinkLabelConstraints.gridwidth = 4;
		webRegLinkLabelConstraints.ipadx = 2;
		webRegLinkLabelConstraints.ipady = 2;
		webRegLinkLabelConstraints.insets = new Insets(9, 0, 19, 5);
		//add to dialog
		registerPanel.add(webRegLinkLabel, webRegLinkLabelConstraints);
		webRegLinkLabel.addMouseListener(mouseListener);

	}
	
	/**
	 * Builds the UI components for the activation panel.
	 * @param panelContainer the container component
	 * @param buttonGroup the group component that the inner radio buttons
	 * will be added to
	 */
	private void buildActivationPanel(JPanel panelContainer,ButtonGroup buttonGroup)
	{
		activationPanel = new JPanel();
		GridBagLayout activationPanelLayout = new GridBagLayout();
		activationPanel.setLayout(activationPanelLayout);
		activationPanel.setBorder(new LineBorder(Color.GRAY, 1, true));
		GridBagConstraints activationPanelGridBagConstraints = new GridBagConstraints();
		activationPanelGridBagConstraints.weightx = 0.5;
		//fill horizontally so that panel is correctly resized
		activationPanelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		activationPanelGridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		activationPanelGridBagConstraints.gridx = 0; activationPanelGridBagConstraints.gridy = 4;
		activationPanelGridBagConstraints.insets = new Insets(6, 10, 0, 10);
		//add
		panelContainer.add(activationPanel, activationPanelGridBagConstraints);
		
		activationRadio = new JRadioButton();
		activationRadio.setMnemonic('H');
		activationRadio.setFont(plainFont);
		activationRadio.setText(Messages.getString("SanctRegistrationDialog_ACT_RADIO_LABEL"));
		//constraints
		GridBagConstraints activationRadioGridBagConstraints = new GridBagConstraints();
		activationRadioGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		activationRadioGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		activationRadioGridBagConstraints.weightx = 0.5;
		activationRadioGridBagConstraints.gridx = 0; activationRadioGridBagConstraints.gridy = 0;
		activationRadioGridBagConstraints.gridwidth = 2;
		activationRadioGridBagConstraints.ipadx = 160;
		activationRadioGridBagConstraints.ipady = 2;
		activationRadioGridBagConstraints.insets = new Insets(8, 10, 2, 10);
		//add
		activationPanel.add(activationRadio, activationRadioGridBagConstraints);
		buttonGroup.add(activationRadio);
		activationRadio.addActionListener(actionListener);
		
		//".act file path" label
		JLabel actFileLabel = new JLabel();
		actFileLabel.setFont(plainFont);
		actFileLabel.setText(Messages.getString("SanctRegistrationDialog_ACT_FILE_PATH_LABEL"));
		//creation of label
		GridBagConstraints actFileLabelConstraints = new GridBagConstraints();
		actFileLabelConstraints.anchor = GridBagConstraints.LINE_START;
		actFileLabelConstraints.gridx = 0; actFileLabelConstraints.gridy = 1;
		actFileLabelConstraints.gridwidth = 2;
		actFileLabelConstraints.ipadx = 7;
		actFileLabelConstraints.ipady = 2;
		actFileLabelConstraints.insets = new Insets(0, 30, 0, 8);
		//add
		activationPanel.add(actFileLabel, actFileLabelConstraints);

		//text field for ACT file path
		filePathField = new JTextField();
		//constraints
		GridBagConstraints filePathFieldGridBagConstraints = new GridBagConstraints();
		filePathFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		filePathFieldGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		filePathFieldGridBagConstraints.weightx = 0.5;
		filePathFieldGridBagConstraints.gridx = 0; filePathFieldGridBagConstraints.gridy = 2;
		filePathFieldGridBagConstraints.ipadx = 309;
		filePathFieldGridBagConstraints.insets = new Insets(6, 30, 15, 0);
		//add
		activationPanel.add(filePathField, filePathFieldGridBagConstraints);
		filePathField.getDocument().addDocumentListener(documentListener);
		filePathField.addMouseListener(mouseListener);
		
		//"browse" button
		browseButton = new JButton();
		browseButton.setMnemonic('B');
		browseButton.setFont(plainFont);
		browseButton.setText(Messages.getString("SanctRegistrationDialog_BROWSE"));
		//constraints
		GridBagConstraints browseButtonGridBagConstraints = new GridBagConstraints();
		filePathFieldGridBagConstraints.anchor = GridBagConstraints.LINE_END;
		browseButtonGridBagConstraints.gridx = 1; browseButtonGridBagConstraints.gridy = 2;
		browseButtonGridBagConstraints.ipadx = 3;
		browseButtonGridBagConstraints.ipady = 0;
		browseButtonGridBagConstraints.insets = new Insets(6, 7, 15, 7);
		//add
		activationPanel.add(browseButton, browseButtonGridBagConstraints);
		browseButton.addActionListener(actionListener);
	}
	
	/**
	 * Builds the UI components for the progress and link panel.
	 * @param panelContainer the container component
	 */
	private void buildProgressPanel(JPanel panelContainer)
	{
		JPanel progressPanel = new JPanel();
		GridBagLayout progressBarPanelLayout = new GridBagLayout();
		progressPanel.setLayout(progressBarPanelLayout);
		GridBagConstraints progressBarPanelGridBagConstraints = new GridBagConstraints();
		progressBarPanelGridBagConstraints.weightx = 0.5;
		progressBarPanelGridBagConstraints.weighty = 0.5;
		progressBarPanelGridBagConstraints.fill = GridBagConstraints.BOTH;
		progressBarPanelGridBagConstraints.anchor = GridBagConstraints.PAGE_END;
		progressBarPanelGridBagConstraints.ipadx = 435;
		progressBarPanelGridBagConstraints.insets = new Insets(0, 0, 0, 0);
		progressBarPanelGridBagConstraints.gridy = 5; progressBarPanelGridBagConstraints.gridx = 0;
		//add
		panelContainer.add(progressPanel, progressBarPanelGridBagConstraints);
		
		progressBar = new JProgressBar();
		//constraints
		GridBagConstraints progressBarGridBagConstraints = new GridBagConstraints();
		progressBarGridBagConstraints.weightx = 0.5;
		progressBarGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		progressBarGridBagConstraints.gridx = 0; progressBarGridBagConstraints.gridy = 0;
		progressBarGridBagConstraints.gridwidth = 4;
		progressBarGridBagConstraints.ipadx = 290;
		//add
		progressPanel.add(progressBar, progressBarGridBagConstraints);
		// The progress bar is hidden until a register or import task starts.
		progressBar.setVisible(false);
		
		//empty spacer label
		JLabel spacerLabel = new JLabel();
		spacerLabel.setForeground(new java.awt.Color(0, 0, 255));
		spacerLabel.setFont(plainFont);
		GridBagConstraints spacerLabelConstraints = new GridBagConstraints();
		spacerLabelConstraints.anchor = GridBagConstraints.PAGE_END;
		spacerLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		spacerLabelConstraints.weightx = 0.5;
		spacerLabelConstraints.gridx = 0; spacerLabelConstraints.gridy = 1;
		spacerLabelConstraints.insets = new Insets(6, 0, 0, 0);
				
		progressPanel.add(spacerLabel, spacerLabelConstraints);
		
		//support label
		supportLabel = new JLabel();
		supportLabel.setForeground(new java.awt.Color(0, 0, 255));
		supportLabel.setFont(plainFont);
		supportLabel.setText(HTML_START + UNDERLINE_START + SUPPORT_TEXT + UNDERLINE_END + HTML_END);
		GridBagConstraints supportLabelConstraints = new GridBagConstraints();
		supportLabelConstraints.anchor = GridBagConstraints.PAGE_END;
		supportLabelConstraints.gridx = 1; supportLabelConstraints.gridy = 1;
		supportLabelConstraints.ipadx = 10;
		supportLabelConstraints.ipady = 2;
		supportLabelConstraints.insets = new Insets(6, 0, 0, 0);
				
		progressPanel.add(supportLabel, supportLabelConstraints);
		supportLabel.addMouseListener(mouseListener);
				
		//separator
		JSeparator verticalSeparator = new JSeparator();
		verticalSeparator.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints verticalSeparatorConstraints = new GridBagConstraints();
		verticalSeparatorConstraints.anchor = GridBagConstraints.PAGE_END;
		verticalSeparatorConstraints.gridx = 2; verticalSeparatorConstraints.gridy = 1;
		verticalSeparatorConstraints.ipadx = 0;
		verticalSeparatorConstraints.ipady = 16;
		verticalSeparatorConstraints.insets = new Insets(6, 6, 0, 0);
				
		progressPanel.add(verticalSeparator, verticalSeparatorConstraints);
				
		//view privacy policy link
		privacyLabel = new JLabel();
		privacyLabel.setForeground(new java.awt.Color(0, 0, 255));
		privacyLabel.setFont(plainFont);
		privacyLabel.setText(HTML_START + UNDERLINE_START + PRIVACY_TEXT + UNDERLINE_END + HTML_END);
		GridBagConstraints privacyLabelConstraints = new GridBagConstraints();
		privacyLabelConstraints.anchor = GridBagConstraints.PAGE_END;
		privacyLabelConstraints.gridx = 3; privacyLabelConstraints.gridy = 1;
		privacyLabelConstraints.ipadx = 36;
		privacyLabelConstraints.ipady = 2;
		privacyLabelConstraints.insets = new Insets(6, 10, 0, 0);
				
		progressPanel.add(privacyLabel, privacyLabelConstraints);
		privacyLabel.addMouseListener(mouseListener);
	}
	
	/**
	 * Updates the session code for the current registration state. If
	 * the state is <code>null</code>, no action is taken.
	 */
	private void updateSessionCode(){
		if(state != null)
			sessionCodeField.setText(Integer.toString(state.getSessionCode()));
	}
	
	/**
	 * Builds the UI components for the status panel and attaches it to
	 * the top of the main dialog panel.
	 */
	private void buildStatusPanel(){
		//status panel
		JPanel statusPanel = new JPanel();
		GridBagLayout statusPanelLayout = new GridBagLayout();
		statusPanel.setLayout(statusPanelLayout);
		statusPanel.setBorder(new EtchedBorder());
		statusPanel.setBackground(UIManager.getColor("List.background"));
		GridBagConstraints statusPanelGridBagConstraints = new GridBagConstraints();
		statusPanelGridBagConstraints.weightx = 0.5;
		statusPanelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		statusPanelGridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		// getWidth() already reflects DIALOG_SIZE here, because setSize runs earlier in buildUi.
		statusPanel.setMinimumSize(new Dimension(getWidth(),60));
		//add
		getContentPane().add(statusPanel, statusPanelGridBagConstraints);
		
		//title label
		JLabel statusTitleLabel = new JLabel();
		statusTitleLabel.setFont(boldFont);
		GridBagConstraints statusLabelGridBagConstraints = new GridBagConstraints();
		statusLabelGridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		statusLabelGridBagConstraints.gridx = 0; statusLabelGridBagConstraints.gridy = 0;
		statusPanel.add(statusTitleLabel, statusLabelGridBagConstraints);
		
		statusLabel = new JLabel();
		statusLabel.setForeground(new java.awt.Color(255, 0, 0));
		statusLabel.setFont(plainFont);
		GridBagConstraints statusTextLabelGridBagConstraints = new GridBagConstraints();
		statusTextLabelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		statusTextLabelGridBagConstraints.anchor = GridBagConstraints.LINE_START;
		statusTextLabelGridBagConstraints.weightx = 0.5;
		statusTextLabelGridBagConstraints.gridx = 0; statusTextLabelGridBagConstraints.gridy = 1;
		statusPanel.add(statusLabel, statusTextLabelGridBagConstraints);
		
		// The title is formatted with the package name as argument 0. It is left empty when there
		// is no state.
		if(state != null)
			statusTitleLabel.setText(titleFormat.format(new Object[]{state.getPackageName()}));
		//reset status label text
		statusLabel.setText("");
	}
	
	/**
	 * Returns the current mode of this dialog, which can be
	 * either <code>Register</code>,<code>Import</code> or
	 * <code>Finish</code>
	 * @return the dialog mode
	 * @see #setMode(Object)
	 */
	private Object getMode(){
		return mode;
	}
	
	/**
	 * Sets the mode of this dialog.
	 * @see #getMode()
	 * @param mode the dialog mode 
	 */
	private void setMode(Object mode){
		this.mode = mode;
		
		// Modes are compared by identity (==), not equals, here and in the action listener. Pass
		// only the three constants; an equal string built elsewhere would be stored but would
		// match none of the branches, so the button text would not change and the action button
		// would do nothing.
		if(mode == REGISTER_MODE){
			actionButton.setText(Messages.getString("SanctRegistrationDialog_REGISTER"));
			actionButton.setMnemonic('R');
		}if(mode == IMPORT_MODE){
			actionButton.setText(Messages.getString("SanctRegistrationDialog_IMPORT"));
			actionButton.setMnemonic('I');
		}if(mode == FINISH_MODE){
			actionButton.setText(Messages.getString("SanctRegistrationDialog_FINISH"));
			actionButton.setMnemonic('F');
		}
	}
	
	/**
	 * Initializes the buttons ("register" / "import" / "finish" and "cancel")
	 * and attaches them to the UI.
	 */
	private void buildButtons(){
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(PANEL_SIZE);
		
		GridBagLayout buttonPanelLayout = new GridBagLayout();
		buttonPanel.setBorder(new EtchedBorder());
		// These are minimum widths for the first two columns. The weighted empty label in column 0
		// pushes the buttons to the right edge.
		buttonPanelLayout.columnWidths = new int[] {7, 7};
		buttonPanel.setLayout(buttonPanelLayout);
		GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
		buttonPanelConstraints.anchor = GridBagConstraints.PAGE_END;
		buttonPanelConstraints.weightx = 0.5;
		buttonPanelConstraints.fill = GridBagConstraints.BOTH;
		buttonPanelConstraints.gridx = 0; buttonPanelConstraints.gridy = 2;
		//add
		getContentPane().add(buttonPanel, buttonPanelConstraints);
		
		JLabel empty2Label = new JLabel();
		empty2Label.setForeground(new java.awt.Color(0, 0, 255));
		empty2Label.setFont(plainFont);
		GridBagConstraints empty2LabelConstraints = new GridBagConstraints();
		empty2LabelConstraints.anchor = GridBagConstraints.LINE_END;
		empty2LabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		empty2LabelConstraints.weightx = 0.5;
		empty2LabelConstraints.gridx = 0; empty2LabelConstraints.gridy = 0;
		empty2LabelConstraints.gridwidth = 2;
		
		buttonPanel.add(empty2Label, empty2LabelConstraints);
		
		// On Mac OS the action button is placed to the right of Cancel; elsewhere it is to the
		// left. Both start disabled until validation passes.
		if(isMac){
			cancelButton = new JButton();
			cancelButton.setFont(plainFont);
			cancelButton.setMnemonic('C');
			cancelButton.setText(Messages.getString("SanctRegistrationDialog_CANCEL"));
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			cancelButtonConstraints.anchor = GridBagConstraints.LINE_END;
			cancelButtonConstraints.gridx = 2; cancelButtonConstraints.gridy = 0;
			cancelButtonConstraints.insets = new Insets(10, 0, 10, 10);
			//add
			buttonPanel.add(cancelButton, cancelButtonConstraints);
			
			actionButton = new JButton();
			actionButton.setFont(plainFont);
			
			setMode(REGISTER_MODE);
			
			GridBagConstraints actionButtonConstraints = new GridBagConstraints();
			actionButtonConstraints.anchor = GridBagConstraints.LINE_END;
			actionButtonConstraints.gridx = 3; actionButtonConstraints.gridy = 0;
			actionButtonConstraints.insets = new Insets(10, 0, 10, 10);
			//add
			buttonPanel.add(actionButton, actionButtonConstraints);
			actionButton.setEnabled(false);
		}else{
			actionButton = new JButton();
			actionButton.setFont(plainFont);
			
			setMode(REGISTER_MODE);
			
			GridBagConstraints actionButtonConstraints = new GridBagConstraints();
			actionButtonConstraints.anchor = GridBagConstraints.LINE_END;
			actionButtonConstraints.gridx = 2; actionButtonConstraints.gridy = 0;
			actionButtonConstraints.insets = new Insets(10, 0, 10, 10);
			//add
			buttonPanel.add(actionButton, actionButtonConstraints);
			actionButton.setEnabled(false);
			
			cancelButton = new JButton();
			cancelButton.setFont(plainFont);
			cancelButton.setMnemonic('C');
			cancelButton.setText(Messages.getString("SanctRegistrationDialog_CANCEL"));
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			cancelButtonConstraints.anchor = GridBagConstraints.LINE_END;
			cancelButtonConstraints.gridx = 3; cancelButtonConstraints.gridy = 0;
			cancelButtonConstraints.insets = new Insets(10, 0, 10, 10);
			//add
			buttonPanel.add(cancelButton, cancelButtonConstraints);
		}
		
		//add 
		cancelButton.addActionListener(actionListener);
		actionButton.addActionListener(actionListener);
	}
	
	
	/**
	 * Initializes logging facilities.
	 */
	private void startLogging(){
		//open log instance
		RegistrationLogger.openAndRotate();
		RegistrationLogger.start();
	}
	
	/**
	 * Stops logging.
	 */
	private void releaseResources(){
		RegistrationLogger.stop();
	}
	
	/**
	 * Returns whether this dialog can be closed safely (at any time).
	 * @return always <code>true</code>
	 */
	private boolean canClose(){
		return true;
	}
	
	/**
	 * Initializes the <code>ActionListener</code> for the
	 * cancel, action and other buttons/components.
	 */
	private void createActionListener()
	{
		actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				//get event's source
				if(e.getSource() == cancelButton){
					closeDialog();
				}else if(e.getSource() == browseButton){
					browseForFile();
				}else if(e.getSource() == actionButton){
					//perform operation depending on current state
					if(getMode() == REGISTER_MODE){
						// Each click starts a new background task. beforeStart disables the button
						// and both panels, which keeps a second click from starting another run
						// before done() re-enables them.
						BackgroundTask ht = new BackgroundTask(createRegisterTask());
						ht.start();
						
					}else if(getMode() == IMPORT_MODE){
						//add import task
						BackgroundTask ht = new BackgroundTask(createImportTask());
						ht.start();
						
					}else if(getMode() == FINISH_MODE){
						// finish() runs before closing. It synchronizes the license manager when
						// saveData is set and stops the log. The Cancel path goes through
						// closeDialog only, so it does neither.
						finish();
						closeDialog();
					}
				}else if(e.getSource() == activationRadio){
					//switch panels
					if(activationRadio.isSelected()){
						//enable activation panel
						setPanelsEnabled(activationPanel,registerPanel,registerRadio);
						
						//reset to "import" mode
						setMode(IMPORT_MODE);
					
						//validate and update status
						validateInput();
					}
					
				}else if(e.getSource() == registerRadio){
					if(registerRadio.isSelected()){
						//enable registration panel
						setPanelsEnabled(registerPanel,activationPanel,activationRadio);
						
						//reset to register mode
						setMode(REGISTER_MODE);
						
						//validate
						validateInput();
					}
				}
			}
		};
	}

	/**
	 * Creates a <code>DocumentListener</code> that will update the status
	 * for each change performed on those input fields that it was attached to.
	 * @see #validateInput()
	 */
	private void createDocumentListener()
	{
		documentListener = new DocumentListener(){
			public void changedUpdate(DocumentEvent e){
				validateInput();
			}
			
			public void insertUpdate(DocumentEvent e)
			{
				validateInput();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				validateInput();
			}
		};
	}
	
	/**
	 * Creates a <code>MouseListener</code> which is responsible
	 * mainly for firing the proper events in regards to link components,
	 * e.g. change cursor on mouse enter/leave or launch browser on click.
	 */
	private void createMouseListener()
	{
		mouseListener = new MouseListener(){
			
			public void mouseEntered(MouseEvent e)
			{
				Object src = e.getSource();
				
				if(src instanceof JLabel){
					// Every JLabel given this listener is a link, so labels get the hand cursor.
					// JPasswordField extends JTextField and gets the text cursor. The cursor is
					// set on the whole dialog, not on the component.
					setCursor(handCursor);
				}else if(src instanceof JTextField){
					setCursor(textCursor);
				}
			}
			
			public void mouseExited(MouseEvent e)
			{
				Object src = e.getSource();
				boolean change = src instanceof JLabel || src instanceof JTextField;
				
				//mouse exit from link -> reset to default cursor
				if(change)setCursor(defaultCursor);
			}
			
			
			public void mouseClicked(MouseEvent e)
			{
				Object src = e.getSource();
				
				// Only labels registered in linkTargets open anything. Text fields also share this
				// listener but get only the cursor handling.
				if(src instanceof JLabel){
					JLabel label = (JLabel)src;
					final String url = linkTargets.get(label.getText());
					
					if(url != null){
						boolean open = true;
						
						//display special "copy/paste" dialog for registration link
						if(label.getText().indexOf(WEB_REGISTRATION_TEXT) > -1){
							CopyableTextField ctf = new CopyableTextField(url,Messages.getString("SanctRegistrationDialog_LAUNCH_WEB_REG"),Messages.getString("SanctRegistrationDialog_URL"),true);
							
							open = JOptionPane.showConfirmDialog(SanctRegistrationDialog.this,ctf,Messages.getString("SanctRegistrationDialog_TORMEVO_PRODUCT_REGISTRATION"),
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
						}
						
						//open link's URI in default browser later on the event thread
						if(open){
							
							// The browser is opened in a later event-queue run, after the click
							// and any confirmation dialog have finished. Only IOException from the
							// launcher is reported to the user.
							SwingUtilities.invokeLater(new Runnable(){
								public void run()
								{
									try {
										BrowserLauncher.openURL(url);
									}catch (IOException ioe) {
										JOptionPane.showMessageDialog(SanctRegistrationDialog.this,
				                           	Messages.getString("SanctRegistrationDialog_ERROR_LAUNCH_DEFAULT_BROWSER"),
			                               	Messages.getString("SanctRegistrationDialog_TORMEVO_LICENSE_REGISTRATION"),
			                               	JOptionPane.ERROR_MESSAGE);
									}
								}
							});
							
						}
					}
				}
			}
			
			
			public void mousePressed(MouseEvent e)
			{
			}
			
			public void mouseReleased(MouseEvent e)
			{
			}
		};
	}
	
	/**
	 * Validates the input, i.e. activation file or serial number/account
	 * data that was provided by the user. The status and error/success
	 * messages are updated on the UI and the flag indicating whether
	 * the configuration may be saved to the data file is also set.
	 */
	private void validateInput()
	{
		// A new task is started on every document change, that is, on every keystroke in a watched
		// field. A task carries no result from an earlier run.
		WizardCallbacks h = createValidationTask();
		BackgroundTask ht = new BackgroundTask(h);
		ht.start();
	}
	
	/**
	 * Enables all UI elements on <code>panelToEnable</code> and disables those
	 * on <code>panelToDisable</code> except <code>componentToKeep</code>.
	 * @param panelToEnable the panel to enable
	 * @param panelToDisable the panel to disable
	 * @param componentToKeep the child of <code>panelToDisable</code> to leave untouched
	 */
	private void setPanelsEnabled(JPanel panelToEnable,JPanel panelToDisable,Component componentToKeep)
	{
		// Disabling runs first, so a component shared by both calls would end up enabled. Only
		// direct children are touched; nested containers keep their own children's state.
		setChildrenEnabled(panelToDisable,componentToKeep,false);
		setChildrenEnabled(panelToEnable,null,true);
	}
	
	/**
	 * Enables or disables all components inside <code>c</code>.
	 * @param c the container component
	 * @param componentToKeep which child to leave untouched
	 * @param value the value to apply to children
	 */
	private void setChildrenEnabled(JPanel c,Component componentToKeep,boolean value)
	{
		Component ch[] = c.getComponents();
		
		for(int i=0; i<ch.length; i++){
			Component comp = ch[i];
			// componentToKeep lets the radio button of the disabled panel stay clickable, so the
			// user can switch back to that panel.
			if(comp != componentToKeep)
				comp.setEnabled(value);
		}
	}
	
	/**
	 * Opens a <code>JFileChooser</code> dialog to allow the user to select
	 * a license file for importing purposes.
	 */
	private void browseForFile()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				
		fileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f != null) {
					// Directories are accepted so the user can navigate. The match is
					// case-insensitive.
					return
							f.getName().toLowerCase().endsWith(SLIP_EXTENSION) || f.getName().toLowerCase().endsWith(TEXT_EXTENSION) || 
							f.getName().toLowerCase().endsWith(".eml") || f.isDirectory();
				}
				return false;
			}
			public String getDescription() {
				return Messages.getString("SlipFileTypes");
			}
		});
		fileChooser.setDialogTitle(Messages.getString("ImportLicenseDialogTitle"));
		
		fileChooser.showDialog(this, Messages.getString("ImportLicenseDialogOK"));
		selectedFile = fileChooser.getSelectedFile();
		
		// When the chooser returns no file, the path field is cleared. That change revalidates and
		// shows the "specify a file" error.
		selectedPath = selectedFile != null ? selectedFile.getAbsolutePath() : "";
		
		filePathField.setText(selectedPath);
	}
	
	/**
	 * Returns a task which registers the entered serial number with
	 * the entered account data.
	 * @return the registration task
	 */
	private WizardCallbacks createRegisterTask(){
		return new WizardCallbacks(){
			
			private String message;
			
			public void doInBackground()
			{
				//short delay before registering
				try{
					// The fixed 1.5 s pause keeps the indeterminate progress bar visible before
					// the registration result comes back.
					Thread.sleep(1500);
				}catch(java.lang.InterruptedException ie){
					//ignored
				}
				
				//copy UI fields to state
				Registrant userInfo = state.getUserInfo();
				// The login name is stored under both "uid" and "em"; there is no separate email
				// field.
				userInfo.setValue("uid", loginNameField.getText());
				userInfo.setValue("em", loginNameField.getText());
				// getPassword returns a char array, which is copied into a String for the state.
				userInfo.setValue("pw", new String(passwordField.getPassword()));
				
				state.setUserInfo(userInfo);
				state.setExistingMember(true);
				state.setRegistrationMethod(REGISTER_METHOD_ONLINE);
				state.setUnregisteredSerial(serialField.getText());
				
				message = "";
	
				//perform update
				if(state.doRegister()){
					message = REGISTRATION_SUCCESS_MESSAGE;
					
					//append imported slips to message
					for(int j=0; j < state.importedSlips.size(); j++)
						message += ((String)state.importedSlips.elementAt(j)) + '\n';
					
				}else{
					message = state.getLastError();
					state.registered = false;
				}
			}
			
			public void beforeStart()
			{
				//activate progress bar
				progressBar.setVisible(true);
				progressBar.setIndeterminate(true);
				
				//disable edit
				setChildrenEnabled(registerPanel,null,false);
				setChildrenEnabled(activationPanel,null,false);
				
				//disable button
				actionButton.setEnabled(false);
			}
			
			public void done()
			{
				//hide progress bar
				progressBar.setIndeterminate(false);
				progressBar.setVisible(false);
				
				//enable edit fields again
				setChildrenEnabled(registerPanel,null,true);
				setChildrenEnabled(activationPanel,null,true);
				
				//re-enable button
				actionButton.setEnabled(true);
				
				//display message
				if(state.getLastErrorCode() == 0){
					statusLabel.setForeground(Color.BLACK);
					setMode(FINISH_MODE);
				}
				
				statusLabel.setText(HTML_START + message + HTML_END);
			}
		};
	}
	
	/**
	 * Returns a task which imports the selected license file and reports
	 * the outcome on the UI.
	 * @return the import task
	 */
	private WizardCallbacks createImportTask(){
		
		return new WizardCallbacks(){
			
			private String message;
			private boolean succeeded;
			
			public void doInBackground()
	        {
	        	try{
	        		state.importSlip(selectedFile);
	        		
	        		//in trial mode also import all add-ons
	        		if(trialMode)
	        			licenseManager.importAllAddOns();
	        		
	        		//the imported license must match the host product
	        		if(!trialMode && !state.isHostProductRegistered()){
	        			String hostProductName = state.getHostProductName();
	        			if(hostProductName == null || hostProductName.equals(""))
	        				hostProductName = Messages.getString("ThisProduct");
	        			message = MessageFormat.format(Messages.getString("ImportMismatchMessage"), hostProductName);
	        			RegistrationLogger.warning(Messages.getString("SanctRegistrationDialog_IMPORT_FAILED") + message);
	        		}
	        	}catch(SanctException se){
		            message = Messages.getString("ImportFailed");
					// Falls back to the corrupted-key text when the exception carries no message,
					// so the status never shows "null". Only SanctException is caught here.
					message += (se.getMessage() != null ? se.getMessage() : Messages.getString("ImportFailedCorruptedLicenseKey"));
		            RegistrationLogger.error(Messages.getString("SanctRegistrationDialog_IMPORT_FAILED") + message);
		        }
	        	
	        	// message stays null only when importSlip succeeded and, outside trial mode, the
	        	// host product ended up registered. A host mismatch sets message, so it counts as
	        	// a failure even though no exception was thrown.
	        	if(message == null){
	        		RegistrationLogger.success(Messages.getString("SanctRegistrationDialog_IMPORT_SUCCEEDED"));
	        		message = Messages.getString("SanctRegistrationDialog_IMPORT_SUCCEEDED"); 
	        		state.saveData = true;
	        		succeeded = true;
	        	}
	        }
	        
	        public void beforeStart()
	        {
	        	//activate progress bar
				progressBar.setVisible(true);
				progressBar.setIndeterminate(true);
				
				//disable edit
				setChildrenEnabled(registerPanel,null,false);
				setChildrenEnabled(activationPanel,null,false);
				
				//disable button
				actionButton.setEnabled(false);
	        }
	        
	        public void done()
	        {
	        	//hide progress bar
				progressBar.setIndeterminate(false);
				progressBar.setVisible(false);
				
				//enable edit fields again
				setChildrenEnabled(registerPanel,null,true);
				setChildrenEnabled(activationPanel,null,true);
				
				//enable button
				actionButton.setEnabled(true);
				
				//display message
				if(succeeded == true){
					statusLabel.setForeground(Color.BLACK);
					setMode(FINISH_MODE);
				}
				statusLabel.setText(HTML_START + message + HTML_END);
	        }
		};
	}
	
	/**
	 * Returns a task which validates input data and updates
	 * the status of the UI based on its outcome.
	 * @return the validation task
	 */
	private WizardCallbacks createValidationTask(){
		return new WizardCallbacks(){
			
			private boolean valid;
			private String errorMessage;
			
			
			public void doInBackground()
			{
				if(registerRadio.isSelected()){
					
					String serial = serialField.getText();
					//be very strict for now
					valid =	serial.length() == SERIAL_LENGTH;
					if(valid){
						//check whether the serial belongs to the product
						boolean matches = state.isSerialForProduct(serial);
	
						if(!trialMode && matches == false)
							valid = false;
						
						if(errorMessage == null){
							
							int status = state.getSerialStatus(serial);
							
							//see if valid, or otherwise bad format...
							switch(status){
								case 0:
									//okay to proceed!
									errorMessage = null;
									valid = true;
								break;
								case 5:
									//invalid serial format
									errorMessage = Messages.getString("ERROR_INVALID_SERIAL");
								break;
								case 7:
									//already registered
									errorMessage = Messages.getString("ERROR_ALREADY_REG");
								break;
								case 8:
									//missing license data
									errorMessage = Messages.getString("ERROR_MISSING_DATA");
								break;
								default:
									errorMessage = Messages.getString("InternalError");
							}
						}
						
						//valid -> status = ok
						if(valid){
							//display trial message
							updateTrialMessage();
							
							//update the web registration link for the current serial
							updateVerifyLink();
							
							//must have account data too
							valid = !"".equals(loginNameField.getText().trim());
							
							if(!valid){
								errorMessage = Messages.getString("SanctRegistrationDialog_VALID_CG_ACCOUNT_ERROR");
							//password data must be valid too
							}else{
								// The password needs at least 4 characters. Together with the
								// LimitedDocument cap that gives 4 to MAX_FIELD_LENGTH (40)
								// characters.
								valid = passwordField.getPassword().length >= 4;
								
								if(!valid)
									errorMessage = Messages.getString("SanctRegistrationDialog_PLEASE_SPECIFY_PWD") + Messages.getString("SanctRegistrationDialog_DN_PWD_VALIDATION");
							}
						}
					}else{
						errorMessage = Messages.getString("SanctRegistrationDialog_SERIAL_NUMBER_ERROR");
					}
				}else if(activationRadio.isSelected()){
					String filePath = filePathField.getText();
					valid = !"".equals(filePath.trim());
						
					if(!valid)errorMessage = Messages.getString("SanctRegistrationDialog_SPECIFY_VALID_FILE");
					//check whether file exists and contains a valid extension
					else{
						File file = new File(filePath);
						
						if(file.exists()){
							//check extension
							if(file.getName().endsWith(SLIP_EXTENSION) ||
                                (file.getName().startsWith(ACT_FILE_PREFIX) && file.getName().endsWith(TEXT_EXTENSION))) {
								//only the file name is checked here, not its content
								selectedFile = file;
								valid = true;
							}else{
								errorMessage = Messages.getString("SanctRegistrationDialog_INVALID_ACT_FILE");
								selectedFile = null;
								valid = false;
							}
						}else{
							errorMessage = Messages.getString("SanctRegistrationDialog_FILE_DNE");
							selectedFile = null;
							valid = false;
						}
					}
				}
			}
			
			public void done()
			{
				//see if there's an error message
				if(errorMessage != null && !valid){
					statusLabel.setForeground(new java.awt.Color(255, 0, 0));
					statusLabel.setText(HTML_START + errorMessage + HTML_END);
				}else statusLabel.setText("");
				
				//adjust state based on validation's result
				state.saveData = valid;
				
				//config button
				actionButton.setEnabled(valid);
			}
			
			public void beforeStart()
			{
				//do nothing
			}
		};
	}
	
	/**
	 * Points the web registration link to the verify_email call for the current serial.
	 */
	private synchronized void updateVerifyLink()
	{
		StringBuilder sb = new StringBuilder(VERIFY_EMAIL_URL);
		// The result is VERIFY_EMAIL_URL + "?serial=" + serial + "+1+" + session id. For a serial
		// S and session id 42 that gives "...verify_email.jsp?serial=S+1+42". The serial text is
		// appended as typed, without any encoding.
		sb.append(QUERY_SEPARATOR).append(SERIAL_PARAM).append(serialField.getText()).append("+1+").append(licenseManager.getSessionId());
		
		//update link
		linkTargets.put(webRegLinkLabel.getText(), sb.toString());
	}
	
	/**
	 * Refreshes the trial days message component, which displays the
	 * amount of days left until the time sensitive serial number expires.
	 */
	private void updateTrialMessage()
	{
		//do not consider trial message if we are in trial mode
		if(trialMode){
			trialLabel.setText("");
			return;
			
		}
		
		int days = 0; String trialText = null;
		
		//consider host product for licensed/eval
		if(isCallerTrial()){
			days = getTrialDaysLeft(state.getCallerId(),state.getCallerSku());
			trialText = daysLeftFormat.format(new Object[]{Integer.valueOf(days)});
			trialLabel.setText(HTML_START + trialText + HTML_END);
			trialLabel.setVisible(true);
			
		}else{
			//regarding serial number
			days = getTrialDaysForSerial(serialField.getText());
			
			// -1 (unparseable serial) and an empty field clear the label. 0 shows the
			// register-to-activate warning. A positive count shows the days-left text.
			if(days >= 0 && !serialField.getText().equals("")){
				if(days > 0){
					trialText = daysLeftFormat.format(new Object[]{Integer.valueOf(days)});
					trialLabel.setText(HTML_START + trialText + HTML_END);
					trialLabel.setVisible(true);
				}else{
					trialText = Messages.getString("SanctRegistrationDialog_REGISTER_TO_ACTIVATE_WARNING");
					trialLabel.setText(HTML_START + trialText + HTML_END);
					trialLabel.setVisible(true);

				}
			}else{
				trialLabel.setText("");
			}
		}
	}
	
	/**
	 * Returns the number of remaining days for the <code>callerId/callerSku</code>
	 * tuple.
	 * @param callerId the product code of the product whose trial info will be sought
	 * @param callerSku the SKU number
	 * @return the number of days left for the specified caller
	 */
	public int getTrialDaysLeft(int callerId,int callerSku){
	    int trialDaysLeft = 0;

    	// Ids must be positive and SKUs non-negative. Anything else, and any product that is
    	// missing, not temporary or not active, yields 0 days.
    	if( (callerId > 0) && (callerSku > -1) ){
    		Product product = licenseManager.getProductInfo(callerId,callerSku);
    		
    	    if(product != null && product.isTemporary()){
    	    	    if(licenseManager.isActive(product))
    	    	    	trialDaysLeft = product.getDaysLeft();
    	    }
	    }
        
        return trialDaysLeft;
    }
	
	/**
	 * Returns the number of remaining days for the specified serial number.
	 * @param serial the serial number String
	 * @return the number of remaining days, or -1 if the serial is invalid
	 */
	private int getTrialDaysForSerial(String serial){
		int days = 0;
		SerialNumber sn = null;
		
		if(serial != null && !serial.equals("")){
			try
			{
                sn = new Serial(serial);
            }
            catch(Exception e)
            {
                // Any exception from the Serial constructor is taken as an unparseable serial.
                return -1;  //invalid serial
            }
		}
		
		// A trial serial, or a serial whose host product is not an active temporary license,
		// yields 0. The caller then shows the register-to-activate warning for it.
		if(sn != null && !sn.isTrial()){
			days = getTrialDaysLeft(sn.getHostProductId(), sn.getHostSkuId() );
		}
		
		return days;
	}
	
	/**
	 * Returns whether the calling product is an active temporary license.
	 * @return <code>true</code> if trial, <code>false</code> otherwise 
	 */
	public boolean isCallerTrial(){
		int callerId = this.state.getCallerId();
		int callerSku = this.state.getCallerSku();
		
		// Without a license manager the caller is never treated as a trial.
		if(licenseManager == null)
			return false;
		
		Product product = licenseManager.getProductInfo(callerId,callerSku);
	    
	    //true iff the product is temporary and active
	    return (product != null) && product.isTemporary() && licenseManager.isActive(product);
	}
	
}

/*
 * A modal Swing dialog that shows a license manager's serial numbers, product suites and network
 * licenses as a tree, and lets the user add, remove, register, import, enable, delete, check out
 * and check in licenses. reloadTree rebuilds the whole tree from licenseManager queries. Each
 * action changes the manager, sets the shared dirty flag and then calls reloadTree and updateMenus
 * to redraw the tree and reset menu enablement. Selecting a node goes through
 * ProductSelectionListener into HelpPanel, which shows an HTML detail table for a product or a
 * help text chosen by the node kind. The nested LicenseNode carries each row's kind, borrow state
 * and product, and decides which menu items and popup actions apply. At close, confirmDiscard uses
 * dirty to decide between synching, reverting and staying open.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.mgr.BorrowFile;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.sui.help.FlexHelp;
import com.tormevo.sanctuary.lm.sui.help.HelpContent;
import com.tormevo.sanctuary.lm.sui.help.LocalHelpFile;
import com.tormevo.sanctuary.lm.sui.help.LocationHelp;
import com.tormevo.sanctuary.lm.sui.help.TableHelp;
import com.tormevo.sanctuary.lm.sui.help.TitleHelp;
import com.tormevo.sanctuary.lm.sui.wizard.Availability;
import com.tormevo.sanctuary.lm.sui.wizard.Icons;
import com.tormevo.sanctuary.lm.sui.wizard.Images;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog;
import com.tormevo.sanctuary.lm.util.BrowserLauncher;
import com.tormevo.sanctuary.lm.util.UpperCaseFilter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/********************************************************************************
 * Dialog that shows and manages the serial numbers and product licenses of a
 * SanctLicenseManager.
 ********************************************************************************
 */
public class LicenseDialog extends JDialog {

	/**
	 * Looked up by key through Messages when the class loads; also used as the title of the save
	 * prompt in confirmDiscard.
	 */
	public static String dialogTitle = Messages.getString("LicenseDialogTitle");
	/**
	 * Title of every error box shown by checkOut when a checkout fails.
	 */
	public static String invalidCheckoutTitle = Messages
			.getString("InvalidCheckoutTitle");
	/**
	 * Title used by CheckoutPanel.showError for rejected user name or hours input.
	 */
	public static String invalidEntryTitle = Messages
			.getString("InvalidEntryTitle");
	public static String deleteSuiteTitle = Messages.getString("DeleteSuite");
	/**
	 * This question and confirmCheckinTitle form the prompt shown before a check-in, both from the
	 * Suite menu and from CheckInAction in the popup.
	 */
	public static String continueCheckInQuestion = Messages
			.getString("ContinueCheckInQuestion");
	public static String confirmCheckinTitle = Messages
			.getString("ConfirmCheckinTitle");
	/**
	 * Title of the deletion confirmations asked by deleteAll and deleteNode.
	 */
	public static String confirmDeletionTitle = Messages
			.getString("ConfirmDeletionTitle");
	/**
	 * resetPanes sets this on both help panes, so strings passed to setText are rendered as HTML.
	 */
	public static final String htmlContentType = "text/html; charset=UTF-8";
	/**
	 * Every action reads from and writes to this manager, and reloadTree builds the tree only from
	 * what it returns.
	 */
	private SanctLicenseManager licenseManager = null;
	/**
	 * Stored by the constructor into a static field, so the most recently constructed dialog's
	 * value holds for every instance.
	 */
	private static boolean readOnly = false;
	/**
	 * Static like readOnly, so the sizes passed to the last constructed dialog overwrite earlier
	 * ones.
	 */
	private static int mainWidth = 0;
	private static int mainHeight = 0;
	/**
	 * Passed unchanged to SanctRegistrationDialog when registerSerials opens the registration
	 * wizard.
	 */
	private static int dialogFlags = 0;
	/**
	 * Set as the icon of the hidden parent frame that registerSerials creates for the registration
	 * wizard.
	 */
	private static Image iconImage = null;
	/**
	 * Becomes true only after a successful save and false again after revert; isSynced reports it
	 * to callers.
	 */
	private boolean synced = false;
	/**
	 * Dialog-wide product that has a license and a borrower, or that is an isFlexlmInfo product.
	 * It is set by the scan in addProductNodes and by findBorrowedProduct, and once set,
	 * findBorrowedProduct returns it for every node. revert uses it to carry borrower and license
	 * across a reload, and fillRows uses it for the hours-left row.
	 */
	private Product borrowedProduct;
	private Registrant registrant = null;
	/**
	 * Count of entries passed to addProductNodes, the isEnterpriseInfo products. deleteNode counts
	 * it down and removes the serial with the last one. deleteAll adds an extra note to its prompt
	 * while the count is positive.
	 */
	private int offlineCount = 0;
	/**
	 * Cached by reloadTree and shown through TableHelp when a serial node is selected.
	 */
	private int unregisteredCount = 0;
	/**
	 * Bit mask tested with hasFlag. Bit 1 turns on popups and bit 8 adds the add-on group. Only
	 * when all bits of 15 are set are registered suites included in enabling and toggling.
	 */
	private int features = 0;
	/**
	 * 3,600,000 ms; converts borrow durations between milliseconds and hours, e.g. 7,200,000 ms
	 * left is 2 hours.
	 */
	private static long millisPerHour = 1 * 60 * 60 * 1000;
	/**
	 * Preferred height of both split sides and the base for the help panel's divider position.
	 */
	private static int dialogHeight = 475;
	JSplitPane splitPane;
	JTree tree;
	/**
	 * A single instance for the dialog's life; it keeps the last selected node and product between
	 * selection events.
	 */
	ProductSelectionListener selectionListener = new ProductSelectionListener();
	HelpPanel helpPanel = null;
	/**
	 * Hidden root; reloadTree clears and refills its children, so no group or product node
	 * survives a reload.
	 */
	LicenseNode rootNode = null;
	JMenuBar menuBar = new JMenuBar();
	/**
	 * Each menu item is built from a label and the first character of a separate mnemonic message,
	 * so every mnemonic message must be non-empty or charAt(0) throws.
	 */
	JMenu fileMenu = new JMenu(Messages.getString("MenuFile"));
	JMenuItem openItem = new JMenuItem(Messages.getString("MenuOpen"),
			Messages.getString("MenuOpenMnemonic").charAt(0));
	JMenuItem saveItem = new JMenuItem(Messages.getString("MenuSave"),
			Messages.getString("MenuSaveMnemonic").charAt(0));
	JMenuItem saveAsItem = new JMenuItem(Messages.getString("MenuSaveAs"),
			Messages.getString("MenuSaveAsMnemonic").charAt(0));
	JMenuItem exitItem = new JMenuItem(Messages.getString("MenuExit"), Messages
			.getString("MenuExitMnemonic").charAt(0));
	JMenu serialMenu = new JMenu(Messages.getString("MenuSerial"));
	JMenuItem addSerialItem = new JMenuItem(Messages.getString("MenuAdd"),
			Messages.getString("MenuAddMnemonic").charAt(0));
	JMenuItem removeSerialItem = new JMenuItem(Messages.getString("MenuRemove"),
			Messages.getString("MenuRemoveMnemonic").charAt(0));
	JMenuItem registerItem = new JMenuItem(Messages
			.getString("MenuRegister"), Messages.getString(
			"MenuRegisterMnemonic").charAt(0));
	JMenu suiteMenu = new JMenu(Messages.getString("MenuSuite"));
	/**
	 * Enabled or disabled for the current node by applyMenuState, and disabled by updateMenus when
	 * nothing is selected.
	 */
	JMenuItem deleteItem = new JMenuItem(Messages.getString("MenuDelete"),
			Messages.getString("MenuDeleteMnemonic").charAt(0));
	JMenuItem deleteAllItem = new JMenuItem(Messages.getString("MenuDeleteAll"),
			Messages.getString("MenuDeleteAllMnemonic").charAt(0));
	JMenuItem importItem = new JMenuItem(Messages.getString("MenuImport"),
			Messages.getString("MenuImportMnemonic").charAt(0));
	/**
	 * updateMenus enables this only when there is at least one product to enable.
	 */
	JMenuItem licEnableItem = new JMenuItem(Messages
			.getString("MenuLicEnable"), Messages.getString(
			"MenuLicEnableMnemonic").charAt(0));
	/**
	 * Submenu of the Suite menu. applyMenuState enables it only for concurrent nodes that are not
	 * isFlexlm, and chooses among its three items by borrow state.
	 */
	JMenu concurrentMenu = new JMenu(Messages.getString("SubMenuConc"));
	JMenuItem checkOutItem = new JMenuItem(Messages
			.getString("MenuCheckOutLicense"), Messages.getString(
			"CheckOutLicenseMnemonic").charAt(0));
	JMenuItem checkInItem = new JMenuItem(Messages
			.getString("MenuCheckInLicense"), Messages.getString(
			"CheckInLicenseMnemonic").charAt(0));
	JMenuItem refreshItem = new JMenuItem(Messages
			.getString("MenuRefreshTimeLimit"), Messages.getString(
			"RefreshTimeLimitMnemonic").charAt(0));
	JMenu helpMenu = new JMenu(Messages.getString("MenuHelp"));
	JMenuItem aboutItem = new JMenuItem(Messages.getString("MenuAbout"),
			Messages.getString("MenuAboutMnemonic").charAt(0));
	/**
	 * Loaded once per class through the Images helper, and turned into dotIcon just below.
	 */
	final static Image dotImage = Images.loadImage(LicenseDialog.class,
			"dotdotdot.gif");
	final static Icon dotIcon = Icons.fromImage(dotImage);
	/**
	 * Set by every action that changes the manager and cleared by a successful save.
	 * confirmDiscard prompts before closing only while it is true.
	 */
	boolean dirty = false;
	private static final MessageFormat browserFailedFormat = new MessageFormat(
			Messages.getString("BrowserAttemptFailed"));
	private static final String regKeyParam = "&regkey=";
	private static final String regSerialParam = "?regserial=";

	/**
	 * Stores the arguments, turns on window events and builds the UI. An exception from buildUI is
	 * only printed, so the constructor never throws it.
	 */
	public LicenseDialog(Frame parent, SanctLicenseManager licenseManager,
			int width, int height, int flags, boolean readOnly, Image icon,
			int features) {
		super(parent, dialogTitle, true);
		this.licenseManager = licenseManager;
		mainWidth = width;
		mainHeight = height;
		dialogFlags = flags;
		LicenseDialog.readOnly = readOnly;
		iconImage = icon;
		this.features = features;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			buildUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies a look and feel by class name. Any failure is swallowed, and the current look and
	 * feel stays.
	 */
	public static void setLookAndFeel(String laf) {
		try {
			UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the menus, the tree on the left and the help panel on the right, wires one listener
	 * to every menu item, then fills the tree. The order matters: reloadTree and updateMenus need
	 * tree, rootNode, helpPanel and the menu items to exist.
	 */
	private void buildUI() throws Exception {

		this.setSize(new Dimension(850, dialogHeight));
		this.setTitle(dialogTitle);
		// Closing the window goes through exit, so unsaved changes are offered for saving before
		// the dialog is disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent w) {
				exit();
			}
		});

		fileMenu.setMnemonic(Messages.getString("MenuFileMnemonic").charAt(0));
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);

		serialMenu
				.setMnemonic(Messages.getString("MenuSerialMnemonic").charAt(0));
		serialMenu.add(addSerialItem);
		serialMenu.add(removeSerialItem);
		serialMenu.add(registerItem);

		suiteMenu.setMnemonic(Messages.getString("MenuSuiteMnemonic").charAt(0));
		suiteMenu.add(importItem);
		suiteMenu.addSeparator();
		concurrentMenu.setMnemonic(Messages.getString("SubMenuConcMnemonic")
				.charAt(0));
		concurrentMenu.add(checkOutItem);
		concurrentMenu.add(checkInItem);
		concurrentMenu.add(refreshItem);
		suiteMenu.add(concurrentMenu);
		helpMenu.setMnemonic(Messages.getString("MenuHelpMnemonic").charAt(0));
		helpMenu.add(aboutItem);

		menuBar.add(fileMenu);
		menuBar.add(serialMenu);
		menuBar.add(suiteMenu);
		menuBar.add(helpMenu);
		this.setJMenuBar(menuBar);
		// The root is hidden by setRootVisible(false), so its children, the groups, appear as the
		// top rows.
		rootNode = new LicenseNode(LicenseNode.KIND_ROOT, "");
		tree = new JTree(rootNode);
		tree.setRootVisible(false);
		JScrollPane treePane = new JScrollPane(tree);
		treePane.setPreferredSize(new Dimension(350, dialogHeight));

		NodeCellRenderer nodeRenderer = new NodeCellRenderer();
		tree.setCellRenderer(nodeRenderer);
		tree.setEditable(false);
		// Single selection matches getSelectedNode and refreshTree, which only ever read the first
		// selected row.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(selectionListener);
		// The popup trigger is checked on both press and release because, per the Swing MouseEvent
		// contract, it arrives on press on some platforms and on release on others.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handleMouse(e);
			}

			public void mouseReleased(MouseEvent e) {
				handleMouse(e);
			}

			private void handleMouse(MouseEvent e) {
				boolean isPopupTrigger = e.isPopupTrigger();
				// On a popup trigger, the current selection is cleared and the row under the
				// pointer is selected, so the popup and menus act on the clicked node.
				if (isPopupTrigger) {
					removeSelectedRows();
				}
				// getRowForLocation returns -1 off the rows, where getPathForLocation gives null.
				// The cast is therefore done only when r is not -1.
				int r = tree.getRowForLocation(e.getX(), e.getY());
				if (isPopupTrigger) {
					tree.addSelectionRow(r);
				}

				TreePath selectedPath = tree.getPathForLocation(e.getX(), e
						.getY());
				LicenseNode node = null;
				if (r != -1) {
					node = (LicenseNode) selectedPath.getLastPathComponent();
				}

				// Menu state follows the node under the pointer on every press and release, not
				// only on selection changes. A click on empty space disables Delete and the
				// concurrent submenu.
				if (node != null) {
					node.applyMenuState();
				} else {
					concurrentMenu.setEnabled(false);
					deleteItem.setEnabled(false);
				}

				if (isPopupTrigger && node != null) {
					node.showPopup(e);
				}

			}
		};
		tree.addMouseListener(mouseAdapter);
		helpPanel = new HelpPanel();
		helpPanel.setPreferredSize(new Dimension(500, dialogHeight));

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane,
				helpPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(350);

		treePane.setMinimumSize(new Dimension(200, 200));
		getContentPane().add(splitPane);
		// One listener compares the event source against each item field in turn. A source that
		// matches no field does nothing.
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == openItem)
					openFile();
				else if (e.getSource() == saveItem)
					save();
				else if (e.getSource() == saveAsItem)
					saveAs();
				else if (e.getSource() == exitItem)
					exit();
				else if (e.getSource() == addSerialItem)
					addSerial();
				else if (e.getSource() == removeSerialItem)
					removeSerial();
				else if (e.getSource() == registerItem) {
					registerSerials(null);
				}
				else if (e.getSource() == importItem)
					importData();
				else if (e.getSource() == licEnableItem)
					enableProducts();
				else if (e.getSource() == deleteItem)
					deleteSelected();
				else if (e.getSource() == deleteAllItem)
					deleteAll();
				else if (e.getSource() == checkOutItem) {
					checkOutSelected();
				} else if (e.getSource() == checkInItem) {
					checkInSelected();
				} else if (e.getSource() == refreshItem) {
					refreshTree();
				}
				else if (e.getSource() == aboutItem)
					showAbout();
			}
		};

		openItem.addActionListener(menuListener);
		saveItem.addActionListener(menuListener);
		saveAsItem.addActionListener(menuListener);
		exitItem.addActionListener(menuListener);
		addSerialItem.addActionListener(menuListener);
		removeSerialItem.addActionListener(menuListener);
		registerItem.addActionListener(menuListener);
		deleteItem.addActionListener(menuListener);
		deleteAllItem.addActionListener(menuListener);
		checkOutItem.addActionListener(menuListener);
		checkInItem.addActionListener(menuListener);
		refreshItem.addActionListener(menuListener);
		importItem.addActionListener(menuListener);
		licEnableItem.addActionListener(menuListener);
		aboutItem.addActionListener(menuListener);

		helpMenu.setVisible(false);

		// First fill, then menu state, then pack, which sizes the dialog to the preferred sizes of
		// the tree pane and help panel.
		reloadTree();
		updateMenus();
		pack();

	}

	/**
	 * Clears the current selection rows so that a following addSelectionRow leaves exactly one row
	 * selected.
	 */
	void removeSelectedRows() {
		int[] rows = tree.getSelectionRows();
		tree.removeSelectionRows(rows);
	}

	/**
	 * Rebuilds the top-level groups in a fixed order: unlicensed products, unregistered serials,
	 * one node per registered suite, network groups from addProductNodes, then add-on products.
	 * Every group is then expanded. Nodes are recreated each time, so a LicenseNode held from
	 * before a call, for example by a popup action, is detached from the tree afterwards.
	 */
	void reloadTree() {
		rootNode.removeAllChildren();
		int parentIndex = 1;
		List networkProducts = new ArrayList();

		// Products from the no-argument getProductInfoSet are split here. isEnterpriseInfo
		// products go to the network groups. Temporary products, those with no days left and those
		// with an xprd attribute go to the unlicensed group. Others get no node from this list.
		Product[] unlicensed = licenseManager.getProductInfoSet();
		List tempItems = new ArrayList();
		LicenseNode unlicensedNode = null;
		if (unlicensed.length > 0) {
			for (int i = 0; i < unlicensed.length; i++) {
				if (unlicensed[i].isEnterpriseInfo()) {
					networkProducts.add(unlicensed[i]);
					parentIndex++;
				} else if (unlicensed[i].isTemporary()
						|| unlicensed[i].getDaysLeft() <= 0
						|| unlicensed[i].getCustomAttributeValue("xprd") != null) {
					tempItems.add(unlicensed[i]);
				}
			}
			// The unlicensed group is added only when at least one product qualified, so an empty
			// group never appears.
			if (tempItems.size() > 0) {
				unlicensedNode = new LicenseNode(tempItems,
						LicenseNode.KIND_UNLICENSED, Messages
								.getString("UnlicensedProducts"));
				rootNode.add(unlicensedNode);
			}
		}
		Product[] addOnProds = null;
		// The add-on set is fetched only when feature bit 8 is set, passing two fixed arguments
		// and the current dirty flag to the manager.
		if (hasFlag(features, 8)) {
			addOnProds = licenseManager
					.getAddOnProductInfoSet(-5120302, -234302, dirty);
		}
		SerialNumber[] unregisteredSerials = licenseManager
				.getUnregisteredSerialSet();
		// Cached for the serial help text that ProductSelectionListener shows.
		unregisteredCount = unregisteredSerials.length;

		if (unregisteredSerials.length > 0) {
			LicenseNode unregisteredNode = new LicenseNode(
					unregisteredSerials, LicenseNode.KIND_UNREGISTERED, Messages
							.getString("UnregisteredSN"));
			rootNode.add(unregisteredNode);
		}
		SerialNumber[] registeredSerials = licenseManager
				.getRegisteredSerialSet();
		// For each registered serial, the suite of products under that serial is fetched.
		for (int index = 0; index < registeredSerials.length; index++) {
			Product[] flatSuite = licenseManager
					.getProductInfoSet(registeredSerials[index].getSerial());
			// basic (networked) licenses are listed with the network nodes
			if (flatSuite != null && flatSuite.length > 0
					&& flatSuite[0].getTermTypeId() != 7) {
				String serialNumber = registeredSerials[index] == null ? ""
						: registeredSerials[index].getSerial();
				// Caption: the suite label for more than one product, else the product label, then
				// the ProductSuite text, then the pkgtitle attribute or else the product and SKU
				// labels. For one product "X", SKU "Pro" and no pkgtitle, this gives ProductLabel
				// + ProductSuite + "X Pro".
				String objectType = flatSuite.length > 1 ? Messages
						.getString("SuiteLabel") : Messages
						.getString("ProductLabel");
				String productName = flatSuite[0]
						.getCustomAttributeValue("pkgtitle") != null ? flatSuite[0]
						.getCustomAttributeValue("pkgtitle")
						: (flatSuite[0].getProductIdLabel() + " "
								+ flatSuite[0].getSkuLabel());
				LicenseNode registeredNode = null;
				// Only suites whose first product has days left get a node, so a registered suite
				// whose first product has run out is not listed.
				if (flatSuite != null && flatSuite.length > 0
						&& flatSuite[0].getDaysLeft() > 0) {
					registeredNode = new LicenseNode(flatSuite,
							LicenseNode.KIND_REGISTERED, objectType
									+ Messages.getString("ProductSuite")
									+ productName + "");
					rootNode.add(registeredNode);
					parentIndex++;
				}
			}
		}
		// Network groups are added after the registered suites, so they always follow them in the
		// tree.
		if (networkProducts != null)
			addProductNodes(parentIndex, networkProducts);
		if (addOnProds != null && addOnProds.length > 0) {
			LicenseNode addOnNode = new LicenseNode(addOnProds,
					LicenseNode.KIND_ADDON_LIST, Messages
							.getString("AddonLicenses"));
			rootNode.add(addOnNode);
		}

		// Expand all top-level nodes
		Enumeration nodes = rootNode.children();
		LicenseNode toprow;
		while (nodes.hasMoreElements()) {
			toprow = (LicenseNode) nodes.nextElement();
			TreePath rowPath = new TreePath(toprow.getPath());
			tree.expandPath(rowPath);
		}

		// Children were changed directly on the nodes without model events, so updateUI makes the
		// tree re-read the model and drop stale row sizes.
		tree.updateUI();
	}

	/**
	 * Returns true as soon as one product in the list reports descendantOf the candidate. A null
	 * candidate or list returns false.
	 */
	private boolean containsDescendant(Product candidate, List products) {
		if (candidate == null || products == null)
			return false;
		for (Iterator i = products.iterator(); i.hasNext();) {
			Product p = (Product) i.next();
			if (p.descendantOf(candidate))
				return true;
		}
		return false;
	}

	/**
	 * Adds one node for each group of products sharing product, SKU, version
	 * and license type.
	 */
	void addProductNodes(int parentIndex, List products) {
		// groupedProducts records every product already placed in a group. Each product therefore
		// lands in exactly one node, grouped under the first product in list order that has the
		// same key.
		List groupedProducts = new ArrayList(products.size());
		// Counts products, not groups; five products in two groups still give 5.
		offlineCount = products.size();
		Object productOrSuite;
		Product prod;
		String nodeCaption;
		List logicalProducts;
		for (Iterator i = products.iterator(); i.hasNext();) {
			productOrSuite = null;
			productOrSuite = i.next();
			// Entries that are not Products are skipped, both here and in the inner scan.
			if (!(productOrSuite instanceof Product))
				continue;
			prod = (Product) productOrSuite;
			logicalProducts = new ArrayList(products.size());
			if (groupedProducts.contains(prod))
				continue;

			logicalProducts.add(prod);
			groupedProducts.add(prod);
			int kind = -1;
			String termType = "";
			// A non-zero license type with server type 0 or 1 makes a named-user group. Any other
			// combination, including every license type 0, makes a concurrent group. For example,
			// license type 2 with server type 1 is named user, and license type 0 is concurrent.
			if (prod.getLicenseType() != 0
					&& (prod.getLserverType() == 0 || prod
							.getLserverType() == 1)) {
				kind = LicenseNode.KIND_NAMED_USER;
				termType = Messages.getString("NamedUserLicense");
			} else {
				kind = LicenseNode.KIND_CONCURRENT;
				termType = Messages.getString("ConcurrentLicense");
			}
			nodeCaption = prod.getProduct() + "_" + prod.getSku() + "_"
					+ prod.getVersion();
			// Grouping key; product "P", SKU "S", version "3" and license type 0 give "P_S_3_0".
			String productID = nodeCaption + "_" + prod.getLicenseType();
			Product product;
			Object pObj;
			// Find the product that is checked out or has a Flexlm license
			for (Iterator i2 = products.iterator(); i2.hasNext();) {
				pObj = null;
				pObj = i2.next();
				if (!(pObj instanceof Product))
					continue;
				product = (Product) pObj;
				if (product != null
						&& ((product.getLicense() != null && ((OrderedProductInfo) product)
								.getBorrower() != null) || product
								.isFlexlmInfo())) {
					borrowedProduct = product;
				}

				// The outer product was added to groupedProducts first, so it is skipped here
				// rather than added twice.
				if (groupedProducts.contains(product))
					continue;
				//	Check Product, Sku, Version and Lic Type whether same or not
				//	Used to identify the similar product
				else if (productID.equals(product.getProduct() + "_"
						+ product.getSku() + "_" + product.getVersion() + "_"
						+ product.getLicenseType())) {
					logicalProducts.add(product);
					groupedProducts.add(product);
				}
			}
			String objectType = logicalProducts.size() > 1 ? Messages
					.getString("NetSuiteLabel") : Messages
					.getString("NetProductLabel");

			// Caption of five space-separated parts: license term, network label, product or suite
			// label, license label with dash, then the product_sku_version text.
			nodeCaption = MessageFormat.format("{0} {1} {2} {3} {4}", new Object[] {
					termType, 
					Messages.getString("NetworkLabel"),
					objectType,
					Messages.getString("LicenseLabel")
							+ Messages.getString("dash"), nodeCaption});
			LicenseNode groupNode = new LicenseNode(logicalProducts, kind,
					nodeCaption);
			rootNode.add(groupNode);
			parentIndex++;
		}
	}

	/**
	 * Value cached by the most recent reloadTree.
	 */
	int getUnregisteredCount() {
		return unregisteredCount;
	}

	/**
	 * Comma separated product labels of at most the first five products.
	 */
	static String productLabels(Product[] products) {
		StringBuffer labels = new StringBuffer();
		// Seven products A to G give max 5 and "A, B, C, D, E..."; two products give "A, B" with
		// no trailing mark.
		int max = products.length > 5 ? 5 : products.length;
		for (int i = 0; i < max; i++) {
			if (products[i] != null) {
				labels.append(products[i].getProductIdLabel());
				if (i < max - 1)
					labels.append(", ");
				else if (max < products.length)
					labels.append("...");
			}
		}
		return labels.toString();
	}

	/**
	 * Recomputes menu enablement from the manager and the current selection; it is called after
	 * each change and reload.
	 */
	void updateMenus() {
		List unregisteredSerials = unregisteredSerials(licenseManager,
				licenseManager.getSerialSet());
		// Remove is enabled when at least one serial in the full set is not registered.
		removeSerialItem.setEnabled(unregisteredSerials.size() > 0);
		registerItem.setEnabled(licenseManager.anyUnregistered());
		int tempCount = 0;
		// With every bit of 15 set, the manager's product count (argument false) decides.
		// Otherwise the number of temporary products decides. Features 15 uses the count; features
		// 9 uses the temporary set.
		if (hasFlag(features, 15)) {
			tempCount = licenseManager.getProductInfoCount(false);
		} else {
			tempCount = licenseManager.getTempProductInfoSet().length;
		}
		// enable only if we have something to enable
		licEnableItem.setEnabled(tempCount > 0);
		// The selected node decides Delete and the concurrent submenu; with no selection both are
		// disabled.
		LicenseNode selectedNode = getSelectedNode();
		if (selectedNode != null) {
			selectedNode.applyMenuState();
		} else {
			deleteItem.setEnabled(false);
			concurrentMenu.setEnabled(false);
		}
	}

	void showAbout() {

	}

	/**
	 * Offers a file chooser and passes an approved file to loadFile. The tree and menus are
	 * rebuilt whether or not a file was chosen.
	 */
	void openFile() {
		JFileChooser fileChooser = new JFileChooser();
		if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
			File openFile = fileChooser.getSelectedFile();
			loadFile(openFile);
		}
		reloadTree();
		updateMenus();
	}

	void loadFile(File file) {
	}

	/**
	 * Writes the manager's state through synch. On success it clears dirty and returns true. On
	 * SanctException it shows the message and returns synced as an earlier save or revert left it.
	 */
	boolean save() {
		try {
			licenseManager.synch();
			dirty = false;
			synced = true;
		} catch (SanctException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), Messages
					.getString("InternalErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return synced;
		}

		return synced;
	}

	boolean saveAs() {
		return false;
	}

	/**
	 * Returns whether closing may go ahead. It returns true at once when nothing changed. Yes
	 * returns the result of save. No reverts the manager to its stored state and returns true.
	 * Cancel or closing the prompt returns false, so the dialog stays open.
	 */
	boolean confirmDiscard() {

		if (!dirty)
			return true;

		int choice = JOptionPane.showConfirmDialog(this, Messages
				.getString("SaveChangesPrompt"), dialogTitle,
				JOptionPane.YES_NO_CANCEL_OPTION);

		switch (choice) {
		case JOptionPane.YES_OPTION:
			return save();
		case JOptionPane.NO_OPTION:
			revert();
			return true;
			// user chose cancel or closed dialog
		default:
			return false;
		}
	}

	public void exit() {
		// Set before asking, so when the user cancels, the window's default close handling does
		// not hide the dialog after windowClosing returns.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// ask whether to save data
		if (confirmDiscard())
			dispose();
	}

	/**
	 * Drops in-memory changes by clearing and reloading the manager. It then copies the borrower
	 * and license of borrowedProduct onto the reloaded product with the same product and SKU IDs,
	 * so a current checkout is kept. The manager must return a product for those IDs.
	 */
	public synchronized void revert() {
		try {
			licenseManager.clear();
			licenseManager.load();
			if (borrowedProduct != null) {
				Product reloadedProd = licenseManager.getProductInfo(
						borrowedProduct.getProductId(), borrowedProduct
								.getSkuId());
				BorrowFile borrower = ((OrderedProductInfo) borrowedProduct)
						.getBorrower();
				NetworkedLicense license = borrowedProduct.getLicense();
				if (borrower != null)
					((OrderedProductInfo) reloadedProd).setBorrower(borrower);
				if (license != null)
					reloadedProd.setLicense(license);
			}
		} catch (SanctException e) {
			JOptionPane
					.showMessageDialog(
							this,
							Messages.getString("CorruptedLicenseMessage"),
							Messages.getString("InternalErrorTitle"),
							JOptionPane.ERROR_MESSAGE);
		}
		// Reset whether or not the reload succeeded.
		synced = false;
	}

	public boolean isSynced() {
		return synced;
	}

	/**
	 * Opens CheckoutPanel in a validated wizard. The panel's isAvailable performs the borrow
	 * itself, so after OK this method only inspects the license the panel holds. A null license, a
	 * non-zero error code or no borrowing time left each show an error. Otherwise the node state
	 * and tree are refreshed and success is reported.
	 */
	private void checkOut(LicenseNode node) {
		Product prod = node.findBorrowedProduct();
		CheckoutPanel checkoutPane = new CheckoutPanel(prod);
		if (WizardDialog.showValidatedDialog(this, Messages
				.getString("CheckoutLicenseDialogTitle"), checkoutPane,
				checkoutPane) == true) {
			NetworkedLicense l = checkoutPane.getLicense();
			if (l == null) {
				JOptionPane.showMessageDialog(this, Messages
						.getString("InvalidLicenseMessage"),
						invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
				return;
			} else if (l.getErrorCode() != 0) {
				JOptionPane.showMessageDialog(this, l.getErrorMessage(),
						invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Remaining borrow time in milliseconds; zero or less means the borrow did not take
			// effect.
			long borrowed = l.getBorrowingLeft();
			if (borrowed <= 0) {
				JOptionPane.showMessageDialog(this, Messages
						.getString("CheckoutFailedMessage"),
						invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				node.updateState(prod);
				refreshTree();
				JOptionPane.showMessageDialog(this, Messages
						.getString("CheckoutSuccessMessage"), Messages
						.getString("LicenseCheckoutTitle"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Only concurrent nodes can be checked out; for any other selection the menu item does
	 * nothing.
	 */
	private void checkOutSelected() {
		LicenseNode node = getSelectedNode();
		if (node != null && node.getKind() == LicenseNode.KIND_CONCURRENT) {
			checkOut(node);
		}
	}

	/**
	 * Returns a borrowed license by borrowing it for zero milliseconds, passing the host name when
	 * the manager is node locked. Only license type 0 is handled; other types return without
	 * action. Nothing happens when no borrowed product or license is found.
	 */
	private void checkIn(LicenseNode node) {
		Product prod = node.findBorrowedProduct();
		if (prod == null || prod.getLicense() == null) {
			return;
		}
		NetworkedLicense l = prod.getLicense();
		if (prod.getLicenseType() == 0) {
			int returnValue = 0;
			if (licenseManager.isNodeLocked()) {
				returnValue = l.borrow(0L, licenseManager.getHostName());
			} else {
				returnValue = l.borrow(0L);
			}
			// a non-zero status indicates failure
			if (returnValue != 0) {
				JOptionPane.showMessageDialog(this, Messages
						.getString("CheckinError"), Messages
						.getString("InvalidCheckinTitle"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			node.updateState(prod);
			refreshTree();
		}
	}

	private void checkInSelected() {
		LicenseNode node = getSelectedNode();
		if (node != null && node.getKind() == LicenseNode.KIND_CONCURRENT) {
			if (confirm(continueCheckInQuestion, confirmCheckinTitle,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				checkIn(node);
			}
		}
	}

	/**
	 * Asks once, then deletes each top-level group of registered, concurrent, named-user or add-on
	 * kind without further prompts, and rebuilds once at the end if anything was removed. Groups
	 * built by reloadTree as KIND_ADDON_LIST fall to the default case and are kept.
	 */
	private void deleteAll() {
		Enumeration nodes = rootNode.children();
		Object node;
		boolean updated = false;
		LicenseNode licNode;
		String question;
		int buttonClicked = JOptionPane.YES_OPTION;
		question = Messages.getString("DeleteAllNote");
		if (offlineCount > 0) {
			question += Messages.getString("DeleteAllOfflineNote");
		}
		question += Messages.getString("ContinueDeletionAllQuestion");

		buttonClicked = confirm(question, confirmDeletionTitle,
				JOptionPane.YES_NO_OPTION);
		// Only No or closing the box cancels; any other answer goes on to delete.
		if (buttonClicked == JOptionPane.NO_OPTION
				|| buttonClicked == JOptionPane.CLOSED_OPTION) {
			return;
		}
		while (nodes.hasMoreElements()) {
			node = nodes.nextElement();
			if (node instanceof LicenseNode) {
				licNode = (LicenseNode) node;
				if (licNode == null) {
					continue;
				}
				switch (licNode.getKind()) {
				case LicenseNode.KIND_REGISTERED:
				case LicenseNode.KIND_CONCURRENT:
				case LicenseNode.KIND_NAMED_USER:
				case LicenseNode.KIND_ADDON:
					// deleteNode is called with refresh false because reloadTree clears rootNode's
					// children, which would disturb the enumeration in progress.
					boolean deleted = deleteNode(licNode, false, false);
					if (deleted) {
						updated = deleted;
					}
					break;
				default:
					break;
				}
			}
		}
		if (updated) {
			dirty = true;
			reloadTree();
			updateMenus();
		}
		return;
	}

	/**
	 * Walks the group's children. Serial children are removed from the manager. Term type 7
	 * products are removed one at a time, with an optional confirmation and check-in when
	 * borrowed. The first product of any other term type removes its serial and ends the walk.
	 * Returns whether anything changed, and when refresh is true also marks dirty and rebuilds.
	 */
	private boolean deleteNode(LicenseNode node, boolean confirm,
			boolean refresh) {
		if (node == null) {
			return false;
		}
		Enumeration nodes = node.children();
		Object obj;
		boolean updated = false;
		while (nodes.hasMoreElements()) {
			obj = nodes.nextElement();
			if (!(obj instanceof LicenseNode)) {
				continue;
			}
			LicenseNode prodNode = (LicenseNode) obj;
			Product prod = prodNode.getProduct();
			if (prod == null) {
				if (prodNode.label != null
						&& prodNode.getKind() == LicenseNode.KIND_SERIAL) {
					licenseManager.removeSerial(prodNode.label, true);
					updated = true;
				}
				continue;
			}
			if (prod.getTermTypeId() == 7) {
				// The state is refreshed from this product before asking, so the prompt appears
				// only when its license currently has borrowing time left.
				prodNode.updateState(prod);
				int ret = JOptionPane.YES_OPTION;
				if (confirm && prodNode.getState() == LicenseNode.STATE_BORROWED) {
					String question = Messages.getString("ContinueDeletionQuestion");
					ret = confirm(question, confirmDeletionTitle,
							JOptionPane.YES_NO_OPTION);
					// Declining returns false and ends the walk; children removed earlier in this
					// call stay removed and no rebuild happens.
					if (ret != JOptionPane.YES_OPTION) {
						return false;
					} else {
						// checkIn receives the group node and finds the borrowed product itself
						// through findBorrowedProduct.
						checkIn(node);
					}
				}
				if (ret == JOptionPane.YES_OPTION) {
					licenseManager.removeProductInfo(prod, false);
					// With offlineCount at 1, the last network product also takes its serial with
					// it, and the count drops to 0. At 0 the count stays at 0.
					if (offlineCount == 1) {
						licenseManager.removeSerial(prod.getSerialNo());
					}
					if (offlineCount > 0) {
						offlineCount--;
					}
					updated = true;
				}
				continue;
			} else {
				if (prod.getSerialNo() != null) {
					licenseManager.removeSerial(prod.getSerialNo());
					updated = true;
				}
				break;
			}
		}
		if (updated && refresh) {
			dirty = true;
			reloadTree();
			updateMenus();
		}
		return updated;
	}

	private void deleteSelected() {
		LicenseNode selectedNode = getSelectedNode();
		if (selectedNode != null) {
			deleteNode(selectedNode, true, true);
		}
	}

	/**
	 * Returns the last component of the selection path, or null when no row is selected. With
	 * single selection, the first selected row and the selection path refer to the same node.
	 */
	private LicenseNode getSelectedNode() {
		int[] rows = tree.getSelectionRows();
		LicenseNode selectedNode = null;
		if (rows != null && rows.length > 0) {
			int rowNumber = rows[0];
			TreePath selectedPath = tree.getSelectionPath();
			if (selectedPath != null) {
				selectedNode = (LicenseNode) selectedPath
						.getLastPathComponent();
			}
		}
		return selectedNode;
	}

	/**
	 * Asks the manager about each serial in turn and keeps those not registered, in their original
	 * order.
	 */
	private static List unregisteredSerials(SanctLicenseManager lm,
			SerialNumber[] allSerials) {
		List unregisteredSerials = new ArrayList(allSerials.length);
		for (int i = 0; i < allSerials.length; i++)
			if (!lm.isRegistered(allSerials[i]))
				unregisteredSerials.add(allSerials[i]);
		return unregisteredSerials;
	}

	/**
	 * Returns a JOptionPane option constant; closing the box gives CLOSED_OPTION.
	 */
	private int confirm(String message, String title, int options) {
		return JOptionPane.showConfirmDialog(this, message, title, options,
				JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Rebuilds the tree and restores the selected row.
	 */
	private void refreshTree() {
		int[] rows = tree.getSelectionRows();
		reloadTree();
		if (rows != null && rows.length > 0) {
			// Restores by row index rather than by node, since reloadTree replaces every node; if
			// rows shifted, a different node ends up selected. The selection change fires
			// ProductSelectionListener, so the details pane redraws.
			tree.setSelectionRow(rows[0]);
			tree.addSelectionRow(rows[0]);
		}
		updateMenus();
	}

	/**
	 * SerialEntryPanel.isAvailable already stores the serial through putSerial, so after OK this
	 * only checks the result and refreshes.
	 */
	private void addSerial() {
		SerialEntryPanel serialEntryPanel = new SerialEntryPanel(licenseManager);

		if (WizardDialog.showValidatedDialog(this, Messages
				.getString("AddSerialTitle"), serialEntryPanel,
				serialEntryPanel) == true) {
			SerialNumber result = serialEntryPanel.getResult();
			if (result == null)
				return;
			dirty = true;
			reloadTree();
			updateMenus();
		}
	}

	/**
	 * Removes each checked serial string from the manager. An empty selection returns without
	 * marking dirty.
	 */
	private void removeSerial() {
		SerialSelectPanel serialSelectPanel = new SerialSelectPanel(
				licenseManager);
		if (WizardDialog.showValidatedDialog(this, Messages
				.getString("RemoveSerialTitle"), serialSelectPanel,
				serialSelectPanel) == true) {
			Vector selectedSerials = serialSelectPanel.selectedSerials();
			if (selectedSerials.size() == 0)
				return;
			for (Enumeration e = selectedSerials.elements(); e
					.hasMoreElements();) {
				licenseManager.removeSerial((String) e.nextElement());
			}
			dirty = true;
			reloadTree();
			updateMenus();
		}
	}

	/**
	 * Shows the registration wizard for the given serials, or for all
	 * unregistered serials when none are given.
	 */
	private void registerSerials(SerialNumber serials[]) {
		// The parent for the wizard is a new frame placed far off screen with zero size, carrying
		// the licensing title and the dialog's icon. It is disposed after the wizard closes.
		Frame parent = new Frame();
		parent.setTitle(Messages.getString("LicensingTitle"));
		parent.setBounds(-4000, -4000, 0, 0);
		parent.setIconImage(iconImage);
		if (System.getProperty("os.name").startsWith("Windows")) {
			parent.setVisible(true);
		}
		// A null argument means all serials the manager reports as unregistered at this moment.
		if (serials == null) {
			serials = licenseManager.getUnregisteredSerialSet();
		}
		// Show registration wizard
		SanctRegistrationDialog dlg = new SanctRegistrationDialog(
				licenseManager, parent, -1, -1, dialogFlags,
				true, serials);

		dlg.setVisible(true);
		// When the wizard has data to save, it is written at once with save, and dirty ends false,
		// so no exit prompt follows for this change.
		if (dlg.isSaveData()) {
			dirty = true;
			save();
			reloadTree();
			updateMenus();
			dirty = false;
		}
		dlg.dispose();
		parent.dispose();
	}

	/**
	 * Lets the user choose a slip, text or mail file. It tries the file as add-on data first and
	 * falls back to importSlip when importAddOn returns false. A SanctException from either shows
	 * its message; otherwise dirty is set and the tree rebuilt.
	 */
	private void importData() {
		boolean success = true;
		String message = null;
		Vector result = null;
		JFileChooser loadData = new JFileChooser();
		loadData.setFileSelectionMode(JFileChooser.FILES_ONLY);
		loadData.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// The suffix test is case-insensitive, so "ORDER.SLIP" is accepted. Directories
				// pass so the user can browse into them, and a null file is rejected.
				if (f != null)
					return f.getName().toLowerCase().endsWith(".slip")
							|| f.getName().toLowerCase().endsWith(".txt")
							|| f.getName().toLowerCase().endsWith(".eml")
							|| f.isDirectory();
				return false;
			}

			public String getDescription() {
				return Messages.getString("SlipFileTypes");
			}
		});
		loadData.setDialogTitle(Messages.getString("ImportActivationData"));

		if (loadData.showDialog(this, Messages.getString("OK")) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = loadData.getSelectedFile();
			// A null selection becomes an empty path.
			String path = (selectedFile != null) ? selectedFile
					.getAbsolutePath() : "";
			File slipFile = new File(path);
			try {
				if (!licenseManager.importAddOn(slipFile))
					licenseManager.importSlip(slipFile, false);
			} catch (SanctException e) {
				success = false;
				message = e.getMessage();
			}

			if (!success) {
				JOptionPane
						.showMessageDialog(
								this,
								message,
								Messages
										.getString("DataImportFailedMessageTitle"),
								JOptionPane.ERROR_MESSAGE);
			} else {
				dirty = true;
				reloadTree();
				updateMenus();
			}
		}

	}

	private void doNothing() {
	}

	/**
	 * On OK, each checkbox state is applied to its product or suite and the tree is rebuilt;
	 * Cancel leaves every product unchanged.
	 */
	private void enableProducts() {
		EnableProductPanel enableProductsPanel = new EnableProductPanel(
				licenseManager, features);
		if (WizardDialog.showValidatedDialog(this, Messages
				.getString("EnableInfoTitle"), enableProductsPanel,
				enableProductsPanel) == true) {
			enableProductsPanel.applyEnabled();
			dirty = true;
			reloadTree();
			updateMenus();
		}
	}

	/**
	 * Removes each checked temporary product from the manager. An empty selection returns without
	 * marking dirty.
	 */
	private void removeProducts() {
		ProductSelectPanel prodSelectPanel = new ProductSelectPanel(
				licenseManager);
		if (WizardDialog.showValidatedDialog(this, Messages
				.getString("RemoveInfoTitle"), prodSelectPanel, prodSelectPanel) == true) {
			Vector selectedProducts = prodSelectPanel.selectedProducts();
			if (selectedProducts.size() == 0)
				return;
			for (Enumeration e = selectedProducts.elements(); e
					.hasMoreElements();) {
				licenseManager.removeProductInfo((Product) e.nextElement(),
						false);
			}
			dirty = true;
			reloadTree();
			updateMenus();
		}
	}

	/**
	 * True only when every bit of checkFlag is set in allFlags. hasFlag(9, 8) is true; hasFlag(9,
	 * 15) is false because bits 2 and 4 are clear.
	 */
	private static boolean hasFlag(int allFlags, int checkFlag) {
		if ((allFlags & checkFlag) == checkFlag) {
			return true;
		}
		return false;
	}

	/**
	 * Re-centres each time the dialog is shown, using its current size.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			centerOnScreen();
		}
		super.setVisible(visible);
	}

	/**
	 * A 1920 by 1080 screen and an 850 by 475 dialog give location (535, 302); integer division
	 * drops the half pixel.
	 */
	public void centerOnScreen() {
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Dimension size = getSize();
		setLocation(screen.x + (screen.width - size.width) / 2,
				screen.y + (screen.height - size.height) / 2);
	}

	/**
	 * Redraws the help panel's top pane whenever a node becomes selected. A product node gets an
	 * HTML table of its details; group and serial nodes get a HelpContent text chosen by kind.
	 * labels and values are parallel vectors that fillRows rebuilds for each product.
	 */
	class ProductSelectionListener implements TreeSelectionListener {

		private Product product = null;
		private LicenseNode selectedNode = null;
		private Vector labels = new Vector(), values = new Vector();
		private final String titleLabel = Messages.getString("ProductTitle");
		private final String skuLabel = Messages.getString("ProductSKU");
		private final String serialLabel = Messages.getString("SerialNumber");
		private final String platformLabel = Messages
				.getString("ProductPlatform");
		private final String commercialLabel = Messages
				.getString("ProductCommercial");
		private final String trialLabel = Messages.getString("Trial");
		private final String termLabel = Messages.getString("LicenseTerm");
		private final String daysLeftLabel = Messages
				.getString("ProductDaysLeft");
		private final String hoursLeftLabel = Messages
				.getString("ProductHoursLeft");

		public void valueChanged(TreeSelectionEvent event) {
			TreePath path = event.getPath();
			// Deselection events are ignored, so the pane keeps showing the last selected node.
			if (event.isAddedPath(path)) {
				selectedNode = (LicenseNode) path.getLastPathComponent();
				product = selectedNode.getProduct();
				showDetails(product);
			}
		}

		void showDetails(Product product) {
			// Clears the top pane and resets both content types before either branch writes new
			// text.
			helpPanel.resetPanes();
			JEditorPane topPane = helpPanel.getTopPane();
			HelpContent content;
			if (product == null) {
				String baseID = "";
				if (selectedNode == null) {
					return;
				}
				Product product2 = null;
				// Group nodes choose a help text by kind. Kinds without a case, such as
				// KIND_ADDON_LIST or a product-less child, fall back to TitleHelp.
				switch (selectedNode.getKind()) {
				case LicenseNode.KIND_UNLICENSED:
					content = new LocationHelp();
					break;
				case LicenseNode.KIND_UNREGISTERED:
					content = new TableHelp(LicenseNode.KIND_UNREGISTERED);
					break;
				case LicenseNode.KIND_REGISTERED:
					content = new FlexHelp(selectedNode.allProductsEnabled());
					break;		
				case LicenseNode.KIND_CONCURRENT:
					content = new FlexHelp(selectedNode.getState(), selectedNode.isFlexlm());
					break;		
				case LicenseNode.KIND_NAMED_USER:
					content = new FlexHelp(FlexHelp.MODE_LOCATION, 
							selectedNode.allProductsEnabled(), selectedNode.isFlexlm());
					break;
				case LicenseNode.KIND_SERIAL:
					content = new TableHelp(LicenseNode.KIND_SERIAL, getUnregisteredCount());
					break;
				default:
					content = new TitleHelp();
					break;
				}
				topPane.setText(content.getText(false));
				return;
			} else {
				fillRows(product);
			}
			StringBuffer htmlData = new StringBuffer();
			htmlData.append("<html><body>");

			htmlData.append("<FONT SIZE=\"2\"><B>");
			htmlData.append(Messages.getString("InfoEditor_PRODUCT_DETAILS"));
			htmlData.append("</B></FONT><BR>");
			htmlData.append("<table border=\"1\">");

			// Each label and value pair becomes one table row. That gives seven rows for most
			// products and eight when fillRows adds a days-left or hours-left row.
			for (int index = 0; index < values.size(); index++) {
				htmlData.append("<tr><td><FONT SIZE=\"2\"><CENTER>");
				htmlData.append(labels.get(index));
				htmlData.append("</CENTER></FONT></td><td>");

				htmlData.append("<FONT SIZE=\"2\"><CENTER>");
				htmlData.append(values.get(index));
				htmlData.append("</CENTER></FONT></td></tr>");

			}
			htmlData.append("</table>");
			htmlData.append("</body></html>");
			topPane.setText(htmlData.toString());

		}

		/**
		 * Fills seven fixed label and value pairs in the same order, then at most one extra pair
		 * for remaining time. For a null product both vectors are left empty.
		 */
		void fillRows(Product product) {
			labels.removeAllElements();
			values.removeAllElements();
			if (product != null) {
				labels.addElement(titleLabel);
				labels.addElement(skuLabel);
				labels.addElement(serialLabel);
				labels.addElement(platformLabel);
				labels.addElement(commercialLabel);
				labels.addElement(trialLabel);
				labels.addElement(termLabel);
				values.addElement(product.getProductIdLabel());
				values.addElement(product.getSkuLabel());
				values.addElement(product.getSerialNo() == null ? "" : product
						.getSerialNo());
				values.addElement(product.getPlatformName());
				values.addElement(product.getNonCommercialLabel());
				values.addElement(product.isTrial() ? "Yes" : "No");
				String termTypeLabel = product.getTermTypeLabel();
				// For term type 7 the term label is replaced by server type: 0 gives the
				// BeliseNetworkedLicense text and 1 the FLEXlmNetworkedLicense text; other types
				// keep getTermTypeLabel.
				if (product.getTermTypeId() == 7) {
					if (product.getLserverType() == 0) {
						termTypeLabel = Messages
								.getString("BeliseNetworkedLicense");
					} else if (product.getLserverType() == 1) {
						termTypeLabel = Messages
								.getString("FLEXlmNetworkedLicense");
					}
				}
				values.addElement(termTypeLabel);
				// Term products get a days-left row unless they are isEnterpriseInfo without an
				// exact date. Otherwise an hours-left row is added when the dialog's
				// borrowedProduct still has time and this product is a term type 7 isBeliseInfo
				// product. The hours come from borrowedProduct, not from this product.
				if (product.isTerm()
						&& (!(product.isEnterpriseInfo()) || product
								.isEnterpriseInfoExactDate())) {
					labels.addElement(daysLeftLabel);
					values
							.addElement(String.valueOf(product.getDaysLeft()));
				} else if (borrowedProduct != null
						&& product.getTermTypeId() == 7
						&& borrowedProduct.getBorrowedMillisLeft() > 0
						&& product.isBeliseInfo()) {
					labels.addElement(hoursLeftLabel);
					values.addElement(this.selectedNode
							.formatHoursLeft(borrowedProduct));
				}
			}
		}
	}

	/**
	 * Draws each LicenseNode with its label and an icon by kind. Group rows are bold, serial and
	 * error rows are red, and product rows are red when expired or disabled.
	 */
	class NodeCellRenderer extends DefaultTreeCellRenderer {
		private Font boldFont, plainFont;

		private URL serialIcon = LicenseDialog.class.getResource("serial.gif");
		private URL productIcon = LicenseDialog.class.getResource("product.gif");
		private URL suiteIcon = LicenseDialog.class.getResource("suite.gif");
		private URL suiteCheckIcon = LicenseDialog.class.getResource("suite_check.gif");
		private URL productCheckIcon = LicenseDialog.class.getResource("product_check.gif");
		private URL detailIcon = LicenseDialog.class.getResource("detail.gif");

		NodeCellRenderer() {
			// Both fonts derive from the look and feel's Tree.font, so that key must be defined
			// when the renderer is built.
			Font f = UIManager.getFont("Tree.font");
			boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
			plainFont = new Font(f.getName(), Font.PLAIN, f.getSize());
		}

		public Component getTreeCellRendererComponent(JTree jtree,
				Object value, boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			// The superclass call resets foreground, icon and selection colours for this row, so
			// the red set for an earlier row does not carry over.
			super.getTreeCellRendererComponent(jtree, value, selected, expanded, leaf,
					row, hasFocus);
			if (value instanceof LicenseNode) {
				LicenseNode node = (LicenseNode) value;
				setText(node.getLabel());
				setFont(plainFont);
				switch (node.getKind()) {
				case LicenseNode.KIND_UNLICENSED:
				case LicenseNode.KIND_UNREGISTERED:
				case LicenseNode.KIND_REGISTERED:
				case LicenseNode.KIND_NAMED_USER:
				case LicenseNode.KIND_ADDON_LIST:
					setIcon(new ImageIcon(suiteIcon));
					setFont(boldFont);
					break;
				case LicenseNode.KIND_CONCURRENT:
					// A concurrent group shows the checked suite icon only while its state is
					// borrowed.
					if (node.getState() == LicenseNode.STATE_BORROWED) {
						setIcon(new ImageIcon(suiteCheckIcon));
					} else {
						setIcon(new ImageIcon(suiteIcon));
					}
					setFont(boldFont);
					break;
				case LicenseNode.KIND_ERROR:
				case LicenseNode.KIND_SERIAL:
					setForeground(Color.red);
					setIcon(new ImageIcon(serialIcon));
					break;
				case LicenseNode.KIND_ENABLED_PRODUCT:
				case LicenseNode.KIND_DISABLED_PRODUCT:
				case LicenseNode.KIND_SUITE_ITEM:
					setIcon(new ImageIcon(productIcon));

					if (node.expired || node.disabled) {
						setForeground(Color.red);
					}
					break;
				default:
					break;
				}
			}
			return this;
		}
	}

	/**
	 * Puts textToCopy on the system clipboard, the selection acting as both contents and owner. A
	 * null text becomes an empty string.
	 */
	class CopyAction extends LicenseDialog.BaseAction {

		private Component component;
		private String textToCopy;

		public CopyAction(String title, Component component, String textToCopy) {
			super(title, component);
			this.component = component;
			this.textToCopy = textToCopy;
		}

		public CopyAction(String title, Icon icon, Component comp,
				String textToCopy) {
			super(title, icon, comp);
			this.component = comp;
			this.textToCopy = textToCopy;
		}

		/**
		 * Called when the menu item is pressed. Copies text to the clipboard.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			if (textToCopy == null)
				textToCopy = "";
			StringSelection selection = new StringSelection(textToCopy);
			// The system clipboard can be unavailable or busy; such errors are swallowed and the
			// clipboard stays as it was.
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						selection, selection);
			} catch (Exception exc) {
			}

		}

	}

	/**
	 * Popup action that rebuilds the whole tree and restores the selected row through refreshTree.
	 */
	class RefreshAction extends LicenseDialog.BaseAction {

		private Component owner;
		private LicenseNode node;

		public RefreshAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.owner = component;
			this.node = node;
		}

		public RefreshAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.owner = comp;
			this.node = node;
		}

		/**
		 * Refreshes the tree.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			refreshTree();
		}
	};

	/**
	 * Asks the same check-in question as the Suite menu, then checks in the node the popup was
	 * opened on.
	 */
	class CheckInAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public CheckInAction(String title, Component component, LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public CheckInAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Checks in selected node
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			if (confirm(continueCheckInQuestion, confirmCheckinTitle,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				checkIn(node);
			}
		}

	};

	/**
	 * Starts checkOut for the popup's node without a separate confirmation; checkOut shows its own
	 * input panel.
	 */
	class CheckOutAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public CheckOutAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public CheckOutAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Starts borrowing operation for selected node
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			checkOut(node);
		}

	};

	/**
	 * Deletes the popup's node with confirmation and a rebuild, the same way the Delete menu item
	 * does.
	 */
	class DeleteNodeAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public DeleteNodeAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public DeleteNodeAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Removes selected node from tree.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			deleteNode(node, true, true);
		}

	};

	/**
	 * The node is ignored; registerSerials(null) covers every serial the manager reports as
	 * unregistered.
	 */
	class RegisterAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public RegisterAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public RegisterAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Registers all unregistered serials.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			registerSerials(null);
		}

	};

	/**
	 * Removes the serial named by a KIND_SERIAL node's label without asking, then marks dirty and
	 * rebuilds. Nodes of other kinds are left alone.
	 */
	class DeleteSerialAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public DeleteSerialAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public DeleteSerialAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Removes selected serial number from tree.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			boolean deleted = false;
			if (node != null && node.getLabel() != null
					&& node.getKind() == LicenseNode.KIND_SERIAL) {
				licenseManager.removeSerial(node.label, true);
				deleted = true;
			}
			if (deleted) {
				dirty = true;
				reloadTree();
				updateMenus();
			}
		}

	}

	class RegisterSerialAction extends LicenseDialog.BaseAction {

		private Component parent;
		private LicenseNode node;

		public RegisterSerialAction(String title, Component component,
				LicenseNode node) {
			super(title, component);
			this.parent = component;
			this.node = node;
		}

		public RegisterSerialAction(String title, Icon icon, Component comp,
				LicenseNode node) {
			super(title, icon, comp);
			this.parent = comp;
			this.node = node;
		}

		/**
		 * Registers the serial of the node. If the node has no label, the last
		 * unregistered serial found is registered.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			String serialNo = node.getLabel();
			if (serialNo == null || "".equals(serialNo)) {
				// need a guaranteed to be unregistered serial
				SerialNumber lastSerial = null;
				SerialNumber serials[] = licenseManager
						.getUnregisteredSerialSet();
				// The loop keeps the last element, so for unregistered serials A, B, C the wizard
				// gets C.
				for (int index = 0; index < serials.length; index++) {
					lastSerial = serials[index];
				}
				if (lastSerial != null) {
					serialNo = lastSerial.getSerial();
				}
			}
			if (serialNo != null) {
				try {
					// The label is wrapped in a new Serial, and any error while registering is
					// only printed.
					registerSerials(new SerialNumber[] { new Serial(serialNo)} );
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

	};

	class ToggleEnableAction extends LicenseDialog.BaseAction {

		private LicenseNode node;

		/**
		 * The name comes from toggleLabel when the popup is built, so the text reflects the enable
		 * state at that moment.
		 */
		public ToggleEnableAction(Component comp, LicenseNode node) {
			super(comp);
			super.setActionName(node.toggleLabel());
			this.node = node;
		}

		public ToggleEnableAction(Icon icon, Component comp, LicenseNode node) {
			super(icon, comp);
			super.setActionName(node.toggleLabel());
			this.node = node;
		}

		/**
		 * Toggle on/off selected node in tree
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			if (node != null) {
				node.toggleEnabled();
			}
			// setProductEnabled sets dirty, so any toggle leads to a refresh. When nothing was
			// toggled and dirty was already false, the tree is left as is.
			if (dirty) {
				refreshTree();
			}
		}

	};
	
	/**
	 * Base for the popup actions. It sets the name, a tooltip made of the name plus a fixed
	 * suffix, and an optional small icon. Its default actionPerformed shows a message naming the
	 * action; subclasses replace it.
	 */
	class BaseAction extends AbstractAction {

		private Component owner;

		public BaseAction(String title, Component component) {
			putValue(Action.NAME, title);
			putValue(Action.SHORT_DESCRIPTION, title
					+ " the product information");
			this.owner = component;
		}

		/**
		 * Constructors without a title leave NAME unset until setActionName supplies one.
		 */
		public BaseAction(Component component) {
			this.owner = component;
		}

		public BaseAction(String title, Icon icon, Component comp) {
			this(title, comp);
			putValue(Action.SMALL_ICON, icon);
		}

		public BaseAction(Icon icon, Component comp) {
			this.owner = comp;
			putValue(Action.SMALL_ICON, icon);
		}

		/**
		 * Notifies the user that the selected action has been invoked.
		 *
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(this.owner, getValue(Action.NAME)
					+ " action clicked ");
		}

		public void setActionName(String name) {
			putValue(Action.NAME, name);
			putValue(Action.SHORT_DESCRIPTION, name
					+ " the product information");
		}

	}

	/**
	 * Tree node with a kind constant, a display label, an optional product or serial and a borrow
	 * state. The initial label also becomes the user object, but the renderer draws getLabel, so
	 * suffixes added to label later appear only through the renderer.
	 */
	private class LicenseNode extends DefaultMutableTreeNode {

		private String label; // node description
		private int kind; // node type
		boolean expired = false;
		boolean disabled = false;
		boolean flexlm = false;
		private Product product = null; // borrowing/returning applies
		private SerialNumber serial = null;
		/**
		 * Starts at -1, neither normal nor borrowed, until updateState matches a product.
		 * applyMenuState disables the concurrent submenu for this value.
		 */
		private int state = -1;

		/**
		 * reloadTree and addProductNodes give kinds 1 to 5 and 16 to top-level groups. Child nodes
		 * take 11 from the serial constructor and 12 or 13 from the product constructor.
		 */
		final static int KIND_ROOT = 0;
		final static int KIND_UNLICENSED = 1;
		final static int KIND_UNREGISTERED = 2;
		final static int KIND_REGISTERED = 3;
		final static int KIND_CONCURRENT = 4;
		final static int KIND_NAMED_USER = 5;
		final static int KIND_ERROR = 10;
		final static int KIND_SERIAL = 11;
		final static int KIND_ENABLED_PRODUCT = 12;
		final static int KIND_DISABLED_PRODUCT = 13;
		final static int KIND_SUITE_ITEM = 14;
		final static int KIND_ADDON = 15;
		final static int KIND_ADDON_LIST = 16;

		final static int STATE_NORMAL = 0;
		final static int STATE_BORROWED = 1;

		/**
		 * One child per product. Unlike the List constructor, no borrow state or isFlexlm flag is
		 * computed.
		 */
		LicenseNode(Product[] productList, int kind, String label) {
			this(kind, label);
			Object objList = null;
			for (int index = 0; index < productList.length; index++) {
				add(new LicenseNode(productList[index]));
			}
		}

		/**
		 * For each product, this adds a child and updates the group's borrow state and isFlexlm
		 * flag. The final state is that of the last product matching updateState's rules. While
		 * the state is borrowed, a product whose own license has time left appends an
		 * hours-checked-out suffix to the label.
		 */
		LicenseNode(List productList, int kind, String label) {
			this(kind, label);
			Object item = null;
			Product prod;

			for (Iterator i = productList.iterator(); i.hasNext();) {
				item = i.next();
				if (item instanceof Product) {
					prod = (Product) item;
					updateState(prod);
					if (prod.isFlexlmInfo()) {
						flexlm = true;
					}
					if (state == STATE_BORROWED) {
						StringBuffer leftString = new StringBuffer();
						String hoursLeftString = formatHoursLeft(item);
						leftString.append(" (");
						leftString.append(hoursLeftString);
						String hoursUnit = Messages.getString("pluralHours");
						try {
							// The unit is singular at one hour or less. 3,600,000 ms formats as
							// "1", which is not greater than 1, so singleHours is used; 5,400,000
							// ms gives "1.5" and pluralHours.
							float f = Float.parseFloat(hoursLeftString);
							if (f > 1) {
								hoursUnit = Messages.getString("pluralHours");
							} else {
								hoursUnit = Messages.getString("singleHours");
							}
						} catch (NumberFormatException e) {
							// keeps the plural unit
						}
						leftString.append(hoursUnit
								+ Messages.getString("CheckedOut"));
						leftString.append(")");
						try {
							// The suffix is added only when the hours parse as positive;
							// formatHoursLeft returns "0" when there is no license or no time.
							if (Float.parseFloat(hoursLeftString) > 0) {
								label = label + leftString.toString();
							}
						} catch (NumberFormatException e) {
						}
					}
					add(new LicenseNode(prod));
				}
			}
		}

		LicenseNode(SerialNumber[] serialList, int kind, String label) {
			this(kind, label);
			Object objList = null;
			for (int index = 0; index < serialList.length; index++) {
				add(new LicenseNode(serialList[index]));
			}
		}

		/**
		 * A product is an enabled-product row when it is not temporary, has days left and has no
		 * xprd attribute; this is the inverse of the test reloadTree uses for the unlicensed
		 * group. A disabled suffix takes priority over an expired one, and term type 7 products
		 * are never marked expired.
		 */
		LicenseNode(Product prod) {
			this(!prod.isTemporary() && prod.getDaysLeft() > 0
					&& prod.getCustomAttributeValue("xprd") == null ? KIND_ENABLED_PRODUCT
					: KIND_DISABLED_PRODUCT, prod.getProductIdLabel()
					+ " " + prod.getSkuLabel());
			this.product = prod;
			if (!prod.isEnabled ()) {
				disabled = true;
				label += Messages.getString("disabledLicense");
			} else if (prod.getTermTypeId() != 7 && prod.getDaysLeft() <= 0) {
				expired = true;
				label += Messages.getString("expiredLicense");
			}
		}

		/**
		 * The label is the serial string, which deleteNode and DeleteSerialAction pass to
		 * removeSerial.
		 */
		LicenseNode(SerialNumber serialNumber) {
			this(KIND_SERIAL, serialNumber.getSerial());
			this.serial = serialNumber;
		}

		LicenseNode(int kind, String label) {
			super();
			setKind(kind);
			setLabel(label);
			setUserObject(label);
		}

		void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		private void setKind(int kind) {
			this.kind = kind;
		}

		public int getKind() {
			return kind;
		}

		public Product getProduct() {
			return product;
		}

		public SerialNumber getSerialNumber() {
			return serial;
		}

		public boolean isFlexlm() {
			return flexlm;
		}

		/**
		 * Returns false when this node or one of its child products is disabled.
		 */
		public boolean allProductsEnabled() {
			// Sets disabled to true on the first disabled child found. Nothing resets it to false,
			// so once true the method keeps returning false until reloadTree creates a new node.
			if (getChildCount() > 0) {
				Enumeration nodes = children();
				while (nodes.hasMoreElements()) {
					Product p = ((LicenseNode) nodes.nextElement()).getProduct();
					if (p != null && !p.isEnabled()) {
						disabled = !p.isEnabled();
						return !disabled;
					}
				}
			}
			return !disabled;
		}
		
		/**
		 * Sets Delete and the concurrent submenu for this node. Unlicensed, unregistered, serial
		 * and product rows disable both. Registered, named-user and add-on rows allow Delete
		 * unless isFlexlm. Concurrent rows also choose among check-in, refresh and check-out by
		 * state. Kinds without a case leave the previous state as it was.
		 */
		private void applyMenuState() {
			switch (kind) {
			case KIND_UNLICENSED:
			case KIND_UNREGISTERED:
			case KIND_SERIAL:
			case KIND_DISABLED_PRODUCT:
			case KIND_ENABLED_PRODUCT:
				deleteItem.setEnabled(false);
				concurrentMenu.setEnabled(false);
				break;
			case KIND_REGISTERED:
			case KIND_NAMED_USER:
			case KIND_ADDON:
				deleteItem.setEnabled(!isFlexlm());
				concurrentMenu.setEnabled(false);
				break;
			case KIND_CONCURRENT:
				deleteItem.setEnabled(!isFlexlm());
	            concurrentMenu.setEnabled(!isFlexlm());
	            // A borrowed node enables check-in and refresh and disables check-out; a normal
	            // node does the reverse.
	            if (getState () == LicenseNode.STATE_BORROWED) {
	               checkInItem.setEnabled (true);
	               refreshItem.setEnabled (true);
	               checkOutItem.setEnabled (false);
	            } else if (getState () == LicenseNode.STATE_NORMAL) {
	               checkInItem.setEnabled (false);
	               refreshItem.setEnabled (false);
	               checkOutItem.setEnabled (true);
	            } else {
	               // unknown state
	               concurrentMenu.setEnabled (false);
	            }
				break;
			default:
				break;
			}
		}
		
		/**
		 * Builds a context menu by kind, but only when feature bit 1 is set. A kind that
		 * contributes no items shows no menu. Any exception while building or showing the menu is
		 * swallowed.
		 */
		private void showPopup (MouseEvent e) {
			if (!hasFlag (features, 1)) {
				return;
			}
			JPopupMenu menu = new JPopupMenu ();
			JMenuItem menuItem = null;
			try {
				switch (kind) {
				case KIND_REGISTERED:
				case KIND_ADDON:
					// Registered and add-on groups get a toggle item only when every bit of 15 is
					// set in features.
					if (hasFlag (features, 15)) {
						addToggleItem (menu, this);
					}
					break;
				case KIND_CONCURRENT:
					if (getState () == LicenseNode.STATE_BORROWED) {
						menu.add (new JMenuItem (new CheckInAction (Messages.getString ("PopupCheckinLicense"), LicenseDialog.this.tree, this)));
						menu.add (new JMenuItem (new RefreshAction (Messages.getString ("PopupRefreshTimeLeft"), LicenseDialog.this.tree, this)));
					} else if (getState () == LicenseNode.STATE_NORMAL) {
						menu.add (new JMenuItem (new CheckOutAction (Messages.getString ("PopupCheckoutLicense"), LicenseDialog.this.tree, this)));
					} 
					break;
				case KIND_SERIAL: {
					String registerLabel = Messages.getString("RegisterSingle");
					menu.add(new JMenuItem(new RegisterSerialAction(registerLabel, LicenseDialog.this.tree, this)));
					menu.add(new JMenuItem(new DeleteSerialAction(Messages.getString("DeleteSN"), LicenseDialog.this.tree, this)));
					break;
				}
				case KIND_DISABLED_PRODUCT:
					// product is set here, since only the product constructor gives
					// KIND_DISABLED_PRODUCT. isFlexlmInfo and isBeliseInfo products get no toggle.
					if (!product.isFlexlmInfo () && !product.isBeliseInfo ()) {
						addToggleItem (menu, this);
					}
					break;	
				default:
					break;
				}
				if (menu.getComponentCount() > 0) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}

			} catch (Throwable exc) {

			}

		}

		private void addToggleItem (JPopupMenu menu, LicenseNode node) {
			ToggleEnableAction toggle = new ToggleEnableAction (LicenseDialog.this.tree, node);
			menu.add (new JMenuItem(toggle));
		}

		public int getState() {
			return state;
		}

		/**
		 * Sets the borrow state from the product's floating Belise license.
		 * @param prod
		 */
		public void updateState(Product prod) {
			// For a license type 0 isBeliseInfo product with a license, a positive
			// getBorrowingLeft means borrowed and anything else means normal. Any other product
			// leaves the state unchanged, so a fresh node stays at -1.
			if (prod != null && prod.getLicense() != null) {
				NetworkedLicense license = prod.getLicense();
				if (prod.getLicenseType() == 0
						&& prod.isBeliseInfo()
						&& license.getBorrowingLeft() <= 0) {
					setState(STATE_NORMAL);
					return;
				}
				if (prod.getLicenseType() == 0
						&& prod.isBeliseInfo()
						&& license.getBorrowingLeft() > 0) {
					setState(STATE_BORROWED);
					return;
				}
			}
			setState(getState());
		}

		private void setState(int state) {
			this.state = state;
		}

		/**
		 * License of the product found by findBorrowedProduct, or null when none is found.
		 */
		public NetworkedLicense getLicense() {
			Product prod = findBorrowedProduct();
			if (prod == null)
				return null;
			return prod.getLicense();
		}

		/**
		 * Returns the dialog-wide borrowedProduct whenever it is set, whichever node asks.
		 * Otherwise it returns the first child product with a license and an OrderedProductInfo
		 * borrower, or an isFlexlmInfo product, and stores it in that shared field.
		 */
		public Product findBorrowedProduct() {
			if (borrowedProduct != null)
				return borrowedProduct;
			Enumeration nodes = this.children();
			Object obj = null;
			while (nodes.hasMoreElements()) {
				obj = nodes.nextElement();
				if (obj instanceof LicenseNode) {
					Product prod = ((LicenseNode) obj).getProduct();
					if (prod != null
							&& ((prod.getLicense() != null && ((OrderedProductInfo) prod)
									.getBorrower() != null) || prod
									.isFlexlmInfo())) {
						borrowedProduct = prod;
						return prod;
					}
				}
			}
			return null;
		}

		/**
		 * Converts the remaining borrow milliseconds to hours with at most one fraction digit, in
		 * the default locale's format. 5,400,000 ms gives 1.5, shown as "1.5" in an English
		 * locale. 90,000 ms gives 0.025, which formats as "0". The argument must be a Product.
		 */
		public String formatHoursLeft(Object oProd) {
			Product prod = (Product) oProd;
			NetworkedLicense license = prod.getLicense();
			float hours = license == null ? 0 : ((float) license
					.getBorrowingLeft())
					/ millisPerHour;
			String hoursLeft = "0";
			if (hours > 0) {
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(1);
				hoursLeft = numberFormat.format(hours);
			}
			return hoursLeft;
		}

		/**
		 * Every enable change also marks the dialog dirty, so exit offers to save it.
		 */
		private void setProductEnabled (Product product, boolean enabled) {
			product.setEnabled (enabled);
			dirty = true;
		}

		/**
		 * A group flips each child product on its own, so a mixed group stays mixed with each
		 * state reversed. A leaf flips its own product.
		 */
		public void toggleEnabled () {
			if (getChildCount () > 0) {
				Enumeration nodes = children ();
				LicenseNode child;
				Product product;
				while (nodes.hasMoreElements ()) {
					child = (LicenseNode) nodes.nextElement ();
					if (child != null && (product = child.getProduct ()) != null) {
						setProductEnabled(product, !product.isEnabled());
					}
				}
			} else if (getProduct() != null) {
				Product product = getProduct ();
				setProductEnabled (product, !product.isEnabled());
			} 
		}

		/**
		 * An enabled product offers the DisableLabel text, a disabled one the EnableLabel text.
		 */
		private String enableLabel (Product product) {
			return product.isEnabled () ? Messages.getString ("DisableLabel") : Messages.getString ("EnableLabel");
		}

		/**
		 * A group's label follows its first child with a product. Returns null when there is no
		 * product anywhere.
		 */
		public String toggleLabel () {
			if (getChildCount () > 0) {
				Enumeration nodes = children ();
				LicenseNode child;
				Product product;
				// label follows the first child product
				while (nodes.hasMoreElements ()) {
					child = (LicenseNode) nodes.nextElement ();
					if (child != null && (product = child.getProduct ()) != null) {
						return enableLabel (product);
					}
				}
			} else if (getProduct() != null) {
				return enableLabel (getProduct ());
			} 
			return null;
		}

	}

	/**
	 * Temporary product selection panel
	 */
	private static class ProductSelectPanel extends JPanel implements
			Availability {

		private SanctLicenseManager licenseManager;
		private TreeMap productMap;
		JCheckBox checkBoxes[];

		/**
		 * Maps each checked box's text back to its product. productMap keeps one product per text,
		 * so when two products share a label, the later one is returned.
		 */
		public Vector selectedProducts() {
			Vector v = new Vector();
			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].isSelected()) {
					v
							.addElement(productMap.get(checkBoxes[i].getText()));
				}
			}
			return v;
		}

		public ProductSelectPanel(SanctLicenseManager lm) {
			this.licenseManager = lm;
			JPanel selectionPanel = new JPanel(new GridBagLayout());
			JScrollPane scrollPane = new JScrollPane(selectionPanel);
			setLayout(new BorderLayout());
			Product[] productInfo = lm.getTempProductInfoSet();
			checkBoxes = new JCheckBox[productInfo.length];
			productMap = new TreeMap();
			String key;
			for (int i = 0; i < checkBoxes.length; i++) {
				key = productInfo[i].getProductIdLabel() + " "
						+ productInfo[i].getSkuLabel();
				productMap.put(key, productInfo[i]);
				checkBoxes[i] = new JCheckBox(key, false);
				selectionPanel.add(checkBoxes[i], new GridBagConstraints(0, i,
						1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			}
			// The height grows 20 px per checkbox plus 20, capped at 200: 3 boxes give 80 and 10
			// or more give 200. The other selection panels use the same rule.
			scrollPane.setPreferredSize(new Dimension(240, Math.min(
					20 + checkBoxes.length * 20, 200)));
			add(scrollPane, BorderLayout.CENTER);
		}

		/**
		 * Always true, so the wizard accepts OK with any selection, including none.
		 */
		@Override
		public boolean isAvailable() {
			return true;
		}

	}

	/**
	 * Product and suite enablement panel
	 */
	private static class EnableProductPanel extends JPanel implements
			Availability {

		private SanctLicenseManager licenseManager;
		private TreeMap entries;
		JCheckBox checkBoxes[];

		public EnableProductPanel(SanctLicenseManager lm, int features) {
			this.licenseManager = lm;
			setLayout(new BorderLayout());
			this.entries = new TreeMap();
			// Registered suites are listed only when every bit of 15 is set; temporary products
			// always are. A temporary product whose text equals a suite's key replaces that
			// suite's entry.
			if (hasFlag(features, 15)) {
				addRegisteredProducts();
			}
			addTempProducts();
			JPanel selectionPanel = buildPanel();
			JScrollPane scrollPane = new JScrollPane(selectionPanel);
			scrollPane.setPreferredSize(new Dimension(240, Math.min(
					20 + checkBoxes.length * 20, 200)));
			add(scrollPane, BorderLayout.CENTER);
		}

		/**
		 * Sets every listed product to its box state, so an unchecked box disables its product or
		 * whole suite.
		 */
		public void applyEnabled() {
			for (int i = 0; i < checkBoxes.length; i++) {
				Object relatedProduct = entries
						.get(checkBoxes[i].getText());
				if (relatedProduct instanceof Product) {
					Product product = (Product) relatedProduct;
					if (product != null) {
						product.setEnabled(checkBoxes[i].isSelected());
					}
				} else if (relatedProduct instanceof Product[]) {
					Product[] products = (Product[]) relatedProduct;
					for (int n = 0; n < products.length; n++) {
						products[n].setEnabled(checkBoxes[i].isSelected());
					}
				}
			}
		}

		private JPanel buildPanel() {
			JPanel selectionPanel = new JPanel(new GridBagLayout());
			checkBoxes = new JCheckBox[entries.size()];
			Object key, relatedProduct;
			boolean firstEnabled;
			int row = 0;
			// Rows follow the TreeMap key order, so row n and checkBoxes[n] refer to the same
			// entry.
			for (Iterator e = entries.keySet().iterator(); e.hasNext();) {
				key = e.next();
				relatedProduct = this.entries.get(key);
				if (relatedProduct instanceof Product) {
					Product product = (Product) relatedProduct;
					checkBoxes[row] = new JCheckBox(key.toString(), product
							.isEnabled());
				} else if (relatedProduct instanceof Product[]) {
					Product[] products = (Product[]) relatedProduct;
					// a suite takes the state of its first product
					firstEnabled = false;
					if (products.length > 0) {
						firstEnabled = (products[0]).isEnabled();
					}
					checkBoxes[row] = new JCheckBox(key.toString(), firstEnabled);
				}

				selectionPanel.add(checkBoxes[row], new GridBagConstraints(0,
						row, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
				row++;
			}

			return selectionPanel;
		}

		/**
		 * Keys each registered suite by its pkgtitle, or, when that is missing or empty, by
		 * productLabels; seven products give "A, B, C, D, E...".
		 */
		private void addRegisteredProducts() {
			SerialNumber registeredSerials[] = licenseManager
					.getRegisteredSerialSet();
			for (int index = 0; index < registeredSerials.length; index++) {
				Product flatSuite[] = licenseManager
						.getProductInfoSet(registeredSerials[index]
								.getSerial());
				// basic (networked) licenses are not listed
				if (flatSuite != null && flatSuite.length > 0
						&& flatSuite[0].getTermTypeId() != 7) {
					String serialNumber = registeredSerials[index] == null ? ""
							: registeredSerials[index].getSerial();
					String productSuite = flatSuite[0]
							.getCustomAttributeValue ("pkgtitle");
					if (productSuite == null || "".equals(productSuite)) {
						productSuite = productLabels(flatSuite);
					}
					this.entries.put(productSuite, flatSuite);
				}
			}

		}

		private void addTempProducts() {
			Product productInfo[] = licenseManager.getTempProductInfoSet();
			for (int i = 0; i < productInfo.length; i++) {
				String tempProduct = productInfo[i]
						.getProductIdLabel() + " " + productInfo[i].getSkuLabel();
				this.entries.put(tempProduct, productInfo[i]);
			}
		}

		@Override
		public boolean isAvailable() {
			return true;
		}
	}

	/**
	 * Serial Selection Panel
	 */
	private static class SerialSelectPanel extends JPanel implements
			Availability {

		private SanctLicenseManager licenseManager;
		// only serials that are not registered are listed
		JCheckBox checkBoxes[];

		/**
		 * Returns the checked serial strings, which removeSerial passes one by one to the manager.
		 */
		public Vector selectedSerials() {
			Vector v = new Vector();
			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].isSelected()) {
					v.addElement(checkBoxes[i].getText());
				}
			}
			return v;
		}

		public SerialSelectPanel(SanctLicenseManager lm) {
			this.licenseManager = lm;
			JPanel selectionPanel = new JPanel(new GridBagLayout());
			JScrollPane scrollPane = new JScrollPane(selectionPanel);
			setLayout(new BorderLayout());
			// Only serials the manager reports as unregistered get a checkbox.
			List serialNumbers = unregisteredSerials(lm, lm.getSerialSet());
			checkBoxes = new JCheckBox[serialNumbers.size()];
			for (int i = 0; i < checkBoxes.length; i++) {
				if (serialNumbers.get(i) instanceof SerialNumber) {
					SerialNumber serial = (SerialNumber) serialNumbers.get(i);
					checkBoxes[i] = new JCheckBox(serial.getSerial(), false);
					selectionPanel.add(checkBoxes[i], new GridBagConstraints(0,
							i, 1, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
				}
			}
			scrollPane.setPreferredSize(new Dimension(240, Math.min(
					20 + checkBoxes.length * 20, 200)));
			add(scrollPane, BorderLayout.CENTER);
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

	}

	/**
	 * Serial entry panel
	 */
	private static class SerialEntryPanel extends JPanel implements
			Availability {

		private SanctLicenseManager licenseManager;
		private JLabel promptLabel = new JLabel(Messages
				.getString("SerialPrompt"));
		private JTextField serialField = new JTextField(23);
		private UpperCaseFilter maskField = new UpperCaseFilter(serialField,
				"xxxx-xxxxxx-xxxxxx-xxxx");
		private final String invalidTitle = Messages
				.getString("InvalidEntryTitle");
		private SerialNumber result;

		public SerialNumber getResult() {
			return result;
		}

		public SerialEntryPanel(SanctLicenseManager lm) {
			this.licenseManager = lm;
			setLayout(new GridBagLayout());
			add(promptLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(4, 4, 4, 4), 0, 0));
			add(serialField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(4, 4, 4, 4), 0, 0));
		}

		@Override
		public boolean isAvailable() {
			if (serialExists(serialField.getText())) {
				JOptionPane.showMessageDialog(this, Messages
						.getString("SerialExistsMessage"), invalidTitle,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The serial is stored here, before the wizard closes, so addSerial only checks the
			// result and refreshes.
			result = licenseManager.putSerial(serialField.getText());
			if (result == null) {
				JOptionPane.showMessageDialog(this, Messages
						.getString("InvalidSerialMessage"), invalidTitle,
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Exact, case-sensitive comparison against each stored serial, then a lookup among add-on
		 * products.
		 */
		private boolean serialExists(String s) {
			SerialNumber serials[] = licenseManager.getSerialSet();
			for (int index = 0; index < serials.length; index++)
				if (serials[index].getSerial().equals(s))
					return true;
			if (licenseManager.getAddOnProductInfo(s) != null) {
				return true;
			}
			return false;
		}

	}

	/**
	 *
	 * Checkout user panel
	 *
	 */
	private class CheckoutPanel extends JPanel implements Availability {

		private Product product;
		private NetworkedLicense license;
		private JLabel nameLabel = new JLabel();
		private JLabel hoursLabel = new JLabel(Messages.getString("HoursPrompt"));
		private JTextField userField = new JTextField(10);
		private JTextField hoursField = new JTextField(10);

		public CheckoutPanel(Product prod) {
			this.product = prod;
			setLayout(new GridBagLayout());
			this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(4, 4, 4, 4), 0, 0));
			this.add(userField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(4, 4, 4, 4), 0, 0));
			this.add(hoursLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(4, 4, 4, 4), 0, 0));
			this.add(hoursField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(4, 4, 4, 4), 0, 0));
			loadLicense();
		}

		private void loadLicense() {
			if (product != null && product.getLicense() != null) {
				this.license = product.getLicense();
				updateUserLabel();
				// The default hours come from the borrowing limit. A limit of 28,800,000 ms gives
				// 8; a limit under one hour gives "1".
				long maxHours = license.getBorrowingLimit() / millisPerHour;
				String maxHoursString = "1";
				try {
					maxHoursString = maxHours > 0 ? Long.toString(maxHours,
							10) : "1";
				} catch (NumberFormatException e) {
					// already set
				}
				hoursField.setText(maxHoursString);
			}
		}

		private void updateUserLabel() {
			String title = "";
			String nameOfConsumer = "";
			// node locked licenses are checked out to the host, others to the user
			if (licenseManager == null || !licenseManager.isNodeLocked()) {
				title = Messages.getString("UserNameLabel");
				// The license's stored user name, or empty when it has none.
				nameOfConsumer = license.getCoUserName();
				if (nameOfConsumer == null) {
					nameOfConsumer = "";
				}
			} else {
				title = Messages.getString("HubNameLabel");
				nameOfConsumer = licenseManager.getHostName();
				if (nameOfConsumer == null) {
					nameOfConsumer = "";
				}
			}
			nameLabel.setText(title);
			userField.setText(nameOfConsumer);
		}

		@Override
		public boolean isAvailable() {
			long hours;
			if (userField.getText() == null || "".equals(userField.getText().trim())) {
				return showError(Messages.getString("InvalidUserNameMessage"));
			}
			try {
				// Integer.parseInt rejects fractions, so "1.5" shows InvalidHoursMessage. "4"
				// borrows 14,400,000 ms. The borrow return code is not checked here; checkOut
				// inspects the license's error code afterwards.
				hours = Integer.parseInt(hoursField.getText());
				if (hours <= 0) {
					return showError(Messages.getString("InvalidHoursLT0Message"));
				} else {
					borrow(hours * millisPerHour, userField.getText());
					return true;
				}
			} catch (NumberFormatException e) {
				return showError(Messages.getString("InvalidHoursMessage"));
			}
		}

		private boolean showError(String message) {
			JOptionPane.showMessageDialog(this, message, invalidEntryTitle,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		/**
		 * Re-reads the product's license. It returns 10 without borrowing when there is none;
		 * otherwise it returns the result of license.borrow.
		 */
		public int borrow(long time, String user) {
			license = product.getLicense();
			if (license == null) {
				return 10;
			}
			return license.borrow(time, user);
		}

		public NetworkedLicense getLicense() {
			return license;
		}

	}

	/**
	 * Right side of the dialog: the top pane shows selection details, the bottom pane a local help
	 * file with links. A plain click on a link opens it with BrowserLauncher; a popup-trigger
	 * click offers to copy it.
	 */
	public class HelpPanel extends JPanel implements HyperlinkListener {

		/**
		 * The vertical divider starts at dialogHeight minus this offset, 475 - 200 = 275 px.
		 */
		private final static int dividerOffset = 200;
		private boolean popupTriggered = false; 
		private int pressX = 0, pressY = 0;

		JTextPane topPane = new JTextPane() {
			public boolean isFocusable() {
				return false;
			}
		};

		private JTextPane bottomPane = new JTextPane() {
			public boolean isFocusable() {
				return false;
			}
		};

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				topPane, new JScrollPane(bottomPane));

		public HelpPanel() {
			// A one-cell grid makes the split pane fill the whole panel.
			setLayout(new GridLayout(1, 1, 0, 1));
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(dialogHeight - dividerOffset);
			add(splitPane);
			resetPanes();
			loadHelp();
		}

		/**
		 * setContentType replaces the pane's document, so it runs before any setText. Only the top
		 * text is cleared; the bottom help text stays.
		 */
		public void resetPanes() {
			topPane.setEditable(false);
			bottomPane.setEditable(false);
			topPane.setContentType(htmlContentType);
			bottomPane.setContentType(htmlContentType);
			topPane.setText("");
		}

		private void loadHelp() {
			HelpContent content;

			content = new TitleHelp();
			// The top pane starts with the title help until a node is selected.
			topPane.setText(content.getText(false));
			String txt = new LocalHelpFile(licenseManager.getRootDir())
					.getText(false);
			// With no local help text, the divider moves to the full dialog height, which hides
			// the bottom pane.
			if (txt == null || "".equals(txt)) {
				splitPane.setDividerLocation(dialogHeight);
			} else {
				bottomPane.setText(txt);
			}

			// remembers whether the last click on a link was a popup trigger
			MouseAdapter mouseAdapter = new MouseAdapter() {
				// The recorded position is where showLinkMenu opens the copy menu.
				public void mouseReleased(MouseEvent e) {
					popupTriggered = e.isPopupTrigger();
					pressX = e.getX();
					pressY = e.getY();
				}

				public void mousePressed(MouseEvent e) {
					popupTriggered = e.isPopupTrigger();
					pressX = e.getX();
					pressY = e.getY();
				}
			};
			
			bottomPane.addMouseListener(mouseAdapter);
			bottomPane.addHyperlinkListener(this);
		}

		public JEditorPane getTopPane() {
			return topPane;
		}

		public JEditorPane getBottomPane() {
			return bottomPane;
		}

		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType () == HyperlinkEvent.EventType.ACTIVATED) {
				// Links with no resolvable URL fall back to their description string.
				String loc = e.getURL () == null ? e.getDescription () : e.getURL ().toExternalForm ();
				if (!popupTriggered) {
					try {
						// A failure to open the browser is ignored, and the click has no visible
						// effect.
						BrowserLauncher.openURL (loc);
					} catch (IOException ioe) {

					}
				} else {
					showLinkMenu (loc);
				}
			}
		}

		/**
		 * Shows the copy action at the last recorded mouse position within the bottom pane.
		 */
		private void showLinkMenu (String loc) {
			JPopupMenu menu = new JPopupMenu ();
			menu.add (new JMenuItem (new CopyAction (Messages.getString("CopyShortcut"), bottomPane, loc)));	
			if (menu.getComponentCount () > 0) {
				menu.show (bottomPane, pressX, pressY);
			}
		}
	}

}

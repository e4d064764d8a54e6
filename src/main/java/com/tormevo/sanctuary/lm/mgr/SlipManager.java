package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.IProductChangeListener;
import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.el.common.HooksImpl;
import com.tormevo.sanctuary.lm.log.LicenseLogger;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.LicenseStore;
import com.tormevo.sanctuary.srs.v8.common.PiKey;
import com.tormevo.sanctuary.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The license store. The license folder holds the slips (<code>*.slip</code>)
 * and a state file (named by {@link LicenseStore}) with the serial numbers,
 * the registrant and the per-product records; the lease files of network
 * products lie in its <code>.licenses</code> folder. Every slip is verified
 * before it counts; a slip that cannot be read or verified on load goes to
 * the broken-slip folder and list.
 */
public class SlipManager implements SanctLicenseManager
{
	private static final String SERIAL_PREFIX = "serial.";
	private static final String USER_PREFIX = "user.";
	private static final String RECORD_PREFIX = "rec.";

	private File rootDir;
	private File slipDir;
	private File brokenSlipDir;
	private File brokenSlipList;
	private File stateFile;

	private final Map<String, Serial> serials = new TreeMap<String, Serial>();
	private final Map<File, SignedSlip> slips = new LinkedHashMap<File, SignedSlip>();
	private final List<SignedSlip> pendingSlips = new ArrayList<SignedSlip>();
	private final List<File> removedFiles = new ArrayList<File>();
	private final Map<PiKey, OrderedProductInfo> products = new TreeMap<PiKey, OrderedProductInfo>();
	private final Map<PiKey, OrderedProductInfo> addOns = new TreeMap<PiKey, OrderedProductInfo>();
	private final Map<String, Properties> records = new TreeMap<String, Properties>();
	private Registrant userInfo = new Registration();
	private final List<IProductChangeListener> listeners = new ArrayList<IProductChangeListener>();
	private final ProductInfoOverrider overrider = new HooksImpl();

	public void init(File slipRoot, File slipDir, File brokenSlipDir, File brokenSlipList, int mode, int threshold)
			throws SanctException
	{
		init(slipRoot, slipDir, brokenSlipDir, brokenSlipList, mode);
	}

	public void init(File slipRoot, File slipDir, File brokenSlipDir, File brokenSlipList, int mode)
			throws SanctException
	{
		slipDir.mkdirs();
		if (!slipDir.isDirectory())
		{
			throw new SlipException(SlipException.CANT_SAVE, slipDir);
		}
		this.rootDir = slipRoot;
		this.slipDir = slipDir;
		this.brokenSlipDir = brokenSlipDir;
		this.brokenSlipList = brokenSlipList;
		this.stateFile = new LicenseStore(slipDir, null, true).getLicenseFile();
	}

	public File getRootDir()
	{
		return rootDir;
	}

	public File getDefaultDir()
	{
		return slipDir;
	}

	// region Loading and saving

	public void clear()
	{
		serials.clear();
		slips.clear();
		pendingSlips.clear();
		removedFiles.clear();
		products.clear();
		addOns.clear();
		records.clear();
		userInfo = new Registration();
	}

	public void load() throws SanctException
	{
		clear();
		Properties state = new Properties();
		if (stateFile.exists())
		{
			try
			{
				InputStream in = new FileInputStream(stateFile);
				try
				{
					state.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new SlipException(SlipException.CORRUPTED_LICENSE_FILE, stateFile);
			}
		}
		Properties user = new Properties();
		for (String key : state.stringPropertyNames())
		{
			String value = state.getProperty(key);
			if (key.startsWith(SERIAL_PREFIX))
			{
				putSerial(value);
			}
			else if (key.startsWith(USER_PREFIX))
			{
				user.setProperty(key.substring(USER_PREFIX.length()), value);
			}
			else if (key.startsWith(RECORD_PREFIX))
			{
				String rest = key.substring(RECORD_PREFIX.length());
				int dot = rest.indexOf('.');
				Properties record = records.get(rest.substring(0, dot));
				if (record == null)
				{
					record = new Properties();
					records.put(rest.substring(0, dot), record);
				}
				record.setProperty(rest.substring(dot + 1), value);
			}
		}
		userInfo = new Registration(user);

		File[] files = slipDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isFile() && files[i].getName().endsWith(Data.SLIP_EXT))
			{
				try
				{
					SignedSlip slip = readSlip(files[i]);
					verify(slip);
					addSlip(slip);
					slips.put(files[i], slip);
				}
				catch (SanctException e)
				{
					moveToBroken(files[i], e.getMessage());
				}
			}
		}
		LicenseLogger.info("Loaded " + slips.size() + " slips and " + serials.size() + " serials from " + slipDir);
	}

	public void synch() throws SanctException
	{
		for (SignedSlip slip : new ArrayList<SignedSlip>(pendingSlips))
		{
			writeSlipToFile(slip);
		}
		for (File file : removedFiles)
		{
			file.delete();
		}
		removedFiles.clear();

		Properties state = new Properties();
		int n = 0;
		for (Serial serial : serials.values())
		{
			state.setProperty(SERIAL_PREFIX + n++, serial.getSerial());
		}
		if (userInfo instanceof Registration)
		{
			Properties user = ((Registration) userInfo).getProperties();
			for (String key : user.stringPropertyNames())
			{
				// the password is not kept
				if (!"pw".equals(key))
				{
					state.setProperty(USER_PREFIX + key, user.getProperty(key));
				}
			}
		}
		for (OrderedProductInfo product : allProducts())
		{
			saveRecord(product);
		}
		for (Map.Entry<String, Properties> record : records.entrySet())
		{
			for (String key : record.getValue().stringPropertyNames())
			{
				state.setProperty(RECORD_PREFIX + record.getKey() + "." + key, record.getValue().getProperty(key));
			}
		}
		try
		{
			if (!FileHelper.acquireLock(stateFile))
			{
				throw new SlipException(SlipException.CANT_LOCK, stateFile);
			}
			try
			{
				OutputStream out = new FileOutputStream(stateFile);
				try
				{
					state.store(out, "Sanctuary license store");
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				FileHelper.releaseLock(stateFile);
			}
		}
		catch (IOException e)
		{
			throw new SlipException(SlipException.CANT_WRITE, stateFile);
		}
	}

	private void moveToBroken(File file, String reason)
	{
		LicenseLogger.error("Broken slip " + file + ": " + reason);
		try
		{
			brokenSlipDir.mkdirs();
			FileHelper.moveFile(file, new File(brokenSlipDir, file.getName()));
			FileWriter list = new FileWriter(brokenSlipList, true);
			try
			{
				list.write(file.getName() + ": " + reason + System.lineSeparator());
			}
			finally
			{
				list.close();
			}
		}
		catch (IOException e)
		{
			LicenseLogger.error("Cannot move " + file + " to " + brokenSlipDir, e);
		}
	}

	// endregion

	// region Slips

	/**
	 * Reads a slip file: the binary slip format, else its encoded text (as in
	 * an e-mail, between "-----" lines).
	 */
	private static SignedSlip readSlip(File file) throws SanctException
	{
		byte[] data;
		try
		{
			data = Files.readAllBytes(file.toPath());
		}
		catch (IOException e)
		{
			throw new SlipException(SlipException.CANT_READ, file);
		}
		try
		{
			return new VerifiedSlip(new ByteArrayInputStream(data));
		}
		catch (IOException notBinary)
		{
			StringBuilder text = new StringBuilder();
			for (String line : new String(data).split("\\r?\\n"))
			{
				if (!line.startsWith(Data.SLIP_DELIMITER))
				{
					text.append(line.trim());
				}
			}
			try
			{
				return new VerifiedSlip(text.toString());
			}
			catch (IOException e)
			{
				throw new SlipException(SlipException.FOREIGN_FILE, file);
			}
			catch (SlipException e)
			{
				throw new SlipException(SlipException.FOREIGN_FILE, file);
			}
		}
	}

	private static void verify(SignedSlip slip) throws SanctException
	{
		if (!slip.verify())
		{
			throw new SlipException(SlipException.CANTVERIFY_LICENSE);
		}
	}

	/** Adds the products of a verified slip. */
	private void addSlip(SignedSlip slip) throws SanctException
	{
		OrderedProductInfo[] infos = slip.getProductLicenseImpls();
		for (OrderedProductInfo info : infos)
		{
			overrider.overrideProductInfo(this, info);
			Properties record = records.get(info.getRandomKey());
			TreeMap values = new TreeMap();
			if (record != null)
			{
				values.putAll(record);
				info.attachState(new ProductRecord(values));
				if (record.getProperty("nbld") != null)
				{
					info.setEnabled(OrderedProductInfo.ENABLED_VALUE.equals(record.getProperty("nbld")));
				}
			}
			else
			{
				info.attachState(null);
			}
			info.syncLastUsed();
			Map<PiKey, OrderedProductInfo> target = slip.isAddOn() || info.isAddOnInfo() ? addOns : products;
			PiKey key = new PiKey(info.getProductId(), info.getSkuId());
			OrderedProductInfo existing = target.get(key);
			if (existing == null || info.supersedes(existing))
			{
				target.put(key, info);
				fireEvent(1, info);
			}
		}
	}

	private void saveRecord(OrderedProductInfo product)
	{
		ProductRecord state = product.getState();
		if (state != null)
		{
			Properties record = new Properties();
			for (Iterator keys = state.keyIterator(); keys.hasNext();)
			{
				String key = (String) keys.next();
				record.setProperty(key, state.getValue(key));
			}
			record.setProperty("nbld", product.isEnabled() ? OrderedProductInfo.ENABLED_VALUE
					: OrderedProductInfo.DISABLED_VALUE);
			records.put(state.getRandomKey(), record);
		}
	}

	public void importSlip(File slipFile, boolean flag) throws SanctException
	{
		importSlip(readSlip(slipFile), flag);
	}

	public void importSlip(String signedSlip, boolean flag) throws SanctException
	{
		try
		{
			importSlip(new VerifiedSlip(signedSlip), flag);
		}
		catch (IOException e)
		{
			throw new SlipException(SlipException.CORRUPTED_LICENSE);
		}
	}

	public void importSlip(LicensePackage slip, boolean flag) throws SanctException
	{
		SignedSlip signedSlip = (SignedSlip) slip;
		verify(signedSlip);
		addSlip(signedSlip);
		pendingSlips.add(signedSlip);
		LicenseLogger.info("Imported the slip of " + signedSlip.getSerialNumber());
		for (IProductChangeListener listener : new ArrayList<IProductChangeListener>(listeners))
		{
			listener.handleEventSlipImported();
		}
	}

	public boolean importAddOn(File slipFile) throws SanctException
	{
		SignedSlip slip = readSlip(slipFile);
		if (!slip.isAddOn())
		{
			return false;
		}
		importSlip(slip, false);
		return true;
	}

	/** Imports the add-on slips lying in the root folder that are not in the store yet. */
	public void importAllAddOns()
	{
		File[] files = rootDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			String name = files[i].getName();
			if (name.startsWith(Data.ADDON_PREFIX) && name.endsWith(Data.SLIP_EXT) && !slips.containsKey(files[i]))
			{
				try
				{
					importAddOn(files[i]);
				}
				catch (SanctException e)
				{
					LicenseLogger.error("Add-on " + files[i] + " not imported: " + e.getMessage());
				}
			}
		}
	}

	public void writeSlipToFile(LicensePackage slip) throws SanctException
	{
		SignedSlip signedSlip = (SignedSlip) slip;
		String name = signedSlip.getFileName();
		if (name == null)
		{
			Product[] licenses = signedSlip.getProductLicenses();
			name = (signedSlip.isAddOn() ? Data.ADDON_PREFIX : Data.ACTIVATION_SLIP)
					+ (licenses.length > 0 ? licenses[0].getRandomKey() : Long.toString(System.currentTimeMillis()))
					+ Data.SLIP_EXT;
		}
		File file = new File(slipDir, name);
		signedSlip.writeSlipToFile(file);
		pendingSlips.remove(signedSlip);
		slips.put(file, signedSlip);
	}

	// endregion

	// region Serials

	private static String normalized(String serialNo)
	{
		return serialNo == null ? "" : serialNo.replace("-", "").toUpperCase();
	}

	public SerialNumber putSerial(String serialNo)
	{
		return putSerial(serialNo, false);
	}

	public SerialNumber putSerial(String serialNo, boolean flag)
	{
		Serial serial;
		try
		{
			serial = new Serial(serialNo);
		}
		catch (RuntimeException invalid)
		{
			return null;
		}
		Serial existing = serials.get(normalized(serialNo));
		if (existing != null)
		{
			return existing;
		}
		serials.put(normalized(serialNo), serial);
		fireEvent(1, serial);
		return serial;
	}

	public void removeSerial(String serialNo)
	{
		removeSerial(serialNo, true);
	}

	/**
	 * Removes a serial number; with <code>withProducts</code> the products
	 * registered with it go too.
	 */
	public void removeSerial(String serialNo, boolean withProducts)
	{
		Serial serial = serials.remove(normalized(serialNo));
		if (serial != null)
		{
			fireEvent(2, serial);
		}
		if (withProducts)
		{
			for (Product product : getProductInfoSet(serialNo))
			{
				removeProductInfo(product, false);
			}
		}
	}

	public SerialNumber[] getSerialSet()
	{
		Map<String, SerialNumber> all = new TreeMap<String, SerialNumber>(serials);
		for (SerialNumber serial : getRegisteredSerialSet())
		{
			all.put(normalized(serial.getSerial()), serial);
		}
		return all.values().toArray(new SerialNumber[all.size()]);
	}

	/** The serials that products in the store are registered with. */
	public SerialNumber[] getRegisteredSerialSet()
	{
		Map<String, SerialNumber> registered = new TreeMap<String, SerialNumber>();
		for (OrderedProductInfo product : products.values())
		{
			SerialNumber serial = product.getSerial();
			if (serial != null)
			{
				registered.put(normalized(serial.getSerial()), serial);
			}
		}
		return registered.values().toArray(new SerialNumber[registered.size()]);
	}

	public SerialNumber[] getUnregisteredSerialSet()
	{
		List<SerialNumber> unregistered = new ArrayList<SerialNumber>();
		for (Serial serial : serials.values())
		{
			if (!isRegistered(serial))
			{
				unregistered.add(serial);
			}
		}
		return unregistered.toArray(new SerialNumber[unregistered.size()]);
	}

	public String getUnregisteredSerial(int productId, int skuId)
	{
		for (SerialNumber serial : getUnregisteredSerialSet())
		{
			if (serial.getHostProductId() == productId && serial.getHostSkuId() == skuId)
			{
				return serial.getSerial();
			}
		}
		return null;
	}

	public boolean isRegistered(SerialNumber serial)
	{
		return getProductInfoSet(serial.getSerial()).length > 0;
	}

	public boolean anyUnregistered()
	{
		return getUnregisteredSerialSet().length > 0;
	}

	/**
	 * 0 when the serial is in the store and not registered yet, 5 when it is
	 * invalid, 7 when it is registered already, 8 when it is missing.
	 */
	public int getSerialError(String serialNo)
	{
		Serial serial;
		try
		{
			serial = new Serial(serialNo);
		}
		catch (RuntimeException invalid)
		{
			return serialNo == null || serialNo.length() == 0 ? 8 : 5;
		}
		if (isRegistered(serial))
		{
			return 7;
		}
		return serials.containsKey(normalized(serialNo)) ? 0 : 8;
	}

	// endregion

	// region Products

	private List<OrderedProductInfo> allProducts()
	{
		List<OrderedProductInfo> all = new ArrayList<OrderedProductInfo>(products.values());
		all.addAll(addOns.values());
		return all;
	}

	private static Product[] toArray(List<? extends Product> list)
	{
		return list.toArray(new Product[list.size()]);
	}

	public Product getProductInfo(int productId, int skuId)
	{
		return products.get(new PiKey(productId, skuId));
	}

	public Product[] getProductInfoSet()
	{
		return toArray(new ArrayList<OrderedProductInfo>(products.values()));
	}

	public Product[] getProductInfoSet(String serialNo)
	{
		return getProductInfoSet(serialNo, false);
	}

	/**
	 * The products of a serial number; with <code>baseSerial</code> those of
	 * a base serial number ("bsn").
	 */
	public Product[] getProductInfoSet(String id, boolean baseSerial)
	{
		List<OrderedProductInfo> result = new ArrayList<OrderedProductInfo>();
		for (OrderedProductInfo product : products.values())
		{
			String value = baseSerial ? product.getBaseSerialNumber() : product.getSerialNo();
			if (value != null && normalized(value).equals(normalized(id)))
			{
				result.add(product);
			}
		}
		return toArray(result);
	}

	public Product[] getProductInfoSet(int productId, boolean activeOnly)
	{
		List<OrderedProductInfo> result = new ArrayList<OrderedProductInfo>();
		for (OrderedProductInfo product : products.values())
		{
			if (product.getProductId() == productId && (!activeOnly || isActive(product)))
			{
				result.add(product);
			}
		}
		return toArray(result);
	}

	public Product[] getProductInfoSet(ILicenseFilter filter)
	{
		List<OrderedProductInfo> result = new ArrayList<OrderedProductInfo>();
		for (OrderedProductInfo product : products.values())
		{
			if (filter.accept(product))
			{
				result.add(product);
			}
		}
		return toArray(result);
	}

	public Product[] getTempProductInfoSet()
	{
		return getTempProductInfoSet(-1, -1, false);
	}

	/**
	 * The temporary products, of one product and SKU unless the ids are
	 * negative; with <code>activeOnly</code> only the active ones.
	 */
	public Product[] getTempProductInfoSet(int productId, int skuId, boolean activeOnly)
	{
		List<OrderedProductInfo> result = new ArrayList<OrderedProductInfo>();
		for (OrderedProductInfo product : products.values())
		{
			if (product.isTemporary() && (productId < 0 || product.getProductId() == productId)
					&& (skuId < 0 || product.getSkuId() == skuId) && (!activeOnly || isActive(product)))
			{
				result.add(product);
			}
		}
		return toArray(result);
	}

	public Product[] getAddOnProductInfoSet(int productId, int skuId, boolean flag)
	{
		return toArray(new ArrayList<OrderedProductInfo>(addOns.values()));
	}

	public Product getAddOnProductInfo(String serialNo)
	{
		for (OrderedProductInfo product : addOns.values())
		{
			if (normalized(serialNo).equals(normalized(product.getSerialNo())))
			{
				return product;
			}
		}
		return null;
	}

	public int getProductInfoCount(boolean flag)
	{
		return products.size();
	}

	/** Removes a product; its slip goes from the folder with its last product, on synch. */
	public void removeProductInfo(Product product, boolean flag)
	{
		PiKey key = new PiKey(product.getProductId(), product.getSkuId());
		if (products.remove(key) == null && addOns.remove(key) == null)
		{
			return;
		}
		fireEvent(2, product);
		for (Iterator<Map.Entry<File, SignedSlip>> it = slips.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<File, SignedSlip> entry = it.next();
			if (!holdsProducts(entry.getValue()))
			{
				removedFiles.add(entry.getKey());
				it.remove();
			}
		}
		for (Iterator<SignedSlip> it = pendingSlips.iterator(); it.hasNext();)
		{
			if (!holdsProducts(it.next()))
			{
				it.remove();
			}
		}
	}

	private boolean holdsProducts(SignedSlip slip)
	{
		for (Product product : slip.getProductLicenses())
		{
			if (allProducts().contains(product))
			{
				return true;
			}
		}
		return false;
	}

	/** Active: enabled and not expired. */
	public boolean isActive(Product product)
	{
		return product.isEnabled() && product.getDaysLeft() > 0;
	}

	// endregion

	// region Network products

	private File borrowerFile(OrderedProductInfo productInfo)
	{
		return new File(new File(slipDir, Data.INFO_DIR), productInfo.getRandomKey() + Data.INFO_EXT);
	}

	public void loadBorrower(OrderedProductInfo productInfo) throws SanctException
	{
		BorrowFile borrower = new BorrowFile(borrowerFile(productInfo));
		try
		{
			borrower.load();
		}
		catch (IOException e)
		{
			throw new SlipException(SlipException.CANT_READ, borrower.getFile());
		}
		productInfo.setBorrower(borrower);
	}

	public void touchBorrower(OrderedProductInfo productInfo, boolean grace) throws SlipException
	{
		storeBorrower(productInfo);
	}

	public void storeBorrower(OrderedProductInfo productInfo) throws SlipException
	{
		BorrowFile borrower = productInfo.getBorrower();
		if (borrower != null)
		{
			try
			{
				borrower.getFile().getParentFile().mkdirs();
				borrower.store();
			}
			catch (IOException e)
			{
				throw new SlipException(SlipException.CANT_STORE_BORROWER, borrower.getFile());
			}
		}
	}

	// endregion

	// region This installation

	/** The registration code of this installation: stable for this machine and user. */
	public int getSessionId()
	{
		String id = getHostName() + "/" + System.getProperty(Data.USER_NAME, "");
		return (id.hashCode() & 0x7fffffff) % 100000000;
	}

	public String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return "localhost";
		}
	}

	/** True when a slip in the store is locked to its node. */
	public boolean isNodeLocked()
	{
		for (SignedSlip slip : slips.values())
		{
			if (slip.isNodeLocked())
			{
				return true;
			}
		}
		return false;
	}

	public Registrant getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(Registrant info)
	{
		userInfo = info;
	}

	// endregion

	// region Listeners

	public void addListener(IProductChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(IProductChangeListener listener)
	{
		listeners.remove(listener);
	}

	private void fireEvent(int event, Product product)
	{
		for (IProductChangeListener listener : new ArrayList<IProductChangeListener>(listeners))
		{
			listener.handleEvent(event, product);
		}
	}

	private void fireEvent(int event, SerialNumber serial)
	{
		for (IProductChangeListener listener : new ArrayList<IProductChangeListener>(listeners))
		{
			listener.handleEvent(event, serial);
		}
	}

	// endregion
}

package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;

import java.io.File;
import java.util.HashMap;

/**
 * This exception is thrown by <i>slip manager</i> and <i>license storage</i> facilities.
 * <p>
 * Codes without a registered green message make <code>getGreenMessage()</code>
 * return null.
 * </p>
 */
public class SlipException extends SanctException
{

	/**
	 * A single key object is reused for every lookup, so it is only touched while holding the
	 * greenMessageMap lock.
	 */
	private static com.tormevo.sanctuary.util.IntKey codeKeyMaker = new com.tormevo.sanctuary.util.IntKey();
	/**
	 * Filled lazily on the first getGreenMessage call and always accessed while synchronized on
	 * itself.
	 */
	private static java.util.HashMap greenMessageMap = new java.util.HashMap();

	/**
	 * License file not found.
	 */
	public static final int MISSING_LICENSE_FILE = 7001;

	/**
	 * The license file has been modified externally, or file is corrupted.
	 */
	public static final int CORRUPTED_LICENSE = 7002;

	/**
	 * The slip can't be verified.
	 */
	public static final int CANTVERIFY_LICENSE = 7003;

	/**
	 * The green message for this code is "CorruptedFile".
	 */
	public static final int CORRUPTED_LICENSE_FILE = 7004;

	/**
	 * Random key private file has been corrupted.
	 */
	public static final int CORRUPTED_LIC_KEY_FILE = 7005;

	/**
	 * Illegal file format (not recognized).
	 */
	public static final int FOREIGN_FILE = 7006;

	/**
	 * A file can't be saved.
	 */
	public static final int CANT_SAVE = 7007;

	/**
	 * Errors during file write.
	 */
	public static final int CANT_WRITE = 7008;

	/**
	 * Imported slip is for non-importable product
	 */
	public static final int NONIMPORTABLE = 7009;

	/**
	 * The green message for this code is "KeyNoSilentImport".
	 */
	public static final int NO_SILENT_IMPORT = 7010;

	/**
	 * Non-importable product (Log msg)
	 */
	public static final int NONIMPORTABLE_TEXT = 7011;

	/**
	 * Silent import canceled (Log msg)
	 */
	public static final int NO_SILENT_IMPORT_TEXT = 7012;

	/**
	 * The slip does not belong to this license file
	 */
	public static final int WRONG_LICENSE = 7013;

	/**
	 * The slip is on unsupported platform
	 */
	public static final int WRONG_PLATFORM = 7014;

	/**
	 * The slip was taken for another session
	 */
	public static final int WRONG_SESSION = 7015;

	/**
	 * Slip for borrower can't be stored
	 */
	public static final int CANT_STORE_BORROWER = 7016;

	/**
	 * Personal slip provided as OEM slip
	 */
	public static final int WRONG_OEM_SLIP_1 = 7017;

	/**
	 * OEM slip provided as personal slip
	 */
	public static final int WRONG_OEM_SLIP_2 = 7018;

	/**
	 * Internal error - invalid nodelock algorithm
	 */
	public static final int INVALID_CUSTOM_NODELOCK = 7019;

	/**
	 * Errors during file read.
	 */
	public static final int CANT_READ = 7020;

	/**
	 * File is already locked.
	 */
	public static final int CANT_LOCK = 7021;

	/**
	 * Unknown node.
	 */
	public static final int FOREIGN_NODE = 7022;

	/**
	 * Slip import was canceled, error occured
	 */
	public static final int SLIP_IMPORT_FAILED = 7023;

	/**
	 * 'Imported' license was not networked and will not be saved
	 */
	public static final int NOT_NETWORKED_1 = 7024;

	/**
	 * User registered in no-network mode.
	 */
	public static final int NOT_NETWORKED_2 = 7025;

	/**
	 * The slip does not belong to any license file
	 */
	public static final int NO_LICENSE = 7026;

	/**
	 * No slip for a requested product record found in storage 
	 */
	public static final int MISSING_SLIP = 7027;

	/**
	 * A slip couldn't be stored 
	 */
	public static final int CANT_WRITE_SLIP = 7028;
	/**
	 * There was no slip for a requested product record found in a license 
	 */
	public static final int NO_SLIP_FOR_FOUND_LICENSE = 7029;
	/**
	 * Cannot delete or write files in InfoDir
	 */
	public static final int INFODIR_NOT_WRITABLE = 7030;
	/**
	 * AddOn session is not locked
	 */
	public static final int WRONG_ADDON_SESSION = 7031;

	/**
	 * The green message for this code is "AddOnIdentical".
	 */
	public static final int ADDON_DUPLICATE_SN = 7032;

	/**
	 * Add-On key has expired
	 */
	public static final int ADDON_LICENSE_EXP = 7033;

	/**
	 * The green message is registered under the literal 7034 in fillGreenMessages.
	 */
	public static final int INVALID_VENDOR_KEY = 7034;

	public SlipException(String errorMessage)
	{
		super(errorMessage);
	}

	public SlipException(int errorCode)
	{
		super(errorCode);
	}

	public SlipException(int errorCode, Object[] args)
	{
		super(errorCode, args);
	}

	public SlipException(int errorCode, Object[] args, boolean silent)
	{
		super(errorCode, args, silent);
	}

	/**
	 * A null file becomes an empty string, so the message always receives one argument.
	 */
	public SlipException(int errorCode, File f)
	{
		super(errorCode, new Object[] { f != null ? f.getAbsolutePath() : "" });
	}

	/**
	 * A null object becomes an empty string, so the message always receives one argument.
	 */
	public SlipException(int errorCode, Object obj)
	{
		super(errorCode, new Object[] { obj != null ? obj : "" });
	}

	//returns the green message for this exception
	public String getGreenMessage()
	{
		// Filling under the lock keeps concurrent first callers from reading a half-filled map.
		// Because the fill runs only while the map is empty, it happens once.
		synchronized(greenMessageMap)
		{
			if (greenMessageMap.size() == 0)
			{
				//add items into the map
				fillGreenMessages();
			}
			// Returns null for codes without an entry, which covers 7023 through 7027 and any code
			// added here but not registered in fillGreenMessages.
			return (String) greenMessageMap.get(codeKeyMaker.set(code));
		}
	}

	//adds error codes and their green messages to the static message map
	private void fillGreenMessages()
	{
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(MISSING_LICENSE_FILE), Messages.getString("MissingFile")); /// license file not found
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CORRUPTED_LICENSE), Messages.getString("CorruptedKey")); /// The license file has been modified externally, or file is corrupted.
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANTVERIFY_LICENSE), Messages.getString("CantVerifyKey"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CORRUPTED_LICENSE_FILE), Messages.getString("CorruptedFile"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CORRUPTED_LIC_KEY_FILE), Messages.getString("CorruptedKeyFile")); /// Random key private file has been corrupted.
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(FOREIGN_FILE), Messages.getString("UknownFormat")); /// Illegal file format (not recognized)
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_SAVE), Messages.getString("CantSave"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_WRITE), Messages.getString("CantWrite")); /// Errors during file write.
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(NONIMPORTABLE), Messages.getString("KeyNonimportable")); /// Imported slip is for non-importable product
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(NO_SILENT_IMPORT), Messages.getString("KeyNoSilentImport"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(NONIMPORTABLE_TEXT), Messages.getString("KeyNonimportableText")); /// Non-importable product (Log msg) 
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(NO_SILENT_IMPORT_TEXT), Messages.getString("KeyNoSilentImportText")); /// Silent import canceled (Log msg)
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_LICENSE), Messages.getString("WrongLicense")); /// The slip does not belong to this license file 
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_PLATFORM), Messages.getString("WrongPlatform")); /// The slip is on unsupported platform 
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_SESSION), Messages.getString("WrongSession")); /// The slip was taken for another session 
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_STORE_BORROWER), Messages.getString("CantStoreBorrower")); /// Slip for borrower can't be stored
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_OEM_SLIP_1), Messages.getString("WrongOemSlip1"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_OEM_SLIP_2), Messages.getString("WrongOemSlip2"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(INVALID_CUSTOM_NODELOCK), Messages.getString("InvalidCustomNodelock"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_READ), Messages.getString("CantRead")); /// Errors during file read.
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_LOCK), Messages.getString("CantLock")); /// File is already locked
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(FOREIGN_NODE), Messages.getString("UnknownNode"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(CANT_WRITE_SLIP), Messages.getString("CantWriteSlip"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(NO_SLIP_FOR_FOUND_LICENSE), Messages.getString("NoSlipForProductLicense"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(INFODIR_NOT_WRITABLE), Messages.getString("InfoDirNotWritable"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(WRONG_ADDON_SESSION), Messages.getString("AddOnNotLocked"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(ADDON_DUPLICATE_SN), Messages.getString("AddOnIdentical"));
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(ADDON_LICENSE_EXP), Messages.getString("AddOnExpired"));
		// 7034 is the value of INVALID_VENDOR_KEY.
		greenMessageMap.put(new com.tormevo.sanctuary.util.IntKey(7034), Messages.getString("MissingRandomKey"));
	}
}

/*
 * Routes license events through borrowing bookkeeping and then forwards each one to a wrapped
 * EventHandler. onLicenseEvent picks an action from the context code and the license's borrowing
 * type, updates the product's borrower record through the SlipManager, and then forwards the event
 * with a chosen level. The borrowing flag carries state between calls: context 0 sets it, context
 * 2 clears it, and context 10 reads it.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.EventHandler;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.license.LicenseEventListener;

public class BorrowingEventHandler implements EventHandler, LicenseEventListener {
	private SlipManager slipManager;
	private EventHandler delegate;
	private boolean borrowing= false;
	
	public BorrowingEventHandler(SlipManager slipManager, EventHandler delegate) {
		this.slipManager= slipManager;
		this.delegate= delegate;
	}

	/**
	 * Stamps the product's last use and refreshes its borrower through the slip manager. On
	 * SlipException the license id is zeroed before the license becomes the product's borrower.
	 */
	private void applyBorrow(OrderedProductInfo productInfo, NetworkedLicense license, boolean grace) {
		productInfo.setLastUsed(grace);
		try {
			slipManager.touchBorrower(productInfo, grace);
		} catch (SlipException e) {
			license.setLicenseId(0);
			productInfo.changeBorrower(license);
		}
	}

	/**
	 * Same recovery as applyBorrow, but it passes true as the last-use flag and persists through
	 * storeBorrower instead of touchBorrower.
	 */
	private void storeBorrow(OrderedProductInfo productInfo, NetworkedLicense license) {
		productInfo.setLastUsed(true);
		try {
			slipManager.storeBorrower(productInfo);
		} catch (SlipException e) {
			license.setLicenseId(0);
			productInfo.changeBorrower(license);
		}
	}

	public int onLicenseEvent(int context, NetworkedLicense license, ServerHeartbeat heartbeat) {
		int level= 0;
		// Contexts -1, 5 and 15 are forwarded with level 0, and any unlisted code is forwarded
		// with level 2.
		switch(context) {
		case -1:
		case 5:
		case 15:
			break;
		case 0:
			if (license.getBorrowingType() == 1 || license.getBorrowingType() == 2) {
				// Grace is true only for borrowing type 1 with a positive limit, and type 2 always
				// gets false. For example, type 1 with limit 3 gives true and type 1 with limit 0
				// gives false.
				applyBorrow((OrderedProductInfo) license.getProductInfo(), license, 
					(license.getBorrowingType() == 1) ? (license.getBorrowingLimit() > 0) : false);
			}
			borrowing= true;
			break;
		case 2:
			if (license.getBorrowingType() == 1 && license.getBorrowingLimit() > 0) {
				applyBorrow((OrderedProductInfo) license.getProductInfo(), license, true);
				// The 1010 event is forwarded first, and its returned level becomes the level
				// forwarded with context 2.
				level= handleEvent(1010, license, heartbeat, level);
			}
			borrowing= false;
			break;
	    case 10:
			if (license.getBorrowingType() == 1 || license.getBorrowingType() == 2) {
				// Unlike context 0, grace also needs the borrowing flag left set by a context 0
				// with no context 2 since.
				applyBorrow((OrderedProductInfo) license.getProductInfo(), license, 
					(borrowing && license.getBorrowingType() == 1) ? (license.getBorrowingLimit() > 0) : false);					
			}
			break;
	    case 16:
			OrderedProductInfo productInfo= (OrderedProductInfo) license.getProductInfo();
			// The borrower is switched before storeBorrow runs, so the stored record names this
			// license.
			productInfo.changeBorrower(license);
			storeBorrow(productInfo, license);
			break;
        default:
        	level= 2;
        }
        return handleEvent(context, license, heartbeat, level);
	}
	
	public int handleEvent(int context, NetworkedLicense license, ServerHeartbeat heartbeat,
			int level) {
		return delegate.handleEvent(context, license, heartbeat, level);
	}
}

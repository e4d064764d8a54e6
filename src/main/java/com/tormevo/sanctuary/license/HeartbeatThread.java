package com.tormevo.sanctuary.license;

import com.tormevo.sanctuary.c8.CheckinPolicy;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.ServerHeartbeat;

/**
 * This is a heartbeat thread system to run the client side license check
 */

class HeartbeatThread extends Thread {

	private NetworkedLicense license;

	private ServerHeartbeat heartbeat;

	private LicenseEventListener listener;

	private volatile boolean running;

	private int lastResult;

	private boolean inBorrowMode;

	private long lastLicenseId;

	/** Constructor */
	public HeartbeatThread(NetworkedLicense nl, ServerHeartbeat hb, LicenseEventListener lel, long lastId) {
		running = true;
		lastResult = 0xFFFFFFFF;
		inBorrowMode = true;
		license = nl;
		heartbeat = hb;
		listener = lel;
		lastLicenseId = lastId;
	}

	private boolean onHeartbeatOk() {

		CheckinPolicy checkinPolicy = CheckinPolicy.getInstance();
		CheckinPolicy.CheckinPolicyAction action = checkinPolicy.getCheckinPolicyAction(license.getProductInfo());

		if ((action == CheckinPolicy.CheckinPolicyAction.FORCESHUTDOWN)) {
			checkinPolicy.setCheckinPolicyAction(license.getProductInfo(), CheckinPolicy.CheckinPolicyAction.NONE);
		}

		long currLicenseId = license.getLicenseId();
		if (currLicenseId != lastLicenseId) {
			lastLicenseId = currLicenseId;
			listener.onLicenseEvent(16, license, heartbeat);
		}

		if (lastResult == 0) {
			return true;
		}

		if (lastResult != 0xFFFFFFFF) {
			// heartbeat restored after a failure
			license.fireEvent(6, 0);
		}

		inBorrowMode = true;

		if (license.getBorrowingLimit() == 0) {
			// no borrowing limit: restore the full grace period
			heartbeat.setGracePeriodLeft(heartbeat.getGracePeriodLimit());
		}

		listener.onLicenseEvent(0, license, heartbeat);

		return true;
	}

	private boolean onHeartbeatFailed(long interval) {
		// the previous heartbeat succeeded
		if (lastResult == 0) {
			listener.onLicenseEvent(2, license, heartbeat);
		}

		boolean startShutDownProcess = false;
		int notifyBehavior = -1; // no specific event

		if (inBorrowMode == true) {
			if (license.getBorrowingLeft() <= 0) {
				inBorrowMode = false;
			} else {
				startShutDownProcess = true;
				// borrow mode grace period is zero
				heartbeat.setGracePeriodLeft(0);
				notifyBehavior = 15;
			}
		}

		if (startShutDownProcess == false) {
			long currentGrace = heartbeat.getGracePeriodLeft();

			if (license.getErrorCode() == 21) {
				// do not change the current grace period
			} else if (currentGrace > interval) {
				heartbeat.setGracePeriodLeft(currentGrace - interval);
			} else {
				heartbeat.setGracePeriodLeft(0);
			}
		}

		String str = license.getProductInfo().getCustomAttributeValue("check_in.parent");
		boolean isRoamingLicense = false;
		if (str != null && str.equals("Yes")) {
			isRoamingLicense = true;
		}

		if (license.getErrorCode() == 21 && isRoamingLicense == false) {
			// for non roaming license the deactivation should never shutdown
			// lics
			return true;
		}

		if ((startShutDownProcess == false)
				&& (CheckinPolicy.getInstance().getCheckinPolicyAction(
						license.getProductInfo()) == CheckinPolicy.CheckinPolicyAction.FORCESHUTDOWN)) {

			return true;
		}

		if (startShutDownProcess == true) {
			notifyBehavior = 15;
		}

		listener.onLicenseEvent(notifyBehavior, license, heartbeat);
		return true;
	}

	/** Heart of the thread */
	public void run() {
		if ((license == null) || (listener == null)) {
			running = false;
		}

		while (running) {
			// get the time to wait until next heartbeat
			long interval = heartbeat.getInterval();

			if (interval < 0) {
				break;
			}

			try {
				sleep(interval);
			} catch (InterruptedException ie) {
			}

			if (running) {
				int result = lastResult;

				// after error 21 only send a heartbeat if the license may be reacquired
				if ((result != 21) || (license.isReAcquireable())) {
					result = license.heartbeat();

					if (result != 21) {
						license.setReAcquireable(false);
					}
				}

				if (result == 0) {
					running = onHeartbeatOk();
				} else {
					running = onHeartbeatFailed(interval);
					license.fireEvent(5, result);
				}

				lastResult = result;
				if (!running) {
					heartbeat.resetHeartbeat();
				}
			}
		}
	}

	public void stopThread() {
		running = false;

		interrupt();
	}
}

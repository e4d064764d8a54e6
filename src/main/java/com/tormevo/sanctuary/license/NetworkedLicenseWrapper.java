package com.tormevo.sanctuary.license;

import com.tormevo.sanctuary.constants.Constants;
import com.tormevo.sanctuary.c8.CheckinPolicy;
import com.tormevo.sanctuary.c8.INetworkedLicenseChangeListener;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ServerHeartbeat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

class NetworkedLicenseWrapper implements NetworkedLicense, ServerHeartbeat {
	NetworkedLicense wrapped;

	LicenseEventListener eventListener;

	HeartbeatThread heartbeatThread;

	boolean deferred;

	private boolean listening = true;

	/* heartbeat interval in milliseconds */
	long heartbeatInterval = 0;

	/* network grace period limit in milliseconds */
	long gracePeriodLimit = 0;

	/* remaining network grace period */
	long gracePeriodLeft = 0;

	Object threadLock = new Object();

	boolean threadStarted = false;

	/** Constructor */
	public NetworkedLicenseWrapper(NetworkedLicense nl, LicenseEventListener lel, boolean defer, long remoteTimeout,
			long timerInterval) {
		wrapped = nl;
		eventListener = lel;

		gracePeriodLeft = remoteTimeout;
		gracePeriodLimit = remoteTimeout;
		heartbeatInterval = timerInterval;

		deferred = defer;
	}

	private Collection listeners;

	public boolean addListener(INetworkedLicenseChangeListener listener) {
		if (listeners == null) {
			listeners = Collections.synchronizedList(new ArrayList());
		}
		if (listener != null) {
			if (listening) {
				return listeners.add(listener);
			}
			return false;
		}
		return false;
	}

	public void removeListener(INetworkedLicenseChangeListener listener) {
		if (listeners == null) {
			return;
		}
		if (listener != null) {
			if (listening) {
				listeners.remove(listener);
			}
		}
	}

	public void fireEvent(int state, int errorcode) {
		if (listeners == null) {
			return;
		}
		synchronized (listeners) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				listening = false;
				INetworkedLicenseChangeListener listener = (INetworkedLicenseChangeListener) iter.next();
				listening = true;
				if (listener != null) {
					int status = (errorcode == 0) ? 1 : 2;
					int s = state;
					if (errorcode != 0) {
						// any error is reported as a failed heartbeat
						s = 5;
					}
					listener.handleEvent(s, status, wrapped, this);
				}
			}
		}
	}

	public void setLicenseId(long id) {
		wrapped.setLicenseId(id);
	}

	public long getLicenseId() {
		return wrapped.getLicenseId();
	}

	public void setImprintId(long id) {
		wrapped.setImprintId(id);
	}

	public void setProductInfo(Product prod) {
		wrapped.setProductInfo(prod);
	}

	public Product getProductInfo() {
		return wrapped.getProductInfo();
	}

	public int refresh(Product prod) {
		return wrapped.refresh(prod);
	}

	public void setHost(String host) {
		wrapped.setHost(host);
	}

	public void setPort(int port) {
		wrapped.setPort(port);
	}

	public void setBackup(String ip, int port) {
		wrapped.setBackup(ip, port);
	}

	public synchronized void setCoUserName(String userName) {
		wrapped.setCoUserName(userName);
	}

	public synchronized void setCoHostName(String hostName) {
		wrapped.setCoHostName(hostName);
	}

	public synchronized String getCoUserName() {
		return wrapped.getCoUserName();
	}

	public synchronized String getCoHostName() {
		return wrapped.getCoHostName();
	}

	private void startHeartbeatThread(long licenseId) {
		synchronized (threadLock) {
			if (heartbeatThread == null) {
				heartbeatThread = new HeartbeatThread(this, this, eventListener, licenseId);				
			}
		}
	}

	private int startThreadIfNeeded(int result) {
		synchronized (threadLock) {
			if ((heartbeatThread != null) && (threadStarted == false)) {
				boolean nowInstant = deferred;

				if (nowInstant == false) {
					nowInstant = result == 0;
				}
				if (nowInstant) {
					int r = eventListener.onLicenseEvent(5, wrapped, this);
					if (r != 1) {
						heartbeatThread.setDaemon(true);
						heartbeatThread.start();
						threadStarted = true;
						fireEvent(1, result);
					}
				}
			}
			return result;
		}
	}

	public void setReAcquireable(boolean b) {
		wrapped.setReAcquireable(b);
	}

	public boolean isReAcquireable() {
		return wrapped.isReAcquireable();
	}

	private int checkLicenseChange(long oldLicenseId, int result) {
		if (Constants.isKnownValue(result)) {
			long currentLicenseId = wrapped.getLicenseId();
			if (oldLicenseId != currentLicenseId) {
				eventListener.onLicenseEvent(16, wrapped, this);
			}
		}
		return result;
	}

	public synchronized int checkout() {
		long licenseId = wrapped.getLicenseId();
		startHeartbeatThread(licenseId);
		int result = startThreadIfNeeded(checkLicenseChange(licenseId, wrapped.checkout()));
		CheckinPolicy checkinPolicy = CheckinPolicy.getInstance();

		// Parent license with an active server response: report roaming once
		if (checkinPolicy.isParentLicense(wrapped.getProductInfo())
				&& (checkinPolicy.getServerResponse() == CheckinPolicy.ServerResponse.ACTIVE)) {

			eventListener.onLicenseEvent(1001, wrapped, this);
			checkinPolicy.setServerResponse(CheckinPolicy.ServerResponse.INACTIVE);
			fireEvent(7, result);
		}
		return result;
	}

	public synchronized int borrow(long duration, String coUserName) {
		long licenseId = wrapped.getLicenseId();
		startHeartbeatThread(licenseId);
		int result = startThreadIfNeeded(checkLicenseChange(licenseId, wrapped.borrow(duration, coUserName)));
		fireEvent((duration > 0) ? 3 : 4, result);
		return result;
	}

	public synchronized int borrow(long duration) {
		long licenseId = wrapped.getLicenseId();
		startHeartbeatThread(licenseId);
		int result = startThreadIfNeeded(checkLicenseChange(licenseId, wrapped.borrow(duration)));
		fireEvent((duration > 0) ? 3 : 4, result);
		return result;
	}

	public synchronized int heartbeat() {
		int result = wrapped.heartbeat();
		CheckinPolicy checkinPolicy = CheckinPolicy.getInstance();

		// Check if the state is finished
		if (checkinPolicy.getClientState() == CheckinPolicy.ClientState.FINISHED) {

			eventListener.onLicenseEvent(1002, wrapped, this);
			if (checkinPolicy.isParentLicense(wrapped.getProductInfo())) {
				fireEvent(8, result);
			}
			checkinPolicy.setCheckinPolicyAction(wrapped.getProductInfo(), CheckinPolicy.CheckinPolicyAction.NONE);
			result = 21;
		}

		// Parent license with an active server response: report roaming once
		if (checkinPolicy.isParentLicense(wrapped.getProductInfo())
				&& (checkinPolicy.getServerResponse() == CheckinPolicy.ServerResponse.ACTIVE)) {
			eventListener.onLicenseEvent(1001, wrapped, this);
			checkinPolicy.setServerResponse(CheckinPolicy.ServerResponse.INACTIVE);
			fireEvent(7, result);
		}
		return result;
	}

	private void stopHeartbeatThread() {
		synchronized (threadLock) {
			if (heartbeatThread != null) {
				heartbeatThread.stopThread();
				heartbeatThread = null;
			}
			threadStarted = false;
		}
	}

	public synchronized int checkin() {
		stopHeartbeatThread();
		int result = wrapped.checkin();
		eventListener.onLicenseEvent(10, wrapped, this);
		if (result == 0) {
			fireEvent(2, 0);
		}
		return result;
	}

	public void resetBorrowingInfo() {
	}

	public void resetHeartbeat() {
		setGracePeriodLeft(getGracePeriodLimit());
		stopHeartbeatThread();
	}

	public int getBorrowingType() {
		return wrapped.getBorrowingType();
	}

	public long getBorrowingLimit() {
		return wrapped.getBorrowingLimit();
	}

	public long getBorrowingLeft() {
		return wrapped.getBorrowingLeft();
	}

	public int getErrorCode() {
		return wrapped.getErrorCode();
	}

	public String getErrorMessage() {
		return wrapped.getErrorMessage();
	}

	public void setGracePeriodLimit(long gpl) {
		gracePeriodLimit = gpl;
	}

	public long getGracePeriodLimit() {
		return gracePeriodLimit;
	}

	public void setInterval(long interval) {
		heartbeatInterval = interval;
	}

	public long getInterval() {
		return heartbeatInterval;
	}

	public void setGracePeriodLeft(long gpl) {
		gracePeriodLeft = gpl;
	}

	public long getGracePeriodLeft() {
		return gracePeriodLeft;
	}

	public void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}
}

package com.tormevo.sanctuary.license;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.ServerHeartbeat;

/**
 * Receives events from a networked license and its heartbeat thread.
 **/

public interface LicenseEventListener {
	int onLicenseEvent(int type, NetworkedLicense nl, ServerHeartbeat sh);
}

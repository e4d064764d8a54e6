package com.tormevo.sanctuary.c8;

/**
 * Listener for state changes of a networked license (registered with addListener on NetworkedLicenseWrapper / FlexNetworkedLicense).
 */
public interface INetworkedLicenseChangeListener
{
	void handleEvent(int state, int status, NetworkedLicense license, ServerHeartbeat heartbeat);
}

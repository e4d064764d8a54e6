// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * Client data given to a License: user, host, display, timeout and heartbeat.
 */
public abstract class ConnectionDataAdapter
{
	public abstract String getUsername();

	public abstract String getHostname();

	public abstract String getDisplay();

	public abstract int getServerTimeout();

	public abstract void initHeartbeat(Heartbeat hb) throws FlexlmException;
}

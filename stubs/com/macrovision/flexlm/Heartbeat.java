// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * Heartbeat of a checked-out license; this stand-in never checks one out, so
 * it never makes one.
 */
public abstract class Heartbeat
{
	public abstract void setHeartbeatInterval(int seconds);

	public abstract int sendHeartbeat();
}

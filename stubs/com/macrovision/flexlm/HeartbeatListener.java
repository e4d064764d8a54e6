// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * Told about reconnects of a heartbeat.
 */
public interface HeartbeatListener
{
	void reconnectAttempted(HeartbeatEvent evt);

	void reconnectSucceeded(HeartbeatEvent evt);

	void reconnectFailed(HeartbeatEvent evt);
}

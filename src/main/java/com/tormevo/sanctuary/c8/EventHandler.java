package com.tormevo.sanctuary.c8;

/**
 * Receives license events and returns a severity level.
 */
public interface EventHandler
{
	int handleEvent(int context, NetworkedLicense license, ServerHeartbeat heartbeat, int level);
}

package com.tormevo.sanctuary.c8;

/**
 * Heartbeat timing and network grace period of a networked license.
 */
public interface ServerHeartbeat
{
	long getInterval();

	long getGracePeriodLimit();

	long getGracePeriodLeft();

	void setGracePeriodLeft(long gracePeriodLeft);

	void resetHeartbeat();
}

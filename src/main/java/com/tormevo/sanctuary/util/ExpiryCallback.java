package com.tormevo.sanctuary.util;

/**
 * Called by {@link IdleWaiter} when its idle time has run out.
 */
public interface ExpiryCallback
{
	void onExpiry();
}

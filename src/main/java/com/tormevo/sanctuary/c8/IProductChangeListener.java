package com.tormevo.sanctuary.c8;

/**
 * Listener for products/serials added or removed in the license manager.
 */
public interface IProductChangeListener
{
	void handleEvent(int event, Product product);

	void handleEvent(int event, SerialNumber serial);

	void handleEventSlipImported();
}

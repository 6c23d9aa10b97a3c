package com.g6677.spread.service;

/**
 * Hears how a NetService request ended; every call comes on the main thread.
 */
public interface NetServiceDelegate {

	void didReceiveResponse(String responseContent, NetService netService);

	void didFailToReceiveResponse(String errorMessage, NetService netService);

	/**
	 * NetService itself never calls this; it ends each request with one of the other two.
	 */
	void didCancelUrlConnectiong(NetService netService);
}

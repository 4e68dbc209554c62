/*
 * Callback pair reporting a cache load's result object or error object.
 */
package com.allenex.network;

public interface CacheCourceListener {

	void onLoadCacheComplete(Object o);
	
	void onLoadCacheError(Object o);
}

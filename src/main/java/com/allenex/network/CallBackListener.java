/*
 * Receives a request's parsed result with its method name, or a failure.
 */
package com.allenex.network;

import java.io.IOException;

public interface CallBackListener{
	
	void onComplete(Object response, String methodName);
	
	void onIOException(IOException e);
	
	void onError(Exception e);
}

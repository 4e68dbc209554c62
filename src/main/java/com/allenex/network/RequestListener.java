package com.allenex.network;

import java.io.IOException;

/**
 * 请求回调接口,用来监听请求的状态
 * 
 */
public interface RequestListener {

	
	/**
	 *  请求完成
	 * @param response 返回的数据
	 * @param methodName 请求的方法名称
	 */
	public abstract void onComplete(String response,  String methodName);

	/**
	 * io异常
	 * @param e
	 */
	public abstract void onIOException(IOException e);

	/**
	 * 请求错误
	 * @param e
	 */
	public abstract void onError(Exception e);


}

/*
 * Sends one HTTP request per call on a new background thread and hands the UTF-8 response body to
 * a RequestListener from that thread. openUrl encodes the parameters, then either appends them to
 * the url for GET or writes them as a form body for POST. read then collects the whole response
 * into one string.
 */
package com.allenex.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 异步网络请求：在后台线程中发送请求，把结果交给 RequestListener
 */
public class AnsyNetWork {

	/**
	 * @param url 请求地址
	 * @param params 请求参数，GET 时放在地址后，POST 时以表单编码(UTF-8)发送
	 * @param method NetWork.GET 或 NetWork.POST
	 * @param listener 回调
	 * @param methodName 接口名称，原样交给 onComplete
	 */
	public static void request(final String url, final NetWorkParameters params,
			final String method, final RequestListener listener, final String methodName) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The callbacks run on the worker thread, not the main thread, so listeners
					// that touch views have to post back to it themselves.
					listener.onComplete(openUrl(url, params, method), methodName);
				} catch (IOException e) {
					// IOException goes to onIOException; anything else, including a runtime
					// failure thrown inside onComplete itself, goes to onError.
					listener.onIOException(e);
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	private static String openUrl(String url, NetWorkParameters params, String method)
			throws IOException {
		String query = encodeUrl(params);
		// The query is appended only when it is non-empty, so a GET without parameters has no
		// trailing question mark.
		if (NetWork.GET.equals(method) && query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod(method);
		// For any method other than POST nothing is written, so only GET and POST carry the
		// parameters.
		if (NetWork.POST.equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.close();
		}
		try {
			// getInputStream throws for error statuses, which reaches the listener as
			// onIOException; disconnect runs either way.
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String encodeUrl(NetWorkParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null params gives an empty string. Keys and values are each URL-encoded, so a=1 and
		// b=x y become a=1&b=x+y.
		for (int i = 0; params != null && i < params.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(params.getValue(i)), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Bytes are gathered first and decoded once, so multibyte characters split across
		// 4096-byte reads stay intact.
		return new String(out.toByteArray(), "UTF-8");
	}
}

/*
 * Downloads an HLS playlist over HTTP and keeps its directory url, its file name and its segment
 * entries in playlist order. crete is the only code that fills an instance. It returns null on any
 * failure.
 */
package com.allenex.m3u8;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * HLS 播放列表(m3u8)：所在目录、文件名和分段文件
 */
public class M3u8 {

	/** 播放列表所在目录，以 "/" 结尾 */
	private String rootUrl;
	private String fileName;
	private List<M3u8File> m3u8Files = new ArrayList<M3u8File>();

	/**
	 * 下载并解析播放列表，失败时返回 null
	 */
	public static M3u8 crete(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Any status other than 200 yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			M3u8 m3u8 = new M3u8();
			// Splits at the last slash: a/b/index.m3u8 gives rootUrl a/b/ and fileName index.m3u8;
			// a url with no slash gives an empty rootUrl and the whole url as fileName.
			m3u8.rootUrl = url.substring(0, url.lastIndexOf("/") + 1);
			m3u8.fileName = url.substring(url.lastIndexOf("/") + 1);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with # (tags and comments) are skipped, so only
				// segment entries remain.
				if (line.length() > 0 && !line.startsWith("#")) {
					m3u8.m3u8Files.add(new M3u8File(line));
				}
			}
			reader.close();
			conn.disconnect();
			return m3u8;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getRootUrl() {
		return rootUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public List<M3u8File> getM3u8Files() {
		return m3u8Files;
	}
}

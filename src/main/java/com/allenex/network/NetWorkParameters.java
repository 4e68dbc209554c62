/*
 * Ordered string key-value pairs kept in two parallel lists that add keeps in step, so index i of
 * each belongs together and duplicate keys are kept.
 */
package com.allenex.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入顺序保存的键值对
 */
public class NetWorkParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * A long is stored as its decimal string.
	 */
	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}
}

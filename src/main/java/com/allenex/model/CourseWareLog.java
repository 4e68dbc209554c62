/*
 * Records the listening time logged for a courseware item, built from JSON by create, which reads
 * the id, both timestamps, the listened minutes and the type. The logid and sync fields are not
 * part of that JSON and keep their default 0 until they are set through their setters.
 */
package com.allenex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件听课时间实体类
 * 
 */
public class CourseWareLog {
	private int id;
	/**
	 * Timestamps are kept as the raw strings from JSON, and nothing here parses them.
	 */
	private String createdTime;
	private String lastUpdateTime;
	private int listenedMinutes;
	private int type;
	private int logid;
	private int sync;
	public static CourseWareLog create(JSONObject obj) throws JSONException {
		CourseWareLog cwlog = new CourseWareLog();
		int id = obj.getInt("id");
		// The casts expect string values, and a missing key makes get throw a JSONException before
		// any field is set.
		String createdTime = (String) obj.get("createdTime");
		String lastUpdateTime = (String) obj.get("lastUpdateTime");
		int listenedMinutes = obj.getInt("listenedMinutes");
		int type = obj.getInt("type");
		cwlog.setId(id);
		cwlog.setCreatedTime(createdTime);
		cwlog.setLastUpdateTime(lastUpdateTime);
		cwlog.setListenedMinutes(listenedMinutes);
		cwlog.setType(type);
		return cwlog;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public int getListenedMinutes() {
		return listenedMinutes;
	}
	public void setListenedMinutes(int listenedMinutes) {
		this.listenedMinutes = listenedMinutes;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getLogid() {
		return logid;
	}
	public void setLogid(int logid) {
		this.logid = logid;
	}
	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}
}

/*
 * Represents one reclass with its counts, minutes, names, type and picture URL. createReClasse
 * builds it from JSON and builds its coursewares through CourseWare.createCourseWare.
 */
package com.allenex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReClass {

	/**
	 * Stored as the server sends it and never checked against the size of cws.
	 */
	private int cwNum;

	private int cwTotalMinutes;

	private int listenedMinutes;

	private int reclassId;

	private String reclassName;

	private String type;
	private String typeName;

	private String teacherName;

	private String picUrl;

	private List<CourseWare> cws;

	/**
	 * Every scalar key is required: a missing key, or a non-integer value for one of the four int
	 * keys, throws JSONException before anything is returned.
	 */
	public static ReClass createReClasse(JSONObject obj) throws JSONException {
		ReClass reClass = new ReClass();
		int cwNum = obj.getInt("cwNum");
		int cwTotalMinutes = obj.getInt("cwTotalMinutes");
		int listenedMinutes = obj.getInt("listenedMinutes");
		int reclassId = obj.getInt("reclassId");
		String reclassName = obj.getString("reclassName");
		String type = obj.getString("type");
		String typeName = obj.getString("typeName");
		String teacherName = obj.getString("teacherName");
		String picUrl = obj.getString("picUrl");

		reClass.setCwNum(cwNum);
		reClass.setCwTotalMinutes(cwTotalMinutes);
		reClass.setListenedMinutes(listenedMinutes);
		reClass.setReclassId(reclassId);
		reClass.setReclassName(reclassName);
		reClass.setType(type);
		reClass.setTeacherName(teacherName);
		reClass.setTypeName(typeName);
		reClass.setPicUrl(picUrl);

		// getJSONArray throws if "cws" is absent. If the array is present but empty, the branch
		// below is skipped and cws stays null instead of becoming an empty list; for example,
		// {"cws":[]} leaves getCws() returning null, so callers must check for it.
		JSONArray cwsObj = obj.getJSONArray("cws");
		if (cwsObj != null && cwsObj.length() != 0) {
			List<CourseWare> cws = new ArrayList<CourseWare>();

			for (int j = 0; j < cwsObj.length(); j++) {
				// Each element must be a JSON object; any other value fails this cast with
				// ClassCastException.
				JSONObject cwObj = (JSONObject) cwsObj.get(j);
				CourseWare cw = CourseWare.createCourseWare(cwObj);
				cws.add(cw);
			}
			reClass.setCws(cws);
		}
		return reClass;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getCwNum() {
		return cwNum;
	}

	public void setCwNum(int cwNum) {
		this.cwNum = cwNum;
	}

	public int getCwTotalMinutes() {
		return cwTotalMinutes;
	}

	public void setCwTotalMinutes(int cwTotalMinutes) {
		this.cwTotalMinutes = cwTotalMinutes;
	}

	public int getListenedMinutes() {
		return listenedMinutes;
	}

	public void setListenedMinutes(int listenedMinutes) {
		this.listenedMinutes = listenedMinutes;
	}

	public int getReclassId() {
		return reclassId;
	}

	public void setReclassId(int reclassId) {
		this.reclassId = reclassId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CourseWare> getCws() {
		return cws;
	}

	public void setCws(List<CourseWare> cws) {
		this.cws = cws;
	}

	public String getReclassName() {
		return reclassName;
	}

	public void setReclassName(String reclassName) {
		this.reclassName = reclassName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}

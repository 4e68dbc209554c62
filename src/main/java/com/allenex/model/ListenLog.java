/*
 * Turns one JSON object into a year plus a list of CourseWareLog entries, one for each element of
 * its "cws" array, each parsed by CourseWareLog.create.
 */
package com.allenex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenLog {

	private int year;
	
	private List<CourseWareLog> cwsLog;
	
	
	public static ListenLog create(JSONObject obj) throws JSONException {
		ListenLog listenLog = new ListenLog();
		// A missing or non-integer "year", or a missing "cws" array, throws JSONException, so no
		// partial object is returned.
		int year =obj.getInt("year");
		listenLog.setYear(year);
		JSONArray cwsLog = obj.getJSONArray("cws");
		List<CourseWareLog> cws = new ArrayList<CourseWareLog>();
		 // An empty "cws" array gives an empty list rather than null.
		 for (int i = 0; i < cwsLog.length(); i++) {
			   CourseWareLog courseWareLog = new CourseWareLog();
			    JSONObject cwLog = (JSONObject) cwsLog.get(i);
			    courseWareLog = CourseWareLog.create(cwLog);
				cws.add(courseWareLog);
			}
		 listenLog.setCwsLog(cws);
		return  listenLog;
	}

	public List<CourseWareLog> getCwsLog() {
		return cwsLog;
	}

	public void setCwsLog(List<CourseWareLog> cwsLog) {
		this.cwsLog = cwsLog;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
}

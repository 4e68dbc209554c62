/*
 * Parses a user's study history: a userId plus a "logs" array whose elements are each handed to
 * ListenLog.create, giving one ListenLog for each element.
 */
package com.allenex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyLog {
	
	private int userId;
	
	private List<ListenLog> logs;
	
	public static StudyLog create(JSONObject obj) throws JSONException{
		StudyLog studyLog = new StudyLog();
		int userId =obj.getInt("userId");
		studyLog.setUserId(userId);
		JSONArray logsObj =obj.getJSONArray("logs");
		List<ListenLog> logs = new ArrayList<ListenLog>();
		// A failure in any nested ListenLog or CourseWareLog parse propagates out, so callers get
		// either the whole StudyLog or an exception; an empty "logs" array yields an empty list.
		for (int i = 0; i < logsObj.length(); i++) {
			ListenLog listenLog = new ListenLog();
			JSONObject  logObj =(JSONObject) logsObj.get(i);
			listenLog =  ListenLog.create(logObj);
			logs.add(listenLog);
		}
		studyLog.setLogs(logs);
		
		return studyLog;
	}

	public List<ListenLog> getLogs() {
		return logs;
	}

	public void setLogs(List<ListenLog> logs) {
		this.logs = logs;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}

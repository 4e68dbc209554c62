/*
 * Represents one year's courses, built from JSON by createCourse, which reads the year and turns
 * each element of the reclasses array into a ReClass through ReClass.createReClasse.
 */
package com.allenex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程实体类
 * 
 */
public class Course {
	
	private int year;
	private List<ReClass> reclasses;
	public List<ReClass> getReclasses() {
		return reclasses;
	}
	public void setReclasses(List<ReClass> reclasses) {
		this.reclasses = reclasses;
	}
	/**
	 * A missing year or reclasses key throws a JSONException to the caller.
	 */
	public static Course createCourse(JSONObject obj) throws JSONException {
		Course course = new Course();
		int year=obj.getInt("year");
		course.setYear(year);
		JSONArray reclassesObj = obj.getJSONArray("reclasses");
		// An empty array skips this block, so getReclasses then returns null rather than an empty
		// list.
		if (reclassesObj != null && reclassesObj.length() != 0) {
			List<ReClass> reclasses = new ArrayList<ReClass>();
			for (int i = 0; i < reclassesObj.length(); i++) {
				JSONObject reclassObj = (JSONObject) reclassesObj.get(i);
				ReClass reclass=ReClass.createReClasse(reclassObj);
				reclasses.add(reclass);
			}
			course.setReclasses(reclasses);
		}
		
		return course;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
}

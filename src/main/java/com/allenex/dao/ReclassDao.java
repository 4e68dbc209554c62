/*
 * Reads reclass and courseware rows from the local SQLite tables through the sqliteDatabase
 * inherited from ModelDao, and adds to a courseware's listened minutes. Each read method binds its
 * filters as ? arguments, walks the Cursor row by row into String-keyed HashMaps or a CourseWare,
 * closes the Cursor and returns the result, so a query that matches nothing gives an empty map or
 * a blank object rather than null. Nothing is cached between calls: every method queries afresh.
 * The only write is updateCwListenedTime, and later calls to getCwListMinsInfo or getCwById see
 * its effect.
 */
package com.allenex.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.model.CourseWare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReclassDao extends ModelDao {
	public ReclassDao(Context c) {
		super(c);
	}

	/* 获得所有分类的名称 */
	public Map<String, String> getAllReclassName() {
		Map<String, String> map = new HashMap<String, String>();
		// Grouping on both columns reads each id/name pair once even when the table holds the same
		// reclass on several rows, such as one per user or year; if one id still carries two
		// names, the later row overwrites the earlier in the map.
		String sql = "select reclassid,reclassname from reclass group by reclassid,reclassname";
		Cursor cs = sqliteDatabase.rawQuery(sql, null);
		while (cs.moveToNext()) {
			String reclassid = cs.getString(0);
			String reclassname = cs.getString(1);
			map.put(reclassid, reclassname);
		}
		cs.close();
		return map;
	}

	/* 获得所有课件的名称 */
	public Map<String, String> getAllCwName() {
		Map<String, String> map = new HashMap<String, String>();
		// Same pattern as the reclass names: one entry per cwid, with the last row read winning
		// when one cwid has several names.
		String sql = "select cwid,cwname from courseware group by cwid,cwname";
		Cursor cs = sqliteDatabase.rawQuery(sql, null);
		while (cs.moveToNext()) {
			String cwid = cs.getString(0);
			String cwname = cs.getString(1);
			map.put(cwid, cwname);
		}
		cs.close();
		return map;
	}

	/* 获得所有课件的类型type */
	public Map<String, String> getAllReclassType() {
		Map<String, String> map = new HashMap<String, String>();
		// The join gives every courseware the type of its parent reclass; for example a cwid under
		// a reclass of type "1" maps to "1", and a cwid listed under two reclasses keeps the type
		// of whichever row comes last.
		String sql = "select cwid,type from reclass,courseware where reclass.reclassid = courseware.reclassid";
		Cursor cs = sqliteDatabase.rawQuery(sql, null);
		while (cs.moveToNext()) {
			String cwid = cs.getString(0);
			String type = cs.getString(1);
			map.put(cwid, type);
		}
		cs.close();
		return map;
	}

	/* 带资名、总时长、已学课件数量 */
	public Map<String, String> getReclassInfo(String reClassyear, int reclassId) {
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select reclassname,cwNum,cwTotalMinutes,teacherName,year,typeName,listenedMinutes from reclass where reclassid=? and year=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(reclassId), reClassyear });
		// The loop rewrites the same seven keys on every row, so with several matches only the
		// last row's values remain; with none the map stays empty and every get returns null.
		while (cs.moveToNext()) {
			int i = 0;
			String reclassName = cs.getString(i++);
			String cwNum = cs.getString(i++);
			String cwTotalMinutes = cs.getString(i++);
			String teacherName = cs.getString(i++);
			String year = cs.getString(i++);
			String typeName = cs.getString(i++);
			String listenedMinutes = cs.getString(i++);

			map.put("reclassName", reclassName);
			map.put("cwNum", cwNum);
			map.put("cwTotalMinutes", cwTotalMinutes);
			map.put("teacherName", teacherName);
			map.put("year", year);
			map.put("typeName", typeName);
			map.put("listenedMinutes", listenedMinutes);
		}
		cs.close();
		return map;
	}

	/*
	 * 获得相应年份的所有reclass
	 */
	public Map<String, Map<String, String>> getAllReclassInfo(String year) {

		Map<String, Map<String, String>> reclassAllMap = new HashMap<String, Map<String, String>>();

		String sql = "select reclassname,cwNum,cwTotalMinutes,teacherName,typeName,listenedMinutes,reclassid from reclass where year =?";
		// One inner map is built per row and keyed by reclassid, so rows for the same reclassid in
		// this year, for instance one per user, collapse to the last one read.
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(year) });
		while (cs.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			String reclassName = cs.getString(i++);
			String cwNum = cs.getString(i++);
			String cwTotalMinutes = cs.getString(i++);
			String teacherName = cs.getString(i++);
			String typeName = cs.getString(i++);
			String listenedMinutes = cs.getString(i++);
			String reclassid = cs.getString(i++);

			map.put("reclassName", reclassName);
			map.put("cwNum", cwNum);
			map.put("cwTotalMinutes", cwTotalMinutes);
			map.put("teacherName", teacherName);
			// The year value is the caller's argument rather than a column, so every inner map
			// carries exactly the string that was passed in.
			map.put("year", year);
			map.put("typeName", typeName);
			map.put("listenedMinutes", listenedMinutes);

			reclassAllMap.put(reclassid, map);
		}
		cs.close();

		return reclassAllMap;
	}

	/* 单个用户，学习各年总时长 */
	public List<Map<String, String>> getStudyTimes(int userId, String areaCode) {
		List<Map<String, String>> studyTimes = new ArrayList<Map<String, String>>();
		// Sums per year; for example rows for 2015 with 30/60 and 10/40 listened/total minutes
		// yield one map: year "2015", listenedMinutes "40", cwTotalMinutes "100".
		String sql = "select year,sum(listenedMinutes),sum(cwTotalMinutes) from reclass where userid=? and areacode=? group by year ";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userId), areaCode });
		while (cs.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();

			int i = 0;
			String year = cs.getString(i++);
			String listenedMinutes = cs.getString(i++);
			String cwTotalMinutes = cs.getString(i++);

			map.put("year", year);
			map.put("listenedMinutes", listenedMinutes);
			map.put("cwTotalMinutes", cwTotalMinutes);
			studyTimes.add(map);
		}
		cs.close();
		return studyTimes;
	}

	/* 登录用户，某地区各reclass的已学时长和总时长（按reclassId） */
	public Map<String, Map<String, String>> getReclassProgress(int userid, String areaCode) {
		Map<String, Map<String, String>> listenedMinutesMap = new HashMap<String, Map<String, String>>();
		// There is no year filter here, so a reclassid that appears in several years keeps only
		// the last row read; getReclassProgressByYear narrows the query to one year to avoid that.
		String sql = "select  reclassid,listenedMinutes,cwTotalMinutes  from reclass where  userid=? and areacode =?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid), areaCode });
		while (cs.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			// Each column is read as int and then turned into text, so values come back as digit
			// strings such as "45" rather than the stored text.
			String reclassid = String.valueOf(cs.getInt(i++));
			String listenedMinutes = String.valueOf(cs.getInt(i++));
			String cwTotalMinutes = String.valueOf(cs.getInt(i++));
			map.put("listenedMinutes", listenedMinutes);
			map.put("cwTotalMinutes", cwTotalMinutes);
			listenedMinutesMap.put(reclassid, map);
		}
		cs.close();
		return listenedMinutesMap;
	}

	/* 登录用户，某地区某年各reclass的已学时长和总时长（按reclassId） */
	public Map<String, Map<String, String>> getReclassProgressByYear(int userid, String areaCode, String year) {
		Map<String, Map<String, String>> listenedMinutesMap = new HashMap<String, Map<String, String>>();
		String sql = "select  reclassid,listenedMinutes,cwTotalMinutes  from reclass where  userid=? and areacode =? and year =?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid), areaCode, year });
		while (cs.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			String reclassid = String.valueOf(cs.getInt(i++));
			String listenedMinutes = String.valueOf(cs.getInt(i++));
			String cwTotalMinutes = String.valueOf(cs.getInt(i++));
			map.put("listenedMinutes", listenedMinutes);
			map.put("cwTotalMinutes", cwTotalMinutes);
			listenedMinutesMap.put(reclassid, map);
		}
		cs.close();
		return listenedMinutesMap;
	}

	/*
	 * 登录用户，courseware的listenedMinutes加1
	 */
	public void updateCwListenedTime(int userid, String reclassId, String cwId, int ListenedTime) {
		/* 更新courseware的listenedMinutes */
		String sql = "update  courseware set listenedMinutes=listenedMinutes+ 1 where userid=? and reclassid=? and cwid=?";
		// Each call adds exactly 1 to the stored minutes. If no row matches the user, reclass and
		// courseware, nothing changes and no error is raised.
		sqliteDatabase.execSQL(sql, new String[] { String.valueOf(userid), reclassId, cwId });
	}

	/* 在数据库获取CourseWare的listenedMinutes和totalMinutes */
	public Map<String, String> getCwListMinsInfo(int userId, String cwId) {
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select listenedMinutes,totalMinutes from courseware where userid=? and cwid=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userId), cwId });
		// Without a year filter the same cwid may match several rows; the map then holds the last
		// row's minutes, read from totalMinutes but stored under the key cwTotalMinutes.
		while (cs.moveToNext()) {
			int i = 0;
			String listenedMinutes = String.valueOf(cs.getInt(i++));
			String cwTotalMinutes = String.valueOf(cs.getInt(i++));

			map.put("listenedMinutes", listenedMinutes);
			map.put("cwTotalMinutes", cwTotalMinutes);
		}
		cs.close();
		return map;
	}

	/* 在数据库获取CourseWare的listenedMinutes和totalMinutes */
	public Map<String, String> getCwListMinsInfo(int userId, String cwId, String year) {
		Map<String, String> map = new HashMap<String, String>();
		// The year argument limits the match to one row per year, so this overload picks a
		// specific year's minutes instead of the last row read.
		String sql = "select listenedMinutes,totalMinutes from courseware where userid=? and cwid=? and year=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userId), cwId, year });
		while (cs.moveToNext()) {
			int i = 0;
			String listenedMinutes = String.valueOf(cs.getInt(i++));
			String cwTotalMinutes = String.valueOf(cs.getInt(i++));

			map.put("listenedMinutes", listenedMinutes);
			map.put("cwTotalMinutes", cwTotalMinutes);
		}
		cs.close();
		return map;
	}

	/* 根据cwID 返回CourseWare对象 */
	public CourseWare getCwById(int userId, int cwId) {
		// The CourseWare is created before the query, so an unmatched userId or cwId returns an
		// object with default field values rather than null.
		CourseWare cw = new CourseWare();
		String sql = "select cwID,cwName ,cwUrl ,cwVideoUrl,totalMinutes ,reclassId  ,userid ,listenedMinutes from courseware where userid=? and cwid=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(cwId) });
		while (cs.moveToNext()) {
			// The i++ reads depend on the exact column order of the select above; reordering the
			// select without reordering these reads would put values into the wrong setters.
			int i = 0;
			int cwId_i   = cs.getInt(i++);
			String cwName   = cs.getString(i++);
			String cwUrl   = cs.getString(i++);
			String cwVideoUrl   = cs.getString(i++);
			int totalMinutes   = cs.getInt(i++);
			int reclassId   = cs.getInt(i++);
			int userid   = cs.getInt(i++);
			int listenedMinutes   = cs.getInt(i++);

			cw.setCwId(cwId_i);
			cw.setCwName(cwName);
			cw.setCwUrl(cwUrl);
			cw.setCwVideoUrl(cwVideoUrl);
			cw.setTotalMinutes(totalMinutes);
			cw.setReclassId(reclassId);
			cw.setListenedMinutes(listenedMinutes);
		}
		cs.close();
		return cw;
	} 
}

/*
 * Keeps a per-user log of listening positions in the studylog table, one row per userid, year,
 * reclassid and cwid, and answers progress queries over it. insertStudyLog is the entry point for
 * writes: it asks isHasinsertStudyLog whether the row is missing, then either inserts a full row
 * from the caller's map or passes to updateStudyLog, which moves listenedPos forward and stamps
 * lastUpdateTime. The read methods sum or pick listenedPos per year, per reclass or per
 * courseware, returning fresh maps that are empty when nothing matches.
 */
package com.allenex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyLogDao extends ModelDao {

	public StudyLogDao(Context c) {
		super(c);
	}

	/* 更新已学课件表 */
	public void updateStudyLog(Map<String, String> studyLog) {
		String userid = studyLog.get("userid");
		String year = studyLog.get("year");
		String reclassid = studyLog.get("reclassid");
		String cwid = studyLog.get("cwid");
		String listenedPos = studyLog.get("listenedPos");
		String lastUpdateTime = studyLog.get("lastUpdateTime");

		// Each call moves the stored position forward by a fixed 10, for example 20 becomes 30. A
		// key combination with no row updates nothing.
		String sql = "update  studylog set listenedPos=listenedPos+10 ,lastUpdateTime=? where userid=? and year=? and reclassid=? and cwid=?";
		sqliteDatabase.execSQL(
				sql,
				new String[] { String.valueOf(lastUpdateTime), String.valueOf(userid), String.valueOf(year),
						String.valueOf(reclassid), String.valueOf(cwid) });
	}

	/* 删除已学课件表 */
	public void deleteStudyLog(String id) {

		// The id is the row key that getStudyLogByUserId returns under "id".
		String sql = "delete  from studylog   where id=?";
		sqliteDatabase.execSQL(sql, new String[] { id });
	}

	/* 插入已学课件表：已存在则更新，否则插入 */
	public void insertStudyLog(Map<String, String> studyLog) {
		String userid = studyLog.get("userid");
		String year = studyLog.get("year");
		String reclassid = studyLog.get("reclassid");
		String cwid = studyLog.get("cwid");

		// isHasinsertStudyLog returns true when the row is absent, so the negation means the row
		// already exists and is only updated; otherwise a new row is inserted with the caller's
		// listenedPos.
		if (!isHasinsertStudyLog(userid, year, reclassid, cwid)) {
			updateStudyLog(studyLog);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("userid", studyLog.get("userid"));
			cv.put("year", studyLog.get("year"));
			cv.put("reclassid", studyLog.get("reclassid"));
			cv.put("cwid", studyLog.get("cwid"));
			cv.put("createdTime", studyLog.get("createdTime"));
			cv.put("lastUpdateTime", studyLog.get("lastUpdateTime"));
			cv.put("listenedPos", studyLog.get("listenedPos"));

			sqliteDatabase.insert("studylog", null, cv);
		}
	}

	/*
	 * 已学课件表中不存在该行时返回true
	 */
	public boolean isHasinsertStudyLog(String userid, String year, String reclassid, String cwid) {
		boolean isHasStudyLog = false;

		String sql = "select count(*)  from studylog where  userid=? and year=? and reclassid=? and cwid=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid), String.valueOf(year),
				String.valueOf(reclassid), String.valueOf(cwid) });
		// count(*) always returns exactly one row, so moveToFirst always lands on a row and
		// getInt(0) holds the count, zero when nothing matches.
		cs.moveToFirst();
		int count = cs.getInt(0);
		cs.close();

		if (count == 0)
			isHasStudyLog = true;

		return isHasStudyLog;
	}

	/*获得各年的已学总时间*/
	public List<Map<String, String>> getYearStudyLogByUserId(
			int userid) {

		List<Map<String, String>> studyYearLogs = new ArrayList<Map<String, String>>();
		
		// Example: rows with positions 20 and 30 in 2015 and 10 in 2016 give two maps in ascending
		// year order: 2015 "50", then 2016 "10".
		String sql = "select year,sum(listenedpos) from  studylog  where userid=? group by year order by year";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid) });
		while (cs.moveToNext()) {
			Map<String, String> m = new HashMap<String, String>();
			String year = cs.getString(0);
			String listenedpos = String.valueOf(cs.getInt(1));
			
			m.put("year", year);
			m.put("listenedpos", listenedpos);
			
			studyYearLogs.add(m);
		}
		cs.close();
		return studyYearLogs;
	}
	
	/*获得各年的已学总时间*/
	public Map<String, Integer> getYearStudyLogMapByUserId(
			int userid) {

		Map<String, Integer> studyYearLogs = new HashMap<String, Integer>();
		
		// Same totals as the list version, but the HashMap drops the year ordering; callers look
		// totals up by year instead.
		String sql = "select year,sum(listenedpos) from  studylog  where userid=? group by year order by year";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid) });
		while (cs.moveToNext()) {
			String year = cs.getString(0);
			Integer listenedpos =  cs.getInt(1) ;
			
			studyYearLogs.put(year,listenedpos);
		}
		cs.close();
		return studyYearLogs;
	}


	/* 登录用户的所有学习记录，按年份分组 */
	public Map<String, List<Map<String, String>>> getStudyLogByUserId(int userid) {

		Map<String, List<Map<String, String>>> studyLogs = new HashMap<String, List<Map<String, String>>>();
		String sql = "select year,cwid,createdTime,lastUpdateTime,listenedPos,id from studylog where userid=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(userid) });
		while (cs.moveToNext()) {
			int i = 0;
			String year = cs.getString(i++);
			String cwid = String.valueOf(cs.getInt(i++));
			String createdTime = cs.getString(i++);
			String lastUpdateTime = cs.getString(i++);
			String listenedPos = String.valueOf(cs.getInt(i++));
			String id = String.valueOf(cs.getInt(i++));

			// A new list is built on every row, but it is only stored when the year is first seen;
			// later rows of that year are appended to the list already in the map.
			List<Map<String, String>> cws = new ArrayList<Map<String, String>>();

			Map<String, String> m = new HashMap<String, String>();
			m.put("cwid", cwid);
			m.put("createdTime", createdTime);
			m.put("lastUpdateTime", lastUpdateTime);
			m.put("listenedPos", listenedPos);
			m.put("id", id);

			if (studyLogs.get(year) == null) {
				cws.add(m);

				studyLogs.put(year, cws);
			} else {
				cws = studyLogs.get(year);
				cws.add(m);
			}
		}
		cs.close();

		return studyLogs;
	}

	/*登录用户，相应课件的已学位置*/
	public Map<String, String> getStudyLogByReclassId(int userid,
			String reclassId, String cwId) {

		Map<String, String> m =new HashMap<String, String>();
		String sql = "select cwid,listenedPos  from  studylog  where userid=? and reclassid=? and cwid=? ";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] {String.valueOf( userid), reclassId,cwId });
		while (cs.moveToNext()) {
			// The map is rebuilt for each row, so if several rows match only the last one's cwid
			// and position are returned; with no rows the empty map from above is returned.
			m = new HashMap<String, String>();
			String cwId_s = cs.getString(0);
			String listenedpos = String.valueOf(cs.getInt(1));
			
			m.put("cwId", cwId_s);
			m.put("listenedpos", listenedpos);
		}
 		cs.close();
		
		return m;
	}
	
	/*登录用户，相应课件的已学位置*/
	public Map<String, String> getStudyLogByReclassId(int userid,
			String reclassId, String cwId,String year) {

		Map<String, String> m =new HashMap<String, String>();
		String sql = "select cwid,listenedPos  from  studylog  where userid=? and reclassid=? and cwid=? and year=?";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] {String.valueOf( userid), reclassId,cwId,year });
		// Adding the year narrows the match to the one row per user, reclass, courseware and year
		// that insertStudyLog maintains.
		while (cs.moveToNext()) {
			m = new HashMap<String, String>();
			String cwId_s = cs.getString(0);
			String listenedpos = String.valueOf(cs.getInt(1));
			
			m.put("cwId", cwId_s);
			m.put("listenedpos", listenedpos);
		}
 		cs.close();
		
		return m;
	}
	
	/*登录用户，相应课件的已学位置*/
	public Map<String, Integer> getStudyLogByCwId(int userid, 
			String cwId) {

		Map<String, Integer> m =new HashMap<String, Integer>();
		String sql = "select cwid,listenedPos  from  studylog  where userid=?  and cwid=? ";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] {String.valueOf( userid), cwId });
		while (cs.moveToNext()) {
			Integer listenedpos =cs.getInt(1);
			 
			// Rows from different reclasses or years can share the cwid; each overwrites the key,
			// so the last row read decides the position.
			m.put("listenedpos", listenedpos);
		}
 		cs.close();
		
		return m;
	}
	
	


	/* 登录用户，某年、某个reclassId，相应reclass的课件已学总位置 */ 
	public Map<String, String> getStudyLogListenedPosByReclassId(int userid,
			String reclassId, String year) {

		Map<String, String> m =new HashMap<String, String>();
		// Because reclassid is both filtered and grouped on, at most one row comes back, holding
		// the sum across all of that reclass's coursewares for the year.
		String sql = "SELECT reclassid,sum(listenedPos) FROM studylog  where userid=? and reclassid=? and year=? group by reclassid";
		Cursor cs = sqliteDatabase.rawQuery(sql, new String[] {String.valueOf( userid), reclassId,year });
		while (cs.moveToNext()) {
			m = new HashMap<String, String>();
			String s_reclassid = cs.getString(0);
			String listenedpos = String.valueOf(cs.getInt(1));
			
			m.put("reclassid", s_reclassid);
			m.put("listenedpos", listenedpos);
		}
 		cs.close();
		
		return m;
	}
}

/*
 * Stores and reads a user's downloaded courses and listening history in a local SQLite database.
 * All queries run on the one database handle opened in the constructor. insertReclass writes a
 * Course as reclass rows, each with its courseware rows, inside one transaction. The two getCourse
 * forms and getPadCourse join those tables back into Course objects; the list form groups rows by
 * year and then by reclass id through the private insertReclass and insertCw helpers. Listen
 * history is kept to one row per cwid, userid, areaCode and year by deleting any match before each
 * insert.
 */
package com.allenex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.database.DBHelper;
import com.allenex.model.Course;
import com.allenex.model.CourseWare;
import com.allenex.model.ListenHistory;
import com.allenex.model.ReClass;
import com.allenex.model.User;

import java.util.ArrayList;
import java.util.List;

public class ModelDao {

	/**
	 * Obtained once at construction from DBHelper; every query method in this class reads and
	 * writes through it.
	 */
	protected SQLiteDatabase sqliteDatabase;
	private Context mContext;

	public ModelDao(Context context) {
		mContext = context;
		// The handle is opened here, so a ModelDao is ready for queries as soon as it is built.
		sqliteDatabase = DBHelper.getWritableDatabase(mContext);
	}

	// reclass
	/**
	 * 删除课程信息
	 * @param userid
	 * @param areaCode   地区code
	 */
	public void deleteReclass(int userid, String areaCode) {
		String sql = "delete  from reclass where userid=? and areaCode=?";
		// execSQL binds the array elements to the ? placeholders in order: the first goes to
		// userid, the second to areaCode.
		sqliteDatabase.execSQL(sql, new String[] {
				User.getInstance().getUserID_m() + "",
				areaCode });
	}

	/**
	 * 删除课件信息
	 * @param userid
	 * @param areaCode  地区code
	 */
	public void deleteCoureseWare(int userid, String areaCode) {
		String sql = "delete  from courseware where userid=? and areaCode=?";
		// Same binding order as deleteReclass; only the courseware table is touched, so reclass
		// rows for the area stay.
		sqliteDatabase.execSQL(sql, new String[] { User.getInstance()
				.getUserID_m() + "", areaCode });
	}

	/**
	 * 插入课程信息  课程信息有课程名称+课程列表+课件列表
	 * @param course
	 * @param areaCode
	 */
	public void insertReclass(Course course, String areaCode) {
		// All reclass and courseware rows for one course commit together or not at all. Any
		// exception, including a NumberFormatException from Integer.valueOf on areaCode or type,
		// is printed and thrown on to the caller after the transaction has rolled back.
		try {
			sqliteDatabase.beginTransaction();
			// One ContentValues is reused for every reclass row; each put replaces the value left
			// by the previous iteration, so each row still receives a full set of columns.
			ContentValues courseVaule = new ContentValues();
			courseVaule.put("year", course.getYear());// 插入年份数据
			List<ReClass> reclasses = course.getReclasses();// 取出课程列表
			// With no reclass list, a single row holding only year, areacode and userid is written
			// and committed, so the year and area still get a reclass row for this user; the
			// finally block still ends the transaction.
			if (reclasses == null || reclasses.size() == 0) {
				courseVaule.put("areacode", Integer.valueOf(areaCode));
				courseVaule.put("userid", User.getInstance().getUserID_m());
				sqliteDatabase.insert("reclass", null, courseVaule);
				sqliteDatabase.setTransactionSuccessful();
				return;
			}
			for (int i = 0; i < reclasses.size(); i++) {
				ReClass reclass = reclasses.get(i);
				int cwNum = reclass.getCwNum();//课件个数
				int cwTotalMinutes = reclass.getCwTotalMinutes();//所有课件的总时间
				String reclassName = reclass.getReclassName();//课程名称
				String teacherName = reclass.getTeacherName();//老师名称
				String typeName = reclass.getTypeName();//课件类型，即一、二等
				String type = reclass.getType();
				int listenedMinutes = reclass.getListenedMinutes();//听课的分钟数
				int reclassId = reclass.getReclassId();//课程分类id
				courseVaule.put("cwNum", cwNum);
				courseVaule.put("reclassName", reclassName);
				courseVaule.put("typeName", typeName);
				// type arrives as a String; a null or non-numeric value makes Integer.valueOf
				// throw, and the whole course rolls back.
				courseVaule.put("type", Integer.valueOf(type));
				courseVaule.put("year", course.getYear());//保存年份
				courseVaule.put("teacherName", teacherName);
				courseVaule.put("cwTotalMinutes", cwTotalMinutes);
				courseVaule.put("listenedMinutes", listenedMinutes);
				courseVaule.put("reclassId", reclassId);
				courseVaule.put("areacode", Integer.valueOf(areaCode));
				courseVaule.put("userid", User.getInstance().getUserID_m());
				sqliteDatabase.insert("reclass", null, courseVaule);
				List<CourseWare> cws = reclasses.get(i).getCws();// 获取课程下所有的课件
				// Each courseware row carries the parent reclassId, which is the key the getCourse
				// queries join on.
				if (cws != null && cws.size() != 0)
					for (int j = 0; j < cws.size(); j++) {
						CourseWare cw = cws.get(j);
						ContentValues cwValue = new ContentValues();
						int cwID = cw.getCwId();
						String cwName = cw.getCwName();
						String cwUrl = cw.getCwUrl();
						String cwVideoUrl = cw.getCwVideoUrl();
						int totalMinutes = cw.getTotalMinutes();
						cwValue.put("cwID", cwID);
						cwValue.put("cwName", cwName);
						cwValue.put("cwUrl", cwUrl);
						cwValue.put("cwVideoUrl", cwVideoUrl);
						cwValue.put("totalMinutes", totalMinutes);
						cwValue.put("reclassId", reclassId);
						cwValue.put("userid", User.getInstance().getUserID_m());
						cwValue.put("listenedMinutes", cw.getListenedMinutes());
						courseVaule.put("userid", User.getInstance().getUserID_m());
						cwValue.put("year", course.getYear());
						// areaCode goes in as the raw string here, while reclass rows store
						// Integer.valueOf(areaCode).
						cwValue.put("areaCode", areaCode);
						sqliteDatabase.insert("courseware", null, cwValue);
					}
			}
			// Marks the transaction for commit; endTransaction in finally commits only if this
			// line was reached and rolls back otherwise.
			sqliteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			sqliteDatabase.endTransaction();
		}
	}

	/**
	 * 是否已经下载过这门课
	 * @param year
	 * @param areaCode
	 * @param userid
	 * @return
	 */
	public boolean hasCourse(String year, String areaCode, int userid) {
		String sql = "select count(reclassId) from reclass where year=? and areacode=? and userid=?";
		String[] args = { year, areaCode, String.valueOf(userid) };
		// A count query always returns one row, so moveToLast lands on it; count stays -1 only if
		// no row comes back, which still reads as false.
		Cursor cursor = sqliteDatabase.rawQuery(sql, args);
		int count = -1;
		if (cursor.moveToLast()) {
			count = cursor.getInt(0);
		}
		boolean flag = false;
		// Any positive count, for example 3 reclass rows for that year, area and user, means the
		// course is already stored.
		if (count > 0)
			flag = true;
		cursor.close();
		return flag;
	}

	public void insertListenHistory(ListenHistory lh) {
		// The delete runs first so that a repeat insert for the same cwid, userid, areaCode and
		// year replaces the old row instead of adding a second one. The two statements are not
		// wrapped in a transaction.
		deleteHistory(lh);
		ContentValues cv = new ContentValues();
		int cwId = lh.getCwId();
		int userId = lh.getUserId();
		String lastListenTime = lh.getLastListenTime();
		int listenedMillisecond = lh.getListenedMillisecond();
		String areaCode = lh.getAreaCode();
		String year = lh.getYear();
		cv.put("cwid", cwId);
		cv.put("lastListenTime", lastListenTime);
		cv.put("listenedMillisecond", listenedMillisecond);
		cv.put("userid", userId);
		cv.put("areaCode", areaCode);
		cv.put("year", year);
		// reclassid is stored but is not part of the key used by deleteHistory.
		cv.put("reclassid", lh.getReclassId());
		sqliteDatabase.insert("listenhistory", null, cv);
	}

	public void deleteHistory(ListenHistory lh) {
		// All four values must match for a row to go; a row saved with a different areaCode or
		// year for the same courseware is kept.
		String sql = "delete  from listenhistory where cwid=? and userid=? and areaCode=? and year=?";
		sqliteDatabase.execSQL(sql,new String[] { String.valueOf(lh.getCwId()),String.valueOf(lh.getUserId()), lh.getAreaCode(),lh.getYear() });
	}
	public boolean deleteAllYearHistory(int userId, String year) {
		// flag is never changed, so the method returns true whatever execSQL deletes.
		boolean flag = true;
		String sql = "delete  from listenhistory where  userid=? and year=?";
		sqliteDatabase.execSQL(sql,new String[] { String.valueOf(userId),year });
		return flag;
	}
	
	public List<ListenHistory> getListenHistorys(int userID) {
		List<ListenHistory> lhs = new ArrayList<ListenHistory>();
		// Sorted newest year first, then by lastListenTime descending; lastListenTime is read as a
		// string, so the order within a year follows the text of that column.
		Cursor cursor = sqliteDatabase.query("listenhistory", new String[] {"id", "cwid","lastListenTime", "listenedMillisecond", "userid", "year", "areaCode", "reclassid"},"userid=?",new String[] { String.valueOf(userID) }, null, null,"year desc,lastListenTime desc");
		// Column indexes are looked up by name on each row, so the projection order above does not
		// matter.
		while (cursor.moveToNext()) {
			ListenHistory lh = new ListenHistory();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int cwid = cursor.getInt(cursor.getColumnIndex("cwid"));
			String lastListenTime = cursor.getString(cursor.getColumnIndex("lastListenTime"));
			int listenedMillisecond = cursor.getInt(cursor.getColumnIndex("listenedMillisecond"));
			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
			String year = cursor.getString(cursor.getColumnIndex("year"));
			String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
			int reclassid = cursor.getInt(cursor.getColumnIndex("reclassid"));
			lh.setId(id);
			lh.setCwId(cwid);
			lh.setLastListenTime(lastListenTime);
			lh.setListenedMillisecond(listenedMillisecond);
			lh.setUserId(userid);
			lh.setYear(year);
			lh.setAreaCode(areaCode);
			lh.setReclassId(reclassid);
			lhs.add(lh);
		}
		cursor.close();
		return lhs;
	}
	
	public List<ListenHistory> getListenHistorys(int userID,String year) {
		List<ListenHistory> lhs = new ArrayList<ListenHistory>();
		// Same projection and ordering as the single-argument form, narrowed to one year; since
		// only one year can match, the year desc part has no effect here.
		Cursor cursor = sqliteDatabase.query("listenhistory", new String[] {"id", "cwid","lastListenTime", "listenedMillisecond", "userid", "year", "areaCode", "reclassid"},"userid=? and year = ?",new String[] { String.valueOf(userID),year }, null, null,"year desc,lastListenTime desc"); //年份
		while (cursor.moveToNext()) {
			ListenHistory lh = new ListenHistory();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int cwid = cursor.getInt(cursor.getColumnIndex("cwid"));
			String lastListenTime = cursor.getString(cursor.getColumnIndex("lastListenTime"));
			int listenedMillisecond = cursor.getInt(cursor.getColumnIndex("listenedMillisecond"));
			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
			String s_year = cursor.getString(cursor.getColumnIndex("year"));
			String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
			int reclassid = cursor.getInt(cursor.getColumnIndex("reclassid"));
			lh.setId(id);
			lh.setCwId(cwid);
			lh.setLastListenTime(lastListenTime);
			lh.setListenedMillisecond(listenedMillisecond);
			lh.setUserId(userid);
			lh.setYear(s_year); //年份
			lh.setAreaCode(areaCode);
			lh.setReclassId(reclassid);
			lhs.add(lh);
		}
		cursor.close();
		return lhs;
	}
	
	public Course getCourse(String cwid, String areaCode, String year, int userId) {
		Course course = new Course();
		List<ReClass> reclasses = new ArrayList<ReClass>();
		ReClass reclass = new ReClass();
		List<CourseWare> cws = null;
		// Starts at -1 so the first row always opens a new ReClass.
		int reclassId = -1;
		String[] args = new String[] { cwid, areaCode, year,String.valueOf(userId) };
		// Rows are ordered by reclassId, which lets the loop below build one ReClass per run of
		// equal ids. The filter on cwID usually leaves few rows, but a courseware id found under
		// several reclasses yields several ReClass entries.
		String sql = "select distinct reclass.reclassId,reclassName,typeName,teacherName,reclass.year,cwID,cwName,cwUrl,cwVideoUrl, courseware.totalMinutes,courseware.listenedMinutes from reclass,courseware where reclass.reclassId = courseware.reclassId and cwID=? and  reclass.areaCode=? and reclass.year=? and courseware.userid=?  order by reclass.reclassId";
		Cursor cursor = sqliteDatabase.rawQuery(sql, args);
		// An empty result returns null rather than an empty Course, so callers must check for
		// null.
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				CourseWare cw = new CourseWare();
				int rid = cursor.getInt(cursor.getColumnIndex("reclassId"));
				// A new reclass id starts a fresh ReClass and courseware list. For example, rows
				// with ids 5, 5, 7 give two ReClass objects, the first holding two courseware
				// items.
				if (rid != reclassId) {
					reclass = new ReClass();
					cws = new ArrayList<CourseWare>();
					String reclassName = cursor.getString(cursor.getColumnIndex("reclassName"));
					String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
					String teacherName = cursor.getString(cursor.getColumnIndex("teacherName"));
					String syear = cursor.getString(cursor.getColumnIndex("year"));
					reclass.setReclassId(rid);
					reclass.setReclassName(reclassName);
					reclass.setTypeName(typeName);
					reclass.setTeacherName(teacherName);
					reclass.setCws(cws);
					reclasses.add(reclass);
					// Overwritten for each new reclass, so the course year ends up as the year of
					// the last reclass read; Integer.valueOf throws if that column is not numeric.
					course.setYear(Integer.valueOf(syear));
					reclassId = rid;
				}
				cw.setCwId(cursor.getInt(cursor.getColumnIndex("cwID")));
				cw.setCwName(cursor.getString(cursor.getColumnIndex("cwName")));
				cw.setCwUrl(cursor.getString(cursor.getColumnIndex("cwUrl")));
				cw.setCwVideoUrl(cursor.getString(cursor.getColumnIndex("cwVideoUrl")));
				cw.setTotalMinutes(cursor.getInt(cursor.getColumnIndex("totalMinutes")));
				cw.setListenedMinutes(cursor.getInt(cursor.getColumnIndex("listenedMinutes")));
				// cws always exists here because the first row sets reclassId from -1 and so
				// passes through the branch above.
				cws.add(cw);
			}
			course.setReclasses(reclasses);
			cursor.close();
			return course;
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * 获取课程  三个重要参数 年份   地区 userid
	 * @param cwid
	 * @param areaCode
	 * @param year
	 * @param userId
	 * @return
	 */
	public Course getPadCourse(String cwid, String areaCode, String year,
			int userId) {
		Course course = new Course();
		List<ReClass> reclasses = new ArrayList<ReClass>();
		ReClass reclass = new ReClass();
		List<CourseWare> cws = null;
		int reclassId = -1;
		// The six values bind in placeholder order: cwID, reclass.areaCode, reclass.year,
		// courseware.userid, courseware.year, courseware.areaCode.
		String[] args = new String[] { cwid, areaCode, year,
				String.valueOf(userId), year, areaCode };
		// Differs from the four-argument getCourse by also requiring the courseware row's own year
		// and areaCode to match.
		String sql = "select distinct reclass.reclassId,reclassName,typeName,teacherName,reclass.year,cwID,cwName,cwUrl,cwVideoUrl, courseware.totalMinutes,courseware.listenedMinutes from reclass,courseware where reclass.reclassId = courseware.reclassId and cwID=? and  reclass.areaCode=? and reclass.year=? and courseware.userid=?  and courseware.year=? and courseware.areaCode=? order by reclass.reclassId";
		Cursor cursor = sqliteDatabase.rawQuery(sql, args);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				CourseWare cw = new CourseWare();
				int rid = cursor.getInt(cursor.getColumnIndex("reclassId"));
				if (rid != reclassId) {
					reclass = new ReClass();
					cws = new ArrayList<CourseWare>();
					String reclassName = cursor.getString(cursor.getColumnIndex("reclassName"));
					String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
					String teacherName = cursor.getString(cursor.getColumnIndex("teacherName"));
					String syear = cursor.getString(cursor.getColumnIndex("year"));
					reclass.setReclassId(rid);
					reclass.setReclassName(reclassName);
					reclass.setTypeName(typeName);
					reclass.setTeacherName(teacherName);
					reclass.setCws(cws);
					reclasses.add(reclass);
					course.setYear(Integer.valueOf(syear));
					reclassId = rid;
				}
				cw.setCwId(cursor.getInt(cursor.getColumnIndex("cwID")));
				cw.setCwName(cursor.getString(cursor.getColumnIndex("cwName")));
				cw.setCwUrl(cursor.getString(cursor.getColumnIndex("cwUrl")));
				cw.setCwVideoUrl(cursor.getString(cursor.getColumnIndex("cwVideoUrl")));
				cw.setTotalMinutes(cursor.getInt(cursor.getColumnIndex("totalMinutes")));
				cw.setListenedMinutes(cursor.getInt(cursor.getColumnIndex("listenedMinutes")));
				// Unlike getCourse, each courseware object here also records the reclass id it was
				// grouped under.
				cw.setReclassId(reclassId);
				cws.add(cw);
			}
			course.setReclasses(reclasses);
			cursor.close();
			return course;
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * 查询课程  查询已下载课程
	 * @param areaCode
	 * @param userId
	 * @return  课程列表
	 */
	public List<Course> getCourse(String areaCode, int userId) {
		List<Course> courses = new ArrayList<Course>();
		// The four values bind in order to the two bracketed alternatives in the where clause:
		// areaCode and userid twice.
		String[] args = new String[] { areaCode, String.valueOf(userId),  areaCode, String.valueOf(userId)};
		// The alias cwlisten separates the courseware listened minutes from
		// reclass.listenedMinutes, so getColumnIndex("listenedMinutes") below reads the reclass
		// value. The second alternative keeps reclass rows whose user matches even when the left
		// join finds no courseware.
		String sql = "select distinct reclass.reclassId,reclassName,typeName,teacherName,reclass.year,cwID,cwName,cwUrl,cwVideoUrl, reclass.cwTotalMinutes,reclass.listenedMinutes,courseware.totalMinutes,courseware.listenedMinutes cwlisten from reclass left join courseware on reclass.reclassId = courseware.reclassId " +
										" where  (reclass.areaCode=?  and courseware.userid=?) or (reclass.areaCode = ?  and reclass.userid = ?) " +
										" order by reclass.year desc"; //当课程分类中没有课件时同样进行显示
		Cursor cursor = sqliteDatabase.rawQuery(sql, args);
		if (cursor.getCount() != 0) {
			// Each row yields a fresh ReClass and CourseWare; the private insertReclass merges
			// them by year and reclass id, so duplicates of a reclass across rows end up as one
			// ReClass with several courseware items.
			while (cursor.moveToNext()) {
				CourseWare cw = new CourseWare();
				ReClass reclass = new ReClass();
				int rid = cursor.getInt(cursor.getColumnIndex("reclassId"));
				String reclassName = cursor.getString(cursor.getColumnIndex("reclassName"));
				String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
				String teacherName = cursor.getString(cursor.getColumnIndex("teacherName"));
				String syear = cursor.getString(cursor.getColumnIndex("year"));
				reclass.setReclassId(rid);
				reclass.setReclassName(reclassName);
				reclass.setTypeName(typeName);
				reclass.setTeacherName(teacherName);
				cw.setCwId(cursor.getInt(cursor.getColumnIndex("cwID")));
				cw.setCwName(cursor.getString(cursor.getColumnIndex("cwName")));
				cw.setCwUrl(cursor.getString(cursor.getColumnIndex("cwUrl")));
				cw.setCwVideoUrl(cursor.getString(cursor.getColumnIndex("cwVideoUrl")));
				cw.setTotalMinutes(cursor.getInt(cursor.getColumnIndex("totalMinutes")));
				cw.setListenedMinutes(cursor.getInt(cursor.getColumnIndex("cwlisten")));
				reclass.setCwTotalMinutes(cursor.getInt(cursor.getColumnIndex("cwTotalMinutes")));
				reclass.setListenedMinutes(cursor.getInt(cursor.getColumnIndex("listenedMinutes")));
				// Integer.valueOf(syear) throws on a null or non-numeric year. Because rows come
				// ordered year desc, the returned list lists its Course objects newest year first.
				insertReclass(courses, reclass, Integer.valueOf(syear), cw);
			}
			cursor.close();
			return courses;
		} else {
			cursor.close();
		}
		// No rows gives null, not an empty list.
		return null;
	}

	/**
	 * 插入课程
	 * @param courses  要插入的课程
	 * @param reclass
	 * @param year
	 * @param cw
	 */
	private void insertReclass(List<Course> courses, ReClass reclass, int year,CourseWare cw) {

		// exist records whether any Course of this year was found; if none was, a new one is
		// appended at the end.
		boolean exist = false;
		int rid = reclass.getReclassId();
		// On the first call an empty Course for this year is added, so the loop below finds it
		// with null reclasses and takes the else branch.
		if (courses.size() == 0) {
			Course course = new Course();
			course.setYear(year);
			courses.add(course);
		}
		// Example: rows (2023, r5, A), (2023, r5, B), (2022, r7, C) produce [2023 with r5:[A, B],
		// 2022 with r7:[C]].
		for (int i = 0; i < courses.size(); i++) {
			Course course = courses.get(i);
			if (course.getYear() == year) {
				exist = true;
				List<ReClass> reclasses = course.getReclasses();
				if (reclasses != null) {
					boolean existReclass = false;
					for (int j = 0; j < reclasses.size(); j++) {
						ReClass r = reclasses.get(j);
						int id  = r.getReclassId();
						// The scan does not stop at a match; every ReClass with this id gets the
						// courseware.
						if (rid == id) {
							existReclass = true;
							insertCw(r, cw);
						}
					}
					// The first row for a reclass id keeps its ReClass object; later rows with the
					// same id only add their courseware to it.
					if (!existReclass) {
						reclasses.add(reclass);
						insertCw(reclass, cw);
					}
				} else {
					List<ReClass> reclasses1 = new ArrayList<ReClass>();
					reclasses1.add(reclass);
					course.setReclasses(reclasses1);
					insertCw(reclass, cw);
				}
			}
		}
		if (!exist) {
			Course course = new Course();
			course.setYear(year);
			List<ReClass> reclasses = new ArrayList<ReClass>();
			reclasses.add(reclass);
			insertCw(reclass, cw);
			course.setReclasses(reclasses);
			courses.add(course);
		}
	}
	/**
	 * 
	 * @param reclass
	 * @param cw :课程的内容
	 */
	private void insertCw(ReClass reclass, CourseWare cw) {
		// The courseware list is created lazily, so a ReClass built without one gets a list on its
		// first courseware.
		List<CourseWare> cws = reclass.getCws();
		if (cws == null) {
			cws = new ArrayList<CourseWare>();
			reclass.setCws(cws);
		}
		cws.add(cw);
	}

	/**
	 * A linear scan by year only: returns true as soon as any course in the list has the same year
	 * as the given course.
	 */
	private boolean isExistCourse(List<Course> courses, Course course) {
		boolean flag = false;
		int year = course.getYear();
		for (int i = 0; i < courses.size(); i++) {
			Course c = courses.get(i);
			int y = c.getYear();
			if (year == y) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}

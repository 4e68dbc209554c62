/*
 * Reads and writes the localcourse table, where each row is one downloaded courseware for a user,
 * keyed by year, reclassid and cwid, and a percentage of 100 marks it finished. The query methods
 * turn rows into DownloadFile objects or into string maps. The map versions join courseware on
 * cwid to add the name and the total and listened minutes. insert calls isHasDownLoadFile first,
 * so a key already stored is not added again. updatePercentage and getPercentageAndFileNum write
 * and read the progress and filenum of one key, and the count methods group rows for summaries.
 * Every query goes through the sqliteDatabase field inherited from ModelDao.
 */
package com.allenex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allenex.model.CourseWare;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作
 */
public class DownloadDao extends ModelDao {
	/**
	 * Kept only so each DownloadFile built from a cursor row can be given the context.
	 */
	private Context mContext;

	public DownloadDao(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 查询用户的所有下载，按年份倒序
	 * 
	 * @param userid
	 * @return
	 */
	public List<DownloadFile> getAllDownloads(int userid) {
		List<DownloadFile> list = new ArrayList<DownloadFile>();
		String[] columns = { "reclassid", "cwid", "videourl", "cwurl", "picurl",
				"userid", "year", "areacode", "percentage" };
		// Sorting by year descending puts the newest year first. Rows that share a year come back
		// in whatever order SQLite returns.
		Cursor cursor = sqliteDatabase.query("localcourse", columns,
				"userid=?", new String[] { String.valueOf(userid) }, null,
				null, " year desc");
		while (cursor.moveToNext()) {
			// Columns are looked up by name, so the order of the columns array does not matter
			// here. id is not selected, so this overload never sets it.
			DownloadFile downloadFile = new DownloadFile(mContext);
			downloadFile.setReclassid(cursor.getInt(cursor
					.getColumnIndex("reclassid")));
			downloadFile.setCwid(cursor.getInt(cursor.getColumnIndex("cwid")));
			downloadFile.setVideourl(cursor.getString(cursor
					.getColumnIndex("videourl")));
			downloadFile.setCwurl(cursor.getString(cursor
					.getColumnIndex("cwurl")));
			downloadFile.setPicurl(cursor.getString(cursor
					.getColumnIndex("picurl")));
			downloadFile.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			downloadFile.setYear(cursor.getInt(cursor.getColumnIndex("year")));
			downloadFile.setAreacode(cursor.getString(cursor
					.getColumnIndex("areacode")));
			downloadFile.setPercentage(cursor.getInt(cursor
					.getColumnIndex("percentage")));
			list.add(downloadFile);
		}
		cursor.close();
		return list;
	}

	// 根据状态加载
	public List<DownloadFile> getAllDownloads(int userid, int state) {
		List<DownloadFile> list = new ArrayList<DownloadFile>();
		String[] columns = { "reclassid", "cwid", "videourl", "cwurl", "picurl",
				"userid", "year", "areacode", "percentage" };
		// state 0 selects unfinished rows, where percentage is not 100. Any other value, such as 1
		// or 7, selects rows at exactly 100. Only userid is a bound argument; this clause is fixed
		// text appended to it.
		String percentageClause = null;
		if (state == 0) {
			percentageClause = " and percentage != 100";
		} else {
			percentageClause = " and percentage = 100";
		}
		Cursor cursor = sqliteDatabase.query("localcourse", columns,
				"userid=?" + percentageClause, new String[] { String.valueOf(userid) },
				null, null, " year desc");
		while (cursor.moveToNext()) {
			DownloadFile downloadFile = new DownloadFile(mContext);
			downloadFile.setReclassid(cursor.getInt(cursor
					.getColumnIndex("reclassid")));
			downloadFile.setCwid(cursor.getInt(cursor.getColumnIndex("cwid")));
			downloadFile.setVideourl(cursor.getString(cursor
					.getColumnIndex("videourl")));
			downloadFile.setCwurl(cursor.getString(cursor
					.getColumnIndex("cwurl")));
			downloadFile.setPicurl(cursor.getString(cursor
					.getColumnIndex("picurl")));
			downloadFile.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			downloadFile.setYear(cursor.getInt(cursor.getColumnIndex("year")));
			downloadFile.setAreacode(cursor.getString(cursor
					.getColumnIndex("areacode")));
			downloadFile.setPercentage(cursor.getInt(cursor
					.getColumnIndex("percentage")));
			list.add(downloadFile);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据userid,year,cwid查询一个，多条时返回最后一条
	 * 
	 * @param userid
	 * @param year
	 * @param cwid
	 * @return 没有时返回null
	 */
	public DownloadFile getDownloadFile(int userid, String year, String cwid) {
		String[] columns = { "reclassid", "cwid", "videourl", "cwurl", "picurl",
				"userid", "year", "areacode", "percentage" };
		DownloadFile downloadFile = null;
		// year and cwid are bound as the strings the caller passes, while the other getters take
		// ints.
		Cursor cursor = sqliteDatabase.query("localcourse", columns,
				"userid=? and year=? and cwid=?", new String[] {
						String.valueOf(userid), year, cwid }, null, null, null);
		while (cursor.moveToNext()) {
			// Each matching row replaces the previous object, which is why the last match is
			// returned. id is not selected, so it is not set.
			downloadFile = new DownloadFile(mContext);
			downloadFile.setReclassid(cursor.getInt(cursor
					.getColumnIndex("reclassid")));
			downloadFile.setCwid(cursor.getInt(cursor.getColumnIndex("cwid")));
			downloadFile.setVideourl(cursor.getString(cursor
					.getColumnIndex("videourl")));
			downloadFile.setCwurl(cursor.getString(cursor
					.getColumnIndex("cwurl")));
			downloadFile.setPicurl(cursor.getString(cursor
					.getColumnIndex("picurl")));
			downloadFile.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			downloadFile.setYear(cursor.getInt(cursor.getColumnIndex("year")));
			downloadFile.setAreacode(cursor.getString(cursor
					.getColumnIndex("areacode")));
			downloadFile.setPercentage(cursor.getInt(cursor
					.getColumnIndex("percentage")));
		}
		cursor.close();
		return downloadFile;
	}

	/**
	 * 查询某年某课程类别下的所有下载
	 * 
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @return
	 */
	public List<DownloadFile> getAllDownloads(int userid, String year,
			int reclassid) {
		List<DownloadFile> list = new ArrayList<DownloadFile>();
		// Unlike the other overloads, this one also selects id, so each returned object carries
		// the primary key that deleteDownloadFile expects.
		String[] columns = { "reclassid", "cwid", "videourl", "cwurl", "picurl",
				"userid", "year", "areacode", "percentage", "id" };
		Cursor cursor = sqliteDatabase.query("localcourse", columns,
				"userid=? and year=? and reclassid=?", new String[] {
						String.valueOf(userid), year,
						String.valueOf(reclassid) }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadFile downloadFile = new DownloadFile(mContext);
			downloadFile.setReclassid(cursor.getInt(cursor
					.getColumnIndex("reclassid")));
			downloadFile.setCwid(cursor.getInt(cursor.getColumnIndex("cwid")));
			downloadFile.setVideourl(cursor.getString(cursor
					.getColumnIndex("videourl")));
			downloadFile.setCwurl(cursor.getString(cursor
					.getColumnIndex("cwurl")));
			downloadFile.setPicurl(cursor.getString(cursor
					.getColumnIndex("picurl")));
			downloadFile.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			downloadFile.setYear(cursor.getInt(cursor.getColumnIndex("year")));
			downloadFile.setAreacode(cursor.getString(cursor
					.getColumnIndex("areacode")));
			downloadFile.setPercentage(cursor.getInt(cursor
					.getColumnIndex("percentage")));
			downloadFile.setId(cursor.getInt(cursor.getColumnIndex("id"))); // 设置主键
			list.add(downloadFile);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询所有，连同课件信息
	 * 
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @param cuPageNumber
	 *            0全部，1未完成，2已完成
	 * @return
	 */

	public List<Map<String, String>> getAllDownloadMap(int userid,
			String year, int reclassid, int cuPageNumber) {
		String sql = null;
		String[] selection = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The three SQL texts differ only in their percentage filter: none for 0, not 100 for 1,
		// exactly 100 for 2. Both tables are filtered on the same userid, so a download is joined
		// only with that user's courseware rows. distinct merges joined rows that come out
		// identical.
		if (cuPageNumber == 0) {
			sql = "select   distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=? and courseware.userid=? and localcourse.year=? and localcourse.reclassid=? ";
			// Arguments must follow the order of the ? marks: userid twice, then year, then
			// reclassid. For example, cuPageNumber 2 with userid 8 binds
			// "8","8",year,reclassid,"100".
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid) };
		} else if (cuPageNumber == 1) {
			sql = "select distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=? and courseware.userid=? and localcourse.year=? and localcourse.reclassid=? and percentage !=?";
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid),
					String.valueOf(100) };
		} else if (cuPageNumber == 2) {
			sql = "select  distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=?  and courseware.userid=? and localcourse.year=? and localcourse.reclassid=?  and percentage =?";
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid),
					String.valueOf(100) };
		}

		// rawQuery binds every argument as a string, so the percentage filter compares against the
		// text "100".
		Cursor cursor = sqliteDatabase.rawQuery(sql, selection);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Values are read by position, so i must follow the select list: reclassid, cwid,
			// videourl, cwurl, picurl, percentage, cwname, totalMinutes, listenedMinutes, id.
			// Adding or reordering a selected column means changing these reads to match.
			int i = 0;
			String reclassid2 = cursor.getString(i++);
			String cwid = cursor.getString(i++);
			String videourl = cursor.getString(i++);
			String cwurl = cursor.getString(i++);
			String picurl = cursor.getString(i++);
			String percentage = cursor.getString(i++);
			String cwname = cursor.getString(i++);

			String totalMinutes = cursor.getString(i++);
			String listenedMinutes = cursor.getString(i++);
			String id = cursor.getString(i++);

			map.put("reclassid", reclassid2);
			map.put("cwid", cwid);
			map.put("videourl", videourl);
			map.put("cwurl", cwurl);
			map.put("picurl", picurl);
			map.put("percentage", percentage);
			map.put("cwname", cwname);
			map.put("totalMinutes", totalMinutes);
			// year is taken from the argument, not from the row; the two are equal because the
			// query filters on it.
			map.put("year", year);
			map.put("listenedMinutes", listenedMinutes);
			map.put("id", id);
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询所有，连同同一年份的课件信息
	 * 
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @param cuPageNumber
	 *            0全部，1未完成，2已完成
	 * @param courseAreaCode
	 * @return
	 */

	public List<Map<String, String>> getAllDownloadMap(int userid,
			String year, int reclassid, int cuPageNumber, String courseAreaCode) {
		String sql = null;
		String[] selection = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (cuPageNumber == 0) {
			// Compared with the four-argument overload, each text ends with courseware.year=?.
			// This keeps courseware rows of other years that share the cwid out of the join.
			sql = "select   distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=? and courseware.userid=? and localcourse.year=? and localcourse.reclassid=? and courseware.year=?";
			// year is bound twice: once for localcourse.year and once, last, for courseware.year.
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid),
					year };
		} else if (cuPageNumber == 1) {
			sql = "select distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=? and courseware.userid=? and localcourse.year=? and localcourse.reclassid=? and percentage !=? and courseware.year=?";
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid),
					String.valueOf(100), year };
		} else if (cuPageNumber == 2) {
			sql = "select  distinct localcourse.reclassid, localcourse.cwid,videourl,localcourse.cwurl,picurl,percentage,cwname,"
					+ " courseware.totalMinutes,courseware.listenedMinutes,localcourse.id from localcourse,courseware where localcourse.cwid = courseware.cwid "
					+ "and localcourse.userid=?  and courseware.userid=? and localcourse.year=? and localcourse.reclassid=?  and percentage =? and courseware.year=?";
			selection = new String[] { String.valueOf(userid),
					String.valueOf(userid), year, String.valueOf(reclassid),
					String.valueOf(100), year };
		}

		Cursor cursor = sqliteDatabase.rawQuery(sql, selection);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			// The positional reads rely on the same column order as the select list above.
			String reclassid2 = cursor.getString(i++);
			String cwid = cursor.getString(i++);
			String videourl = cursor.getString(i++);
			String cwurl = cursor.getString(i++);
			String picurl = cursor.getString(i++);
			String percentage = cursor.getString(i++);
			String cwname = cursor.getString(i++);

			String totalMinutes = cursor.getString(i++);
			String listenedMinutes = cursor.getString(i++);
			String id = cursor.getString(i++);

			map.put("reclassid", reclassid2);
			map.put("cwid", cwid);
			map.put("videourl", videourl);
			map.put("cwurl", cwurl);
			map.put("picurl", picurl);
			map.put("percentage", percentage);
			map.put("cwname", cwname);
			map.put("totalMinutes", totalMinutes);
			map.put("year", year);
			map.put("listenedMinutes", listenedMinutes);
			map.put("id", id);
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 添加，已存在时不添加
	 * 
	 * @param downloadFile
	 * @return
	 */
	public boolean insert(DownloadFile downloadFile) {
		ContentValues values = new ContentValues();
		values.put("reclassid", downloadFile.getReclassid());
		values.put("cwid", downloadFile.getCwid());
		values.put("videourl", downloadFile.getVideourl());
		values.put("cwurl", downloadFile.getCwurl());
		values.put("picurl", downloadFile.getPicurl());
		values.put("userid", downloadFile.getUserid());
		values.put("year", downloadFile.getYear());
		values.put("areacode", downloadFile.getAreacode());
		values.put("percentage", downloadFile.getPercentage());
		long count = -1;
		// The duplicate check uses only year, userid, cwid and reclassid. A second file with the
		// same key but different URLs or area code is therefore not stored. Note that
		// isHasDownLoadFile returns true when the key is absent.
		if (isHasDownLoadFile(String.valueOf(downloadFile.getYear()),
				downloadFile.getUserid(), downloadFile.getCwid(),
				downloadFile.getReclassid())) {
			// SQLiteDatabase.insert returns the new row id, or -1 on error.
			count = sqliteDatabase.insert("localcourse", null, values);
		}
		// A skipped duplicate leaves count at -1, so the method returns false both for an existing
		// key and for a failed insert.
		return count != -1 ? true : false;
	}

	/**
	 * 查询是否存在对应的下载记录
	 * 
	 * @param year
	 * @param userid
	 * @param cwid
	 * @param reclassid
	 * @return 不存在返回true,反之为false
	 */
	public boolean isHasDownLoadFile(String year, int userid, int cwid,
			int reclassid) {
		String sql = "select count(*)  from localcourse where year=? and userid=?  and cwid=? and reclassid=?";
		Cursor cursor = sqliteDatabase
				.rawQuery(
						sql,
						new String[] { year, String.valueOf(userid),
								String.valueOf(cwid), String.valueOf(reclassid) });
		// count(*) without grouping always yields exactly one row, so moveToFirst has a row to
		// read even when nothing matches. That gives 0, and the method returns true.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0 ? true : false;
	}

	/**
	 * 更新下载进度
	 * 
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @param cwid
	 * @param percentage
	 * @param filenum
	 * @return 成功返回true,反之为false
	 */
	public boolean updatePercentage(int userid, int year, int reclassid,
			int cwid, int percentage, int filenum) {
		ContentValues values = new ContentValues();
		// filenum is stored next to percentage; getPercentageAndFileNum reads it back. A
		// percentage of 100 is what the state and cuPageNumber filters treat as finished.
		values.put("percentage", percentage);
		values.put("filenum", filenum);
		long count = sqliteDatabase
				.update("localcourse", values,
						" userid=? and year=? and reclassid=? and cwid=?",
						new String[] { String.valueOf(userid),
								String.valueOf(year), String.valueOf(reclassid),
								String.valueOf(cwid) });
		// update returns the number of rows changed. The result is false when no row has this key,
		// since update never creates one.
		return count > 0 ? true : false;
	}

	/**
	 * 根据userid,year,reclassid,cwid查询percentage和filenum
	 * 
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @param cwid
	 * @return key为percentage,filenum 的数据
	 */
	public Map<String, Integer> getPercentageAndFileNum(int userid, int year,
			int reclassid, int cwid) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		String sql = "select percentage,filenum from localcourse where userid=? and year=? and reclassid=? and cwid=?";
		Cursor cursor = sqliteDatabase.rawQuery(sql, new String[] {
				String.valueOf(userid), String.valueOf(year),
				String.valueOf(reclassid), String.valueOf(cwid) });
		// If no row matches, the map stays empty, so callers get null for both keys. With several
		// matches, the last row read overwrites the earlier values.
		while (cursor.moveToNext()) {
			map.put("percentage", cursor.getInt(0));
			map.put("filenum", cursor.getInt(1));
		}
		cursor.close();
		return map;
	}

	/**
	 * 根据userid,year,cwid查询percentage和filenum
	 * 
	 * @param userid
	 * @param year
	 * @param cwid
	 * @return key为percentage,filenum 的数据
	 */
	public Map<String, Integer> getPercentageAndFileNum(int userid, int year,
			int cwid) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// reclassid is not part of this filter. Rows with the same cwid under different reclassids
		// all match, and the last one read supplies the values.
		String sql = "select percentage,filenum from localcourse where userid=? and year=?  and cwid=?";
		Cursor cursor = sqliteDatabase.rawQuery(sql, new String[] {
				String.valueOf(userid), String.valueOf(year),

				String.valueOf(cwid) });
		while (cursor.moveToNext()) {
			map.put("percentage", cursor.getInt(0));
			map.put("filenum", cursor.getInt(1));
		}
		cursor.close();
		return map;
	}

	/**
	 * 根据id删除
	 * 
	 * @param id
	 * @return 删除成功返回true，反之false
	 */
	public boolean deleteDownloadFile(int id) {
		// id is the primary key returned by the three-argument getAllDownloads or by the map
		// queries.
		long count = sqliteDatabase.delete("localcourse", "id=?",
				new String[] { String.valueOf(id) });
		return count > 0 ? true : false;
	}

	/**
	 * 获得课程数量，key为 年份_课程类别_地区代码
	 * 
	 * @return
	 */
	public Map<String, Integer> getCwCount(int userid) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// userid in group by changes nothing, since the where clause already fixes a single user.
		// Each group is one year, reclassid and areacode combination.
		String sql = "select  year, reclassid , areacode ,count(cwid) from localcourse where  userid=? group by year,userid, reclassid ,areacode";
		Cursor cursor = sqliteDatabase.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			String year = cursor.getString(0);
			String reclassid = String.valueOf(cursor.getInt(1));
			String areacode = cursor.getString(2);
			int count = cursor.getInt(3);
			// For example, year "2", reclassid 5 and areacode "11" with three rows give the key
			// "2_5_11" with value 3. A null areacode becomes the text "null" in the key.
			map.put(year + "_" + reclassid + "_" + areacode, new Integer(count));
		}
		cursor.close();
		return map;
	}

	/**
	 * 获得已下载的课程类别数量（按年份和课程类别分组）
	 * 
	 * @return
	 */
	public int getReclassCount(int userid) {
		int count = 0;
		String sql = "select reclassid,year from localcourse where userid=? group by year,reclassid";
		Cursor cursor = sqliteDatabase.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		// getCount on the grouped cursor is the number of distinct year and reclassid pairs. For
		// example, rows (1,5), (1,5) and (2,5) give 2.
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 获得属于课程类别的课程次数
	 * 
	 * @return
	 */

	public List<Map<String, String>> getDownloadReclassItems(int userid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String sql = "select year,reclassid,count(cwid) from localcourse where userid=? group by year,reclassid,userid";
		Cursor cursor = sqliteDatabase.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			String year = cursor.getString(0);
			String reclassid = cursor.getString(1);
			// The count is read as a string, so every map value, including count, is text.
			String count = cursor.getString(2);
			map.put("year", year);
			map.put("reclassid", reclassid);
			map.put("count", count);

			list.add(map);

		}
		cursor.close();
		return list;
	}

	/**
	 * The int values are written straight into the SQL text instead of being bound. moveToLast
	 * means the last matching row decides the result. With no row, per stays 0 and the result is
	 * false, the same as for an unfinished download.
	 */
	public boolean hasDownloadFinish(int year, int reclassid, int userid,
			CourseWare courseWare) {
		boolean result = false;
		int per = 0;
		GlobalModel.getInstance();
		String sql = "select percentage from localcourse where  year="
				+ year
				+ " and reclassid="
				+ reclassid
				+ " and  cwid="
				+ courseWare.getCwId()
				+ "  and   userid="
				+ userid
				+ " ";
		Cursor cursor = sqliteDatabase.rawQuery(sql, null);
		if (cursor.moveToLast()) {
			per = cursor.getInt(0);
		}
		cursor.close();
		if (per == 100) {
			result = true;
		}

		return result;
	}

}

/*
 * Keeps resumable download state in the download_info table. There is one row per download thread,
 * holding its start, end and completed positions, keyed by url, userid, year, reclassid, cwid and
 * thread_id. isHasInfors reports whether any rows exist for a key, which getInfos would then
 * return. saveInfos writes new rows, updataInfos overwrites one thread's completed size, and the
 * two delete methods remove rows for one url or for every url of a courseware.
 */
package com.allenex.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloaderDao extends ModelDao {
	public DownloaderDao(Context context) {
		super(context);
	}

	/**
	 * 是否第一次下载
	 * 
	 * @param urlstr
	 * @param userid
	 * @param year
	 * @param reclassid
	 * @param cwid
	 * @return 第一次下载为true，反之为false.
	 */
	public boolean isHasInfors(String urlstr, int userid, int year,
			int reclassid, int cwid) {
		String sql = "select count(*)  from download_info where url=? and userid=? and year=? and reclassid=? and cwid=?";
		Cursor cursor = sqliteDatabase.rawQuery(
				sql,
				new String[] { urlstr, String.valueOf(userid),
						String.valueOf(year), String.valueOf(reclassid),
						String.valueOf(cwid) });
		// count(*) always yields exactly one row. A result of 0 means no thread rows are saved for
		// this url and courseware key.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	/**
	 * 保存 下载的具体信息
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		for (DownloadInfo info : infos) {
			// Each info becomes a separate row. Nothing here checks for rows already stored under
			// the same key.
			String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url,userid,year,reclassid,cwid) values (?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { info.getThreadId(), info.getStartPos(),
					info.getEndPos(), info.getCompeleteSize(), info.getUrl(),
					info.getUserid(), info.getYear(), info.getReclassid(),
					info.getCwid() };
			sqliteDatabase.execSQL(sql, bindArgs);
		}
	}

	/**
	 * 获得下载的具体信息
	 */
	public List<DownloadInfo> getInfos(String urlstr, int userid, int year,
			int reclassid, int cwid) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		String sql = "select thread_id, start_pos, end_pos,compelete_size,url,userid,year,reclassid,cwid from download_info where url=? and userid=? and year=? and reclassid=? and cwid=?";
		Cursor cursor = sqliteDatabase.rawQuery(
				sql,
				new String[] { urlstr, String.valueOf(userid),
						String.valueOf(year), String.valueOf(reclassid),
						String.valueOf(cwid) });
		while (cursor.moveToNext()) {
			// Constructor arguments follow the select order: thread id, start, end, completed
			// size, url, userid, year, reclassid, cwid.
			DownloadInfo info = new DownloadInfo(cursor.getInt(0),
					cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
					cursor.getInt(7), cursor.getInt(8));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新数据库中的下载信息 compelete_size即为下载长度
	 */

	public void updataInfos(int threadId, int compeleteSize, String urlstr,
			int userid, int year, int reclassid, int cwid) {
		// compelete_size is replaced rather than added to, so the caller must pass that thread's
		// running total.
		String sql = "update download_info set compelete_size=? where thread_id=? and url=? and userid=? and year=? and reclassid=? and cwid=?";
		Object[] bindArgs = { compeleteSize, threadId, urlstr, userid, year,
				reclassid, cwid };
		sqliteDatabase.execSQL(sql, bindArgs);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// This closes the database field inherited from ModelDao. Any later query through this
		// object fails on a closed database.
		sqliteDatabase.close();
	}

	/**
	 * 删除数据库中指定url的下载信息
	 */

	public void delete(String url, int userid, int year, int reclassid,
			int cwid) {
		// Matching on url removes only one file's thread rows.
		sqliteDatabase
				.delete("download_info",
						"url=? and userid=? and year=? and reclassid=? and cwid=?",
						new String[] { url, String.valueOf(userid),
								String.valueOf(year), String.valueOf(reclassid),
								String.valueOf(cwid) });
	}

	/**
	 * 删除数据库中该课件的所有下载信息
	 * 
	 */

	public void delete(int userid, int year, int reclassid, int cwid) {
		// Leaving url out removes the thread rows of every url stored for this courseware.
		sqliteDatabase
				.delete("download_info",
						"userid=? and year=? and reclassid=? and cwid=?",
						new String[] { String.valueOf(userid),
								String.valueOf(year), String.valueOf(reclassid),
								String.valueOf(cwid) });
	}

}

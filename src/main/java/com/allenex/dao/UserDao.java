/*
 * Stores and looks up local user accounts in the user table: hasUser and vaildUser read, while
 * inserUser and deleteUser write. vaildUser picks one credential check according to the userType
 * constant from GlobalModel and returns the matching userid as a String, or an empty string when
 * nothing matches, so a caller detects a failed login by that empty result.
 */
package com.allenex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.allenex.model.GlobalModel;
import com.allenex.model.User;

public class UserDao extends ModelDao {
	public UserDao(Context c) {
		super(c);

	}

	/* 判断用户是否存在 */
	public boolean hasUser(int userid) {
		boolean flag = false;
		String sql = "select count(userid) from user where userid=?";
		String[] args = new String[] { String.valueOf(userid) };
		Cursor cs = sqliteDatabase.rawQuery(sql, args);
		// count(userid) always yields one row; -1 would survive only if no row came back, and it
		// also reads as "no user".
		int count = -1;
		if (cs.moveToLast())
			count = cs.getInt(0);

		if (count > 0)
			flag = true;

		cs.close();
		return flag;
	}

	/* 插入用户 */
	public boolean inserUser(User u) {
		ContentValues values = new ContentValues();

		values.put("userid", u.getUserID_m());
		values.put("idcard", u.getIdCard());
		values.put("realName", u.getRealName());
		values.put("username", u.getUserName());
		values.put("password", u.getPassWord());

		// SQLiteDatabase.insert returns -1 on failure, which becomes false here; any row id means
		// success.
		return sqliteDatabase.insert("user", null, values) == -1 ? false : true;

	}

	/* 删除用户 */
	public boolean deleteUser(String userid) {
		boolean flag = true;

		String sql = "delete  from user where userid=?";
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		// A failing statement is logged and reported as false; deleting a userid that is not
		// present still runs without error and returns true.
		try {
			sqliteDatabase.execSQL(sql, new String[] { userid });
		} catch (SQLException ex) {
			Log.i("sql err", ex.getMessage());

			flag = false;
		}
		return flag;
	}

	/* 用户登录 */
	public String vaildUser(User u, int userType) {
		String sql = "";
		String userid = "";
		String args[] = null;
		// Both login types use the same username-and-password match; the other branches match on
		// idcard combined with a second field.
		if (userType == GlobalModel.NAME_PASSWORD||userType == GlobalModel.CARD_PASSSWOED) {
			sql = "select userid from user where username=? and password=?";
			args = new String[] { u.getUserName(), u.getPassWord() };
		} else if (userType == GlobalModel.IDCARD) {
			sql = "select userid from user where idcard=?";
			args = new String[] { u.getIdCard() };
		} else if (userType == GlobalModel.IDCARD_NAME) {
			sql = "select userid from user where  idcard=? and realName=?";
			args = new String[] { u.getIdCard(), u.getRealName() };
		} else if (userType == GlobalModel.ACCOUNTING_IDCARD) {
			sql = "select userid from user where idcard=? and password=?";
			args = new String[] { u.getIdCard(), u.getPassWord() };
		} else if (userType == GlobalModel.NUMBER_IDCARD) {
			sql = "select userid from user where idcard=? and username=?";
			args = new String[] { u.getIdCard(), u.getUserName() };
		}

		Cursor cs = sqliteDatabase.rawQuery(sql, args);
		// moveToLast takes the final matching row, so if several users match the same credentials
		// the last one read is returned.
		if (cs.moveToLast()) {
			userid = cs.getString(0);
		}

		cs.close();
		return userid;

	}

}

/*
 * Stores a tree of areas in the "area" table as flat rows linked by parent code. savaAreas clears
 * the table and then writes the tree depth-first, giving each top-level area an empty parent code.
 * getAreas reads it back two levels deep. For example, a root "11" with a child "1101" is stored
 * as the rows ("11", "") and ("1101", "11").
 */
package com.allenex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allenex.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaDao extends ModelDao{
	public AreaDao(Context context) {
		super(context);
	}

	public void deleteAll() {
		String sql = "delete from area";
		sqliteDatabase.execSQL(sql);
	}

	/**
	 * Only the roots and their direct children are loaded; grandchildren stay in the table but are
	 * not attached.
	 */
	public List<Area> getAreas() {
		List<Area> areas = new ArrayList<Area>();
		// top-level areas are stored with an empty parent code
		Cursor cursor = sqliteDatabase.query("area", 
				new String[]{"areaname","areacode","parentcode" , "logintype"}, 
				"parentcode=?", 
				new String[]{""}, 
				null, null, null);
		while(cursor.moveToNext()){
			Area area = createArea(cursor);
			areas.add(area);
		}
		cursor.close();
		// Runs one child query per root, using the root's code as the parent filter.
		for(int i = 0 ; i < areas.size() ; i++){
			Area area = areas.get(i);
			Cursor cursor2 = sqliteDatabase.query("area", 
					new String[]{"areaname","areacode","parentcode" , "logintype"}, 
					"parentcode=?", 
					new String[]{area.getAreaCode()}, 
					null, null, null);
			ArrayList<Area> childrens = new ArrayList<Area>();
			while(cursor2.moveToNext()){
				Area childArea = createArea(cursor2);
				childrens.add(childArea);
			}
			area.setChlidrens(childrens);
			// A root with no child rows is marked as a leaf; roots that have children keep
			// whatever leaf value the Area object defaults to.
			if(childrens == null || childrens.size() == 0){
				area.setLeaf(true);
			}
			cursor2.close();
		}
		return areas;
	}

	/**
	 * Reads the columns by name, so the column order in the query does not matter.
	 */
	private Area createArea(Cursor cursor) {
		Area area = new Area();
		String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
		String areacode = cursor.getString(cursor.getColumnIndex("areacode"));
		String parentcode = cursor.getString(cursor.getColumnIndex("parentcode"));
		int logintype = cursor.getInt(cursor.getColumnIndex("logintype"));
		area.setAreaCode(areacode);
		area.setAreaName(areaname);
		area.setParentCode(parentcode);
		area.setLoginType(logintype);
		return area;
	}

	/**
	 * Inserts the parent row before recursing into its children, and each child gets this area's
	 * code as its parent code. Areas with no children are flagged as leaves on the passed-in
	 * objects.
	 */
	private void setParentCodeAndInsert(Area area, String parentCode) {
		area.setParentCode(parentCode);
		insertArea(area);
		List<Area> areas = area.getChlidrens();
		if(areas == null || areas.size() == 0){
			area.setLeaf(true);
			return ;
		}else{
			for(int i = 0  ; i < areas.size() ; i++){
				Area a = areas.get(i);
				setParentCodeAndInsert(a, area.getAreaCode());
			}
		}
	}

	/**
	 * Deleting first means the saved tree fully replaces the old rows rather than merging with
	 * them.
	 */
	public void savaAreas(List<Area> areas) {
		deleteAll();
		for(int i = 0 ; i < areas.size(); i++){
			Area area = areas.get(i);
			setParentCodeAndInsert(area, "");
		}
	}

	private boolean insertArea(Area area){
		ContentValues values = new ContentValues();
		values.put("areaname", area.getAreaName());
		values.put("areacode", area.getAreaCode());
		values.put("parentcode", area.getParentCode());
		values.put("logintype", area.getLoginType());
		// SQLite insert returns -1 on failure, so true means a row id was assigned.
		return sqliteDatabase.insert("area", null, values) != -1L;
	}
}

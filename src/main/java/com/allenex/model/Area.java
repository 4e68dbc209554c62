/*
 * Holds one node of an area tree and builds it from a JSON object through createArea, which fills
 * the name, code, leaf flag, login type and description. The child list and parent code are never
 * read from JSON here, so callers must set any tree links through their setters after creation.
 */
package com.allenex.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Area {
	
	
	private boolean isLeaf;//是否叶子节点
	private String areaCode;
	private String areaName;
	/**
	 * Stays null until setChlidrens is called, because createArea does not fill it.
	 */
	private ArrayList<Area> chlidrens;
	private int loginType;

    private String parentCode;//父节点ID

    private String description;
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public ArrayList<Area> getChlidrens() {
		return chlidrens;
	}
	public void setChlidrens(ArrayList<Area> chlidrens) {
		this.chlidrens = chlidrens;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public boolean isLeaf() {
		return isLeaf;
	}
	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}
	/**
	 * If areaName, areaCode, isLeaf or loginType is missing, org.json throws a JSONException out
	 * of this method, while description is optional.
	 */
	public static Area createArea(JSONObject areaObj) throws JSONException {
		Area area = new Area();
		String name = (String) areaObj.get("areaName");
		String areaCode = (String) areaObj.get("areaCode");
		// 未返回description时使用默认提示
		String description = "提示：参加网络继续教育的会计人员，必须学够规定学时，参加在线考试，考试成绩合格（可自行打印合格证书），财政局确认所学年度继续教育完成。";
        try {
            // If the key is absent, get throws before the assignment, so description keeps the
            // default text set above and the stack trace is printed.
            description = (String) areaObj.get("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isleaf = (Boolean) areaObj.get("isLeaf");
		int loginType=areaObj.getInt("loginType");
		area.setAreaName(name);
		area.setAreaCode(areaCode);
		area.setLeaf(isleaf);
		area.setLoginType(loginType);
        area.setDescription(description);
		return area;
	}
    public String getParentCode() {
        return parentCode;
    }
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
	
	
	
}

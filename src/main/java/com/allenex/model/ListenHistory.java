/*
 * Mutable bean for one row of the listen history table, filled through setters and read through
 * getters with no checks or conversions. listenedMillisecond counts milliseconds in an int.
 * lastListenTime, areaCode and year are kept as strings, not parsed, so their format is whatever
 * the writer supplied.
 */
package com.allenex.model;

/**
 * 听课历史，listenhistory 表的一行
 */
public class ListenHistory {

	private int id;
	private int cwId;
	private int userId;
	private int reclassId;
	private int listenedMillisecond;
	private String lastListenTime;
	private String areaCode;
	private String year;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCwId() {
		return cwId;
	}

	public void setCwId(int cwId) {
		this.cwId = cwId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getReclassId() {
		return reclassId;
	}

	public void setReclassId(int reclassId) {
		this.reclassId = reclassId;
	}

	public int getListenedMillisecond() {
		return listenedMillisecond;
	}

	public void setListenedMillisecond(int listenedMillisecond) {
		this.listenedMillisecond = listenedMillisecond;
	}

	public String getLastListenTime() {
		return lastListenTime;
	}

	public void setLastListenTime(String lastListenTime) {
		this.lastListenTime = lastListenTime;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}

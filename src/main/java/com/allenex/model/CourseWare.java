/*
 * Holds one courseware item with its listened and total minutes and its page and video URLs.
 * createCourseWare copies six keys from a JSON object into a new instance, and a missing numeric
 * key makes getInt throw a JSONException, which passes up to the caller.
 */
package com.allenex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件实体类
 * 
 */
public class CourseWare {

    private int cwId;
    private String cwName;
    /**
     * Taken unchanged from the JSON listenedMinutes key, and createCourseWare does not compare it
     * with totalMinutes.
     */
    private int listenedMinutes;
    private int totalMinutes;
    /**
     * Not read by createCourseWare, so it stays 0 until setReclassId is called.
     */
    private int reclassId;
    private String cwUrl;
    private String cwVideoUrl;

    /**
     * Fields are set only after every key has been read, so a JSONException leaves no partly
     * filled object for the caller to reach.
     */
    public static CourseWare createCourseWare(JSONObject obj)
            throws JSONException {
        CourseWare cw = new CourseWare();
        int cwId = obj.getInt("cwId");
        int listenedMinutes = obj.getInt("listenedMinutes");
        int totalMinutes = obj.getInt("totalMinutes");
        String cwName = obj.getString("cwName");
        String cwUrl = obj.getString("cwUrl");
        String cwVideoUrl = obj.getString("cwVideoUrl");
        cw.setCwId(cwId);
        cw.setCwName(cwName);
        cw.setListenedMinutes(listenedMinutes);
        cw.setTotalMinutes(totalMinutes);
        cw.setCwUrl(cwUrl);
        cw.setCwVideoUrl(cwVideoUrl);
        return cw;
    }

    public int getCwId() {
        return cwId;
    }

    public void setCwId(int cwId) {
        this.cwId = cwId;
    }

    public String getCwName() {
        return cwName;
    }

    public void setCwName(String cwName) {
        this.cwName = cwName;
    }

    public int getListenedMinutes() {
        return listenedMinutes;
    }

    public void setListenedMinutes(int listenedMinutes) {
        this.listenedMinutes = listenedMinutes;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public int getReclassId() {
        return reclassId;
    }

    public void setReclassId(int reclassId) {
        this.reclassId = reclassId;
    }

    public String getCwUrl() {
        return cwUrl;
    }

    public void setCwUrl(String cwUrl) {
        this.cwUrl = cwUrl;
    }

    public String getCwVideoUrl() {
        return cwVideoUrl;
    }

    public void setCwVideoUrl(String cwVideoUrl) {
        this.cwVideoUrl = cwVideoUrl;
    }

}

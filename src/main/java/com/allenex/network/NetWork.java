/*
 * Sends requests to the service endpoints through AnsyNetWork and registers itself as the
 * RequestListener that receives each reply. When a reply arrives, onComplete parses the JSON and
 * checks that resultCode equals SUCCESS. It then builds a result chosen by method name: a login
 * string, an Area tree, a Course list, or the raw response text. Results and failures are
 * forwarded to the CallBackListener held in one shared field. Each new request replaces that
 * field, so every pending reply reaches the most recently given listener.
 */
package com.allenex.network;

import android.util.Log;

import com.allenex.model.Area;
import com.allenex.model.Course;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetWork implements RequestListener {
	

	/**
	 * Written by every request method and read by all three callbacks; stays null until the first
	 * request is sent.
	 */
	private CallBackListener callBackListener;

    /**
     * Each method constant is appended to this base to form the URL and is also passed as
     * methodName, which selects the parsing branch.
     */
    private static final String URL = "http://member.service-host.example/api/";
	/**
	 * 用户登录
	 */
	public static final String LOGIN_METHOD = "getRetrainUserId.html";
	/**
	 * 获取所有区域
	 */
	public static final String ALLAREAS_METHOD = "getRetrainAreas.html";
	/**
	 * 获取课程的list
	 */
	public static final String GETCOURSES_METHOD = "getRetrainCourseDatas.html";

	public static final String SYNCSTUDYLOG = "acceptRetrainStudyLog.html";

	public static final String SENDEXCEPTION = "saveExceptionLog.html";
	/**
	 * 意见反馈
	 */
	public static final String SENDMSG = "saveRetrainServiceFeedback.html";
	/**
	 * 获取最新版本
	 */
	public static final String APPVERSION = "getRetrainAppVersion.html";

	public static final String GET = "GET";
	/**
	 * 请求方式为POST
	 */
	public static final String POST = "POST";

	/**
	 * 请求成功
	 */
	public static final int SUCCESS = 1;
	
	/**
	 * 用户登录
	 * @param params
	 * @param callBackListener
	 */
	public void login(NetWorkParameters params, CallBackListener callBackListener){
 

		this.callBackListener = callBackListener;
		
		// The trailing method constant comes back to onComplete as methodName.
		AnsyNetWork.request(URL+LOGIN_METHOD, params, POST, 
				this, LOGIN_METHOD);
		
	}
	
	/**
	 * 异常报告
	 * @param params
	 * @param callBackListener
	 */
	public void sendException(NetWorkParameters params, CallBackListener callBackListener){
		
		this.callBackListener = callBackListener;
		AnsyNetWork.request(URL+SENDEXCEPTION, params, POST, 
				this, SENDEXCEPTION);
		
	}
	
	/**
	 * 获取所有区域
	 * @param callBackListener
	 */
	public void getAllAreas(CallBackListener callBackListener){
 

		this.callBackListener = callBackListener;
		// The request carries an empty parameter set and uses GET.
		NetWorkParameters params = new NetWorkParameters();
		AnsyNetWork.request(URL+ALLAREAS_METHOD, params, GET, 
				this, ALLAREAS_METHOD);
		
	}

    /**
     * 获取所有课程
     * @param userId
     * @param callBackListener
     */
    public void getRetrainCourseDatas(long userId, CallBackListener callBackListener) {

        this.callBackListener = callBackListener;
        NetWorkParameters params = new NetWorkParameters();
        // userId is the only query parameter for the course list.
        params.add("userId", userId);
        AnsyNetWork.request(URL+GETCOURSES_METHOD, params, GET,
                this, GETCOURSES_METHOD);
    }

    /**
     * 同步学习信息
     */
    public void syncStudyLog(NetWorkParameters params, CallBackListener callBackListener) {

        this.callBackListener = callBackListener;
        AnsyNetWork.request(URL+SYNCSTUDYLOG, params, POST,
                this, SYNCSTUDYLOG);
    }

    /**
     * 意见反馈
     * @param params
     * @param callBackListener
     */
    public void sendMsg(NetWorkParameters params, CallBackListener callBackListener){
        this.callBackListener = callBackListener;
        AnsyNetWork.request(URL+SENDMSG, params, POST,
                this, SENDMSG);
    }

    /**
     * 获取最新版本
     * @param callBackListener
     */
    public void getAppVersion(CallBackListener callBackListener){
        this.callBackListener = callBackListener;
        // A fresh empty parameter set is sent, as in getAllAreas.
        AnsyNetWork.request(URL+APPVERSION, new NetWorkParameters(), GET,
                this, APPVERSION);
    }

	
	@Override
	public void onComplete(String response, String methodName) {

		JSONObject jsonObj;
		// Stays null when methodName matches no branch, and the listener then receives onComplete
		// with null.
		Object o = null;
		try {
			jsonObj = (JSONObject) new JSONTokener(response).nextValue();
			
			// getInt throws JSONException when resultCode is missing or not numeric, which sends
			// control to the catch below.
			int result = jsonObj.getInt("resultCode");
			if (SUCCESS == result) {// 请求是否成功
				if (LOGIN_METHOD.equals(methodName)){//用户登录,获取用户id
					
					// String.valueOf turns numeric or string values into text, so userId 42 and
					// mCodeFlag 1 give "42,1" and callers split on the comma.
					String userID = String.valueOf(jsonObj.get("userId"));
					String mCodeFlag = String.valueOf(jsonObj.get("mCodeFlag"));
					o = userID + "," + mCodeFlag;
				} else if (ALLAREAS_METHOD.equals(methodName)){
					// 获取所有区域
					ArrayList<Area> areas = new ArrayList<Area>();
					JSONArray as = jsonObj.getJSONArray("areas");
					for (int i = 0; i < as.length(); i++) {
						JSONObject areaObj = (JSONObject) as.get(i);
						Area area = Area.createArea(areaObj);
						// Only non-leaf areas read a "children" array, and only one level deep:
						// children are created without their own children.
						if (!area.isLeaf()){//如果不是叶子，向里面填充子元素
							
							JSONArray chidlrens = areaObj.getJSONArray("children");
							ArrayList<Area> acs = new ArrayList<Area>();
							for (int j = 0; j < chidlrens.length(); j++) {
								Area ca = Area.createArea((JSONObject) chidlrens.get(j));
								acs.add(ca);
							}
							area.setChlidrens(acs);
						}
						areas.add(area);
					}
					o = areas;
				}  else if (GETCOURSES_METHOD.equals(methodName)){
                    // 获取所有课程
                    ArrayList<Course> courses = new ArrayList<Course>();
                    JSONArray coursesObj = jsonObj.getJSONArray("courses");
                    for (int i = 0; i < coursesObj.length(); i++) {
                        // Each array element must be a JSON object for the cast to succeed.
                        Course course = Course.createCourse((JSONObject) coursesObj.get(i));
                        courses.add(course);
                    }
                    o = courses;
                }else if (SYNCSTUDYLOG.equals(methodName)){
                    // The study-log, feedback and version replies are passed on as the unparsed
                    // response string.
                    o = response;
                } else	if (SENDMSG.equals(methodName)){//意见反馈
					o = response;
				} else if (APPVERSION.equals(methodName)){//最新版本
					o = response;
				}
			}else{
				// Any resultCode other than 1 reports a generic error and returns, so onComplete
				// is never also called.
				if (callBackListener!= null)
					callBackListener.onError(new Exception("接口错误"));
				Log.v("network", "返回数据错误");
				return;
			}
			
		} catch (JSONException e) {
			// Any missing field inside a branch also lands here, and that partial result is
			// discarded.
			Log.v("json", e.getMessage());
			if (callBackListener!= null)
				callBackListener.onError(new Exception("数据解析错误"));
			return;
		}
		// Reached only after a successful parse with resultCode 1.
		if (callBackListener!= null)
			callBackListener.onComplete(o, methodName);
	}

	@Override
	public void onIOException(IOException e) {
		// IO failures are passed on as they are, separately from other errors.
		if (callBackListener!= null)
			callBackListener.onIOException(e);
		Log.i("network", e.getMessage());
	}

	@Override
	public void onError(Exception e) {
		// Errors passed in from the request layer are forwarded unchanged, unlike the wrapped
		// messages built in onComplete.
		if (callBackListener!= null)
			callBackListener.onError(e);
		Log.i("network", e.getMessage());
	}





}

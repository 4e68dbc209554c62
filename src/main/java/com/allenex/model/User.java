/*
 * Lazily created shared holder for the logged-in user's id and credentials. getInstance creates
 * the single object on its first call and returns that same object afterwards. Fields stay null or
 * zero until a login fills them. Only clearing the static field starts over with a blank user.
 */
package com.allenex.model;

/**
 * 当前登录用户。登录成功后由 getInstance() 取得的同一个对象保存用户信息。
 */
public class User {

	private static User user = null;

	private int userID_m;
	private String userName;
	private String passWord;
	private String idCard;
	private String realName;

	public static User getInstance() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public int getUserID_m() {
		return userID_m;
	}

	public void setUserID_m(int userID_m) {
		this.userID_m = userID_m;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}

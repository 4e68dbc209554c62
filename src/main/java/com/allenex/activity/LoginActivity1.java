/*
 * Shows a login form whose two text fields change meaning with the login type passed in the
 * launching intent, then logs the user in either against the server or against users stored on the
 * device. initData reads the area code, description, area name and login type from the intent,
 * relabels the fields and refills them from the "username" preferences keyed by area code. An
 * online attempt checks the input and sends the fields to NetWork.login. Its callback parses the
 * reply into the shared User singleton and posts a code to the handler, which shows an error or
 * saves the user through UserDao and opens MainActivity. Offline login asks UserDao for a matching
 * user id instead, and either login button also saves or clears the remembered fields for the
 * current area.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.UserDao;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.network.NetWorkParameters;
import com.allenex.util.EncryptUtil;
import com.allenex.util.NetWorkUtil;
import com.allenex.util.UUIDUtil;
import com.allenex.view.NavigationBar;

import java.io.IOException;

/**
 * 联网登录页面
 */
public class LoginActivity1 extends Activity {

	/**
	 * Second input field: password, ID card number or real name depending on mLoginType; hidden
	 * for IDCARD, which needs only the first field.
	 */
	private EditText mEdUsername;
	/**
	 * First input field: login name, ID card number, accountant number, order number or card
	 * number depending on mLoginType.
	 */
	private EditText mEdIdcardNo;
	/**
	 * Created on the first online attempt and reused afterwards; the handler dismisses it after
	 * every message it receives.
	 */
	private ProgressDialog progressDialog;
	private CheckBox mCbRemeber;
	private Button mBtnLoginOnline, mBtnLoginOffline,mBtnBack;
	private TextView mTvNotify;
	private AlertDialog dialog;
	private UserDao mUserDao;//用户

	private String mAreaCode;//地区编号
	private String mDes;//描述
	private String mAreaName;//地区名称
	/**
	 * Set from the "loginType" extra, or -1 when the extra is missing, which matches none of the
	 * GlobalModel branches below.
	 */
	private int mLoginType;//登录类型

	private NavigationBar mNavBar;
	/**
	 * Same singleton the network callback writes the returned user id into before posting to the
	 * handler, which then reads it.
	 */
	private User user = User.getInstance();

	// 登录和返回按钮监听事件
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		// The login call runs first and the remember-me save below runs afterwards, whatever the
		// login outcome.
		public void onClick(View v) {
			if (v == mBtnLoginOnline) {
				// 登录验证
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdIdcardNo.getWindowToken(), 0);// 关闭软键盘

				loginOnline();
			}else if(v == mBtnLoginOffline){
				//进行离线登录
				loginOffline();
			}else if(v==mBtnBack){
				finish();
			}
			
			// Remembered fields are stored under the area code as "first#second", e.g. first field
			// "A" and second "B" give "A#B"; unchecking stores "", which initData treats as
			// nothing remembered.
			if(v == mBtnLoginOnline||v == mBtnLoginOffline){
				boolean check = mCbRemeber.isChecked();
				SharedPreferences sp = getSharedPreferences("username",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (check) {
					editor.putString(mAreaCode, mEdIdcardNo.getText().toString() + "#"
							+ mEdUsername.getText().toString());
				} else {
					editor.putString(mAreaCode, "");
				}
				editor.commit();
			}
		}
	};

	/**
	 * Network callbacks post messages here, so dialogs, database writes and navigation run on the
	 * thread that created this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CallbackCode.NETWORKERROR:
				Toast.makeText(LoginActivity1.this, getString(R.string.networkerror),
						Toast.LENGTH_LONG).show();
				break;

			case CallbackCode.LOGINONLINE:
				// An id of -1 (set when the reply was null) or 0 counts as a failed login, and the
				// error text is chosen by login type.
				if (user.getUserID_m() == -1 || user.getUserID_m() == 0) {
					
					if(mLoginType==GlobalModel.NAME_PASSWORD){
						new AlertDialog.Builder(LoginActivity1.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.usernameorpassworderror))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
					}else if(mLoginType==GlobalModel.IDCARD){
						new AlertDialog.Builder(LoginActivity1.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.idcarderror))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
					}else if(mLoginType==GlobalModel.IDCARD_NAME){
						new AlertDialog.Builder(LoginActivity1.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.usernameoridcarderror))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
					}else if (mLoginType ==GlobalModel.ACCOUNTING_IDCARD) {
						new AlertDialog.Builder(LoginActivity1.this)
								.setTitle(getString(R.string.notify))
								.setMessage(getString(R.string.accountantnoidcarderror))
								.setPositiveButton(getString(R.string.ok), null)
								.show();
					}else if (mLoginType ==GlobalModel.NUMBER_IDCARD) {
						new AlertDialog.Builder(LoginActivity1.this)
								.setTitle(getString(R.string.notify))
								.setMessage(getString(R.string.orderidcarderror))
								.setPositiveButton(getString(R.string.ok), null)
								.show();
					}else if (mLoginType ==GlobalModel.CARD_PASSSWOED) {
						new AlertDialog.Builder(LoginActivity1.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.cardnopassworderror))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
					}
					
				} else {
					// Shadows the field but is the same singleton, so the id already written by
					// the callback is kept.
					User user = User.getInstance();
					// Copies the form into the user with the same field mapping loginOnline sent;
					// for ACCOUNTING_IDCARD the accountant number from the first field is stored
					// as the password.
					switch (mLoginType) {
					case GlobalModel.NAME_PASSWORD:
						user.setUserName(mEdIdcardNo.getText().toString());
						user.setPassWord(mEdUsername.getText().toString());
						break;
					case GlobalModel.IDCARD:
						user.setIdCard(mEdIdcardNo.getText().toString());
						break;
					case GlobalModel.IDCARD_NAME:
						user.setIdCard(mEdIdcardNo.getText().toString());
						user.setRealName(mEdUsername.getText().toString());
						break;
					case GlobalModel.ACCOUNTING_IDCARD:
						user.setIdCard(mEdUsername.getText().toString());
						user.setPassWord(mEdIdcardNo.getText().toString());
						break;
					case GlobalModel.NUMBER_IDCARD:
						user.setIdCard(mEdUsername.getText().toString());
						user.setUserName(mEdIdcardNo.getText().toString());
						break;
					case GlobalModel.CARD_PASSSWOED:
						user.setUserName(mEdIdcardNo.getText().toString());
						user.setPassWord(mEdUsername.getText().toString());
						break;
					default:
						break;
					}
					
					// Stores the logged-in user locally; loginOffline later looks users up through
					// the same UserDao.
					UserDao mUserDao = new UserDao(LoginActivity1.this);
					mUserDao.inserUser(user);
					
					// MainActivity reads this login type to choose its start tab and to allow the
					// online course tab.
					GlobalModel.getInstance().setLoginType(GlobalModel.ONLINE);
					
					Intent intent = new Intent(LoginActivity1.this, MainActivity.class);
					intent.putExtra("areaName", mAreaName);
					GlobalModel.getInstance().setDownLoadState(0);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				
				break;
			// Last case, so control falls straight to the dismiss below.
			case CallbackCode.LOGINONLINEXCEEDDEVICE:
				new AlertDialog.Builder(LoginActivity1.this)
				.setTitle(getString(R.string.notify))
				.setMessage(getString(R.string.devicenumoverfolw))
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}
			// Runs for every message, including network errors, so the wait dialog always closes.
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login1);
		mUserDao=new UserDao(LoginActivity1.this);
		// initView must run first because initData writes hints, text and visibility into the
		// views it looks up.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		mAreaCode = intent.getStringExtra("areaCode");
		mDes = intent.getStringExtra("des");
		mAreaName = intent.getStringExtra("name");
		mLoginType = intent.getIntExtra("loginType", -1);
		mNavBar.setTitleText(mAreaName+"会计继续教育");
		mTvNotify.setText(mDes);
		
		// IDCARD_NAME has no branch here and keeps the hints from the layout.
		if( mLoginType == GlobalModel.NAME_PASSWORD ) {
			mEdIdcardNo.setHint(R.string.userloginname);
			mEdUsername.setHint(R.string.password);
			mEdUsername.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else if( mLoginType == GlobalModel.IDCARD ){
			mEdUsername.setVisibility(View.INVISIBLE);
		}else if( mLoginType == GlobalModel.ACCOUNTING_IDCARD ){
			mEdIdcardNo.setHint(R.string.accountantno);
			mEdUsername.setHint(R.string.idcardno);
		}else if( mLoginType == GlobalModel.NUMBER_IDCARD ){
			mEdIdcardNo.setHint(R.string.order);
			mEdUsername.setHint(R.string.idcardno);
		}else if( mLoginType == GlobalModel.CARD_PASSSWOED ){
			mEdIdcardNo.setHint(R.string.cardno);
			mEdUsername.setHint(R.string.password);
			mEdUsername.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		
		// 密码记住部分判断并加载
		SharedPreferences sp = getSharedPreferences("username", MODE_PRIVATE);
		// Reads the "first#second" value saved by the click listener for this area.
		String ac = sp.getString(mAreaCode, "");
		// Splitting drops trailing empty strings, so "A#" gives only ["A"] and the second field
		// stays empty; the length check skips one-character values.
		if (!"".equals(ac)&&ac.length()>1) {
			String[] values = ac.split("#");
			mEdIdcardNo.setText(values[0].trim());
			if(values.length>1){
				mEdUsername.setText(values[1].trim());
			}
			mCbRemeber.setChecked(true);
		} 
		
	}

	private void initView() {
		mEdUsername = (EditText) findViewById(R.id.et_name);
		mEdIdcardNo = (EditText) findViewById(R.id.et_idcardno);
		mCbRemeber = (CheckBox) findViewById(R.id.cb_remenber);
		mBtnLoginOnline= (Button) findViewById(R.id.btn_LoginOnline);
		mBtnLoginOffline= (Button) findViewById(R.id.btn_LoginOffline);
		mTvNotify = (TextView) findViewById(R.id.tv_notify);
		mBtnBack=(Button) findViewById(R.id.btnNavBack);
		mNavBar = (NavigationBar) findViewById(R.id.navbar);
		mBtnLoginOnline.setOnClickListener(btnClickListener);
		mBtnLoginOffline.setOnClickListener(btnClickListener);
		mBtnBack.setOnClickListener(btnClickListener);
	}

	// 在线登录
	private void loginOnline() {
		// Only checks that the needed fields are non-empty; the alert text then names the fields
		// required by this login type.
		boolean flag = validInputContent();
		if (flag == false) {
			StringBuilder alert = new StringBuilder();

			switch (mLoginType) {
			case GlobalModel.NAME_PASSWORD:
				alert.append(getString(R.string.usernamepasswordisnull));
				break;
			case GlobalModel.IDCARD:
				alert.append(getString(R.string.idcaraisnull));
				break;
			case GlobalModel.IDCARD_NAME:
				alert.append(getString(R.string.usernameidcaraisnull));
				break;
			case GlobalModel.ACCOUNTING_IDCARD:
				alert.append(getString(R.string.accountantnoidcaraisnull));
				break;
			case GlobalModel.NUMBER_IDCARD:
				alert.append(getString(R.string.orderidcaraisnull));
				break;
			case GlobalModel.CARD_PASSSWOED:
				alert.append(getString(R.string.cardnopasswordisnull));
				break;
			default:
				break;
			}

			new AlertDialog.Builder(LoginActivity1.this)
					.setTitle(getString(R.string.notify))
					.setMessage(alert.toString())
					.setPositiveButton(getString(R.string.ok), null)
					.show();
		} else {
			// Without a connection nothing is sent and the user is told to log in offline.
			if (NetWorkUtil.isNetworkConnected(LoginActivity1.this)) {
				NetWork netWork = new NetWork();
				NetWorkParameters netWorkParams = new NetWorkParameters();
				
				// Maps fields to request parameters per login type; only the password types send
				// an MD5 hash of the second field instead of its text.
				if(mLoginType==GlobalModel.NAME_PASSWORD||mLoginType==GlobalModel.CARD_PASSSWOED){
					netWorkParams.add("username", mEdIdcardNo.getText()
							.toString());
					netWorkParams.add("password", EncryptUtil.MD5(mEdUsername
							.getText().toString()));
				}else if(mLoginType==GlobalModel.IDCARD){
					netWorkParams.add("idCard", mEdIdcardNo.getText()
							.toString());
				}else if(mLoginType==GlobalModel.IDCARD_NAME){
					netWorkParams.add("idCard", mEdIdcardNo.getText()
							.toString());
					netWorkParams.add("realName", mEdUsername.getText()
							.toString());
				}else if(mLoginType==GlobalModel.ACCOUNTING_IDCARD){
					netWorkParams.add("idCard", mEdUsername.getText()
							.toString());
					netWorkParams.add("accountantNo", mEdIdcardNo.getText()
							.toString());
				}else if(mLoginType==GlobalModel.NUMBER_IDCARD){
					netWorkParams.add("idCard", mEdUsername.getText()
							.toString());
					netWorkParams.add("username", mEdIdcardNo.getText()
							.toString());
				}
				
				// Device id and area code go with every login type.
				netWorkParams.add("mCode", UUIDUtil.getUUID(LoginActivity1.this));//设备编号
				netWorkParams.add("areaCode", mAreaCode);
				
				netWork.login(netWorkParams, new CallBackListener() {
					public void onIOException(IOException ioe) {
						Message msg = new Message();
						msg.what = CallbackCode.NETWORKERROR;
						handler.sendMessage(msg);
					}
					
					public void onError(Exception e) {
						Message msg = new Message();
						
						msg.what = CallbackCode.NETWORKERROR;
						handler.sendMessage(msg);
					}
					
					// A non-null reply must be "id,flag": "25,1" sets id 25 and posts LOGINONLINE,
					// "25,0" sets id 25 and posts LOGINONLINEXCEEDDEVICE; a null reply sets id -1
					// and posts LOGINONLINE, which the handler reports as wrong input.
					public void onComplete(Object response, String methodName) {
						boolean exceedDevice=false;
						if (response == null) {
							user.setUserID_m(-1);
						} else {
							String[] s = ((String) response).split(",");
							user.setUserID_m(Integer.valueOf(s[0]));
							
							if("0".equals(s[1]))
								exceedDevice=true;
						}
						
						Message msg = new Message();
						msg.what = CallbackCode.LOGINONLINE;
						if(exceedDevice)
							msg.what = CallbackCode.LOGINONLINEXCEEDDEVICE;
						
						handler.sendMessage(msg);
					}
				});

				// Shown after the request is started; later attempts reuse the same dialog.
				if (progressDialog == null)
					progressDialog = ProgressDialog.show(
							LoginActivity1.this, null,
							getString(R.string.loginwait), true);
				progressDialog.show();
			} else {
				new AlertDialog.Builder(LoginActivity1.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.networkerrorpleaseloginoffline))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
			}
		}
	}
	
	/**
	 * 离线登录
	 * 
	 */
	private void loginOffline() {
		// A fresh User used only as lookup input, leaving the singleton untouched until a match is
		// found.
		User user=new User();

		if(mLoginType==GlobalModel.NAME_PASSWORD||mLoginType==GlobalModel.CARD_PASSSWOED){
			user.setUserName(mEdIdcardNo.getText().toString());
			user.setPassWord(mEdUsername.getText().toString());
		}else if(mLoginType==GlobalModel.IDCARD){
			user.setIdCard(mEdIdcardNo.getText().toString());
		}else if(mLoginType==GlobalModel.IDCARD_NAME){
			user.setIdCard(mEdIdcardNo.getText().toString());
			user.setRealName(mEdUsername.getText().toString());
		}else if(mLoginType==GlobalModel.ACCOUNTING_IDCARD){
			user.setIdCard(mEdUsername.getText().toString());
			user.setPassWord(mEdIdcardNo.getText().toString());
		}else if(mLoginType==GlobalModel.NUMBER_IDCARD){
			user.setIdCard(mEdUsername.getText().toString());
			user.setUserName(mEdIdcardNo.getText().toString());
		}
		
		// An empty string means no stored user matched these fields for this login type.
		String userid=mUserDao.vaildUser(user, mLoginType);
		if(userid.equals("")){
			new AlertDialog.Builder(LoginActivity1.this)
			.setTitle("提示")
			.setMessage("第一次请使用在线登录...")
			.setPositiveButton("确定", null)
			.show();
		}else{
			// Only the user id is copied into the singleton, and no "areaName" extra is passed,
			// unlike the online path.
			User.getInstance().setUserID_m(Integer.valueOf(userid));
			GlobalModel.getInstance().setLoginType(GlobalModel.OFFLINE);//离线登录
			
			Intent intent = new Intent(LoginActivity1.this, MainActivity.class);
			
			startActivity(intent);
			finish();
		}		
	}

	/**
	 * 对输入的字符类型的合法性进行验证
	 */
	private boolean validInputContent() {
		// IDCARD needs only the first field; every other type needs both. Whitespace counts as
		// content.
		boolean flag = false;
		if (mLoginType==GlobalModel.IDCARD&&!mEdIdcardNo.getText().toString().equals("")) {
			flag = true;
		}else if (!mEdIdcardNo.getText().toString().equals("") && !mEdUsername.getText().toString().equals("") ) {
			flag = true;
		} 

		return flag;
	}

}

/*
 * Lets the current user type a message and submit it to the server. Pressing submit first checks
 * connectivity, then rejects blank text. It wraps the user id and the text in a JSON object, sends
 * it as the "message" parameter and shows a progress dialog. The network callback turns the
 * outcome into a Message code: 0 when accepted, 1 when rejected or the reply is unreadable, 2 when
 * the request fails. It posts that code to the handler field, which clears the text and closes the
 * screen only on 0.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allenex.model.User;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.network.NetWorkParameters;
import com.allenex.util.NetWorkUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能:发表留言类
 */
public class SendMsgActivity extends Activity {
	private Button mBtnBack;//返回上面一层
	private AlertDialog sendMsgDialog;
	private EditText edMsg;
	/**
	 * Assigned each time a message is sent; the handler dismisses it when any result code arrives.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmsg);
		mBtnBack=(Button)findViewById(R.id.btnNavBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMsgActivity.this.finish();
			}
		});
		if (sendMsgDialog==null) {
			sendMsgDialog=new AlertDialog.Builder(this).create();
		}
		if (edMsg==null) {
			edMsg=(EditText)findViewById(R.id.ed_msg);
		}
		Button btnSendMsg=(Button)findViewById(R.id.btn_submit);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(SendMsgActivity.this)) {
					final NetWork nw =new NetWork();
					NetWorkParameters paras = new NetWorkParameters();
					JSONObject js=new JSONObject();
					
					try {
						// trim() makes whitespace-only input count as empty, so text like "   "
						// shows the prompt and no request is built or sent.
						if(edMsg.getText().toString().trim().equals("")){
							new AlertDialog.Builder(SendMsgActivity.this).setTitle("提示").setMessage("请填写留言信息...")
							.setPositiveButton("确定", null).show();
							return;
						}else{
							js.put("userId", User.getInstance().getUserID_m());
							js.put("suggestion", edMsg.getText().toString());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					// The whole JSON object is serialised into one string value under the single
					// key "message", rather than sending userId and suggestion as separate
					// parameters.
					paras.add("message", js.toString());
					nw.sendMsg(paras, new CallBackListener() {
						
						@Override
						public void onIOException(IOException e) {
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
						
						@Override
						public void onError(Exception e) {
							Message msg =new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
						
						@Override
						public void onComplete(Object object, String methodName) {
							sendMsgDialog.dismiss();
							Message msg =new Message();
							JSONTokener jsonParser=new JSONTokener(String.valueOf(object));

							if (object!=null) {
								try {
									JSONObject jsonObj=(JSONObject)jsonParser.nextValue();
									// resultCode is compared as text, so both a numeric 1 and the
									// string "1" count as success; a missing resultCode makes get
									// throw JSONException, which the catch below maps to code 1.
									if (String.valueOf(jsonObj.get("resultCode")).equals("1")) {
										msg.what=0;
									}else {
										msg.what=1;
									}
								} catch (JSONException e) {
									msg.what=1;
									e.printStackTrace();
								}
							}else {
								msg.what=1;
							}
							handler.sendMessage(msg);
						}
					});
					progressDialog=ProgressDialog.show(SendMsgActivity.this, null, "正在发送,请稍候...", true);
					progressDialog.show();
				}else {
					Toast.makeText(SendMsgActivity.this, "当前网络不可用,请重试!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnCancel=(Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMsgActivity.this.finish();
			}
		});
	}
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and does
	 * its dialog, toast and finish work there, whichever thread delivers the network callback.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				if (edMsg!=null) {
					edMsg.setText("");
				}
				Toast.makeText(SendMsgActivity.this, "提交成功,感谢您对东奥的支持!", Toast.LENGTH_SHORT).show();
				SendMsgActivity.this.finish();
			}
			// Reached for codes 1 and 2 as well, so the progress dialog closes whatever the
			// outcome, while the text and screen stay as they were for a retry.
			progressDialog.dismiss();
			super.handleMessage(msg);
		};
	};
}

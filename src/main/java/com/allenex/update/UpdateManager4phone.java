/*
 * Checks the course server for a newer app version and, if the user agrees, downloads the apk with
 * a progress dialog and opens the system installer on it. The network callback and the download
 * thread never touch views. Instead they send codes to handler, which shows dialogs, toasts and
 * progress on the thread that created this object. checkUpdate fills mApkUrl and mVersionName
 * before FOUND is sent. showDownloadDialog sets mProgress and mDownloadDialog before the download
 * thread starts, and handleMessage relies on that order.
 */
package com.allenex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allenex.activity.R;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新：向课程服务器查询最新版本，有新版本时提示下载并交给系统安装
 */
public class UpdateManager4phone {

	/**
	 * Message codes for handler; code 0 is also sent, on any check failure, and falls to the
	 * default branch.
	 */
	private static final int FOUND = 1;
	private static final int NONEWER = 2;
	private static final int DOWNLOADING = 3;
	private static final int FINISH = 4;
	private static final int FAIL = 5;

	private Context mContext;
	/** 没有新版本时是否提示 */
	private boolean mShowLatest;
	private String mApkUrl;
	private String mVersionName;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	public UpdateManager4phone(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * @param showLatest 没有新版本或网络错误时是否提示(设置页面为true)
	 */
	public void checkUpdate(boolean showLatest) {
		// Kept in a field because handler reads it later, when the reply arrives on another
		// thread.
		mShowLatest = showLatest;
		new NetWork().getAppVersion(new CallBackListener() {
			@Override
			public void onComplete(Object response, String methodName) {
				// A null reply is dropped silently, with no toast even when showLatest is set.
				if (response == null) {
					return;
				}
				try {
					JSONObject obj = new JSONObject((String) response);
					int versionCode = obj.getInt("versionCode");
					int current = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					mApkUrl = obj.getString("apkUrl");
					mVersionName = obj.getString("versionName");
					// Compared by integer versionCode, not by versionName: a server value of 12
					// against an installed 11 sends FOUND, while 11 or lower sends NONEWER.
					handler.sendEmptyMessage(versionCode > current ? FOUND : NONEWER);
				} catch (Exception e) {
					// Bad JSON, a missing key and a failed package lookup all end as message 0,
					// the same as a network error.
					onError(e);
				}
			}

			@Override
			public void onIOException(IOException e) {
				onError(e);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread constructing this
	 * manager, and that thread must have a looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOUND:
				showNoticeDialog();
				break;
			case NONEWER:
				if (mShowLatest) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case DOWNLOADING:
				// arg1 is the percentage computed in downloadApk, from 0 to 100.
				mProgress.setProgress(msg.arg1);
				break;
			case FINISH:
				// The progress dialog is not cancelable, so FINISH and FAIL are the only branches
				// that close it.
				mDownloadDialog.dismiss();
				installApk((File) msg.obj);
				break;
			case FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Message 0 comes from a failed check: it stays silent for automatic checks and
				// shows a toast only when showLatest was set.
				if (mShowLatest) {
					Toast.makeText(mContext, mContext.getString(R.string.networkerror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.notify))
				.setMessage("发现新版本" + mVersionName + ",是否更新?")
				.setNegativeButton(mContext.getString(R.string.cancel), null)
				.setPositiveButton(mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDownloadDialog();
							}
						}).show();
	}

	private void showDownloadDialog() {
		// Inflated with a null parent because the dialog supplies the container.
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// setCancelable(false) keeps the user from dismissing the dialog while the download thread
		// still reports progress into it.
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新")
				.setView(v).setCancelable(false).show();
		// The download runs off the UI thread; mProgress and mDownloadDialog are already assigned,
		// so handler can use them as soon as messages arrive.
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	/**
	 * 下载apk到下载目录，进度按字节数计算
	 */
	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
			// This can be -1 when the server sends no length, and the progress step then reports 0
			// percent.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// The file name is the last path segment of mApkUrl, so an existing file of that name
			// in the download directory is overwritten.
			File apk = new File(FileUtil.getDownloadPath(mContext),
					mApkUrl.substring(mApkUrl.lastIndexOf("/") + 1));
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int count = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				// The long multiplication avoids int overflow, because 30,000,000 bytes times 100
				// would exceed the int range; 1,500,000 of 3,000,000 bytes gives 50. One message
				// is sent per read, so at most one per 4096 bytes.
				handler.sendMessage(handler.obtainMessage(DOWNLOADING,
						length > 0 ? (int) (count * 100L / length) : 0, 0));
			}
			fos.close();
			is.close();
			conn.disconnect();
			// The file travels in msg.obj to installApk on the handler's thread.
			handler.sendMessage(handler.obtainMessage(FINISH, apk));
		} catch (IOException e) {
			e.printStackTrace();
			// On an IOException, FAIL dismisses the dialog and shows the network error toast.
			handler.sendEmptyMessage(FAIL);
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive type hands the apk to the system installer;
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity Context.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

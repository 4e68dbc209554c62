/*
 * Downloads one URL into a local file by byte ranges and stores each range's progress through a
 * DAO so a later run resumes where it stopped. getDownloaderInfors must come first: on the fresh
 * path it sizes and preallocates the file through init and splits it into threadcount ranges,
 * otherwise it reloads the saved ranges. download then fetches the ranges one after another on the
 * calling thread through downloadSync, each reporting to mHandler. pause changes the shared state
 * that every copy loop checks after each chunk.
 */
package com.allenex.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allenex.dao.DownloaderDao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	// 下载器状态
	private static final int INIT = 1;// 初始化状态
	private static final int DOWNLOADING = 2;// 开始下载
	private static final int PAUSE = 3;// 暂停状态

	private String tag = "Downloader";
	private DownloaderDao dao; // 工具类
	private int fileSize; // 所下载的文件大小
	private List<DownloadInfo> infos; // 每条线程下载的信息

	private int state = INIT; // 设置下载状态,初始化状态
	private int threadcount; // 线程数

	private String urlstr; // 下载器网络标识
	private String localfile; // 本地保存文件

	private int year;
	private int userid;
	private int reclassid;
	private int cwid;
	/**
	 * -1 means no failure; 1 marks one to report as what=2, and it is set back to -1 once that
	 * message is built.
	 */
	int exception = -1;

	private Handler mHandler;

	/**
	 * 构建下载
	 * 
	 * @param urlstr
	 *            下载的地址
	 * @param localfile
	 *            保存文件的路径
	 * @param threadcount
	 *            下载器的线程数
	 */
	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler, int userid, int year,
			int reclassid, int cwid) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;

		this.userid = userid;
		this.year = year;
		this.reclassid = reclassid;
		this.cwid = cwid;

		dao = new DownloaderDao(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 获取下载文件的信息
	 * 
	 * @return
	 */
	public LoadInfo getDownloaderInfors() {
		// The fresh split runs when isFirst, that is dao.isHasInfors, returns true; otherwise the
		// saved ranges are read back.
		if (isFirst(urlstr, userid, year, reclassid, cwid)) {
			// 得到下载文件的大小以及创建本地文件
			this.init();// 初始化 ，得到文件大小
			// 初始化失败时不保存分段，下次重新初始化
			if (fileSize < 0) {
				// infos stays null on this path, so a following download() does nothing.
				return new LoadInfo(fileSize, 0, urlstr);
			}
			// 根据线程数分配每条线程下载的大小
			int range = fileSize / threadcount;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount - 1; i++) {
				DownloadInfo info = new DownloadInfo(i, i * range,
						(i + 1) * range - 1, 0, urlstr, userid, year,
						reclassid, cwid);
				infos.add(info);
			}
			// 防止有的临时文件总长度不一致，导致有的线程无法完成下载，增加了剩余大小的线程进行下载
			DownloadInfo info = new DownloadInfo(threadcount - 1,
					(threadcount - 1) * range, fileSize - 1, 0, urlstr, userid,
					year, reclassid, cwid);
			infos.add(info);
			// 保存infos中的数据到数据库
			dao.saveInfos(infos);
			// 创建一个linfo对象，记录下载的实际长度，文件的长度
			return new LoadInfo(fileSize, 0, urlstr);
		} else {
			// 得到数据库中已有的urlstr的下载器的具体信息
			infos = dao.getInfos(urlstr, userid, year, reclassid, cwid);
			Log.v("TAG", "not isFirst size=" + infos.size());
			// Example: ranges 0-332 and 333-999 with 100 and 50 bytes done give size 333+667=1000
			// and compelete 150.
			int size = 0;
			int compelete = 0;
			for (DownloadInfo info : infos) {
				compelete += info.getCompeleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			return new LoadInfo(size, compelete, urlstr);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {// 获取文件长度
		try {
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			// -1 when the server sends no length; a -1 size makes getDownloaderInfors return early
			// without saving ranges.
			fileSize = connection.getContentLength();
			int responseCode = connection.getResponseCode();
			if (responseCode == 404) {
				exception = 1;
				throw new Exception("404错误,下载失败");
			}

			// Parent folders come from the text up to the last '/', so a/b/c.mp4 gives a/b/.
			File file = new File(localfile);
			if (!file.exists()) {
				String path_s = localfile.substring(0,
						localfile.lastIndexOf("/") + 1);
				File path = new File(path_s);
				path.mkdirs();
				file.createNewFile();
			}
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// Preallocating the full length lets each range seek to its own offset and write out
			// of order.
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();

			if (exception == 1) {
				Message message = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("year", year);
				bundle.putInt("userId", userid);
				bundle.putInt("reclassId", reclassid);
				bundle.putInt("cwId", cwid);
				message.what = 2;
				message.setData(bundle);
				mHandler.sendMessage(message);

				exception = -1;
			}

		} catch (Exception e) {
			// Any failure posts what=2 with year, userId, reclassId and cwId, marks the size
			// unknown (-1), then resets exception to -1 for the next call.
			fileSize = -1;
			exception = 1;
			Message message = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("year", year);
			bundle.putInt("userId", userid);
			bundle.putInt("reclassId", reclassid);
			bundle.putInt("cwId", cwid);
			message.what = 2;
			message.setData(bundle);
			mHandler.sendMessage(message);

			exception = -1;

			e.printStackTrace();
		}

	}

	/**
	 * 判断是否是第一次下载
	 * 
	 * @return
	 */
	private boolean isFirst(String urlstr, int userid, int year,
			int reclassid, int cwid) {
		return dao.isHasInfors(urlstr, userid, year, reclassid, cwid);

	}

	/**
	 * 开始下载数据
	 */
	public void download() {
		// state stays DOWNLOADING after the ranges finish, so another call returns at once until
		// pause or reset changes it.
		if (infos != null) {
			if (state == DOWNLOADING) {
				return;
			}
			state = DOWNLOADING;
			// Ranges run in sequence on this thread, each resuming at its saved compeleteSize.
			for (DownloadInfo info : infos) {
				downloadSync(info.getThreadId(), info.getStartPos(),
						info.getEndPos(), info.getCompeleteSize(), info.getUrl(),
						info.getYear(), info.getUserid(), info.getReclassid(),
						info.getCwid());
			}
		}
	}

	/**
	 * 下载的线程
	 */
	public class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;

		/**
		 * @param threadId
		 *            线程id
		 * @param startPos
		 *            开始点
		 * @param endPos
		 *            结束点
		 * @param compeleteSize
		 *            完成度
		 * @param urlstr
		 *            下载地址
		 */
		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			InputStream is = null;
			RandomAccessFile randomAccessFile = null;
			HttpURLConnection connection = null;

			try {
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(startPos + compeleteSize);

				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;

					dao.updataInfos(threadId, compeleteSize, urlstr, userid,
							year, reclassid, cwid);
					// 用于知道暂停的时候断点
					// 当下载一次的同时，可以实时的去判断是否处于暂停状态
					if (state == PAUSE) {
						return;
					}
				}// while
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
					randomAccessFile.close();
					connection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}

		}// 下载线程启动

	}

	/**
	 * 同步下载文件的一段
	 */
	private void downloadSync(int threadId, int startPos, int endPos,
			int compeleteSize, String urlstr, int year, int userId,
			int reclassId, int cwId) {
		InputStream is = null;
		RandomAccessFile randomAccessFile = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			// Example: range 333-665 with 100 bytes done asks for bytes=433-665 and seeks the file
			// to 433, so bytes already on disk are not fetched again.
			connection.setRequestProperty("RANGE", "bytes="
					+ (startPos + compeleteSize) + "-" + endPos);
			randomAccessFile = new RandomAccessFile(localfile, "rwd");
			randomAccessFile.seek(startPos + compeleteSize);
			is = connection.getInputStream();

			int responseCode = connection.getResponseCode();
			if (responseCode == 404) {
				// 不会进入
				exception = 1;

			}
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1) {
				randomAccessFile.write(buffer, 0, length);
				compeleteSize += length;
				// Progress is saved after every chunk of up to 4096 bytes; getDownloaderInfors
				// sums these counts on the next run.
				dao.updataInfos(threadId, compeleteSize, urlstr, userid, year,
						reclassid, cwid);
				// 用于知道暂停的时候断点
				// 当下载一次的同时，可以实时的去判断是否处于暂停状态
				if (state == PAUSE) {
					// Returning here still runs the finally block, so a paused range also posts a
					// message.
					return;
				}
			}// while
		} catch (Exception e) {
			// Any exception passes this test, so only the URL's extension decides: text after the
			// last '.' is compared, .../index.m3u8 gives m3u8, and a failed m3u8, ts, png or jpg
			// is reported as what=2 while other files end with what=1.
			if (e instanceof ConnectException
					|| e instanceof UnknownHostException || e instanceof Exception) {
				String extName = urlstr.substring(urlstr.lastIndexOf(".") + 1);
				if ("m3u8".equals(extName) || "ts".contentEquals(extName)
						|| "png".equals(extName) || "jpg".equals(extName)) {
					// 视屏无法下载
					exception = 1;
				}

			}
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (randomAccessFile != null)
					randomAccessFile.close();
				if (connection != null)
					connection.disconnect();

				// One message per range: what=2 carries the item keys in a Bundle, what=1 carries
				// the URL in obj.
				Message message = Message.obtain();
				if (exception == 1) {
					Bundle bundle = new Bundle();
					bundle.putInt("year", year);
					bundle.putInt("userId", userId);
					bundle.putInt("reclassId", reclassId);
					bundle.putInt("cwId", cwId);
					message.what = 2;
					message.setData(bundle);
					exception = -1;

				} else {
					message.what = 1;
					message.obj = urlstr;
				}
				if (mHandler != null)
					mHandler.sendMessage(message);

			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	/**
	 * 获取文件的大小
	 */
	public class GetLengthThread extends Thread {
		private String url;

		public GetLengthThread(String url) {
			this.url = url;
		}

		public void run() {
			try {
				URL url = new URL(urlstr);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();// 连接服务器
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				fileSize = connection.getContentLength();// 得到文件的大小
				// 本地访问文件
				File file = new File(localfile);
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				accessFile.setLength(fileSize);
				accessFile.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 删除下载文件
	 * 
	 * @param url
	 */
	public void delete(String url) {
		dao.delete(url, userid, year, reclassid, cwid);
	}

	/**
	 * 设置暂停
	 */
	public void pause() {
		// Copy loops read this after each chunk; a paused range keeps its saved progress and
		// resumes from it.
		state = PAUSE;
	}

	/**
	 * 重置下载状态
	 */
	public void reset() {
		// Back to INIT so a later download() is no longer stopped by the DOWNLOADING guard.
		state = INIT;
	}

}

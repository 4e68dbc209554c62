/*
 * Manages the offline download of one course: an HLS playlist and its video segments, the
 * courseware HTML page with the images it references, bundled JS and CSS assets, and a cover
 * picture. The downloadM3U8 methods must run first, because they fill m3u8, which both
 * downloadVideo and the progress handler read. Every transfer goes through a Downloader cached in
 * downloaders by remote URL and given mHandler. Through that handler, completions raise the stored
 * percentage in the DAO and in the global task list, and failures pause the task. Files land under
 * a per-course folder built from year, user id and course id.
 */
package com.allenex.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.allenex.dao.DownloadDao;
import com.allenex.download.Downloader;
import com.allenex.download.LoadInfo;
import com.allenex.m3u8.M3u8;
import com.allenex.m3u8.M3u8File;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Serializable marks the whole object, but mContext, downloadDao, the handler and the downloaders
 * are runtime objects that only work inside the live process.
 */
@SuppressLint("NewApi") 
public class DownloadFile implements Serializable {

	/**
	 * Status codes for state; only the value 0 is acted on in this class, by setState and by the
	 * loop in downloadVideo.
	 */
	public static final int DOWNLOADING = 0;
	public static final int PAUSE = 1;
	public static final int ERROR = 2;
	public static final int WAITING = 3;
	public static final int ERROR_404 = 4;
	public static final int FINISH = 5;

	private int id;
	private int userid; // 用户id
	private int year; // 年份
	private String areacode; // 考区编码
	private String path; // 文件路径
	
	private int cwid; // 课程id
	private int reclassid; // 拓展分类id
	private String videourl;
	private String cwurl;
	private String picurl;
	/**
	 * Parsed playlist, built only by downloadM3U8 or downloadM3U82. downloadVideo skips all work
	 * while it is null, and the handler divides by its segment count.
	 */
	private M3u8 m3u8;
	private int state;
	private int percentage;

	private int downloadState;

	private List<String> fileList;
	private List<String> finishedFileList;
	private int percent;
	private boolean singleFileDone = false;
	
	private DownloadDao downloadDao;

	/**
	 * One Downloader per remote URL, so repeated calls reuse the same transfer and its progress
	 * instead of starting a duplicate.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Directory part of the courseware URL, set by downLoadCwPic before any call to downloadCwPic,
	 * which prefixes image paths with it.
	 */
	private String cwRootUrl;
	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there and can touch the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1 means one file finished; obj is only logged. The new percentage is pushed to
			// every matching task entry and the list view is refreshed.
			if (msg.what == 1) {
			
				
				String value = (String) msg.obj;
				Log.i(value + " done", "");
				int perentage = updatePerAndFileSize();
				
				List<DownloadFile> files = GlobalModel.getInstance()
						.getDownloadTask().getFiles();			
				// Task identity is year_user_reclassid_cwid, with the user taken from the
				// logged-in User on both sides, so the userid field of each entry is not compared.
				String cid = DownloadFile.this.getYear() + "_"
						+ User.getInstance().getUserID_m() + "_"
						+ DownloadFile.this.getReclassid() + "_"
						+ DownloadFile.this.getCwid();
				for (int i = 0; i < files.size(); i++) {
					DownloadFile file = files.get(i);
					String id = file.getYear() + "_"
							+ User.getInstance().getUserID_m() + "_"
							+ file.getReclassid() + "_"
							+ file.getCwid();
					if (cid.equals(id)) {
						file.setPercentage(perentage);
					}
				}
				BaseAdapter adapter = GlobalModel.getInstance().getLocalCourseSingleApader();
				if (adapter != null) {
					
					adapter.notifyDataSetChanged();
				
				}
			
				
			} else {
				
				// Code 2 means a transfer failed. A bare DownloadFile carrying only the identity
				// fields from the bundle is enough for pauseDownloadTask to find and pause the
				// task.
				if (msg.what == 2) {
					Bundle bundle = msg.getData();
					DownloadFile file = new DownloadFile(mContext);
					file.setYear(bundle.getInt("year"));
					file.setUserid(bundle.getInt("userId"));
					file.setReclassid(bundle.getInt("reclassId"));
					file.setCwid(bundle.getInt("cwId"));
					
					GlobalModel.getInstance().getDownloadTask().pauseDownloadTask(file);
					
					Activity activity = (Activity) mContext;
					if (activity != null) {
						Toast.makeText(activity, "视频下载失败，请确实网络连接正常后重试!",Toast.LENGTH_LONG).show();
					}
				}
			}

		}
		
		
		// Reads the stored finished-file count, counts the file just completed, recomputes the
		// percentage and writes both back. With no stored count it returns 0 and writes nothing.
		private int updatePerAndFileSize() {
			
			
			Map<String, Integer> listMap = downloadDao.getPercentageAndFileNum(userid, 
						year,reclassid, cwid);
			int filesize;
			int perentage;
			if (listMap.get("filenum") == null) {
				perentage = 0;
				
			} else {
				
				filesize = listMap.get("filenum") + 1;
				// Worked example: filenum 4 gives filesize 5, and with 20 segments 5/20*100 = 25.
				// A count above the segment count, such as 25 of 20, is capped at 100.
				perentage = Math.min(100, (int)(((double)filesize / (double)m3u8.getM3u8Files().size()) * 100));
				downloadDao.updatePercentage(userid, year,reclassid, cwid, 
						perentage,filesize);	
			}
			return perentage;
		

		}

	};

	

	/**
	 * A DAO is created per instance, and the lists start empty so callers never get null.
	 */
	public DownloadFile(Context context) {
		mContext = context;
		downloadDao = new DownloadDao(mContext);
		fileList = new ArrayList<String>();
		finishedFileList = new ArrayList<String>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	/**
	 * Setting state 0 pauses every cached downloader before storing the value. It also makes the
	 * downloadVideo loop condition false.
	 */
	public void setState(int state) {
		if (state == 0 && downloaders != null) {
			Iterator<String> it = downloaders.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Downloader dler = downloaders.get(key);
				dler.pause();
			}
		}
		this.state = state;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public int getCwid() {
		return cwid;
	}

	public void setCwid(int cwid) {
		this.cwid = cwid;
	}

	public int getReclassid() {
		return reclassid;
	}

	public void setReclassid(int reclassid) {
		this.reclassid = reclassid;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getCwurl() {
		return cwurl;
	}

	public void setCwurl(String cwurl) {
		this.cwurl = cwurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Walks the segments in playlist order. It returns early when the global download state is 1
	 * or when it reaches a segment whose downloader is still busy, so later segments wait for a
	 * later call.
	 */
	public void downloadVideo() {
		if (m3u8 != null) {
			for (int i = 0; i < m3u8.getM3u8Files().size()
					&& getState() != 0; i++) {

				if (GlobalModel.getInstance().getDownLoadState() == 1) {
					Log.i("download stop!!!", "");
					return;
				}

				M3u8File m3u8File = m3u8.getM3u8Files().get(i);
				Downloader downloader = downloaders.get(m3u8.getRootUrl()
						+ m3u8File.getFileName());
				if (downloader == null) {
					downloader = new Downloader(m3u8.getRootUrl()
							+ m3u8File.getFileName(),
							getCoursePath(this) + m3u8File.getFileName(), 1,
							mContext, mHandler,userid, year,reclassid, cwid);
					downloaders.put(m3u8.getRootUrl()
							+ m3u8File.getFileName(), downloader);
				}
				if (downloader.isdownloading()) {
					return;
				}
				LoadInfo loadInfo = downloader.getDownloaderInfors();
				Log.i("videourl=" + loadInfo.getUrlstring(), "");
				Log.i("videosize=" + loadInfo.getFileSize(), "");
				Log.i("videocomplsize=" + loadInfo.getComplete(), "");
				// A partial transfer is resumed. The second check also starts a transfer that has
				// reported no progress at all.
				if (loadInfo.getComplete() < loadInfo.getFileSize()) {
					downloader.download();
				}

				if (loadInfo.getComplete() == 0) {
					downloader.download();
				}
				downloader.reset();
			}
		}
	}

	/**
	 * Downloads the courseware page, then copies the bundled assets into the course folder, then
	 * fetches the page's images, then rewrites the stylesheet and script links in the saved page.
	 * The rewrite reads the page from disk, so it must come last.
	 */
	public void downloadCourseware() {
		Downloader downloader = downloaders.get(getCwurl());
		if (downloader == null) {
			downloader = new Downloader(getCwurl(), getCoursePath(this)
					+ getCwurl().substring(getCwurl().lastIndexOf("/") + 1), 1,
					mContext, mHandler,userid, year,reclassid, cwid);
			downloaders.put(getCwurl(), downloader);
		}
		if (downloader.isdownloading()) {
			return;
		}

		LoadInfo loadInfo = downloader.getDownloaderInfors();
		if (loadInfo.getComplete() < loadInfo.getFileSize()) {
			downloader.download();
			
		}
		
		// Parallel arrays: each asset name pairs with the subfolder at the same index, e.g.
		// main.css goes to css/.
		String[] jsFiles = {"init.js","jquery-1.7.js","main.css","section.js"};
		String[] jsSaveToPath = {"js/","js/","css/","js/"};
		for (int i = 0; i < jsFiles.length; i++) {
			moveJSFileToSDCard(jsFiles[i],jsSaveToPath[i]);
		}
		
		// This fetches the page over HTTP again, separately from the Downloader above, and sets
		// cwRootUrl as a side effect.
		downLoadCwPic(getCwurl());
		
		replaceJSandCSS(getCoursePath(this)+ getCwurl().substring(getCwurl().lastIndexOf("/") + 1));
	}

	/**
	 * Saved as image/<reclassid>.jpg, so courses that share a reclassid write to the same file.
	 */
	public void downloadPic() {
		Downloader downloader = downloaders.get(getPicurl());
		if (downloader == null) {

			downloader = new Downloader(getPicurl(),
					getImagePath(this) + getReclassid() + ".jpg", 1, mContext,
					mHandler,userid, year,reclassid, cwid);
			downloaders.put(getPicurl(), downloader);
		}
		if (downloader.isdownloading()) {
			return;
		}
		LoadInfo loadInfo = downloader.getDownloaderInfors();
		if (loadInfo.getComplete() < loadInfo.getFileSize()) {
			downloader.download();
		}
	}

	
	
	/**
	 * path is relative to the courseware page, e.g. "images/" plus "a.jpg". The same relative path
	 * is used under cwRootUrl remotely and under the course folder locally.
	 */
	public void downloadCwPic(String path, String fileName) {
		// Skips any path that would resolve outside the course folder, for example one containing
		// "../".
		if (!isInCoursePath(getCoursePath(this) + path + fileName)) {
			return;
		}
		Downloader downloader = downloaders.get(cwRootUrl + path + fileName);
		if (downloader == null) {
			downloader = new Downloader(cwRootUrl + path
					+ fileName, getCoursePath(this) + path
					+ fileName, 1, mContext, mHandler,userid, year,reclassid, cwid);
			downloaders.put(cwRootUrl + path
					+ fileName, downloader);
		}
		if (downloader.isdownloading()) {
			return;
		}
		LoadInfo loadInfo = downloader.getDownloaderInfors();
		if (loadInfo.getComplete() < loadInfo.getFileSize()) {
			downloader.download();
		}
	}

	/**
	 * Starts the playlist file download only when its size is known (fileSize > 0). The local name
	 * is the last URL segment of rootUrl plus fileName.
	 */
	public void downloadM3U8() {
		m3u8 = M3u8.crete(getVideourl());
		if (m3u8 != null) {
			Downloader downloader = downloaders.get(m3u8.getRootUrl()
					+ m3u8.getFileName());
			if (downloader == null) {

				downloader = new Downloader(m3u8.getRootUrl()
						+ m3u8.getFileName(), getCoursePath(this)
						+ (m3u8.getRootUrl() + m3u8.getFileName())
								.substring((m3u8.getRootUrl() + m3u8
										.getFileName()).lastIndexOf("/") + 1),
						1, mContext, mHandler,userid, year,reclassid, cwid);
				downloaders.put(m3u8.getRootUrl() + m3u8.getFileName(),
						downloader);
			}
			if (downloader.isdownloading()) {
				return;
			}
			LoadInfo loadInfo = downloader.getDownloaderInfors();

			if (loadInfo.fileSize > 0
					&& loadInfo.getComplete() < loadInfo.getFileSize()) {
				downloader.download();
			}
		}

	}

	/**
	 * Same as downloadM3U8 but reports the outcome: false when no playlist could be built, the
	 * transfer is already running, or the size is unknown; otherwise true after starting the
	 * transfer and calling reset.
	 */
	public boolean downloadM3U82() {
		m3u8 = M3u8.crete(getVideourl());
		if (m3u8 == null) {
			return false;
		}
		Downloader downloader = downloaders.get(m3u8.getRootUrl()
				+ m3u8.getFileName());
		if (downloader == null) {

			downloader = new Downloader(m3u8.getRootUrl() + m3u8.getFileName(),
					getCoursePath(this)
							+ (m3u8.getRootUrl() + m3u8.getFileName())
									.substring((m3u8.getRootUrl() + m3u8
											.getFileName()).lastIndexOf("/") + 1),
					1, mContext, mHandler,userid, year, reclassid, cwid);
			downloaders.put(m3u8.getRootUrl() + m3u8.getFileName(), downloader);
		}
		if (downloader.isdownloading()) {
			return false;
		}
		LoadInfo loadInfo = downloader.getDownloaderInfors();
		if (loadInfo.fileSize <= 0) {
			return false;
		}

		if (loadInfo.getComplete() < loadInfo.getFileSize()) {
			downloader.download();
		}
		downloader.reset();
		return true;
	}

	/**
	 * Compares canonical paths, so "..", "." and symlinks are resolved first. The trailing
	 * separator means the course folder itself, or a sibling such as 2015_7_30 beside 2015_7_3,
	 * does not count as inside. Any IOException counts as outside.
	 */
	private boolean isInCoursePath(String target) {
		try {
			String base = new File(getCoursePath(this)).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			return resolved.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Example: year 2015, user 7, course 3 gives <sdPath>2015_7_3/. reclassid plays no part,
	 * unlike in the handler's task key.
	 */
	private String getCoursePath(DownloadFile file) {
		String path = GlobalModel.getSdPath() + file.getYear()
				+ "_" + file.getUserid() + "_"
				+ file.getCwid() + "/";
		return path;
	}
	
	public String getToPath() {
		return path;
	}

	/**
	 * Ignores its argument; all cover pictures share one image folder.
	 */
	private String getImagePath(DownloadFile file) {
		String path = GlobalModel.getSdPath() + "image/";
		return path;
	}

	private void downLoadCwPic(String cwUrl) {
		// Keeps everything up to and including the last '/', so relative src values can be
		// appended.
		cwRootUrl = cwUrl.substring(0, cwUrl.lastIndexOf("/") + 1);
		HttpGet request = new HttpGet(cwUrl);
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			String msg = EntityUtils.toString(response.getEntity(), "UTF-8");
			String PATTERN = "src=((.|\n)*?).jpg"; 
			String PATTERN2 = "src=((.|\n)*?).png"; 
			
			Pattern p = Pattern.compile(PATTERN); 
			Matcher m = p.matcher(msg);
			while (m.find()) {
				// Removes the src=" prefix, then splits at the last '/': src="pics/b.png" gives
				// path "pics/" and fileName "b.png". A src with no '/' gives an empty path.
				String dist = m.group().replace("src=\"", "");
				String path = dist.substring(0, dist.lastIndexOf("/") + 1);
				String fileName = dist.substring(dist.lastIndexOf("/") + 1);
				downloadCwPic(path, fileName);
			}
			p = Pattern.compile(PATTERN2); 
			m = p.matcher(msg);
			while (m.find()) {
				String dist = m.group().replace("src=\"", "");
				String path = dist.substring(0, dist.lastIndexOf("/") + 1);
				String fileName = dist.substring(dist.lastIndexOf("/") + 1);
				downloadCwPic(path, fileName);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies one bundled asset into <coursePath>/<filePath>, creating the folder first. The buffer
	 * is sized by available(), and a single read fills it.
	 */
	private void moveJSFileToSDCard(String fileName,String filePath) {
		
			InputStream is = null;
			FileOutputStream fos = null;
		try {
			is = mContext.getResources().getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);

			String path = getCoursePath(this) + "/" + filePath;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(path + fileName);
			fos.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	//去掉示例课件主页面的js和css样式文件
	private void replaceJSandCSS(String path) {
		// Reads the saved page as UTF-8 text. Any read failure leaves s empty, which ends the
		// method with no write.
		FileInputStream fis = null;
		String s="";
			try {
				fis=new FileInputStream(path);
				byte[] b=new byte[fis.available()];
				int i=-1;
				while((i=fis.read(b))>0){
					s+=new String(b,0,i,"utf-8");
				}
				fis.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}finally{
				if(fis!=null)
				try {	fis.close();} catch (Exception e) {}
			}
			if(s!=null && !s.trim().equals("")){
				String replace_s="";
				try{
				 // Takes the text between the first href=" and the first css/main.css. For
				 // href="../res/css/main.css" that is "../res/", and every copy of it is then
				 // removed so links point at the local css/ and js/ copies. If either marker is
				 // missing the method returns without writing.
				 replace_s=s.substring(s.indexOf("href=\"")+6, s.indexOf("css/main.css"));
				}catch(StringIndexOutOfBoundsException ex){
					ex.printStackTrace();
					return;
				}

				s=s.replace(replace_s, "");
				FileOutputStream out=null;
				try {
					// Overwrites the page in place (append is false) using the platform default
					// charset.
					out=new FileOutputStream(path,false);
					out.write(s.getBytes());
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(out!=null)
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}else{
				return;
			}
		
	}
	
	
	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public List<String> getFinishedFileList() {
		return finishedFileList;
	}

	public void setFinishedFileList(List<String> finishedFileList) {
		this.finishedFileList = finishedFileList;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	

}

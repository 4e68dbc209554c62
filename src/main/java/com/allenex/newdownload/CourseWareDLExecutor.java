/*
 * Downloads one courseware package for a DownloadFile. It fetches the video playlist, saves it,
 * and turns each non-tag line into a segment URL. It checks free space from the first segment's
 * Content-Length. It then fetches the lecture HTML, rewrites its css/js/img references to local
 * subfolders and appends their absolute URLs to the same list. Finally it fetches every listed
 * file not yet on disk, saving progress through the DAO and notifying the UI. The steps share the
 * current DownloadFile field and one HTTP client, so they must run in the order download() uses.
 * Failures surface as DownloadException codes: 1 for 404, 2 for network, 3 for file writing, 4 for
 * an empty list or low space.
 */
package com.allenex.newdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.allenex.dao.DownloadDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CourseWareDLExecutor {
	
	/**
	 * The task being processed, set by download() and read by every step; the executor holds only
	 * one task at a time, so download() must not run on two threads at once.
	 */
	private DownloadFile donwloadFile;
	private String sdcardpath;
	private boolean isCrypt;
	private Context mContext;
	private DownloadDao mDownLoadDao;
	/**
	 * Broadcast action sent when a task reaches 100 percent; DownloadRunable sends to the same
	 * action.
	 */
	private static final String UPDATE_ACTION = "com.allenex.courseclient.action.dlchange";
	
	public CourseWareDLExecutor(Context mContext){
		this.mContext = mContext;
		mDownLoadDao = new DownloadDao(mContext);
		this.sdcardpath = Environment.getExternalStorageDirectory()+"/";
	}
	/**
	 * The order matters: checkStorage needs the segment list the playlist step fills, and
	 * downloadFile consumes the entries added by both the playlist and lecture steps. These steps
	 * only append to the task's file list and never clear it.
	 */
	public void download(DownloadFile downloadFile) throws DownloadException{
		isCrypt = true;
		this.donwloadFile = downloadFile;
		checkCourseWareVersion();
		resolveM3U8File();
		checkStorage();
		resolveLecture();
		downloadFile();
	}
	/**
	 * m3u8下载
	 * @throws DownloadException
	 */
	private void resolveM3U8File() throws DownloadException {

		// The request is built before the pause check, but nothing is sent when the task is
		// already paused.
		HttpGet httpget = new HttpGet(donwloadFile.getVideourl());
		FileWriter writer = null;
		if (donwloadFile.getDownloadState() == DownloadFile.PAUSE)
			return;
		try {
			HttpResponse response = defaultHttpClient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			if(status == 404) {
				// Aborting releases the connection without reading the 404 body.
				httpget.abort();// 不读404内容，释放连接
				throw new DownloadException("M3U8文件404,下载失败", 1);
			}
			String content = EntityUtils.toString(response.getEntity());
			String filepath = donwloadFile.getVideourl();
			// The playlist keeps its last path segment as its name, e.g. ".../v/index.m3u8" is
			// saved as "index.m3u8" under the directory getPath picks for m3u8.
			String fileName = filepath.substring(filepath.lastIndexOf( "/" ) + 1);
			File dirPath = new File(getPath(filepath));
			if (!dirPath.exists()) 
				dirPath.mkdirs();
			File file = new File(dirPath.getPath()+"/"+fileName);
			writer = new FileWriter(file);
			writer.write(content);
			String[] midUrl = content.split("\n");
			for(int i = 0;i < midUrl.length;i++){
				if(!midUrl[i].startsWith("#EXT")){
					int lastIndex = donwloadFile.getVideourl().lastIndexOf("/")+1;
					String pre = donwloadFile.getVideourl().substring(0,lastIndex);
					String url = pre+midUrl[i];
					donwloadFile.getFileList().add(url);
				}
			}
			
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
			throw new DownloadException("M3U8下载失败", 2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("M3U8网络错误", 2);
		}finally{
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件关闭失败", 3);
				}
			}
		}
	}
	/**
	 * 判断课件大小是否满足剩余空间.
	 * @throws DownloadException 
	 */
	private void checkStorage() throws DownloadException {
		// An empty list here means the playlist yielded no segment lines.
		if(donwloadFile.getFileList() == null || donwloadFile.getFileList().isEmpty())
			throw new DownloadException("M3U8文件解析失败", 4);
		String fileUrl = donwloadFile.getFileList().get(0);
		HttpGet httpget = new HttpGet(fileUrl);
		try {
			HttpResponse response = defaultHttpClient.execute(httpget);
			// Only the status and headers are used, so the body is never read and the connection
			// is released at once.
			httpget.abort();// 只读响应头，不读内容，释放连接
			int status = response.getStatusLine().getStatusCode();
			if(status == 404)
				throw new DownloadException("ts文件404,下载失败", 1);
			Header[] headers = response.getHeaders("Content-Length");
			double size = 0;
			// With several Content-Length headers the last one wins; with none, size stays 0 and
			// the check passes.
			for (Header header : headers) {
				Log.i("test", header.toString());
				size = Long.valueOf(header.getValue());
			}
			// Assumes every entry in the list is as large as the first segment: 2 MiB times 50
			// entries gives 100 MiB, compared against free space in whole MiB.
			size = (size/(1024*1024))*(donwloadFile.getFileList().size());
			long avaiable = FileUtil.getAvailableExternalMemorySize()/(1024*1024);
			if(size>avaiable){
				throw new DownloadException("机器空间不足", 4);
			}
			return;
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
			throw new DownloadException("ts下载失败", 2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("ts下载失败", 2);
		}



	}
	private void checkCourseWareVersion() {
	}
	/**
	 * 下载file文件列表，如果文件已经存在，不需要下载
	 * 
	 * @throws DownloadException
	 */
	private void downloadFile() throws DownloadException {
		
		if(donwloadFile.getFileList() == null || donwloadFile.getFileList().isEmpty())
			throw new DownloadException("M3U8文件404,下载失败", 0);
		List<String> loadLists = donwloadFile.getFileList();
		Iterator<String> it = loadLists.iterator();
		String file = "";
		while (it.hasNext()) {
			// 每个任务动态下载时看是否正在删除该任务或者课件
			if(donwloadFile.getDownloadState() == DownloadFile.PAUSE)break;
			String url = it.next();
			file = url.substring(url.lastIndexOf("/") + 1);

			// getPath chooses the subfolder by extension, which keeps saved files where the
			// rewritten HTML references expect them.
			File dirPath = new File(getPath(url));
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}

			File saveFile = new File(dirPath.getPath() + "/" + file);
			// A file already on disk counts as finished without a request; writeFile deletes a
			// file whose write throws, so leftovers of a failed write are not counted here.
			if (saveFile.exists()) {
				donwloadFile.getFinishedFileList().add(url);
				continue;
			} else {

				// 文件不存在下载文件, 并且将下载好的文件放入已下载列表

				HttpGet httpget = new HttpGet(url);
				HttpResponse response;
				try {
					response = defaultHttpClient.execute(httpget);
					int status = response.getStatusLine().getStatusCode();
					if (status == 404) {
						httpget.abort();// 不读404内容，释放连接
						throw new DownloadException("ts文件404,下载失败", 1);
					}
					// The whole body is buffered in memory before it is written.
					byte[] byteData = EntityUtils
							.toByteArray(response.getEntity());

					writeFile(byteData, saveFile);
					// The URL is recorded as finished only after a successful write, and the
					// percentage is then recalculated.
					donwloadFile.getFinishedFileList().add(url);
					//更新下载进度
					updateCurrTaskPerc(donwloadFile);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					throw new DownloadException("ts下载失败", 2);
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("ts下载失败", 2);
				}

			}

		}
	}
	/**
	 * 更新任务进度
	 */
	private void updateCurrTaskPerc(DownloadFile downloadFile) {
		// The percentage is the finished count over the list size, e.g. 37 of 120 gives 30.83. It
		// is compared before truncation, so 30.83 against a stored 30 still goes on to store 30
		// and write it to the DAO.
		double dllen = downloadFile.getFinishedFileList().size();
		double fllen = downloadFile.getFileList().size();
		double per = dllen/fllen*100;
		//现进率相同不需要处理
		if(per == downloadFile.getPercentage())
			return;
		//刷新进度
		int percent = (int) per;
		downloadFile.setPercentage(percent);
		Log.i("test", "percent = "+ downloadFile.getPercentage());
		mDownLoadDao.updatePercentage(downloadFile.getUserid(),
								  downloadFile.getYear(),
								  downloadFile.getReclassid(),
								  downloadFile.getCwid(),downloadFile.getPercentage(),downloadFile.getFinishedFileList().size());
		//下载完成后广播通知UI
		if(downloadFile.getPercentage() == 100){
			downloadFile.setDownloadState(DownloadFile.FINISH);
			Intent it = new Intent();
			it.setAction(UPDATE_ACTION);
			it.putExtra("finishState", 2);
			mContext.sendBroadcast(it);
		}else{
			//通知UI刷新进度
			handler.sendEmptyMessage(3);
		}
	}
	/**
	 * 刷新本地课件列表
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread constructing this executor, so
		// handleMessage runs there; both message codes refresh the shared download adapter when
		// one is registered.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				//刷新本地课件列表
			   BaseAdapter mDl = GlobalModel.getInstance().getmDlAdapter();
			   if(mDl != null){
					mDl.notifyDataSetChanged();
			   }
			}else if(msg.what == 3){
				//刷新下载进度列表
	            BaseAdapter mDl = GlobalModel.getInstance().getmDlAdapter();
				if(mDl != null){
					mDl.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * One client serves every request of this executor; requests run one after another, and each
	 * response is either read fully or aborted so its connection is freed.
	 */
	private DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

	/**
	 * 下载讲义页面，并将其引用的资源加入下载列表
	 * 
	 * @throws DownloadException
	 */
	private void resolveLecture() throws DownloadException {
		HttpGet httpget = new HttpGet(donwloadFile.getCwurl());
		FileWriter writer = null;
		if (donwloadFile.getDownloadState() == DownloadFile.PAUSE)
			return;
		try {
			HttpResponse response = defaultHttpClient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			if(status == 404) {
				httpget.abort();// 不读404内容，释放连接
				throw new DownloadException("讲义文件404,下载失败", 1);
			}
			byte[] result = EntityUtils.toByteArray(response.getEntity());
			// The page is decoded as UTF-8 whatever the response headers say.
			String content = new String(result,"UTF-8");
			// The root is the lecture page's directory with its trailing slash, used to resolve
			// relative references.
			int length = donwloadFile.getCwurl().lastIndexOf("/") + 1;
			String rootUrl = donwloadFile.getCwurl().substring(0, length);			
			List<String> urls = new ArrayList<String>();
			// Resources are appended after the playlist segments, so downloadFile fetches the
			// video first and the page's files after.
			content = parseHtmlDownloadFile(content,rootUrl,urls);
			donwloadFile.getFileList().addAll(urls);

			String cwurl = donwloadFile.getCwurl();
			String fileName = cwurl.substring(cwurl.lastIndexOf("/") + 1);
			File dirPath = new File(getPath(cwurl));
			if (!dirPath.exists())
				dirPath.mkdirs();
			File file = new File(dirPath.getPath() + "/" + fileName);

			// The saved page is the rewritten HTML, so it loads from the local css/, js/ and pic/
			// folders.
			writer = new FileWriter(file);
			writer.write(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new DownloadException("讲义下载失败", 2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("讲义网络错误", 2);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件关闭失败", 3);

				}
			}
		}
	}
	/**
	 * 写入文件
	 * @param byteData
	 * @param file
	 * @throws DownloadException 
	 */
	private void writeFile(byte[] byteData, File file) throws DownloadException {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			output.write(byteData, 0, byteData.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DownloadException("文件保存失败", 3);
		} catch (IOException e) {
			e.printStackTrace();
			// Only a failed write deletes the file; a failure to open or close the stream leaves
			// it as is.
			file.delete();// 删除写了一半的文件，下次重新下载
			throw new DownloadException("文件保存失败", 3);
		}

		finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件保存失败", 3);

				}
			}
		}
	}

	private String getPath(String url) {
		if (url == null || url.equals(""))
			return "";
		int index = url.lastIndexOf(".");
		String suffix = url.substring(index + 1);
		if (suffix.equals("m3u8") || suffix.equals("ts"))
			return donwloadFile.getToPath();
		else if (suffix.equals("css"))
			return donwloadFile.getToPath() + "css/";
		else if (suffix.equals("js"))
			return donwloadFile.getToPath() + "js/";
		else if (suffix.equals("jpg") || suffix.equals("png")
				|| suffix.equals("gif"))
			return donwloadFile.getToPath() + "pic/";
		return donwloadFile.getToPath();
	}

	private String getCoursePath(DownloadFile downloadFile){
		return GlobalModel.getSdPath() +
				downloadFile.getYear() +
				"_"+
				downloadFile.getUserid() +
				"_"+
				downloadFile.getCwid() +
				"/";
	}


	/**
	 * Every link element, whatever its rel, goes under css/, script tags with src under js/, and
	 * img tags under pic/. Each reference is added once as an absolute URL, and its attribute is
	 * rewritten to folder plus file name, e.g. "../img/a.png" becomes "pic/a.png".
	 */
	private String parseHtmlDownloadFile(String content,String rootUrl,List<String> urls){
		Document doc = Jsoup.parse(content);
		Elements cSSelements = doc.select("link");
		Elements jsElements = doc.select("script[src]");
		Elements pElements = doc.select("img");
		for (Element element : cSSelements) {
			String dir = "css/";
			String href = element.attr("href");
			if(!urls.contains(toAbsolutePath(rootUrl,href))){
				urls.add(toAbsolutePath(rootUrl,href));
			}
			href = dir+href.substring(href.lastIndexOf("/")+1);
			element.attr("href", href);
		}	
		for (Element element : jsElements) {
			String dir = "js/";
			String src = element.attr("src");
			String jsUrl = toAbsolutePath(rootUrl,src);
			if(!urls.contains(jsUrl))
				urls.add(jsUrl);
			src = dir+src.substring(src.lastIndexOf("/")+1);
			element.attr("src", src);
		}
		for (Element element : pElements) {
			String dir = "pic/";
			String href = element.attr("src");
			if(!urls.contains(toAbsolutePath(rootUrl,href))){
				urls.add(toAbsolutePath(rootUrl,href));
			}
			href = dir+href.substring(href.lastIndexOf("/")+1);
			element.attr("src", href);
		}
		return doc.html();
	}
	private String toAbsolutePath(String rootUrl,String url){
		String absolutePath = url;
		if(!absolutePath.startsWith("http://") && !absolutePath.startsWith("https://"))
			absolutePath = rootUrl+url;	
		return absolutePath;
	}
	
}

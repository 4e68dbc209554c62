/*
 * Contract for queueing a DownloadFile; DownloadService and its binder both implement it.
 */
package com.allenex.service;

import com.allenex.model.DownloadFile;

public interface DownloadController {
	//添加下载任务
	void addDownloadFile(DownloadFile file);
}

/*
 * Resolves the download root through GlobalModel and deletes single files or whole download
 * folders under it; it also reports free external storage in bytes.
 */
package com.allenex.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 下载根目录，AreaActivity 启动时保存，以 "/" 结尾
	 */
	public static String getDownloadPath(Context context) {
		return GlobalModel.getSdPath();
	}

	/**
	 * 删除文件，或删除目录及其内容
	 */
	public static void delteFile(File file) {
		// Recurses depth first so a directory is emptied before its own delete; listFiles returns
		// null on an I/O error, and the null check skips that case.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 删除该课件的下载目录：下载根目录 + year_userid_cwid/
	 */
	public static void delteFile(Context context, DownloadFile df) {
		// A root of /sd/app/ with year 2014, userid 101 and cwid 7 gives /sd/app/2014_101_7/; the
		// root must end in a slash for this join.
		delteFile(new File(getDownloadPath(context) + df.getYear() + "_"
				+ df.getUserid() + "_" + df.getCwid() + "/"));
	}

	/**
	 * 外部存储的剩余字节数
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are longs, so the product does not overflow on large storage.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}

/*
 * Builds a view intent for a local file, taking the MIME type from its lower-cased extension.
 */
package com.valrato.customs.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 按扩展名的MIME类型打开文件的Intent
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}

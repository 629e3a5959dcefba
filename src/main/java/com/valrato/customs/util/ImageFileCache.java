/*
 * Treats the request's url as a local file path and decodes the image there, returning null when
 * no regular file exists.
 */
package com.valrato.customs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片文件缓存：请求的地址即图片在本地保存的路径
 */
public class ImageFileCache {

	/**
	 * 请求对应的本地图片，没有时为null
	 */
	public Bitmap getImage(ImageLoader.picType data) {
		File file = new File(data.url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}

/*
 * Resolves folders for images, general files and cache, using app-specific external storage when
 * it is mounted and internal storage otherwise, and creates each folder on demand. Views or
 * bitmaps are rendered to JPEG files in the public DCIM folder, then registered with MediaStore
 * and announced to the media scanner so galleries can list them. Thumbnail paths are derived from
 * a file's MD5 inside the image folder, and Glide's disk cache can be cleared off the main thread.
 * Every folder lookup reads its context from HlsApp.instance, so that must be set before any call.
 */
package com.dallalor.zenratia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dallalor.core.util.FileMd5Util;
import com.dallalor.core.util.FileUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.zenratia.HlsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppFileUtil {

	/**
	 * Shared by both save paths, so every exported image starts with this prefix followed by a
	 * millisecond timestamp.
	 */
	static final String EXPORT_PREFIX = "zenratia_export";

	/**
	 * Nested under getImageDir, so it follows the same external-or-internal choice and is created
	 * if absent.
	 */
	public static File getSplashImageDir() {
		File file = new File(getImageDir(), "spalsh");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getImageDir() {
		File file;
		Context context = HlsApp.instance;
		// getExternalFilesDir can return null even when storage is mounted, so the same
		// app-specific path is then built by hand under the external storage root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalFilesDir("images");
			if (file == null) {
				String filePath = "/Android/data/" + context.getPackageName() + "/files/images";
				file = new File(Environment.getExternalStorageDirectory().getPath() + filePath);
			}
		} else {
			file = new File(context.getFilesDir(), "images");
		}
		// Created on first use; an existing folder is returned as is.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Same storage choice as getImageDir, but returns the root of the app's files folder rather
	 * than an images subfolder.
	 */
	public static File getFileDir() {
		File file;
		Context context = HlsApp.instance;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalFilesDir(null);
			if (file == null) {
				String filePath = "/Android/data/" + context.getPackageName() + "/files";
				file = new File(Environment.getExternalStorageDirectory().getPath() + filePath);
			}
		} else {
			file = context.getFilesDir();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Same storage choice again, applied to the app's cache folder.
	 */
	public static File getCacheDir() {
		File file;
		Context context = HlsApp.instance;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalCacheDir();
			if (file == null) {
				String filePath = "/Android/data/" + context.getPackageName() + "/cache";
				file = new File(Environment.getExternalStorageDirectory().getPath() + filePath);
			}
		} else {
			file = context.getCacheDir();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获得手机外部文件夹
	 */
	public static File getPhoneImageDir() {
		// Stays null when external storage is not mounted; callers treat null as having nowhere to
		// save.
		File phoneExternalFileDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			phoneExternalFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					.getAbsoluteFile();
		}
		if (phoneExternalFileDir != null && !phoneExternalFileDir.exists()) {
			phoneExternalFileDir.mkdirs();
		}
		return phoneExternalFileDir;
	}

	/**
	 * 保存大视图
	 * 
	 * @param largeView
	 * @throws Exception
	 */
	public static void saveLargeViewByImage(View largeView) throws Exception {
		File phoneFileDir = getPhoneImageDir();
		// Failure is signalled by throwing, whereas saveViewByImage shows a toast and returns
		// null.
		if (phoneFileDir == null) {
			throw new Exception();
		}
		// Uses the view's current laid-out size, so the view must already be laid out; a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(largeView.getWidth(), largeView.getHeight(), Bitmap.Config.ARGB_8888);
		largeView.draw(new Canvas(bitmap));

		// Timestamped name, e.g. zenratia_export1700000000000.jpg. Two saves in the same
		// millisecond target the same file.
		String fileName = EXPORT_PREFIX + System.currentTimeMillis();
		File f = new File(phoneFileDir.getAbsolutePath() + "/" + fileName + ".jpg");
		FileOutputStream fOut = null;
		// If the file cannot be opened, the error is only printed and the method ends without
		// saving or toasting.
		try {
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fOut != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// insertImage adds a copy to MediaStore, while the broadcast asks the scanner to index
			// the DCIM file itself.
			MediaStore.Images.Media.insertImage(HlsApp.instance.getContentResolver(), f.getAbsolutePath(), fileName,
					null);
			HlsApp.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
			HlsApp.instance.getMHandler().post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToastShort("保存成功");
				}
			});
		}
	}

	/**
	 * 保存视图到手机
	 * 
	 * @param view
	 */
	public static String saveViewByImage(View view) {
		String filePath = null;
		File phoneFileDir = getPhoneImageDir();
		if (phoneFileDir == null) {
			ToastUtil.showToastShort("保存失败");
			return filePath;
		}

		// The drawing-cache bitmap is written by saveToPhone before destroyDrawingCache releases
		// it, so this order must hold.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		Bitmap bitmap = view.getDrawingCache();
		filePath = saveToPhone(bitmap);
		view.destroyDrawingCache();

		return filePath;
	}

	/**
	 * 保存视图缓存Bitmap到手机
	 * 
	 * @param bitmap
	 */
	public static String saveToPhone(Bitmap bitmap) {
		File phoneFileDir = getPhoneImageDir();

		// Same naming and media registration as saveLargeViewByImage, but write errors are only
		// printed and the path is returned either way.
		String fileName = EXPORT_PREFIX + System.currentTimeMillis();
		File f = new File(phoneFileDir.getAbsolutePath() + "/" + fileName + ".jpg");
		try (FileOutputStream fOut = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			MediaStore.Images.Media.insertImage(HlsApp.instance.getContentResolver(), f.getAbsolutePath(), fileName,
					null);
			HlsApp.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
			ToastUtil.showToastShort("保存成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}

	/**
	 * The thumbnail is named by content hash plus the original extension, e.g. photo.png hashing
	 * to h gives <imageDir>/h.png, so identical files share one path.
	 */
	public static String getThumbnailPath(File file) {
		String extension = FileUtil.getFileExtension(file.getAbsolutePath());
		String md5Str;
		try {
			md5Str = FileMd5Util.getFileMD5String(file);
		} catch (IOException e) {
			e.printStackTrace();
			// When hashing fails, the current time in milliseconds is used as the name instead.
			md5Str = System.currentTimeMillis() + "";
		}
		String fileName = md5Str + "." + extension;
		return getImageDir() + File.separator + fileName;
	}

	public static void clearImageDiskCache(final Context context) {
		try {
			// Glide requires clearDiskCache to run off the main thread, so a new thread is started
			// when called on the main looper and the cache is cleared in place otherwise.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Glide.get(context).clearDiskCache();
					}
				}).start();
			} else {
				Glide.get(context).clearDiskCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Holds Android bitmap helpers that decode image files at a reduced sample size, scale, rotate and
 * re-encode bitmaps to stay under a byte budget, and write the results to files, byte arrays or
 * the media store. The file-based compressPicToFile path runs isShouldCompress, then decodeFile,
 * rotateBitmapByExif and compressQualityToFile. Otherwise it copies the file unchanged. The
 * bitmap-based overloads call zoomBitmap before the quality step. SAVE_PIC_PATH is set once when
 * the class loads and is shared by savePictureToLocal through getTempPictureFile. Most methods
 * catch their own exceptions and signal failure with false, null, an empty string or a missing
 * file.
 */
package com.dallalor.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;

import com.dallalor.core.CoreConfig;
import com.dallalor.core.data.Size;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap工具类
 */
public class BitmapUtils {
	/**
	 * Directory, ending in a slash, where savePictureToLocal writes its JPEG files; it is public
	 * and not final, so other code can repoint it after class load.
	 */
	public static String SAVE_PIC_PATH = null;// 保存到sd卡中的路径

	static {
		// Runs once at class load, so the choice does not follow later mounts or unmounts of
		// external storage.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
			SAVE_PIC_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/images/";
		} else {// 如果SD卡不存在或无法使用，则进入应用私有目录中
			// The fallback needs CoreConfig to already hold the Application; otherwise class
			// initialisation fails on first use of BitmapUtils.
			SAVE_PIC_PATH = CoreConfig.getInstance().getApplication().getFilesDir().getAbsolutePath()
					+ "/images/";
		}
	}

	/**
	 * 检测存储卡是否安装
	 */
	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param photoBitmap
	 *            源bitmap
	 * @param outFile
	 *            输出文件
	 */
	public static boolean saveBitmapToFile(Bitmap photoBitmap, File outFile) {
		// Nothing is written when external storage is not mounted, even if outFile is on internal
		// storage; the method then returns false.
		if (checkSDCardAvailable()) {
			if (outFile.exists()) {
				outFile.delete();
			}
			File path = outFile.getParentFile();
			if (!path.exists()) {
				path.mkdirs();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outFile);
				// A null bitmap leaves an empty file at outFile and returns false.
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fos)) {
						fos.flush();
						LogUtil.writeDebug("存储后大小："+outFile.length());
						return true;
					}
				}
			} catch (Exception e) {
				// Removes a partly written file so a failed save does not leave a truncated PNG
				// behind.
				outFile.delete();
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 压缩图片质量后保存到文件
	 * 
	 * @param src
	 * @param sizeByte
	 *            字节
	 */
	public static void compressQualityToFile(Bitmap src, int sizeByte,File saveFile,CompressFormat format) {
		LogUtil.writeDebug("compressQualityToFile format:" + format);
		ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
		int quality = 100;
		src.compress(format, quality, output_stream);
		// Steps quality down by 10 from 100 until the output fits, stopping at 20, so at most
		// eight re-encodes happen. For example, with sizeByte 100000 and outputs of 250000, 140000
		// and 95000 bytes at 100, 90 and 80, it stops at 80. A sizeByte of zero or less skips the
		// loop and keeps quality 100.
		while (sizeByte > 0 && output_stream.toByteArray().length > sizeByte
				&& quality > 20) {
			output_stream.reset();
			quality -= 10;
			src.compress(format, quality, output_stream);
		}

		// Whatever the last encode produced is written, so the file can still exceed sizeByte once
		// quality 20 is reached.
		byte[] bitmapdata = output_stream.toByteArray();
		try {
			if (saveFile.exists()) {
				saveFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(saveFile);
			try {
				fos.write(bitmapdata);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			output_stream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		LogUtil.writeDebug("压缩完成");
	}

	/**
	 * 压缩
	 * 
	 * @param src
	 * @param sizeByte
	 * @return
	 */
	public static Bitmap compressQualityToBitmap(Bitmap src, int sizeByte,CompressFormat format) {
		ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
		int quality = 100;
		src.compress(format, quality, output_stream);
		// Unlike compressQualityToFile, this has no check on sizeByte being positive, so a value
		// of zero or less drives quality down to 20.
		while (output_stream.toByteArray().length > sizeByte && quality > 20) {
			output_stream.reset();
			quality -= 10;
			src.compress(format, quality, output_stream);
		}
		ByteArrayInputStream input_stream = new ByteArrayInputStream(
				output_stream.toByteArray());
		// Decoding the re-encoded bytes gives back a bitmap with the same pixel size but carrying
		// the lossy artifacts; it returns null if the bytes cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeStream(input_stream, null, null);
		try {
			input_stream.close();
			output_stream.close();
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 根据传入的宽度和高度，获取图片的缩放比列，并生成新的图片
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap decodeFile(File file, int width, int height) {
		try {
			String filepath = file.getAbsolutePath();
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o, so the full image is not allocated
			// before the sample size is known.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, o);
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			// When the decoder cannot report a size, EXIF width and length are used instead,
			// defaulting to 1 when absent.
			if (width_tmp == -1 || height_tmp == -1) {
				try {
					ExifInterface exifInterface = new ExifInterface(filepath);
					int imageLength = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_LENGTH, 1);
					int imageWidth = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_WIDTH, 1);
					height_tmp = imageLength;
					width_tmp = imageWidth;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each ratio is rounded up. For example, 2000x700 against 800x600 gives f1 = 3 and f2
			// = 2, and the larger value, 3, is used.
			double f1 = Math.ceil(width_tmp / (float) width);
			double f2 = Math.ceil(height_tmp / (float) height);
			int s = 1;
			// Subsampling happens only when both ratios exceed 1. For example, 1000x500 against
			// 800x600 gives f1 = 2 and f2 = 1, so s stays 1 and the image decodes at full size.
			if (f1 >= f2 && f2 > 1) {
				s = (int) f1;
			} else if (f2 >= f1 && f1 > 1) {
				s = (int) f2;
			}

			// Reuses the same Options for the real decode, now with inSampleSize set.
			o.inJustDecodeBounds = false;
			o.inSampleSize = s;

			return BitmapFactory.decodeFile(filepath, o);
		} catch (Exception e) {
			LogUtil.writeDebug("decodeFile:" + e);
		}
		return null;
	}

	/**
	 * 对图像大小进行缩放
	 * 
	 * @param bitmap
	 *            bitmap
	 * @param width
	 *            宽的像素
	 * @param height
	 *            高的像素
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Scales each axis independently to exactly width x height, so the aspect ratio is not
		// kept. For example, 400x200 to 100x100 uses factors 0.25 and 0.5.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	/**
	 * 压缩bitmap到文件
	 * 
	 * @param inFile
	 *            源文件
	 * @param outFile
	 *            结果文件
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 */
	public static void compressPicToFile(File inFile, File outFile, int width,
			int height, int sizeByte) {
		try {
			// When neither the dimensions nor the file length exceed the limits, the file is
			// copied byte for byte, with no decode or rotation.
			if (isShouldCompress(inFile, width, height, sizeByte)) {
				Bitmap bitmap = decodeFile(inFile, width, height);
				if (bitmap != null) {
					// Rotation happens after subsampling, so the smaller bitmap is the one
					// rotated.
					bitmap = rotateBitmapByExif(inFile.getAbsolutePath(),
							bitmap);
					int imagesFormat = FileTypeUtil.getImagesFormat(inFile
							.getAbsolutePath());
					// JPEG is chosen only when FileTypeUtil.getImagesFormat returns 1; every other
					// result encodes as PNG.
					compressQualityToFile(bitmap, sizeByte,outFile,1 == imagesFormat?CompressFormat.JPEG:CompressFormat.PNG);
				}
			} else {//不需要压缩，则直接copy
				if(outFile.exists()){
					outFile.delete();
				}
				FileUtil.copyFile(inFile, outFile);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 压缩bitmap到文件
	 * 
	 * @param bitmap
	 *            源bitmap
	 * @param outFile
	 *            结果文件
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 */
	public static void compressPicToFile(Bitmap bitmap, File outFile,
			int width, int height, int sizeByte,CompressFormat format) {
		if (bitmap != null) {
			try {
				// The bitmap is stretched to exactly width x height before the quality loop; the
				// caller's bitmap is not recycled here.
				bitmap = zoomBitmap(bitmap, width, height);
				compressQualityToFile(bitmap, sizeByte,outFile,format);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 压缩bitmap到文件
	 * 
	 * @param bitmap
	 *            源bitmap
	 * @param outFile
	 *            结果文件
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 */
	public static void compressPicToFile(Bitmap bitmap, File outFile,
			int width, int height, int sizeByte) {
		if (bitmap != null) {
			try {
				bitmap = zoomBitmap(bitmap, width, height);
				compressQualityToFile(bitmap, sizeByte, outFile, CompressFormat.PNG);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 压缩bitmap到文件
	 * 
	 * @param inFile
	 *            源文件
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 * @return 压缩后的Bitmap
	 */
	public static Bitmap compressPicToBitmap(File inFile, int width, int height,
			int sizeByte) {
		try {
			Bitmap bitmap = decodeFile(inFile, width, height);
			if (bitmap != null) {
				int imagesFormat = FileTypeUtil.getImagesFormat(inFile
						.getAbsolutePath());
				// Unlike the file overload of compressPicToFile, this path does not apply EXIF
				// rotation.
				return compressQualityToBitmap(bitmap, sizeByte,
						1 == imagesFormat ? CompressFormat.JPEG
								: CompressFormat.PNG);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 压缩bitmap到bitmap
	 * 
	 * @param bitmap
	 *            源bitmap
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 * @return 压缩后的Bitmap
	 */
	public static Bitmap compressPicToBitmap(Bitmap bitmap, int width, int height,
			int sizeByte) {
		if (bitmap != null) {
			try {
				bitmap = zoomBitmap(bitmap, width, height);
				return compressQualityToBitmap(bitmap,sizeByte,CompressFormat.PNG);
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * 压缩bitmap到bitmap
	 * 
	 * @param bitmap
	 *            源bitmap
	 * @param width
	 *            压缩后宽的像素值
	 * @param height
	 *            压缩后高的像素值
	 * @param sizeByte
	 *            压缩后文件大小
	 * @return 压缩后的Bitmap
	 */
	public static Bitmap compressPicToBitmap(Bitmap bitmap, int width, int height,
			int sizeByte,CompressFormat format) {
		if (bitmap != null) {
			try {
				bitmap = zoomBitmap(bitmap, width, height);
				return compressQualityToBitmap(bitmap,sizeByte,format);
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * 检测源文件是否应该被压缩
	 * 
	 * @param inFile
	 *            源文件
	 * @param width
	 *            宽的像素值
	 * @param height
	 *            高的像素值
	 * @param sizeByte
	 *            原文件的大小
	 * @return true:应压缩，false:不应压缩
	 */
	private static boolean isShouldCompress(File inFile, int width, int height,
			int sizeByte) {
		boolean shouldCompress = false;
		try {
			String filepath = inFile.getAbsolutePath();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, o);
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			if (width_tmp == -1 || height_tmp == -1) {
				try {
					ExifInterface exifInterface = new ExifInterface(filepath);
					int imageLength = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_LENGTH, 1);
					int imageWidth = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_WIDTH, 1);
					height_tmp = imageLength;
					width_tmp = imageWidth;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Compression is needed if either dimension exceeds its limit or the file is longer
			// than sizeByte. For example, a 1000x800 file of 50000 bytes checked against 1280x1280
			// and 100000 returns false.
			shouldCompress = width_tmp > width || height_tmp > height;
			shouldCompress = shouldCompress || inFile.length() > sizeByte;
			return shouldCompress;
		} catch (Exception e) {
			LogUtil.writeDebug("decodeFile:" + e);
		}
		// Any exception reports false, so compressPicToFile then falls through to a plain copy.
		return shouldCompress;
	}

	/**
	 * Derives a display size for a remote image from its w and h query parameters. Width is fixed
	 * to the given width, and height keeps the aspect ratio. For example, width 300 with w=600 and
	 * h=400 gives 300 / 600 * 400 = 200. An empty URL or a missing parameter yields a square.
	 * Non-numeric values throw NumberFormatException to the caller.
	 */
	public static Size getImageSize(String picUrl, int width) {
		Size size = new Size();
		if (TextUtils.isEmpty(picUrl)) {
			size.width = width;
			size.height = width;
		} else {
			// Unescapes HTML ampersands so query parameters copied out of markup are split
			// correctly by Uri.
			picUrl = picUrl.replaceAll("&amp;", "&");
			Uri uri = Uri.parse(picUrl);
			String realWidth = uri.getQueryParameter("w");
			String realHeight = uri.getQueryParameter("h");
			if (!TextUtils.isEmpty(realWidth) && !TextUtils.isEmpty(realHeight)) {
				size.width = width;
				int height = (int) (width * 1.0
						/ Integer.valueOf(realWidth) * Integer
							.valueOf(realHeight));
				size.height = height;
			} else {
				size.width = width;
				size.height = width;
			}
		}
		return size;
	}
	
	/**
	 * Reports the size of the image as it will appear after EXIF rotation. It returns null only if
	 * an exception occurs before the Size object is created.
	 */
	public static Size getImageSize(String filePath) {
		Size size = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			size = new Size();
			// Falls back to EXIF dimensions when the bounds decode fails, with 1 as the default
			// for each axis.
			if (options.outWidth < 1 || options.outHeight < 1) {
				try {
					ExifInterface exifInterface = new ExifInterface(filePath);
					int imageLength = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_LENGTH, 1);
					int imageWidth = exifInterface.getAttributeInt(
							ExifInterface.TAG_IMAGE_WIDTH, 1);
					options.outHeight = imageLength;
					options.outWidth = imageWidth;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					1);
			// Swaps width and height for quarter turns, so a 4000x3000 file tagged ROTATE_90
			// reports 3000x4000.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				int outWidth = options.outWidth;
				options.outWidth = options.outHeight;
				options.outHeight = outWidth;
			}
			size.width = options.outWidth;
			size.height = options.outHeight;
		} catch (Exception e) {
		}
		return size;
	}
	
	/**
	 * 旋转bitmap
	 * @param bitmap
	 * @return
	 */
	public static Bitmap rotateBitmapByExif(String srcPath,Bitmap bitmap){
		try {
			ExifInterface exif = new ExifInterface(srcPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			Matrix matrix = null;
			int rotateInt = 0;
			// Only the three pure rotations are handled; mirrored and transposed orientations fall
			// through with rotateInt 0, and the bitmap is returned unchanged.
			switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90: 
				rotateInt = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateInt = 180; 
				break;
			case ExifInterface.ORIENTATION_ROTATE_270: 
				rotateInt = 270;
				break;
			}
			if(rotateInt != 0){
				matrix = new Matrix();
				matrix.postRotate(rotateInt);
				Bitmap rotateBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
				if(bitmap != null){
					// The input bitmap is recycled once the rotated copy exists, so callers must
					// use only the returned bitmap afterwards.
					bitmap.recycle();
				}
				return rotateBitmap;
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static byte[] bmpToByteArray(Bitmap bmp) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        return output.toByteArray();  
    }
	
	/**
	 * 生成圆角bitmap
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRCB(Bitmap bitmap,float roundPX){   
        int width=bitmap.getWidth();   
        int height=bitmap.getHeight();   
        // Uses ARGB_8888 so the cut-away corners can be fully transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
  
        Paint paint = new Paint();  
        Rect src = new Rect(0, 0, width, height);  
        Rect dst = src;  
        RectF rectF = new RectF(dst);  
        paint.setAntiAlias(true);  
  
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(0xff424242); 
       
        // Only the alpha of this rounded rectangle matters; the colour is replaced in the next
        // step.
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);  
  
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // bitmap's corners.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, src, dst, paint);  
        
        return output;  
    } 
	
	 /**
     * 对图片进行压缩采用JPEG格式* 由于该格式没有透明，像素较小
     */
    public static String savePictureToLocal(final Context context, Bitmap bm) throws IOException 
    {
        File vFile = null;
        try {
            // The file is created empty before encoding, so it exists even if the compress call
            // below throws.
            vFile = getTempPictureFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(vFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();

            // Registers the file with the media store and then asks the scanner to index it, so it
            // shows up in the system gallery.
            ContentValues values = new ContentValues();
            values.put(ImageColumns.DATA, vFile.getAbsolutePath());
            values.put(ImageColumns.MIME_TYPE, "image/jpeg");
            LogUtil.writeDebug("---uri:"+context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(vFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string only when the temp file could not be created; after that point
        // the path is returned even if a later step threw.
        if(null == vFile){
        	return "";
        }else{
        	return vFile.getAbsolutePath();
        }
    }
    
    /**
     * Creates the SAVE_PIC_PATH directory when it is missing and an empty file named by
     * getFileNameForTime; an existing file with the same name is reused.
     */
    private static File getTempPictureFile() throws IOException 
    {
        File scpath = new File(SAVE_PIC_PATH);
        if (!scpath.exists()) 
            scpath.mkdirs();
        
        File dest = new File(scpath, getFileNameForTime());
        if (!dest.exists())
            dest.createNewFile();
        return dest;
    }
    
    /**
     * Appends the last 10 digits of the current millisecond count to the TimeUtil prefix. For
     * example, a 13-digit value drops its first three digits. The two clock reads can differ
     * slightly.
     */
    public static String getFileNameForTime() {
        Long currentTime = System.currentTimeMillis();
        String str = String.valueOf(currentTime);
        return TimeUtil.getyMdForamtStr(System.currentTimeMillis()) + "_"
                + str.substring(str.length() - 10, str.length()) + ".jpg";
    }
    
    public static Bitmap convertViewToBitmap(View view) {
		// The view must already be laid out; a width or height of zero makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

}

/*
 * Loads images through Glide as bitmaps and sizes the target ImageView's layout params to keep the
 * image's aspect ratio. The four loaders differ in how they get the base dimension: a fixed width,
 * a width scaled against FULL_PIEXL with a minimum, the view's current width, or the view's
 * current height. Every loader casts the view's layout params to MarginLayoutParams, so the view's
 * parent must supply that type. The request listeners only return false, which leaves delivery to
 * the SimpleTarget, and all sizing happens in its onResourceReady.
 */
package com.dallalor.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;

public class ImageUtil {
	/**
	 * Reference width in pixels. In loadImgFitToImageView, images no wider than this, and no wider
	 * than defaultWidth, get a proportionally smaller view width.
	 */
	public static final int FULL_PIEXL = 400;
	public static String getUrl(String url){
		// Any URL that StringUtil.isEmpty reports as empty is replaced by "" before it reaches
		// Glide.
		return !StringUtil.isEmpty(url)?url:"";
	}
	/**
	 * 图片没地址时不做任何处理
	 *
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void loadImgToSWidthSize(final Context context, final ImageView imageView, String url, final int width) {
		// A null view returns before any request is built.
		if (imageView == null) return;
		try {
			Glide.with(context).asBitmap().load(getUrl(url))
					.dontAnimate()
					.skipMemoryCache(true)// 跳过内存缓存
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							// Returning false lets Glide continue its normal handling and notify
							// the target.
							return false;
						}
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					})
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							int imgw = bitmap.getWidth();
							int imgh = bitmap.getHeight();
							int defaultWidth = width;
							int height = UIUtil.getDisplayMetrics(context).heightPixels;
							ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
							layoutParams.width = defaultWidth;
							// Height keeps the aspect ratio. For example, width 600 and a 300x900
							// bitmap give 600/300*900 = 1800.
							layoutParams.height = (int) (((defaultWidth * 1.0f) / imgw) * imgh);
							//长图 最大为3.05 超过最大宽 进行缩放
							double ds = 1;
							// Caps long images at 3.05 screen heights. For example, a 1000x20000
							// bitmap at width 600 gives height 12000. With a 1920 screen that is
							// 6.25 screens, so ds = 6.25/3.05 ≈ 2.05 and the bitmap is zoomed to
							// about 488x9760. The layout height stays at 12000.
							if (((layoutParams.height * 1.0) / height) > 3.05) {
								ds = ((layoutParams.height * 1.0) / height) / 3.05;
							}
							if (ds > 1) {
								int zwidth = (int) (imgw / ds);
								// Integer truncation can give zero for tiny images, so zoomBitmap
								// is only called when both dimensions are non-zero.
								if (zwidth != 0) {
									int zheight = (int) (imgh / ds);
									if (zheight != 0) {
										bitmap = BitmapUtils.zoomBitmap(bitmap, zwidth, zheight);
									}
								}
							}
							imageView.setLayoutParams(layoutParams);
							// FIT_XY stretches the bitmap to the layout size, so a zoomed-down
							// bitmap still fills the computed width and height.
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(bitmap);
						}
					});

		} catch (Exception e) {
			// Only exceptions thrown while building or starting the request land here. Load
			// failures go to the listener.
			e.printStackTrace();
		}
	}
	/**
	 * 图片没地址时不做任何处理
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void loadImgFitToImageView(final Context context, final ImageView imageView, String url, final int defaultWidth, final int fullWidth) {
		if (imageView == null) return;
		try {
				Glide.with(context).asBitmap().load(getUrl(url))
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.listener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								return false;
							}
							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						})

						.into(new SimpleTarget<Bitmap>() {

							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								int imgw = resource.getWidth();
								int imgh = resource.getHeight();
								//缩放
								int zwidth = defaultWidth;
								// Small images get a proportionally smaller width. For example,
								// with defaultWidth 600 and imgw 200: 200 ≤ 400 and 200 ≤ 600, so
								// zwidth = 200/400*600 = 300.
								if (imgw <= FULL_PIEXL && imgw <= defaultWidth) {
									zwidth = (int) (imgw / (FULL_PIEXL * 1.0) * (defaultWidth));
								}
								// fullWidth is a floor applied after scaling. In the example
								// above, fullWidth 350 raises 300 to 350, and it can also exceed
								// defaultWidth.
								if (zwidth < fullWidth) {
									zwidth = fullWidth;
								}
								int height = UIUtil.getDisplayMetrics(context).heightPixels;
								ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
								layoutParams.width = zwidth;
								layoutParams.height = (int) (((zwidth * 1.0f) / imgw) * imgh);
								//长图 最大为3.05 超过最大宽 进行缩放
								double ds = 1;
								// Same 3.05-screen-height cap as in loadImgToSWidthSize. Only the
								// bitmap is zoomed, and the layout size keeps the value computed
								// above.
								if (((layoutParams.height * 1.0) / height) > 3.05) {
									ds = ((layoutParams.height * 1.0) / height) / 3.05;
								}
								if (ds > 1) {
									int width = (int) (imgw / ds);
									if (width != 0) {
										int varheight = (int) (imgh / ds);
										if (varheight != 0) {
											resource = BitmapUtils.zoomBitmap(resource, width, varheight);
										}
									}
								}
								imageView.setLayoutParams(layoutParams);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setImageBitmap(resource);
							}
						});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载图片  等比例（fit width）
	 */
	public static void loadImgFitToWidth(final Context context, final ImageView imageView, String url) {
		if (imageView == null) return;
		try {
			Glide.with(context).asBitmap().load(getUrl(url))
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							return false;
						}
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					})

					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							int imgw = resource.getWidth();
							int imgh = resource.getHeight();
							// The view must already be laid out. Before layout getWidth() returns
							// 0, which makes the computed height 0.
							int defaultWidth = imageView.getWidth();
							ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
							// Only the height is changed. For example, view width 720 and a
							// 1080x540 image give 720/1080*540 = 360.
							layoutParams.height = (int) (((defaultWidth * 1.0f) / imgw) * imgh);
							imageView.setLayoutParams(layoutParams);
							imageView.setImageBitmap(resource);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载图片  等比例（fit Height）
	 */
	public static void loadImgFitToHeight(final Context context, final ImageView imageView,String url) {
		if (imageView == null) return;
		try {
			Glide.with(context).asBitmap().load(getUrl(url))
					.dontAnimate()
					.skipMemoryCache(true)// 跳过内存缓存
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							return false;
						}
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					})
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							int imgw = resource.getWidth();
							int imgh = resource.getHeight();
							// As with the width variant, this relies on the view already having a
							// measured height.
							int defaultHeight = imageView.getHeight();
							ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
							// Only the width is changed. For example, view height 300 and a
							// 400x200 image give 300/200*400 = 600.
							layoutParams.width = (int) (((defaultHeight * 1.0f) / imgh) * imgw);
							imageView.setLayoutParams(layoutParams);
							imageView.setImageBitmap(resource);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

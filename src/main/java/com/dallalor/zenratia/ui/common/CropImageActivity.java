/*
 * Lets the user crop an image file and saves the result as a JPEG. initData reads the input path,
 * the output path and an arg shape flag from the Intent, then loads and orients the bitmap;
 * defineCropParams then sets a circular or square frame. Tapping the title bar's right button
 * crops the image, writes the file and finishes, returning RESULT_OK only if writing succeeded.
 */
package com.dallalor.zenratia.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.core.view.TitleBar;
import com.dallalor.core.view.imagecrop.EnjoyCropLayout;
import com.dallalor.core.view.imagecrop.core.BaseLayerView;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathCircle;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathLayerView;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathSquare;
import com.dallalor.core.view.imagecrop.core.mask.ColorMask;
import com.dallalor.zenratia.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    public static String EXTRA_INPATH = "inpath";
    public static String EXTRA_OUTPATH = "outpath";

    String mInpath;
    String mOutpath;
    EnjoyCropLayout enjoyCrop;
    int type;
    TitleBar titlebar;

    @Override
    protected int getLayoutResId() {
        UIUtil.setOrginalDensity(mThis);
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initView() {
        enjoyCrop = (EnjoyCropLayout) findViewById(R.id.enjoyCrop);
        titlebar = (TitleBar) findViewById(com.zenratia.epaper.R.id.titlebar);

    }

    @Override
    protected void initData() {
        TextView tv_right = titlebar.tv_right;
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setEnabled(true);
        tv_right.setText(R.string.use);
        tv_right.setOnClickListener(this);
        Intent intent = getIntent();
        mInpath = intent.getStringExtra(EXTRA_INPATH);
        mOutpath = intent.getStringExtra(EXTRA_OUTPATH);
        // A value of 0, or no arg extra at all, selects a circle frame; any other value selects a
        // square.
        type = intent.getIntExtra("arg", 0);
        //load origin image
        Bitmap dst = BitmapUtils.decodeFile(new File(mInpath), 2000, 2000);
        //correct image orientation
        dst = BitmapUtils.rotateBitmapByExif(mInpath, dst);
        //setup params
        enjoyCrop.setImage(dst);
        defineCropParams();
    }


    /**
     * Only tv_right is registered with this listener. On a write failure a toast is shown and no
     * result is set, so the caller sees the default RESULT_CANCELED; the activity finishes either
     * way.
     */
    @Override
    public void onClick(View v) {

        //crop bitmap
        Bitmap croped = enjoyCrop.crop();
        File outFile = new File(mOutpath);
        File outDir = outFile.getParentFile();
        // Creates missing parent folders so the FileOutputStream below can open the output path.
        if (!outDir.exists())
            outDir.mkdirs();

        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            // Quality 100 is the highest JPEG setting. The caller reads the crop from the output
            // path, since the result carries no data Intent.
            croped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            setResult(RESULT_OK);
        } catch (Exception ex) {
            ToastUtil.showToastShort("裁剪失败");
            ex.printStackTrace();
        }

        finish();
    }


    private void defineCropParams() {

        //类型
        BaseLayerView layerView = new ClipPathLayerView(this);
        layerView.setMask(ColorMask.getTranslucentMask());
        DisplayMetrics dm = UIUtil.getDisplayMetrics(this);
        int minWH = Math.min(dm.widthPixels, dm.heightPixels);
        // Frame size follows the shorter screen side. On a 1080x1920 screen, minWH is 1080 and
        // radius is (int) 496.8 = 496, giving a circle of radius 496 or a square of side 992, with
        // 88 pixels to spare across.
        int radius = (int) (minWH * 0.46f); //比例可根据需求按比例设置
        if (type == 0) {
            layerView.setShape(new ClipPathCircle(radius));
        } else {
            int width = radius * 2;
            layerView.setShape(new ClipPathSquare(width));


        }
        enjoyCrop.setLayerView(layerView);

        enjoyCrop.setRestrict(true);

    }

    @Override
    protected void bindEvent() {

    }
}

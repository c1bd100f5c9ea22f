/*
 * Shows a full-screen, swipeable set of images with a row of dots marking the current page.
 * showActivity packs the image list, the start position and a hide-dots flag into the Intent.
 * initData reads them, fills a ViewPager with one zoomable PhotoView per image and builds one dot
 * per image, and bindEvent keeps the dot states in step as pages change. Tapping any image closes
 * the screen.
 */
package com.dallalor.zenratia.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.glide.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

    public static final String IMGS = "imgs";
    public static final String POS = "position";
    public static final String HIDE_DOT = "hide_dot";
    private ViewPager mPager;
    private ArrayList<String> imgs;
    private List<View> dot_view = new ArrayList<>();
    private int position;
    private LinearLayout ll_point;
    private boolean gone;

    /**
     * Wraps one image in a list, opens at position 0 and hides the dots, since a single page needs
     * no indicator.
     */
    public static void showActivity(Context context, String img) {
        ArrayList<String> listImg = new ArrayList<>();
        listImg.add(img);
        showActivity(context, listImg, 0, true);
    }

    public static void showActivity(Context context, ArrayList<String> imgs, int pos,
                                    boolean hideDot) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(IMGS, imgs);
        intent.putExtra(POS, pos);
        intent.putExtra(HIDE_DOT, hideDot);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_image_pager;
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.view_pager);
        ll_point = (LinearLayout) findViewById(com.dallalor.zenratia.R.id.ll_point);
        dot_view.clear();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        gone = intent.getBooleanExtra(HIDE_DOT, false);
        // Uses ll_point, so initView must already have found it.
        setDot_view(gone);
        // The IMGS extra must be present, because getCount and the dot loop both read imgs.size().
        imgs = intent.getStringArrayListExtra(IMGS);
        position = intent.getIntExtra(POS, 0);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page gets a new PhotoView, so a page that is destroyed and rebuilt starts
                // from a fresh view.
                PhotoView imageView = new PhotoView(ImagePagerActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePagerActivity.this.finish();
                    }
                });
                ImgLoader.INSTANCE.displayWithPlaceholder(mThis, imgs.get(position), imageView, com.dallalor.zenratia.R.drawable.default_square_img);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the view itself as the page key, so the key can be
                // removed directly and isViewFromObject only needs an identity check.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Called after the adapter is set, so the pager opens directly on the requested page.
        mPager.setCurrentItem(position);

        // 添加圆点
        for (int i = 0; i < imgs.size(); i++) {
            View view = new View(this);
            view.setBackgroundResource(com.dallalor.zenratia.R.drawable.selector_banner_dot);
            // Sizes are read from dimension resources and truncated to whole pixels by the cast.
            int dotSize = (int) getResources().getDimension(com.dallalor.zenratia.R.dimen.d_6dp);
            int dotMargin = (int) getResources().getDimension(com.dallalor.zenratia.R.dimen.d_10dp);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dotSize, dotSize);
            ll.rightMargin = dotMargin;
            // Each dot's index in dot_view matches its image index, which the page listener relies
            // on.
            dot_view.add(view);
            ll_point.addView(view, ll);
        }
        // The dot for the current page is the one disabled, which selector_banner_dot can draw
        // differently; an out-of-range position leaves every dot enabled.
        if (dot_view.size() > position) {
            dot_view.get(position).setEnabled(false);
        }
    }

    @Override
    protected void bindEvent() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                for (View view : dot_view) {
                    view.setEnabled(true);
                }
                if (position < dot_view.size()) {
                    dot_view.get(position).setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setDot_view(boolean gone) {
        // Hiding uses GONE, so the dot row takes no layout space.
        if (gone) {
            ll_point.setVisibility(View.GONE);
        } else {
            ll_point.setVisibility(View.VISIBLE);
        }
    }

}

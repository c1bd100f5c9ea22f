/*
 * Builds one settings row by inflating R.layout.item_setting into this LinearLayout, then hiding
 * every optional child view so that only the content text shows by default. XML attributes read in
 * init can show and size the left image, the tag image, the value text and the right image or
 * text, and can set or remove the background. The public setters change the same child views
 * later. The selection image appears only when the view is selected and the show-selected
 * attribute was true. onMeasure gives the row a fixed height unless the parent sets one exactly.
 */
package com.dallalor.zenratia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.dallalor.zenratia.R;

/**
 * 设置条目的组件
 */
public class SettingItemView extends LinearLayout {

    private ImageView ivImage;
    private TextView tvContent;
    private TextView tvValue;
    private ImageView ivTagImage;
    private ImageView ivSelectImage;
    private ImageView ivRightImage;
    private TextView tvRightText;

    /**
     * Stored here, but no method shown in this class reads or assigns it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Read only by setSelected; it stays false unless the XML attribute at styleable index 14 sets
     * it.
     */
    private boolean isShowSelected = false;

    public SettingItemView(Context context) {
        super(context);
        init(null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs from every constructor, so the child view fields are non-null before any setter or
     * onMeasure call; attrs is null only from the single-argument constructor.
     */
    private void init(AttributeSet attrs) {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // contentView is the SettingItemView itself and its background is the one that case 0 or
        // case 8 later replaces.
        View contentView = View.inflate(getContext(), R.layout.item_setting, this);

        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvContent = (TextView) findViewById(com.dallalor.core.R.id.tv_content);
        tvValue = (TextView) findViewById(R.id.tv_value);
        View viewDivider = findViewById(R.id.v_divider);
        ivTagImage = (ImageView) findViewById(R.id.iv_tag_image);
        ivSelectImage = (ImageView) findViewById(R.id.iv_select_image);
        ivRightImage = (ImageView) findViewById(R.id.iv_right_image);
        tvRightText = (TextView) findViewById(R.id.tv_right_text);
        ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Everything optional starts hidden, and a view becomes visible only through an attribute
        // below or a setter, so a row with no extra attributes shows just its content text.
        ivImage.setVisibility(GONE);
        tvValue.setVisibility(GONE);
        ivTagImage.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        ivSelectImage.setVisibility(GONE);
        ivRightImage.setVisibility(GONE);
        tvRightText.setVisibility(GONE);
        contentView.setBackgroundResource(R.drawable.selector_item_me_bg);

        // Without attrs there is nothing to read, so the defaults above stay as they are.
        TypedArray array = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        if (array != null) {
            // getIndexCount counts only the attributes actually given in the XML, so an attribute
            // that is left out never reaches the switch and keeps the default set above.
            int count = array.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);
                // The case numbers are positions in the R.styleable.SettingItemView array; each
                // case is known by the child view it changes.
                switch (attr) {
                    case 0:
                        Drawable backgroundDrawable = array.getDrawable(attr);
                        setBackground(backgroundDrawable);
                        break;
                    case 1:
                        String content = array.getString(attr);
                        tvContent.setText(content == null ? "" : content);
                        break;
                    case 2:
                        // The -1 fallback applies only when the attribute is present but cannot be
                        // read as a color.
                        int colorContent = array.getColor(attr, -1);
                        tvContent.setTextColor(colorContent);
                        break;
                    case 3:
                        float sizeContent = array.getDimension(attr, 0);
                        // A dimension is already in pixels, so it is rounded and applied as PX,
                        // for example 15.6 becomes 16 px; a value of zero or less keeps the
                        // layout's own text size.
                        if (sizeContent > 0)
                            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(sizeContent));
                        break;
                    case 4:
                        boolean visibilityViewDivider = array.getBoolean(attr, false);
                        viewDivider.setVisibility(visibilityViewDivider ? VISIBLE : GONE);
                        break;
                    case 5:
                        Drawable drawableImage = array.getDrawable(attr);
                        // The image is made visible even when the drawable resolves to null, which
                        // leaves an empty slot in the row.
                        ivImage.setVisibility(VISIBLE);
                        ivImage.setImageDrawable(drawableImage);
                        break;
                    case 6: {
                        float heightImage = array.getDimension(attr, 0);
                        if (heightImage > 0) {
                            // This changes the layout params that inflation created and then
                            // assigns them again, so the new height is used in the next layout
                            // pass.
                            ViewGroup.LayoutParams imageParams = ivImage.getLayoutParams();
                            imageParams.height = Math.round(heightImage);
                            ivImage.setLayoutParams(imageParams);
                        }
                        break;
                    }
                    case 7: {
                        float widthImage = array.getDimension(attr, 0);
                        if (widthImage > 0) {
                            ViewGroup.LayoutParams imageParams = ivImage.getLayoutParams();
                            imageParams.width = Math.round(widthImage);
                            ivImage.setLayoutParams(imageParams);
                        }
                        break;
                    }
                    case 8:
                        if (array.getBoolean(attr, false)) {
                            // Takes away both the default selector background and any drawable
                            // that case 0 set, if that case ran first.
                            setBackground(null);
                        }
                        break;
                    case 9:
                        Drawable imageSrcRight = array.getDrawable(attr);
                        ivRightImage.setImageDrawable(imageSrcRight);
                        ivRightImage.setVisibility(VISIBLE);
                        break;
                    case 10: {
                        float imageHeightRight = array.getDimension(attr, 0);
                        if (imageHeightRight > 0) {
                            ViewGroup.LayoutParams imageParams = ivRightImage.getLayoutParams();
                            imageParams.height = Math.round(imageHeightRight);
                            ivRightImage.setLayoutParams(imageParams);
                        }
                        break;
                    }
                    case 11: {
                        float imageWidthRight = array.getDimension(attr, 0);
                        if (imageWidthRight > 0) {
                            ViewGroup.LayoutParams imageParams = ivRightImage.getLayoutParams();
                            imageParams.width = Math.round(imageWidthRight);
                            ivRightImage.setLayoutParams(imageParams);
                        }
                        break;
                    }
                    case 12:
                        String rightText = array.getString(attr);
                        tvRightText.setVisibility(VISIBLE);
                        tvRightText.setText(rightText);
                        break;
                    case 13:
                        // Only the drawable is set here; the view stays GONE until
                        // setSelected(true) shows it.
                        Drawable selectEnableDrawable = array.getDrawable(attr);
                        ivSelectImage.setImageDrawable(selectEnableDrawable);
                        break;
                    case 14:
                        isShowSelected = array.getBoolean(attr, false);
                        break;
                    case 15:
                        Drawable tagImageSrcDrawable = array.getDrawable(attr);
                        // A null drawable keeps whatever image the layout gave; the tag image also
                        // stays GONE until setTagImageVisibility is called.
                        if (tagImageSrcDrawable != null) {
                            ivTagImage.setImageDrawable(tagImageSrcDrawable);
                        }
                        break;
                    case 16: {
                        float tagImageHeight = array.getDimension(attr, 0);
                        if (tagImageHeight > 0) {
                            ViewGroup.LayoutParams tagImageParams = ivTagImage.getLayoutParams();
                            tagImageParams.height = Math.round(tagImageHeight);
                            ivTagImage.setLayoutParams(tagImageParams);
                        }
                        break;
                    }
                    case 17: {
                        float tagImageWidth = array.getDimension(attr, 0);
                        if (tagImageWidth > 0) {
                            ViewGroup.LayoutParams tagImageParams = ivTagImage.getLayoutParams();
                            tagImageParams.width = Math.round(tagImageWidth);
                            ivTagImage.setLayoutParams(tagImageParams);
                        }
                        break;
                    }
                    case 18:
                        String value = array.getString(attr);
                        tvValue.setVisibility(VISIBLE);
                        tvValue.setText(value);
                        break;
                    case 19:
                        // Only a resource reference produces an id; an inline color literal gives
                        // -1, fails the check, and leaves the layout's value color in place.
                        int resIdValueColor = array.getResourceId(attr, -1);
                        if (resIdValueColor > 0) {
                            tvValue.setTextColor(ContextCompat.getColor(getContext(), resIdValueColor));
                        }
                        break;
                    case 20:
                        float size = array.getDimension(attr, 0);
                        if (size > 0)
                            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(size));
                        break;
                    default:
                        break;
                }
            }
            // Returns the TypedArray to the framework's pool, so array must not be used after
            // this.
            array.recycle();
        }
    }

    /**
     * Always hands a fixed EXACTLY height to LinearLayout. An exact parent size, such as 60 px, is
     * kept. Any other mode, such as wrap_content or UNSPECIFIED, uses the setting_item_def_height
     * dimension cut to an int, and under AT_MOST that height is not limited to the size the parent
     * offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) getResources().getDimension(R.dimen.setting_item_def_height);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRightImageVisibility(int visibility) {
        ivRightImage.setVisibility(visibility);
    }

    public void setTagImageVisibility(int visibility) {
        ivTagImage.setVisibility(visibility);
    }

    public void setTagImage(int resId) {
        ivTagImage.setImageResource(resId);
    }

    public void setValueVisibility(int visibility) {
        tvValue.setVisibility(visibility);
    }

    /**
     * Both setValue forms show the value view, which undoes an earlier setValueVisibility(GONE).
     */
    public void setValue(int stringId) {
        tvValue.setText(stringId);
        tvValue.setVisibility(VISIBLE);
    }

    public void setValue(String string) {
        tvValue.setText(string);
        tvValue.setVisibility(VISIBLE);
    }

    public TextView getValueView() {
        return tvValue;
    }

    public String getValue() {
        // Returns an empty string rather than null, so callers can compare the result directly.
        return tvValue.getText() == null ? "" : tvValue.getText().toString();
    }

    public void setContent(int stringId) {
        tvContent.setText(stringId);
    }

    /**
     * The content view is never hidden in init, so unlike setValue this does not touch visibility.
     */
    public void setContent(String string) {
        tvContent.setText(string);
    }

    public void setImageVisibility(int visibility) {
        ivImage.setVisibility(visibility);
    }

    public void setImage(int resId) {
        ivImage.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && isShowSelected) {
            ivSelectImage.setVisibility(VISIBLE);
        } else {
            ivSelectImage.setVisibility(GONE);
        }
    }

    public void setRightText(String rightText) {
        // Null or empty text hides the view but leaves the earlier text in it, so showing the view
        // again through other code brings back the old text.
        if (TextUtils.isEmpty(rightText)) {
            tvRightText.setVisibility(GONE);
        } else {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(rightText);
        }
    }

    public void setRightTextColor(@ColorInt int color) {
        tvRightText.setTextColor(color);
    }

    public void setRightImage(Drawable src) {
        ivRightImage.setImageDrawable(src);
        ivRightImage.setVisibility(VISIBLE);
    }

    /**
     * Returning the view also makes it visible as a side effect, even if the caller only wanted to
     * read it.
     */
    public ImageView getRightImageView() {
        ivRightImage.setVisibility(VISIBLE);
        return ivRightImage;
    }
}

package com.dallalor.zenratia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;

/**
 * @title ExpandableTextView
 * @describe ExpandableTextView
 */
public class ExpandLayoutTextView extends LinearLayout implements View.OnClickListener {

	/**
	 * Vertical layout holding a content TextView and a state toggle. Once the text exceeds
	 * mMaxCollapsedLines, the view collapses to that many lines and shows the toggle.
	 */
	private static final String TAG = "ExpandableTextView";

	/* The default number of lines */
	private static final int MAX_COLLAPSED_LINES = 3;

	/* The default animation duration */
	private static final int DEFAULT_ANIM_DURATION = 300;

	/* The default content text size */
	private static final float DEFAULT_CONTENT_TEXT_SIZE = 16;

	/* The default expand state */
	private boolean mCollapsed = true; /* true:is Collapsed; false : is Expanded */
	/* Listener for callback */
	private OnExpandStateChangeListener mListener;

	/* The TextView of the content */
	protected TextView mTv;

	/* The TextView for expand/collapse */
	protected TextView mStateTv;

	/* The height of the TextView */
	private int mCollapsedHeight;

	/* Real text view height */
	private int mTextHeightWithMaxLines;

	/* The max collapsed lines */
	private int mMaxCollapsedLines;

	/* relayout */
	private boolean mRelayout;

	/* The Drawable to show on the right of the state TextView*/
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;

	/* The position of the bitmap relative to the mStateTv */
	private int mStateTvGravity;

	/* The string of the mStateTv */
	private String mExpandString;
	private String mCollapsedString;

	/* The content text size */
	private float mContentTextSize;

	/* The mStateTv text color */
	private int mContentTextColor;
	private int mStateTextColor;

	/* The animation duration */
	private int mAnimationDuration;

	/* Whether the animation is running */
	private boolean mAnimating;

	/* Save the state of the mCollapsedStatus */
	private SparseBooleanArray mCollapsedStatus;
	/* Keep position in source list */
	private int mPosition;

	private int mMarginBetweenTxtAndBottom;

	private static final int STATE_TV_GRAVITY_LEFT = 0;
	private static final int STATE_TV_GRAVITY_CENTER = 1;
	private static final int STATE_TV_GRAVITY_RIGHT = 2;

	public ExpandLayoutTextView(Context context) {
		this(context, null);
	}

	public ExpandLayoutTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ExpandLayoutTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public void setOrientation(int orientation) {
		// The height calculations assume stacked children, so horizontal orientation is rejected.
		if (LinearLayout.HORIZONTAL == orientation) {
			throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
		}
		super.setOrientation(orientation);
	}

	@Override
	public void onClick(View view) {
		// The toggle is hidden when the text fits within the collapsed lines, so clicks then do
		// nothing.
		if (this.mStateTv.getVisibility() != View.VISIBLE) {
			return;
		}
		mCollapsed = !mCollapsed;
		
		this.mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
		this.mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable, null);

		// Records the state per list position so recycled rows can restore it through
		// setText(text, status, position).
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}

		// Example: the view is 200 tall, the text 150 and the full text 400, so the margin is 50.
		// Expanded, the view becomes 200 + 400 - 150 = 450 and the text max height 450 - 50 = 400.
		if (mCollapsed) {
			mTv.setMaxHeight(mCollapsedHeight - mMarginBetweenTxtAndBottom);
			getLayoutParams().height = mCollapsedHeight;
		} else {
			mTv.setMaxHeight(getHeight() + mTextHeightWithMaxLines - mTv.getHeight() - mMarginBetweenTxtAndBottom);
			getLayoutParams().height = getHeight() + mTextHeightWithMaxLines - mTv.getHeight();
		}

		requestLayout();
		if (mListener != null) {
			mListener.onExpandStateChanged(mTv, !mCollapsed);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are intercepted while an animation runs, so children get no clicks
		// mid-animation.
		return mAnimating;
	}

	@Override
	protected void onFinishInflate() {
		findViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only recalculate the height when a relayout is requested and this view is not gone.
		if (!mRelayout || getVisibility() == GONE) {
			// A full recalculation happens only after setText sets mRelayout. Other passes measure
			// normally.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Cleared first so the two measure passes below run once per setText.
		mRelayout = false;
		// Reset the state information for each measurement
		mStateTv.setVisibility(GONE);
		// Measures with unlimited lines to learn the true line count.
		mTv.setMaxLines(Integer.MAX_VALUE);
		// Do measurement
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 文本居左
		mTv.setGravity(Gravity.LEFT);
		// This view has a TextView whose lines are less than the max
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			// The text fits: the toggle stays gone and no line limit applies.
			return;
		}
		// Get the real height of the TextView.
		mTextHeightWithMaxLines = getRealTextViewHeight(mTv);
		// This view has a TextView whose lines are more than the max
		mTv.setMaxLines(mMaxCollapsedLines);
		this.mStateTv.setVisibility(View.VISIBLE);
		// Measure again
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Gets the height of the TextView after collapsing, for a row shown expanded too
		// The margin needs real laid-out heights, so it is computed after layout via post. The
		// collapsed height comes from the second measure.
		mTv.post(mRunnable);
		mCollapsedHeight = getMeasuredHeight();
		if (!mCollapsed) {
			// An expanded row is measured once more with all its lines.
			mTv.setMaxLines(Integer.MAX_VALUE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mMarginBetweenTxtAndBottom = getHeight() - mTv.getHeight();
		}
	};

	/**
	 * Set a listener
	 *
	 * @param listener
	 */
	public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Set the content
	 *
	 * @param text
	 */
	public void setText(CharSequence text) {
		// Forces the next onMeasure to recompute. Empty text hides the whole view.
		mRelayout = true;
		mTv.setText(text);
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Set the content with a boolean array which will record the state of position be expanded or collapsed.
	 *
	 * @param text             the content.
	 * @param collapsedStatus  the SpareBooleanArray to record the state of position be expanded or collapsed.
	 * @param position         the position in the list.
	 */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		// Positions never recorded default to collapsed.
		boolean isCollapsed = collapsedStatus.get(position, true);
		this.clearAnimation();
		mCollapsed = isCollapsed;
		this.mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
		this.mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable, null);
		setText(text);
		// Resets any fixed height left by an earlier toggle, so a reused row measures from
		// scratch.
		getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		requestLayout();
	}

	public CharSequence getText() {
		if (mTv == null) {
			return "";
		}
		return mTv.getText();
	}

	/**
	 * Init all views and parameters.
	 */
	private void init(Context context, AttributeSet attrs) {
		// The view starts GONE until setText supplies non-empty text.
		LayoutInflater.from(context).inflate(R.layout.expandabletextview, this, true);
		setOrientation(LinearLayout.VERTICAL);
		setVisibility(GONE);
		// Obtain all of the original styled parameters.
		TypedArray typedArray = getContext().obtainStyledAttributes(
				attrs, R.styleable.ExpandLayoutTextView);
		mMaxCollapsedLines = typedArray.getInt(
				R.styleable.ExpandLayoutTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		mAnimationDuration = typedArray.getInt(
				R.styleable.ExpandLayoutTextView_animDuration, DEFAULT_ANIM_DURATION);
		mContentTextSize = typedArray.getDimension(
				R.styleable.ExpandLayoutTextView_contentTextSize, DEFAULT_CONTENT_TEXT_SIZE);
		mContentTextColor = typedArray.getColor(
				R.styleable.ExpandLayoutTextView_contentTextColor, Color.BLACK);
		mExpandDrawable = typedArray.getDrawable(R.styleable.ExpandLayoutTextView_expandBitmap);
		mCollapseDrawable = typedArray.getDrawable(R.styleable.ExpandLayoutTextView_mCollapseBitmap);
		mStateTvGravity = typedArray.getInt(R.styleable.ExpandLayoutTextView_stateTvGravity, STATE_TV_GRAVITY_RIGHT);
		mExpandString = typedArray.getString(R.styleable.ExpandLayoutTextView_expandString);
		mCollapsedString = typedArray.getString(R.styleable.ExpandLayoutTextView_mCollapseString);
		mStateTextColor = typedArray.getColor(R.styleable.ExpandLayoutTextView_stateTextColor, Color.BLACK);
		// Attribute values that are missing fall back to bundled drawables and strings.
		if (mExpandDrawable == null) {
			mExpandDrawable = getDrawable(getContext(), R.drawable.icon_expand_more);
		}

		if (mCollapseDrawable == null) {
			mCollapseDrawable = getDrawable(getContext(), R.drawable.icon_collapse_less);
		}

		if (mExpandString == null) {
			mExpandString = getContext().getString(R.string.expand_string);
		}

		if (mCollapsedString == null) {
			mCollapsedString = getContext().getString(R.string.collapsed_string);
		}
		typedArray.recycle();
		findViews();
	}

	public void setContentTextColor(int color) {
		mTv.setTextColor(color);
	}

	private void findViews() {
		mTv = (TextView) findViewById(R.id.expandable_text);
		mTv.setTextColor(mContentTextColor);
		mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 文本居左
		mTv.setGravity(Gravity.LEFT);
		mTv.setOnClickListener(this);
		mTv.setLineSpacing(UIUtil.dp2px(getContext(), 4), 1f);
		mStateTv = (TextView) findViewById(R.id.expand_collapse);
		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (mStateTvGravity) {
		case STATE_TV_GRAVITY_LEFT:
			lp.gravity = Gravity.START;
			break;
		case STATE_TV_GRAVITY_CENTER:
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			break;
		case STATE_TV_GRAVITY_RIGHT:
			lp.gravity = Gravity.END;
			break;
		}
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
		this.mStateTv.setLayoutParams(lp);
		this.mStateTv.setText(mCollapsed ? mExpandString : mCollapsedString);
		this.mStateTv.setTextColor(mStateTextColor);
		this.mStateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mCollapsed ? mExpandDrawable : mCollapseDrawable, null);
		// With no label text, the drawable gets no padding so it is not offset.
		if (TextUtils.isEmpty(mExpandString) && TextUtils.isEmpty(mCollapsedString)) {
			mStateTv.setCompoundDrawablePadding(0);
		} else {
			mStateTv.setCompoundDrawablePadding(10);
		}
		this.mStateTv.setOnClickListener(this);
	}

	/**
	 * The listener of the expand/collapse events.
	 */
	public interface OnExpandStateChangeListener {
		/**
		 * Callback when the state changes.
		 *
		 * @param textView    The TextView whose state is changed.
		 * @param isExpanded True if this is in expanded state.
		 */
		void onExpandStateChanged(TextView textView, boolean isExpanded);
	}

	/**
	 * The animation for expanding and collapsing text
	 */
	private class ExpandCollapseAnimation extends Animation {
		private final View mTargetView;
		private final int mStartHeight;
		private final int mEndHeight;

		ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
			mTargetView = view;
			mStartHeight = startHeight;
			mEndHeight = endHeight;
			setDuration(mAnimationDuration);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation, e.g. from 100 to 300 at time 0.5 gives 200. The text is capped
			// by the same bottom margin as in onClick.
			final int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
			mTv.setMaxHeight(newHeight - mMarginBetweenTxtAndBottom);
			mTargetView.getLayoutParams().height = newHeight;
			mTargetView.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	public boolean showCollapse = false;
	
	/* ******************************** Helper ************************************* */

	private static Drawable getDrawable(Context context, int id) {
		Resources resources = context.getResources();
		// On API 21+ the theme-aware overload resolves themed attributes in the drawable.
		return isPostLollipop() ? resources.getDrawable(id, context.getTheme()) : resources.getDrawable(id);
	}

	private static boolean isPostLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private static int getRealTextViewHeight(TextView textView) {
		// getLineTop(lineCount) is the bottom of the last line. It needs a non-null layout, so
		// call it only after measuring.
		int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
		int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
		return textHeight + padding;
	}
}

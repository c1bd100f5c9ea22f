/*
 * Draws a toggle as a capsule track with a round knob, and animates between off and on. A
 * finger-up moves state through a pressed state (OFF2 or ON2) into the opposite final state, and
 * toggleSwitch(boolean) reaches a final state after 300 ms. Every change passes through
 * refreshState, which keeps state, lastState and isOpened in step. toggleSwitch(int) arms the
 * counters sAnim (track cover) and bAnim (knob), and onDraw lowers them each frame until both
 * reach 0. onSizeChanged derives all geometry from the view size.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dallalor.core.R;

public class SwitchButton extends View {
    /**
     * The order matters: calcBTranslate reads state - lastState, so these values give each
     * transition a difference from -3 to 3. OFF2 and ON2 are pressed states, entered on finger-up
     * and left at once for ON or OFF.
     */
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_OFF2 = 2;
    public static final int STATE_SWITCH_ON2 = 3;
    public static final int STATE_SWITCH_ON = 4;

    private final Paint paint = new Paint();

    private final Path sPath = new Path();
    private float sCenterX;
    private float sCenterY;
    private float sLeft;
    private float sTop;
    private float sRight;
    private float sBottom;
    private float sWidth;
    private float sHeight;
    private float sScale;

    private final Path bPath = new Path();
    private float bLeft;
    private float bTop;
    private float bRight;
    private float bBottom;
    private float bRadius;
    private float bWidth;
    private float bStrokeWidth;
    private float bOffset;
    private final RectF bRectF = new RectF();
    /**
     * Knob left edge per state; bOn2LeftX sits bOffset left of bOnLeftX, so a fully stretched knob
     * there still reaches the track's right end.
     */
    private float bOn2LeftX;
    private float bOnLeftX;
    private float bOffLeftX;
    private float bOff2LeftX;

    private float sAnim;
    private float bAnim;
    private float shadowHeight;
    private RadialGradient shadowGradient;

    /**
     * Factor 2 maps progress t to t to the fourth power, so 0.5 becomes 0.0625; as progress falls
     * from 1, the eased value drops fast and then settles slowly.
     */
    private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2);

    private int mWidth;
    private int mHeight;

    private int state = STATE_SWITCH_OFF;
    private int lastState = STATE_SWITCH_OFF;

    private boolean isOpened = false;

    int onColor = 0xfffecc08;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        onColor = context.getResources().getColor(R.color.main_color);
    }

    // 重写onMeasure方法，按照目标大小进行控件的缩放
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec is ignored, so a 100 px width always measures 100 x 60.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * 0.6f);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        //计算背景参数:
        sTop = 0;
        sLeft = 0;
        sRight = w;
        // The track fills the top 91% of the height and the rest becomes shadowHeight: w = 100 and
        // h = 60 give sBottom 54.6 and shadowHeight 5.4.
        sBottom = 0.91f * h;
        sWidth = sRight - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (sLeft + sRight) / 2f;
        sCenterY = (sTop + sBottom) / 2f;
        shadowHeight = h - sBottom;

        //计算圆:
        bTop = 0;
        bLeft = 0;
        bRight = sBottom;
        bBottom = sBottom;
        bWidth = bRight - bLeft;
        // The knob circle takes 95% of half its square and the leftover ring is the stroke:
        // sBottom 54.6 gives bRadius 25.94, bOffset 5.19, bStrokeWidth 2.73, and bOnLeftX 100 -
        // 54.6 = 45.4.
        bRadius = 0.95f * (bWidth / 2f);
        bOffset = 0.2f * bRadius;
        bStrokeWidth = (bWidth / 2f - bRadius) * 2f;
        bOffLeftX = 0;
        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOff2LeftX = 0;

        //背景缩小值:
        sScale = 1 - bStrokeWidth / sHeight;


        //背景path:
        sPath.reset();
        // Half circles of diameter sBottom at each end, joined by close(), form the capsule.
        // sScale above is 1 - 2.73 / 54.6 = 0.95 in the example, so the white copy leaves a rim of
        // track colour.
        RectF rectF = new RectF(sLeft, sTop, sBottom, sBottom);
        sPath.arcTo(rectF, 90, 180);
        rectF.left = sRight - sBottom;
        rectF.right = sRight;
        sPath.arcTo(rectF, 270, 180);
        sPath.close();

        bRectF.left = bLeft;
        bRectF.right = bRight;
        bRectF.top = bTop + bStrokeWidth / 2f;
        bRectF.bottom = bBottom - bStrokeWidth / 2f;


        shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2, bWidth / 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }


    /**
     * calculate bPath
     *
     * @param bAnim
     */
    private void calcBPath(float bAnim) {
        // The left half stays put while the right half shifts by bOffset * bAnim: 1 stretches the
        // knob bOffset wider and 0 gives a circle. Only left and right of bRectF change here; top
        // and bottom come from onSizeChanged.
        bPath.reset();
        bRectF.left = bLeft + bStrokeWidth / 2f;
        bRectF.right = bRight - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 90, 180);
        bRectF.left = bLeft + bOffset * bAnim + bStrokeWidth / 2f;
        bRectF.right = bRight + bAnim * bOffset - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 270, 180);
        bPath.close();
    }

    /**
     * Interpolates from the old state's knob position to the new one as bAnim falls from 1 to 0,
     * choosing the pair by state - lastState. After a tap from OFF, lastState is OFF2 and state is
     * ON, a difference of 2, so eased progress 0.5 gives 45.4 - 45.4 * 0.5 = 22.7. Any pair with
     * no case, such as equal states, gives 0.
     */
    private float calcBTranslate(float bAnim) {
        float result = 0f;
        int temp = (state - lastState);
        switch (temp) {
            case -3:
                result = bOffLeftX + (bOnLeftX - bOffLeftX) * bAnim;
                break;
            case -2:
                if (state == STATE_SWITCH_OFF) {
                    result = bOffLeftX + (bOn2LeftX - bOffLeftX) * bAnim;
                } else if (state == STATE_SWITCH_OFF2) {
                    result = bOff2LeftX + (bOnLeftX - bOff2LeftX) * bAnim;
                }
                break;
            case -1:
                if (state == STATE_SWITCH_ON2) {
                    result = bOn2LeftX + (bOnLeftX - bOn2LeftX) * bAnim;
                } else if (state == STATE_SWITCH_OFF) {
                    result = bOffLeftX + (bOff2LeftX - bOffLeftX) * bAnim;
                }
                break;
            case 1:
                if (state == STATE_SWITCH_OFF2) {
                    result = bOff2LeftX - (bOff2LeftX - bOffLeftX) * bAnim;
                } else if (state == STATE_SWITCH_ON) {
                    result = bOnLeftX - (bOnLeftX - bOn2LeftX) * bAnim;
                }
                break;
            case 2:
                if (state == STATE_SWITCH_ON) {
                    result = bOnLeftX - (bOnLeftX - bOff2LeftX) * bAnim;
                }
                break;
            case 3:
                result = bOnLeftX - (bOnLeftX - bOffLeftX) * bAnim;
                break;
        }
        return result - bOffLeftX;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);


        boolean shouldSwitchOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shouldSwitchOn ? onColor : 0xffbfbfbf);
        canvas.drawPath(sPath, paint);

        // Both counters drop by 0.1 per frame and are clamped at 0, so an animation lasts about
        // ten frames.
        sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0;
        bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0;

        float adjustAnim = aInterpolator.getInterpolation(sAnim);
        float adjustBAnim = aInterpolator.getInterpolation(bAnim);

        //绘制白背景:
        float scaleX = sScale * (shouldSwitchOn ? adjustAnim : (1 - adjustAnim));
        // The white cover scales by sScale times the eased progress while its pivot slides toward
        // the knob's on centre. Switching on, it shrinks to nothing and reveals onColor; switching
        // off, it grows back out from the knob side. At rest its scale is 0 when on and sScale
        // when off.
        float dx = (bOnLeftX + bRadius - sCenterX) * (shouldSwitchOn ? (1 - adjustAnim) : adjustAnim);
        canvas.save();
        canvas.scale(scaleX, scaleX, sCenterX + dx, sCenterY);
        paint.setColor(0xffffffff);
        canvas.drawPath(sPath, paint);
        canvas.restore();

        //绘制小球阴影:
        canvas.save();
        canvas.translate(calcBTranslate(adjustBAnim), shadowHeight);
        boolean isIn = state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2;
        // Pressed states use 1 - progress, so the knob stretches as the counter falls; final
        // states use the progress itself, so the knob shrinks back to a circle.
        calcBPath(isIn ? (1 - adjustBAnim) : adjustBAnim);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint);
        paint.setShader(null);

        canvas.translate(0, -shadowHeight);
        canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
        //绘制小球:
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(bPath, paint);

        //绘制小球边框:
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f * bStrokeWidth);
        paint.setColor(shouldSwitchOn ? onColor : 0xffbfbfbf);
        canvas.drawPath(bPath, paint);
        canvas.restore();

        // Clears shader, style and anti-aliasing, which is why anti-aliasing is set again at the
        // start of each draw.
        paint.reset();

        if (sAnim > 0 || bAnim > 0) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        if (state != STATE_SWITCH_ON && state != STATE_SWITCH_OFF) {
            return super.onTouchEvent(event);
        }

        // The product is non-zero only while both animations run, as right after a tap; such taps
        // go to the default handling.
        if (sAnim * bAnim != 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Enters the pressed state, starts the knob stretch, then at once switches to the
                // opposite final state. toggleSwitch(int) sees lastState on the other side and so
                // also starts the track animation. The listener is told after the state has
                // changed.
                lastState = state;
                if (state == STATE_SWITCH_OFF) {
                    refreshState(STATE_SWITCH_OFF2);
                } else if (state == STATE_SWITCH_ON) {
                    refreshState(STATE_SWITCH_ON2);
                }
                bAnim = 1f;
                invalidate();
                if (state == STATE_SWITCH_OFF2) {
                    toggleSwitch(STATE_SWITCH_ON);
                    if (listener != null) {
                        listener.toggleToOn(this);
                    }
                } else if (state == STATE_SWITCH_ON2) {
                    toggleSwitch(STATE_SWITCH_OFF);
                    if (listener != null) {
                        listener.toggleToOff(this);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 更新状态
     *
     * @param newState
     */
    private void refreshState(int newState) {
        // ON2 and OFF2 leave isOpened as it was; postInvalidate allows calls from any thread.
        if (!isOpened && (newState == STATE_SWITCH_ON)) {
            isOpened = true;
        } else if (isOpened && (newState == STATE_SWITCH_OFF)) {
            isOpened = false;
        }
        lastState = state;
        state = newState;
        postInvalidate();
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Sets the final state without arming sAnim or bAnim, so it is drawn at once without animation
     * and without calling the listener. Asking for true when already open does nothing.
     */
    public void setOpened(boolean opened) {
        if (opened && isOpened()) {
            return;
        }

        refreshState(opened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    /**
     * Returns if already in the requested state, records isOpened at once, and animates the change
     * 300 ms later through toggleSwitch(int); the listener is not called.
     */
    public void toggleSwitch(final boolean opened) {
        if (opened && isOpened()) return;
        if (!opened && !isOpened()) return;

        isOpened = opened;

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSwitch(opened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
            }
        }, 300);
    }

    private synchronized void toggleSwitch(int which) {
        // Only ON and OFF pass. The track animation starts only when lastState is on the opposite
        // side; the knob animation always starts.
        if (which != STATE_SWITCH_ON && which != STATE_SWITCH_OFF) {
            return;
        }
        if (which == STATE_SWITCH_ON
                && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)) {
            sAnim = 1;
        } else if (which == STATE_SWITCH_OFF
                && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
            sAnim = 1;
        }

        bAnim = 1;
        refreshState(which);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.isOpened = isOpened;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object from onSaveInstanceState and restores only the final state. With the
        // counters at 0 the knob is drawn in place, e.g. ON against lastState OFF gives a
        // difference of 3 and position bOnLeftX.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.isOpened = savedState.isOpened;
        this.state = this.isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
    }

    static final class SavedState extends BaseSavedState {
        private boolean isOpened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            isOpened = 1 == in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(isOpened ? 1 : 0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private OnStateChangedListener listener;

    /**
     * Rejects null, so a listener can be replaced but not removed through this method.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.listener = listener;
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }


}

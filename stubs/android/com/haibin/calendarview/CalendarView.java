/*
 * Stand-in for CalendarView (com.haibin.calendarview), which is not served here.
 * Only the members the app uses: a month grid (weeks from Sunday) that opens on the current month,
 * moves a month back or forward by call or horizontal swipe within its date range, marks the scheme
 * dates with their text and colour, selects a tapped day and reports month, year and selection
 * changes to its listeners.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;

    private int minDate = 19000101;
    private int maxDate = 20991231;
    private int shownYear;
    private int shownMonth;
    private int reportedYear;
    private int reportedMonth;
    private Calendar selected;
    private boolean keepSelectedDay;
    private Map<String, Calendar> schemes = new HashMap<>();

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar today = today();
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthListener = listener;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minDate = minYear * 10000 + minMonth * 100 + minDay;
        maxDate = maxYear * 10000 + maxMonth * 100 + maxDay;
        int shown = shownYear * 12 + shownMonth - 1;
        int first = minYear * 12 + minMonth - 1;
        int last = maxYear * 12 + maxMonth - 1;
        if (shown < first) {
            showMonth(first, null);
        } else if (shown > last) {
            showMonth(last, null);
        } else {
            invalidate();
        }
    }

    /**
     * After a move to another month, the same day of the month stays selected (not today or the
     * first day).
     */
    public void setLastMonthViewSelectDayIgnoreCurrent() {
        keepSelectedDay = true;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : new HashMap<>(schemeDates);
        invalidate();
    }

    public void scrollToCurrent() {
        Calendar today = today();
        if (!inRange(today)) {
            return;
        }
        showMonth(today.getYear() * 12 + today.getMonth() - 1, today);
    }

    /**
     * smoothScroll is ignored in this stub, which switches months at once; the library animates
     * the change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        int target = shownYear * 12 + shownMonth - 2;
        if (target >= (minDate / 10000) * 12 + (minDate / 100 % 100) - 1) {
            showMonth(target, null);
        }
    }

    /**
     * As with scrollToPre, smoothScroll is ignored here, while the library animates the move when
     * it is true.
     */
    public void scrollToNext(boolean smoothScroll) {
        int target = shownYear * 12 + shownMonth;
        if (target <= (maxDate / 10000) * 12 + (maxDate / 100 % 100) - 1) {
            showMonth(target, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportMonth();
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return date(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private static int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private boolean inRange(Calendar c) {
        int d = c.getYear() * 10000 + c.getMonth() * 100 + c.getDay();
        return d >= minDate && d <= maxDate;
    }

    /**
     * Shows the month with index year * 12 + (month - 1), reports the change and selects the given
     * day, or else a day of that month.
     */
    private void showMonth(int index, Calendar day) {
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        reportMonth();
        if (day != null) {
            select(day, false);
            return;
        }
        Calendar today = today();
        int d;
        if (keepSelectedDay && selected != null) {
            d = Math.min(selected.getDay(), daysIn(shownYear, shownMonth));
        } else if (shownYear == today.getYear() && shownMonth == today.getMonth()) {
            d = today.getDay();
        } else {
            d = 1;
        }
        int wanted = shownYear * 10000 + shownMonth * 100 + d;
        wanted = Math.max(minDate, Math.min(maxDate, wanted));
        select(date(wanted / 10000, wanted / 100 % 100, wanted % 100), false);
    }

    private void reportMonth() {
        if (monthListener == null || (shownYear == reportedYear && shownMonth == reportedMonth)) {
            return;
        }
        int lastYear = reportedYear;
        reportedYear = shownYear;
        reportedMonth = shownMonth;
        if (monthListener != null) {
            monthListener.onMonthChange(shownYear, shownMonth);
        }
        if (lastYear != 0 && lastYear != shownYear && yearListener != null) {
            yearListener.onYearChange(shownYear);
        }
    }

    private void select(Calendar day, boolean isClick) {
        Calendar scheme = schemes.get(day.toString());
        if (scheme != null) {
            day.setScheme(scheme.getScheme());
            day.setSchemeColor(scheme.getSchemeColor());
        }
        selected = day;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    private float weekBarHeight() {
        return 32 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float weekBar = weekBarHeight();
        float cellH = (getHeight() - weekBar) / 6f;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(13 * density);
        paint.setColor(0xFF666666);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), weekBar / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }

        Calendar today = today();
        int offset = firstWeekday(shownYear, shownMonth);
        int days = daysIn(shownYear, shownMonth);
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float top = weekBar + cellH * (cell / 7);
            Calendar c = date(shownYear, shownMonth, d);
            String key = c.toString();
            boolean isSelected = selected != null && key.equals(selected.toString());
            boolean isToday = key.equals(today.toString());
            float numberY = top + cellH * 0.42f;
            float radius = Math.min(cellW, cellH) * 0.42f;

            if (isSelected) {
                paint.setColor(0xFF3F7FE8);
                canvas.drawCircle(cx, top + cellH / 2, radius, paint);
            } else if (isToday) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(0xFF3F7FE8);
                canvas.drawCircle(cx, top + cellH / 2, radius, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            paint.setTextSize(15 * density);
            if (isSelected) {
                paint.setColor(0xFFFFFFFF);
            } else if (!inRange(c)) {
                paint.setColor(0xFFC8C8C8);
            } else if (isToday) {
                paint.setColor(0xFF3F7FE8);
            } else {
                paint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(d), cx, numberY - (paint.ascent() + paint.descent()) / 2, paint);

            Calendar scheme = schemes.get(key);
            if (scheme != null && scheme.getScheme() != null) {
                paint.setTextSize(9 * density);
                paint.setColor(isSelected ? 0xFFFFFFFF : scheme.getSchemeColor());
                canvas.drawText(scheme.getScheme(), cx, top + cellH * 0.78f - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > 48 * density && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        scrollToNext(true);
                    } else {
                        scrollToPre(true);
                    }
                    return true;
                }
                performClick();
                tapAt(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    private void tapAt(float x, float y) {
        float weekBar = weekBarHeight();
        if (y < weekBar || getWidth() == 0) {
            return;
        }
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - weekBar) / ((getHeight() - weekBar) / 6f));
        int day = row * 7 + Math.min(col, 6) - firstWeekday(shownYear, shownMonth) + 1;
        if (day < 1 || day > daysIn(shownYear, shownMonth)) {
            return;
        }
        Calendar c = date(shownYear, shownMonth, day);
        if (!inRange(c)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(c);
            }
            return;
        }
        select(c, true);
    }
}

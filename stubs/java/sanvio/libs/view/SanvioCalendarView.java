// Stand-in for the app maker's library sanvio.libs (not served by any registry): view.SanvioCalendarView.
package sanvio.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar drawn as a grid of 6 weeks x 7 days (Sunday first) under a row of weekday
 * names. Days of the months before and after fill the grid and are drawn grey. A tap selects a
 * day and reports it to the OnItemClickListener. Subclasses set day marks in calculateDateMark,
 * which runs before every draw.
 */
public class SanvioCalendarView extends View {

    /** Told when a day is tapped. */
    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }

    /** Told once, when the calendar is drawn for the first time. */
    public interface OnFirstDrawListener {
        void onFirstDraw(SanvioCalendarView view);
    }

    /** One day of the grid. */
    public static class Cell {
        /** The day (midnight). */
        public Date mDate;
        /** The day as "yyyy-MM-dd". */
        public String mLocaleString;
        /** Day of the month. */
        public int mDay;
        /** Whether the day belongs to the month shown. */
        public boolean isCurrentMonth;
        /** Colour of the mark drawn under the day; 0 for no mark. */
        public int mMark;
        /** Set by subclasses for days that took part in event marking. */
        public boolean isEvent;
    }

    private static final int ROWS = 6;
    private static final int COLS = 7;

    /** The 42 days shown, row by row. */
    protected Cell[] date = new Cell[ROWS * COLS];
    protected Date selectedStartDate;
    protected Date selectedEndDate;
    protected Date showFirstDate;
    protected Date showLastDate;

    private String[] mWeeks = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private String[] mMonths = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    /** First day of the month shown. */
    private final Calendar mMonth = Calendar.getInstance();
    private OnItemClickListener mOnItemClickListener;
    private OnFirstDrawListener mOnFirstDrawListener;
    private boolean mDrawn;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    public SanvioCalendarView(Context context) {
        super(context);
        init();
    }

    public SanvioCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        for (int i = 0; i < date.length; i++) {
            date[i] = new Cell();
        }
        Calendar now = Calendar.getInstance();
        mMonth.clear();
        mMonth.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        fillCells();
    }

    /** Weekday names for the header, Sunday first (7 entries). */
    public void setSurfaceWeeks(String[] weeks) {
        if (weeks != null && weeks.length >= COLS) {
            mWeeks = weeks;
        }
        invalidate();
    }

    /** Month names, January first (12 entries), used by getYearAndmonth. */
    public void setSurfaceMonths(String[] months) {
        if (months != null && months.length >= 12) {
            mMonths = months;
        }
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnFirstDrawListener(OnFirstDrawListener listener) {
        mOnFirstDrawListener = listener;
    }

    /** The month shown, as "<month name> <year>". */
    public String getYearAndmonth() {
        return mMonths[mMonth.get(Calendar.MONTH)] + " " + mMonth.get(Calendar.YEAR);
    }

    /** Shows the month before. */
    public void clickLeftMonth() {
        mMonth.add(Calendar.MONTH, -1);
        fillCells();
        invalidate();
    }

    /** Shows the month after. */
    public void clickRightMonth() {
        mMonth.add(Calendar.MONTH, 1);
        fillCells();
        invalidate();
    }

    /** Hook for subclasses: set mMark / isEvent of the cells. Runs before every draw. */
    protected void calculateDateMark() {
    }

    /** Works out the 42 days of the grid for the month shown. */
    private void fillCells() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = (Calendar) mMonth.clone();
        int month = c.get(Calendar.MONTH);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int i = 0; i < date.length; i++) {
            Cell cell = date[i];
            cell.mDate = c.getTime();
            cell.mLocaleString = fmt.format(cell.mDate);
            cell.mDay = c.get(Calendar.DAY_OF_MONTH);
            cell.isCurrentMonth = c.get(Calendar.MONTH) == month;
            cell.mMark = 0;
            cell.isEvent = false;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        showFirstDate = date[0].mDate;
        showLastDate = date[date.length - 1].mDate;
    }

    private float headerHeight() {
        return getTextSizePx() * 2f;
    }

    private float getTextSizePx() {
        return 14f * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (wMode == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (320 * getResources().getDisplayMetrics().density);
        }
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = (int) (headerHeight() + ROWS * (width / (float) COLS) * 0.8f)
                + getPaddingTop() + getPaddingBottom();
        if (hMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillCells();
        calculateDateMark();

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float header = headerHeight();
        float cellW = w / COLS;
        float cellH = (h - header) / ROWS;
        float textSize = getTextSizePx();
        mTextPaint.setTextSize(textSize);

        // weekday names
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setColor(Color.DKGRAY);
        for (int col = 0; col < COLS; col++) {
            canvas.drawText(mWeeks[col], left + cellW * col + cellW / 2, top + header / 2 + textSize / 3, mTextPaint);
        }
        canvas.drawLine(left, top + header, left + w, top + header, mLinePaint);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String selected = selectedStartDate == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedStartDate);
        for (int i = 0; i < date.length; i++) {
            Cell cell = date[i];
            float cx = left + cellW * (i % COLS) + cellW / 2;
            float cy = top + header + cellH * (i / COLS) + cellH / 2;
            float r = Math.min(cellW, cellH) * 0.42f;
            if (cell.mLocaleString.equals(selected)) {
                mFillPaint.setColor(0xFFBBDEFB);
                canvas.drawCircle(cx, cy, r, mFillPaint);
            }
            boolean isToday = cell.mLocaleString.equals(today);
            mTextPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mTextPaint.setColor(isToday ? 0xFFD32F2F : (cell.isCurrentMonth ? Color.BLACK : Color.LTGRAY));
            canvas.drawText(String.valueOf(cell.mDay), cx, cy + textSize / 3, mTextPaint);
            if (cell.mMark != 0) {
                mFillPaint.setColor(cell.mMark);
                canvas.drawCircle(cx, cy + r * 0.7f, Math.max(2f, r * 0.14f), mFillPaint);
            }
        }

        if (!mDrawn) {
            mDrawn = true;
            if (mOnFirstDrawListener != null) {
                mOnFirstDrawListener.onFirstDraw(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int index = cellIndexAt(event.getX(), event.getY());
                if (index >= 0) {
                    performClick();
                    selectCell(index);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the day in grid cell index (0..41) and tells the OnItemClickListener. */
    public void selectCell(int index) {
        Date d = date[index].mDate;
        selectedStartDate = d;
        selectedEndDate = d;
        invalidate();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(d);
        }
    }

    private int cellIndexAt(float x, float y) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float header = headerHeight();
        float gx = x - getPaddingLeft();
        float gy = y - getPaddingTop() - header;
        if (w <= 0 || h <= header || gx < 0 || gy < 0 || gx >= w || gy >= h - header) {
            return -1;
        }
        int col = (int) (gx / (w / COLS));
        int row = (int) (gy / ((h - header) / ROWS));
        if (col >= COLS || row >= ROWS) {
            return -1;
        }
        return row * COLS + col;
    }
}

/*
 * A calendar view that marks the days on which any event in a supplied list starts. setupView
 * loads the weekday and month labels from resources, and setDataSource stores the event list.
 * calculateDateMark walks the inherited date cells and asks hasEvent whether any event's start
 * date equals the cell's date string. Matching cells are coloured orange. The getters and listener
 * overrides pass through state and hooks of the base calendar unchanged.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsSysEvent;

import java.util.Date;
import java.util.List;

import sanvio.libs.util.DateUtils;
import sanvio.libs.view.SanvioCalendarView;

public class SysEventView extends SanvioCalendarView {
    /**
     * Events read by calculateDateMark. A null or empty list means no day is marked.
     */
    private List<clsSysEvent> moColSysEvent;

    public SysEventView(Context context) {
        super(context);
    }

    public SysEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(List<clsSysEvent> colSysEvent) {
        moColSysEvent = colSysEvent;
        invalidate();   // 此method 會呼叫 onDraw()
    }

    public void setupView() {
        // 設定星期的文字
        String[] weeks = getResources().getStringArray(R.array.weeks);
        setSurfaceWeeks(weeks);

        // 設定月份的文字
        String[] months = getResources().getStringArray(R.array.months);
        setSurfaceMonths(months);

        invalidate();
    }

    @Override
    protected void calculateDateMark() {
        DateUtils.getToday("yyyy-MM-dd");
        int mHasEvent;

        /* 設定事件標記 */
        for (int i = 0; i < 42; i++) {
            String date = this.date[i].mLocaleString;
            // -1 is the no-event default. It is kept when the list is null or empty, so hasEvent
            // never runs on such a list.
            mHasEvent = -1;
            if (moColSysEvent != null && !moColSysEvent.isEmpty()) {
                mHasEvent = hasEvent(date);
            }

            // Only a result of 1 gives the orange mark. Otherwise mMark is set to 0, so a mark
            // from a previous list does not carry over.
            this.date[i].mMark = mHasEvent == 1 ? getContext().getResources().getColor(R.color.orange) : 0;
            this.date[i].isEvent = true;
        }
    }

    /**
     * 查詢這天是否有事件
     *
     * @param date
     * @return -1:表示無, 1:表示有
     */
    private int hasEvent(String date) {
        for (clsSysEvent sysEvent : moColSysEvent) {
            // Compares the first ten characters of the start time with the cell string, so a start
            // time shaped yyyy-MM-dd HH:mm:ss matches the cell yyyy-MM-dd. A start time shorter
            // than ten characters throws StringIndexOutOfBoundsException. The first match ends the
            // search.
            if (sysEvent.getStartTime().substring(0,10).equals(date)) {
                return 1;
            }
        }

        return -1;
    }

    public Date getSelectedStartDate() {
        return selectedStartDate;
    }
    public Date getSelectedEndDate() {
        return selectedEndDate;
    }
    public Date getShowFirstDate() {
        return showFirstDate;
    }
    public Date getShowLastDate() {
        return showLastDate;
    }

    @Override
    public void setOnFirstDrawListener(OnFirstDrawListener listener){
        super.setOnFirstDrawListener(listener);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
        super.setOnItemClickListener(listener);
    }
}

package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Date;

/** A calendar of the title's issues: it tells its listener of the day the user picks. */
public class CalendarView extends FrameLayout {
    private Listener listener;
    private final android.widget.CalendarView calendar;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new android.widget.CalendarView(context);
        addView(calendar);
        calendar.setOnDateChangeListener((view, year, month, day) -> {
            java.util.Calendar picked = java.util.Calendar.getInstance();
            picked.set(year, month, day, 0, 0, 0);
            if (listener != null) {
                listener.onDateSelected(picked.getTime());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDateSelected(Date date);

        /** The days shown: the first and the last, counted back from today. */
        void onRangeVisible(int first, int last);
    }
}

// Stand-in for material-calendarview (not served): a plain View that only holds the selected
// day; it draws nothing and has no listeners (no caller sets one).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;

public class MaterialCalendarView extends View {
    private CalendarDay selectedDate;

    public MaterialCalendarView(Context context) {
        super(context);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the day of date; null clears the selection.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date == null ? null : CalendarDay.from(date);
    }

    /**
     * The selected day, or null when none is selected.
     */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }
}

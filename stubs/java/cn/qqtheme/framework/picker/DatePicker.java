/*
 * Stand-in for the wheel picker library's DatePicker (not served by any reachable registry).
 * A small date dialog limited to the given years; on submit the listener gets the year, and the
 * month and day as two digits, so that year-month-day reads as yyyy-MM-dd.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {

    public static final int YEAR_MONTH_DAY = 0;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear;
    private int endYear;
    private int submitTextColor;
    private int cancelTextColor;
    private OnYearMonthDayPickListener listener;

    // Year, month and day is the one mode this picker has.
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    // The platform's date wheels draw their own text and lines, so only the button colours apply.
    public void setLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // It opens on today's month and day in the nearest year of the range.
        Calendar today = Calendar.getInstance();
        int year = Math.max(startYear, Math.min(endYear, today.get(Calendar.YEAR)));
        // The Holo dialog theme gives the date picker its wheels (spinners).
        DatePickerDialog dialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog,
                (view, y, m, d) -> listener.onDatePicked(String.valueOf(y),
                        String.format(Locale.US, "%02d", m + 1), String.format(Locale.US, "%02d", d)),
                year, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(startYear, Calendar.JANUARY, 1);
        Calendar last = Calendar.getInstance();
        last.clear();
        last.set(endYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(first.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(last.getTimeInMillis());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
    }
}

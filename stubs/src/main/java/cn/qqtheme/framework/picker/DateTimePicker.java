/*
 * Builds the picker as an AlertDialog with five NumberPicker columns, whereas AndroidPicker draws
 * its own wheel-view popup. Here year, month, day, hour and minute are always all shown, and mode
 * is ignored.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DateTimePicker (not served by a
 * registry). A plain AlertDialog with year, month, day, hour and minute fields: the date stays
 * inside the date range, the hour and minute inside the time-of-day range; confirm calls the
 * listener with the picked values as zero-padded strings ("2024", "03", "05", "08", "07").
 */
public class DateTimePicker {

    private final Activity activity;
    private OnYearMonthDayTimePickListener listener;
    private int startYear = 2020, startMonth = 1, startDay = 1;
    private int endYear = 2050, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;

    private NumberPicker year, month, day, hour, minute;

    /**
     * mode: 3 为年月日时分（本应用只用这一种）
     */
    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        year = addField(layout, 0, 9999, now.get(Calendar.YEAR));
        month = addField(layout, 1, 12, now.get(Calendar.MONTH) + 1);
        day = addField(layout, 1, 31, now.get(Calendar.DAY_OF_MONTH));
        hour = addField(layout, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        minute = addField(layout, 0, 59, now.get(Calendar.MINUTE));
        updateRanges();
        new AlertDialog.Builder(activity)
                .setTitle("选择日期时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateTimePicked(String.valueOf(year.getValue()), pad(month.getValue()),
                                    pad(day.getValue()), pad(hour.getValue()), pad(minute.getValue()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker addField(LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value > 99 ? String.valueOf(value) : pad(value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        });
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * 按已选的年、月、时收紧后面字段的范围，超出的值被夹回范围内。
     */
    private void updateRanges() {
        setRange(year, startYear, endYear);
        int y = year.getValue();
        setRange(month, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12);
        int m = month.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(day, y == startYear && m == startMonth ? startDay : 1,
                y == endYear && m == endMonth ? Math.min(endDay, days) : days);
        setRange(hour, startHour, endHour);
        int h = hour.getValue();
        setRange(minute, h == startHour ? startMinute : 0, h == endHour ? endMinute : 59);
    }

    private static void setRange(NumberPicker picker, int min, int max) {
        max = Math.max(min, max);
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}

/*
 * Shows a date-time picker for the choosedatetime call and returns the picked year, month, day,
 * hour and minute as strings through getCallBack(). The picker and its listener are created once
 * in the constructor and reused for every call. Each doAction sets the date range from the start
 * and end parameter groups, or from fixed defaults, and then shows the picker on the UI thread.
 * The time bounds are only set when a group is present, so a call without "start" or "end" keeps
 * whatever time bound an earlier call set on the shared picker.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "choosedatetime")
public class ChooseDateTimePlugin extends BasePlugin<BaseRNActivity> {

    public ChooseDateTimePlugin(BaseRNActivity activity) {
        super(activity);
        // 3: picker time mode
        picker = new DateTimePicker(this.activity, 3);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // All five values arrive as strings from the picker and are passed on unchanged.
                WritableMap map = Arguments.createMap();
                map.putString("year", year);
                map.putString("month", month);
                map.putString("day",day);
                map.putString("hour",hour);
                map.putString("minute",minute);
                getCallBack().invoke(map);
            }
        });
    }

    /**
     * The null initializer runs before the constructor body, so the picker assigned there is not
     * overwritten.
     */
    DateTimePicker picker = null;
    @Override
    protected void doAction(Map<String, Object> paramsObj, Callback callback) {
        // The "start" key only switches this group on; its own value is never read. Each start
        // field's toString must be a plain integer such as "2021" for parseInt to succeed.
        if(paramsObj.containsKey("start")) {
            int year = Integer.parseInt(paramsObj.get("startYear").toString());
            int month = Integer.parseInt(paramsObj.get("startMonth").toString());
            int day = Integer.parseInt(paramsObj.get("startDay").toString());
            int hour = Integer.parseInt(paramsObj.get("startHour").toString());
            int minute = Integer.parseInt(paramsObj.get("startMinute").toString());
            picker.setDateRangeStart(year, month, day);
            picker.setTimeRangeStart(hour,minute);
        }else{
            // Without a start group only the date bound falls back to a fixed default; the time
            // bound is left as it was.
            picker.setDateRangeStart(2020, 1, 1);
        }
        if(paramsObj.containsKey("end")) {
            int year = Integer.parseInt(paramsObj.get("endYear").toString());
            int month = Integer.parseInt(paramsObj.get("endMonth").toString());
            int day = Integer.parseInt(paramsObj.get("endDay").toString());
            int hour = Integer.parseInt(paramsObj.get("endHour").toString());
            int minute = Integer.parseInt(paramsObj.get("endMinute").toString());
            picker.setDateRangeEnd(year,month, day);
            picker.setTimeRangeEnd(hour,minute);
        }else{
            picker.setDateRangeEnd(2025, 12, 31);
        }
        // show changes the view hierarchy, so it is posted to the UI thread instead of being
        // called directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                picker.show();
            }
        });
    }
}

/*
 * Wraps a two-wheel hour and minute picker as a LinearLayout. Construction inflates
 * my_pickerview_time into itself, hands the timepicker child to a WheelTime and seeds it with the
 * current hour and minute. Every setter and getter forwards to that one WheelTime, which owns the
 * wheels and the selected values. Setting a time, either from a colon-separated string or from a
 * Date, rebuilds the wheels through WheelTime.setPicker.
 */
package cn.garlefen.mysmartdemo.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garlefen.mysmartdemo.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends LinearLayout{

    WheelTime wheelTime;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Attaching with true makes the layout's children part of this view, so findViewById below
        // can reach the timepicker container.
        LayoutInflater.from(context).inflate(R.layout.my_pickerview_time, this, true);
        final View timepickerview = findViewById(R.id.timepicker);
        wheelTime = new WheelTime(context, timepickerview);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // This call must happen here, because setPicker is where WheelTime looks up its wheels,
        // and the forwarding setters below need them.
        wheelTime.setPicker(hour, minute);
    }

    /**
     * WheelTime only records this flag, so labels change on the next setTime call, which re-runs
     * setPicker.
     */
    public void setLabelVisiable(boolean labelVisiable) {
        wheelTime.setLabelVisiable(labelVisiable);
    }

    public void setLineCenterColor(int mColor) {
        wheelTime.setLineCenterColor(mColor);
    }

    public void show3D(boolean flag) {
        wheelTime.show3D(flag);
    }


    public void setItemsVisible(int count) {
        wheelTime.setItemsVisible(count);
    }

    public void setTime(String date) {
        // Splits at the first colon, so "8:05" gives hour 8 and minute 5. With no colon, indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException. Non-numeric parts throw
        // NumberFormatException.
        int hour = Integer.parseInt(date.substring(0, date.indexOf(":")));
        int minute = Integer.parseInt(date.substring(date.indexOf(":") + 1, date.length()));
        wheelTime.setPicker(hour, minute);
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        // A null Date falls back to the current time rather than failing.
        if (date == null) {
            c.setTimeInMillis(System.currentTimeMillis());
        } else {
            c.setTime(date);
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        wheelTime.setPicker(hour, minute);
    }

    public void setOutTextColor(int outTextColor){
        wheelTime.setOutTextColor(outTextColor);
    }


    public int getHour(){
        return wheelTime.getHour();
    }
    public int getMinute(){
        return wheelTime.getMinute();
    }
    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    public void setTextSize(int textSize) {
        wheelTime.setTextSize(textSize);
    }

}

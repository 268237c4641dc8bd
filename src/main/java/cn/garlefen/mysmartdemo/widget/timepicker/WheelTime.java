/*
 * Builds and tracks an hour wheel (0 to 23) and a minute wheel (0 to 59) inside a given container
 * view. setPicker looks up both WheelViews and gives each a numeric adapter. It then selects the
 * starting values and registers listeners that copy each selected index into the hour and minute
 * fields, which getHour and getMinute return. The styling methods apply one setting to both wheels
 * and rely on setPicker having assigned them first.
 */
package cn.garlefen.mysmartdemo.widget.timepicker;

import android.content.Context;
import android.view.View;

import cn.garlefen.mysmartdemo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Both adapters start at 0, so a wheel index equals its hour or minute value, and these fields
     * can hold the value directly.
     */
    private int hour, minute;
    private boolean labelVisiable = true;
    private View view;
    private WheelView wv_hours;//时
    private WheelView wv_mins;//分
    private Context mContext;

    public WheelTime(Context mContext,View view) {
        this.view = view;
        this.mContext = mContext;
        // Only stores the view; the wheels are not looked up until setPicker runs.
        setView(view);
    }

    public void setPicker(int hour,int minute) {
        this.hour = hour;
        this.minute = minute;

        // 时
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(0, 23) {
        };
        wv_hours.setAdapter(hoursAdapter);
        // Index equals value here, so an hour of 14 selects index 14.
        wv_hours.setCurrentItem(hour);
        wv_hours.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Runs when the user settles the wheel, keeping the field in step with what
                // getHour returns.
                WheelTime.this.hour = index;
            }
        });
        // 分
        wv_mins = (WheelView) view.findViewById(R.id.min);
        NumericWheelAdapter minsAdapter = new NumericWheelAdapter(0, 59);
        wv_mins.setAdapter(minsAdapter);
        wv_mins.setCurrentItem(minute);
        wv_mins.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
              WheelTime.this.minute = index;
            }
        });

        // Labels are decided only here, so setLabelVisiable takes effect on the next setPicker
        // call; null clears the labels.
        if (labelVisiable) {
            wv_hours.setLabel(mContext.getString(R.string.hour));
            wv_mins.setLabel(mContext.getString(R.string.min));
        } else {

            wv_hours.setLabel(null);
            wv_mins.setLabel(null);
        }
    }

    public void setTextSize(int textSize) {
        wv_hours.setTextSize(textSize);
        wv_mins.setTextSize(textSize);
    }

    /**
     * Colours both wheels.
     */
    public void setOutTextColor(int textColor){
        wv_hours.setOutTextColor(textColor);
        wv_mins.setOutTextColor(textColor);
    }

    public void setCyclic(boolean cyclic) {
        wv_hours.setCyclic(cyclic);
        wv_mins.setCyclic(cyclic);
    }


    public String getTime() {
        StringBuffer sb = new StringBuffer();
        // Reads the wheels' current items rather than the fields and adds no zero padding, so hour
        // 9 and minute 5 give "9:5".
        sb.append(wv_hours.getCurrentItem()).append(":")
                .append(wv_mins.getCurrentItem());
        return sb.toString();
    }

    public void setItemsVisible(int count) {
        wv_hours.setItemsVisible(count);
        wv_mins.setItemsVisible(count);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        // Replacing the view does not rebind the wheels; they stay on the old view until setPicker
        // runs again.
        this.view = view;
    }

    public void setLabelVisiable(boolean visiable) {
        labelVisiable = visiable;
    }

    public void show3D(boolean flag) {
        wv_hours.show3D(flag);
        wv_mins.show3D(flag);
    }

    public void setLineCenterColor(int CenterColor){
        wv_hours.setLineCenterColor(CenterColor);
        wv_mins.setLineCenterColor(CenterColor);
    }
}

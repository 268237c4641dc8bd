// Stand-in for MaterialDateRangePicker's RadialPickerLayout (com.borax12.materialdaterangepicker),
// which no registry here serves: the picking view, here a frame around Android's TimePicker.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

    private final TimePicker picker;

    public RadialPickerLayout(Context context, int hour, int minute, boolean is24HourMode) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hour);
        picker.setMinute(minute);
        addView(picker);
    }

    public int getHours() {
        return picker.getHour();
    }

    public int getMinutes() {
        return picker.getMinute();
    }
}

package com.cyvelin.smartlife.adapter;

import android.content.Context;

import com.cyvelin.smartlife.widget.WheelAdapter;

import java.util.Locale;

/**
 * Wheel items for one date or time field: the numbers minValue to maxValue, two digits each
 * (e.g. 1 to 12 shows "01" to "12"); item index 0 is minValue.
 */
public class DateNumericAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public DateNumericAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, "%02d", minValue + index);
    }
}

/*
 * Maps wheel index i to the integer minValue + i, and indexOf undoes the mapping; for example,
 * 0..59 gives 60 items.
 */
package cn.garlefen.mysmartdemo.widget.timepicker;

/**
 * The numbers minValue..maxValue as wheel items (index 0 is minValue).
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        // An index out of range yields Integer 0 rather than throwing.
        return 0;
    }

    public int indexOf(Object o) {
        // Expects an Integer. The result is not range-checked.
        return (Integer) o - minValue;
    }
}

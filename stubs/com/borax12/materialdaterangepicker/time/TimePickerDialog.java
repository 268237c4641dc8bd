// Stand-in for MaterialDateRangePicker's TimePickerDialog (com.borax12.materialdaterangepicker),
// which no registry here serves: a DialogFragment that picks an hour and minute and reports them
// to its OnTimeSetListener when confirmed.
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int millisecond);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24HourMode;
    private String title;
    private boolean vibrate = true;
    private RadialPickerLayout picker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = callback;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Here the flag is only stored and nothing reads it, so no haptic feedback is given, unlike
     * the library's picker, which vibrates when its fields are touched.
     */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        picker = new RadialPickerLayout(getActivity(), hour, minute, is24HourMode);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onTimeSet(picker, picker.getHours(), picker.getMinutes(), 0, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

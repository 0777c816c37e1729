// Stand-in for the flavienlaurent datetimepicker's TimePickerDialog (com.sleepbot.datetimepicker.time): a DialogFragment showing the platform's TimePicker.
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener onTimeSetListener;
    private int hourOfDay, minute;
    private boolean is24HourMode;
    private boolean vibrate;
    private boolean closeOnSingleTapMinute;
    private String title;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.onTimeSetListener = onTimeSetListener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        this.closeOnSingleTapMinute = closeOnSingleTapMinute;
    }

    public void setTitle(String title) {
        this.title = title;
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadialPickerLayout picker = new RadialPickerLayout(requireContext());
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        // Closes on any change of the minute from its starting value, so changing only the hour or
        // picking the same minute keeps it open; the library closes when a minute is tapped on its
        // clock.
        if (closeOnSingleTapMinute) {
            picker.setOnTimeChangedListener((view, h, m) -> {
                if (m != minute) {
                    onTimeSet(picker);
                    dismiss();
                }
            });
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onTimeSet(picker))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onTimeSet(RadialPickerLayout picker) {
        if (vibrate) {
            picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        hourOfDay = picker.getHour();
        minute = picker.getMinute();
        onTimeSetListener.onTimeSet(picker, hourOfDay, minute);
    }
}

// Stand-in for the flavienlaurent datetimepicker's DatePickerDialog (com.fourmob.datetimepicker.date): a DialogFragment showing the platform's DatePickerDialog.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener onDateSetListener;
    private int year, month, day;
    private boolean vibrate;
    private boolean closeOnSingleTapDay;
    private int minYear = 1900, maxYear = 2100;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = onDateSetListener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Unlike the library's setYearRange, this does no check. The library throws
     * IllegalArgumentException when maxYear is not above minYear.
     */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The platform's date dialog takes the place of the library's own calendar view, so its
        // look and its year and day screens differ from the library's.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(), this::onDateSet, year, month, day);
        DatePicker picker = dialog.getDatePicker();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(minYear, Calendar.JANUARY, 1);
        picker.setMinDate(calendar.getTimeInMillis());
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(calendar.getTimeInMillis());
        if (closeOnSingleTapDay) {
            picker.setOnDateChangedListener((view, y, m, d) -> {
                onDateSet(view, y, m, d);
                dismiss();
            });
        }
        return dialog;
    }

    private void onDateSet(View view, int year, int month, int day) {
        if (vibrate) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        this.year = year;
        this.month = month;
        this.day = day;
        onDateSetListener.onDateSet(this, year, month, day);
    }
}

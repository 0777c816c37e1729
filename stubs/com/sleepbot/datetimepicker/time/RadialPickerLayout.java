// Stand-in for the flavienlaurent datetimepicker's RadialPickerLayout (com.sleepbot.datetimepicker.time): the time picker view, here the platform's TimePicker.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}

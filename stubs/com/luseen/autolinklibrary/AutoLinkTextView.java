// Stand-in for AutoLinkTextView (com.luseen.autolinklibrary): a TextView; the callers enable no link mode and only turn link clicks off.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableClicks(boolean disableClicks) {
        setMovementMethod(disableClicks ? null : LinkMovementMethod.getInstance());
    }
}

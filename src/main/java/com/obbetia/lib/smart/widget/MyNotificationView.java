/*
 * A LinearLayout with no behaviour of its own; the one- and two-argument constructors delegate to
 * the three-argument one with null attributes and style 0.
 */
package com.obbetia.lib.smart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyNotificationView extends LinearLayout {

    public MyNotificationView(Context context) {
        this(context, null);
    }

    public MyNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}

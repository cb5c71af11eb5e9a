/*
 * Four click callbacks for a title bar's left and right icon and text, each receiving the clicked
 * View.
 */
package com.obbetia.zhikong.callback;

import android.view.View;

public interface TitleBarListener {
    public void leftIconClick(View v);

    public void leftTextClick(View v);

    public void rightIconClick(View v);

    public void rightTextClick(View v);
}

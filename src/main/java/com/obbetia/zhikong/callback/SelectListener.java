/*
 * Callback reporting the int position chosen in a selection.
 */
package com.obbetia.zhikong.callback;

public interface SelectListener
{
    /**
     * 选中
     */
    public void onSelected(int position);
}

/*
 * Callback told, by int index, when a position is selected or changed.
 */
package com.obbetia.zhikong.callback;

public interface PositionListener 
{
    /**
     * 选中
     */
    public void onPositionSelected(int position);

    /**
     * 改变
     */
    public void onPositionChanged(int position);
}

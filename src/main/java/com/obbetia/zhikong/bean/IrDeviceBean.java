package com.obbetia.zhikong.bean;

/**
 * An entry of V2IrDeviceBean's lists: a remote learned through the IR hub, at its position (the
 * set of learn codes it uses).
 */
public class IrDeviceBean {

    private int pos;

    public int getPos() {
        return pos;
    }
}

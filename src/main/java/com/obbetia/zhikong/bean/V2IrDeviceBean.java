/*
 * Groups two lists of IrDeviceBean, one under irDevices and one under learnings, either of which
 * may be null when never set.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class V2IrDeviceBean {

    private List<IrDeviceBean> irDevices;
    private List<IrDeviceBean> learnings;

    public List<IrDeviceBean> getIrDevices() {
        return irDevices;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * getter.
     */
    public void setIrDevices(List<IrDeviceBean> irDevices) {
        this.irDevices = irDevices;
    }

    public List<IrDeviceBean> getLearnings() {
        return learnings;
    }

    public void setLearnings(List<IrDeviceBean> learnings) {
        this.learnings = learnings;
    }
}

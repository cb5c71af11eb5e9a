/*
 * A mutable holder for a camera's reported info: a result code, a current version string and three
 * integer versions. The no-argument constructor leaves the ints at 0 and the string null. The
 * all-argument constructor fills everything at once. Instances reach callers through
 * CameraInfoListener.onMessageBack.
 */
package com.sky.lib.jwcamera.bean;

public class CameraInfo {

    /**
     * Status code; the shown code never checks its value.
     */
    private int result;
    /**
     * Version as text, unlike the three int version fields below.
     */
    private String currentVersion;
    private int iUbootVersion;
    private int iKernelVersion;
    private int iRootfsVersion;

    /**
     * Every field keeps its Java default until a setter runs: 0 for the ints, null for
     * currentVersion.
     */
    public CameraInfo() {
    }

    /**
     * Argument order matches the field order, and all three trailing versions are ints, so
     * swapping two of them still compiles.
     */
    public CameraInfo(int result, String currentVersion, int iUbootVersion, int iKernelVersion, int iRootfsVersion) {
        this.result = result;
        this.currentVersion = currentVersion;
        this.iUbootVersion = iUbootVersion;
        this.iKernelVersion = iKernelVersion;
        this.iRootfsVersion = iRootfsVersion;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getiUbootVersion() {
        return iUbootVersion;
    }

    public void setiUbootVersion(int iUbootVersion) {
        this.iUbootVersion = iUbootVersion;
    }

    public int getiKernelVersion() {
        return iKernelVersion;
    }

    public void setiKernelVersion(int iKernelVersion) {
        this.iKernelVersion = iKernelVersion;
    }

    public int getiRootfsVersion() {
        return iRootfsVersion;
    }

    public void setiRootfsVersion(int iRootfsVersion) {
        this.iRootfsVersion = iRootfsVersion;
    }
}

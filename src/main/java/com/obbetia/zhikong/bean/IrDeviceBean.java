package com.obbetia.zhikong.bean;

/**
 * An entry of V2IrDeviceBean's lists. Only the other-version TvStudyControlActivity reads its
 * members, so none are written here.
 */
public class IrDeviceBean {
}

/*
 * Wraps an a_2 object and exposes its byte values through named getters, each forwarding to one
 * one-letter method on it; SetState forwards to a(int).
 */
package com.eltezo.zllctl.bean;

import com.eltezo.a.a.a_2;

public class ETAirDevice extends ETDevice {

    private a_2 mAir;

    /**
     * The reference is stored unchecked, so a null air makes every later call throw
     * NullPointerException.
     */
    public ETAirDevice(a_2 air) {
        mAir = air;
    }

    public a_2 GetAir() {
        return mAir;
    }

    public byte GetTemp() {
        return mAir.a();
    }

    public byte GetWindRate() {
        return mAir.b();
    }

    public byte GetWindDir() {
        return mAir.c();
    }

    public byte GetAutoWindDir() {
        return mAir.d();
    }

    public byte GetMode() {
        return mAir.e();
    }

    public byte GetPower() {
        return mAir.f();
    }

    public void SetState(int s) {
        mAir.a(s);
    }

    public byte GetState() {
        return mAir.g();
    }

}

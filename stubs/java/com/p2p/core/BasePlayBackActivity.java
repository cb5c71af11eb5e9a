package com.p2p.core;

/**
 * Stand-in for the P2P camera SDK's base of the record playback screen: the live-view base plus a
 * view set-up that takes the layout type, and the playback time hook.
 */
public abstract class BasePlayBackActivity extends BaseMonitorActivity {

    protected void initP2PView(int deviceType, int layoutType) {
        initP2PView(deviceType);
    }

    protected abstract void onVideoPTS(long timestamp);
}

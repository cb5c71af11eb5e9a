package com.obbetia.zhikong.base;

import java.io.File;

/**
 * The app under Robolectric: the host gives no native library folder, which Fresco's SoLoader
 * needs to start, so one is named here before the app starts.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        File nativeLibs = new File(getFilesDir(), "lib");
        nativeLibs.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeLibs.getPath();
        super.onCreate();
    }
}

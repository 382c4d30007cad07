package com.dordenex.happy.laugh;

/**
 * The app's Application as Robolectric hosts it: a device gives every app a native library folder,
 * which Fresco's SoLoader reads at start; Robolectric leaves it unset, so it is set here first.
 */
public class HostApplication extends HappyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}

package com.mivorio.dev337735.app647422;

import android.app.Application;

/**
 * The application named in the manifest. FileAssetProvider reaches the app's strings through it.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

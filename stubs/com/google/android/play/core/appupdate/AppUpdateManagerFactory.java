// Stand-in for Play Core's AppUpdateManagerFactory, written from this app's calls.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}

// Stand-in for Play Core's AppUpdateManager, written from this app's calls; there is no app store here, so no update is ever available and no update flow starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    AppUpdateManager() {}

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}

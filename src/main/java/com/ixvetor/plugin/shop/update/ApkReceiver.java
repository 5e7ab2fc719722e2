/*
 * Opens the installer for the downloaded update whenever a broadcast arrives, using a fresh
 * UpdateManager.
 */
package com.ixvetor.plugin.shop.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager.getUpdateManager(context).installApk();
    }
}

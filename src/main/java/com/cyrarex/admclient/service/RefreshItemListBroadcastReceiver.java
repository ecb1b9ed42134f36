/*
 * Receives the alarm broadcast set by RefreshItemListScheduleHelper and hands it to
 * runImmediately, which refreshes and reschedules.
 */
package com.cyrarex.admclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshItemListBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RefreshItemListScheduleHelper.runImmediately(context);
    }
}

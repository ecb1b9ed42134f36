/*
 * Plans when the item-list refresh service runs, using an AlarmManager alarm that fires
 * RefreshItemListBroadcastReceiver, which calls back into runImmediately. Timing comes from
 * preferences: the autorefresh interval, the enabled flag and the last refresh time, which
 * runImmediately writes and resetSchedule reads. Both scheduling methods cancel the pending alarm
 * first, so a new alarm replaces the old one rather than adding to it.
 */
package com.cyrarex.admclient.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyrarex.admclient.DownloadItemListActivity;
import com.cyrarex.admclient.storage.PreferenceAccessor;

public class RefreshItemListScheduleHelper {

    private static long getServiceInterval(Context context)
    {
        // The preference is treated as seconds; e.g. 60 gives 60000 ms, or 1800000 ms (30 minutes)
        // when the list activity is not running.
        long interval = PreferenceAccessor.getInstance(context).getAutorefreshInterval() * 1000;
        if (!DownloadItemListActivity.isRunning())
        {
            interval *= 30;
        }
        return interval;
    }

    private static void setLastServiceRunTimeNow(Context context)
    {
        PreferenceAccessor.getInstance(context).setLastItemListRefreshedAt(System.currentTimeMillis());
    }

    private static long getLastServiceRunTime(Context context)
    {
        return PreferenceAccessor.getInstance(context).getLastItemListRefreshedAt();
    }

    public static void resetSchedule(Context context)
    {
        cancelSchedule(context);

        if (PreferenceAccessor.getInstance(context).isAutorefreshEnabled())
        {
            // Clamping to now makes an overdue refresh fire at once; e.g. last run 10 minutes ago
            // with a 5-minute interval gives now.
            long nextRunTime = Math.max(
                getLastServiceRunTime(context) + getServiceInterval(context),
                System.currentTimeMillis());

            Schedule(context, nextRunTime);
        }
    }

    public static void runImmediately(Context context)
    {
        cancelSchedule(context);
        context.startService(new Intent(context, RefreshItemListService.class));
        // The run time is recorded when the service is started, not when it finishes, so
        // resetSchedule counts the interval from the request.
        setLastServiceRunTimeNow(context);

        if (PreferenceAccessor.getInstance(context).isAutorefreshEnabled())
        {
            long nextRunTime = System.currentTimeMillis() + getServiceInterval(context);
            Schedule(context, nextRunTime);
        }
    }

    public static void cancelSchedule(Context context)
    {
        getAlarmManager(context).cancel(getIntent(context));
    }

    private static void Schedule(Context context, long nextRunTime)
    {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time comes.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, nextRunTime, getIntent(context));
    }

    private static AlarmManager getAlarmManager(Context context)
    {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getIntent(Context context)
    {
        Intent receiverIntent = new Intent(context, RefreshItemListBroadcastReceiver.class);
        // Request code 0 and flags 0 yield a PendingIntent that matches the one set earlier, which
        // is what lets cancel find it.
        return PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
    }
}

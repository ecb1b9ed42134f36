/*
 * Started service that fetches the download item list, stores it and reports progress through
 * ListItemUpdateEvent. A start that arrives while a fetch is pending only returns the base result,
 * guarded by the static isRequestInProgress flag. On success the items are saved with a listener
 * that notifies about completed downloads. Either outcome goes through processResult, which posts
 * a completion event, clears the flag and stops the service.
 */
package com.cyrarex.admclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cyrarex.admclient.entity.DownloadItem;
import com.cyrarex.admclient.events.ListItemUpdateEvent;
import com.cyrarex.admclient.network.DownloadItemListWebUIGetter;
import com.cyrarex.admclient.network.interfaces.IDownloadItemListGetter;
import com.cyrarex.admclient.network.interfaces.IDownloadItemsGetterListener;
import com.cyrarex.admclient.notification.NotifyWhenDownloadCompletedListener;
import com.cyrarex.admclient.storage.DownloadItemStorageManager;
import com.cyrarex.admclient.util.LanguageHelper;

import java.util.List;

public class RefreshItemListService extends Service {

    /**
     * Static, so every instance shares it; it is cleared only in processResult, so each start
     * before a callback arrives is ignored.
     */
    private static boolean isRequestInProgress;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RefreshItemList();
        return super.onStartCommand(intent, flags, startId);
    }

    private void RefreshItemList() {
        if (!isRequestInProgress)
        {
            LanguageHelper.setLanguage(this);
            IDownloadItemListGetter downloadItemsGetter = new DownloadItemListWebUIGetter();
            ListItemUpdateEvent.post(ListItemUpdateEvent.TYPE_STARTED);
            // Set before the request is issued so that a callback firing synchronously still
            // clears it afterwards.
            isRequestInProgress = true;
            downloadItemsGetter.getDownloadItems(new IDownloadItemsGetterListener() {
                @Override
                public void onSucceed(List<DownloadItem> downloadItems) {
                    DownloadItemStorageManager.getStorage().saveDownloadItems(downloadItems,
                            new NotifyWhenDownloadCompletedListener(RefreshItemListService.this));
                    processResult(ListItemUpdateEvent.TYPE_COMPLETED_SUCCEED);
                }

                @Override
                public void onError(Integer errorCode) {
                    processResult(ListItemUpdateEvent.TYPE_COMPLETED_ERROR);
                }
            });
        }
    }

    public void processResult(int eventType) {
        ListItemUpdateEvent.post(eventType);
        isRequestInProgress = false;
        // The flag is cleared before stopping, so the next start can fetch again.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}

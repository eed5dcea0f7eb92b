/*
 * Bound service that sends queued activation requests once an app package is installed.
 * pendingUrls maps a package name to the URLs to request, and other code reaches the service
 * through the binder's getService(). InstallReceiver is registered in onCreate and unregistered in
 * onDestroy. When it reports a package added or changed, each URL for that package is sent as a
 * GET and the entry is removed, so each list is sent once.
 */
package com.seldeno.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.seldeno.sdk.ads.receivers.InstallReceiver;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.managers.ReqManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告下载激活服务
 */
public class DownloadService extends Service implements InstallReceiver.InstallListener {

    /**
     * Nothing in this class adds entries; callers fill the public map, while removal happens in
     * receiver callbacks.
     */
    public ConcurrentHashMap<String, String[]> pendingUrls = new ConcurrentHashMap<String, String[]>();

    private LocalBinder binder;
    private InstallReceiver installReceiver;

    public DownloadService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册了一个BroadcastReceiver
        installReceiver = InstallReceiver.registerBroadcast(this, this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Creates a new binder on each bind, and every binder returns this same service.
        binder = new LocalBinder();
        return binder;
    }

    @Override
    public void onAddedPackage(String packageName) {

        // A package with no pending entry is ignored.
        String[] urls = pendingUrls.get(packageName);
        if (urls != null) {
            if (urls != null) {
                for (String url : urls) {
                    // 等待应用安装成功后，再向服务器拉取激活
                    ReqManager.getExecutor().send(url, MethodName.GET, "");
                }
            }
            pendingUrls.remove(packageName);
        }
    }

    @Override
    public void onChangedPackage(String packageName) {
        // An update is treated like an install, so pending URLs are sent on change as well.
        onAddedPackage(packageName);
    }

    @Override
    public void onRemovedPackage(String packageName) {
    }


    public final class LocalBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

}

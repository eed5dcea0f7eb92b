/*
 * Listens for package added, replaced and removed broadcasts and forwards each package name to a
 * single InstallListener. The constructor is private, so registerBroadcast is the only way to get
 * an instance, and it registers the receiver on the given context before returning it.
 * Unregistering it from that context is left to the caller.
 */
package com.seldeno.sdk.ads.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the system's package added, replaced and removed broadcasts on to its listener.
 */
public class InstallReceiver extends BroadcastReceiver {

    public interface InstallListener {

        void onAddedPackage(String packageName);

        void onChangedPackage(String packageName);

        void onRemovedPackage(String packageName);
    }

    private final InstallListener listener;

    private InstallReceiver(InstallListener listener) {
        this.listener = listener;
    }

    public static InstallReceiver registerBroadcast(Context context, InstallListener listener) {
        InstallReceiver receiver = new InstallReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package scheme is required: these broadcasts carry a package: data URI, and a filter
        // with no scheme does not match intents that have data.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without data there is no package name to report, so the broadcast is ignored.
        if (intent.getData() == null) {
            return;
        }
        // For a package: URI, the scheme-specific part is the package name; for example,
        // package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        // During an update the system can send REMOVED and ADDED alongside REPLACED, and each is
        // forwarded as it arrives.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            listener.onAddedPackage(packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            listener.onChangedPackage(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            listener.onRemovedPackage(packageName);
        }
    }
}

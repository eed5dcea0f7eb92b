/*
 * Android helpers for the SDK's downloads: a files-folder path and APK installation. installAPK
 * first goes through InstallActivity where the app may not install packages, then binds
 * DownloadService to hand over the URLs to report after install, and opens the system installer.
 */
package com.seldeno.sdk.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.seldeno.sdk.ads.activity.InstallActivity;
import com.seldeno.sdk.ads.provider.AggFileProvider;
import com.seldeno.sdk.core.DownloadService;

import java.io.File;

public class AndroidUtil {

    /**
     * The folder of that name under the app's files folder, made when missing.
     */
    public static String getOrCreateDir(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.exists()) {
            // Creates any missing parent folders too; the path is returned whether or not creation
            // succeeded.
            folder.mkdirs();
        }
        return folder.getPath();
    }

    public static void installAPK(Context context, String path, String[] installedUrls) {
        // Defaults permissionAsked to false, so the install permission is checked first.
        installAPK(context, path, installedUrls, false);
    }

    /**
     * Opens the system installer on the APK; DownloadService sends installedUrls once its package
     * is installed. Where the app may not install packages, InstallActivity asks for that first,
     * and calls back with permissionAsked set.
     */
    public static void installAPK(Context context, String path, String[] installedUrls, boolean permissionAsked) {
        // permissionAsked ends the round trip: InstallActivity calls back with it set, so on the
        // second pass the check is skipped whatever the user chose.
        if (!permissionAsked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(context, InstallActivity.class);
            intent.putExtra(InstallActivity.INSTALL_APK_PATH_KEY, path);
            intent.putExtra(InstallActivity.INSTALL_URL_KEY, installedUrls);
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // Reads the archive's package name; an unreadable APK gives null and so no install
        // tracking.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageInfo != null && installedUrls != null) {
            awaitInstall(context, packageInfo.packageName, installedUrls);
        }
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(AggFileProvider.getUriForFile(context, context.getPackageName() + ".AggFileProvider", apk),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private static void awaitInstall(Context context, final String packageName, final String[] installedUrls) {
        // Bound through the application context so the binding outlives the calling activity; it
        // is not unbound here.
        context.getApplicationContext().bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only an in-process LocalBinder can be cast; the URLs then wait in pendingUrls
                // under the package name.
                if (service instanceof DownloadService.LocalBinder) {
                    ((DownloadService.LocalBinder) service).getService().pendingUrls.put(packageName, installedUrls);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

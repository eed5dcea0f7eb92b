/*
 * Asks the user to let this app install unknown packages, then installs an APK. onCreate reads the
 * APK path and a URL array from the intent and at once opens the system "install unknown apps"
 * settings page for this package. When that page returns, onActivityResult checks the permission,
 * passes the path and URLs to AndroidUtil.installAPK and closes the activity.
 */
package com.seldeno.sdk.ads.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.seldeno.sdk.R;
import com.seldeno.sdk.core.util.AndroidUtil;

public class InstallActivity extends Activity {

    public static final String INSTALL_APK_PATH_KEY = "apk_path";
    /**
     * Key for the string array handed to installAPK together with the path.
     */
    public static final String INSTALL_URL_KEY = "installed_url";
    private String apk_path;
    private String[] installUrls;
    /**
     * Request code that ties the settings page result back to onActivityResult.
     */
    private static final int INSTALL_PERMISSION_REQ = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_install);
        apk_path = getIntent().getStringExtra(INSTALL_APK_PATH_KEY);
        installUrls = getIntent().getStringArrayExtra(INSTALL_URL_KEY);
        requestPermissions();
    }

    // 打开本应用的“安装未知应用”设置页
    private void requestPermissions() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, INSTALL_PERMISSION_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISSION_REQ) {
            Log.e("TAGG", "");
            boolean isOk = true;
            // Below Android 8.0, or when the app targets below 8.0, isOk stays true and
            // canRequestPackageInstalls is not asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                PackageManager pm = this.getPackageManager();
                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                    isOk = pm.canRequestPackageInstalls();
                }
            }
            // A denied permission or a missing path skips the install, but the activity still
            // finishes below.
            if (isOk && !TextUtils.isEmpty(apk_path)) {
                AndroidUtil.installAPK(getApplicationContext(), apk_path, installUrls, true);
            }
            finish();
        }
    }


}

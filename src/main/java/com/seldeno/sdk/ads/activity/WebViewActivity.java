/*
 * Shows an ad landing page in a fullscreen WebView and routes each link the page opens. Plain web
 * pages load in place, links containing ".apk" are downloaded, and other schemes go to any
 * installed app that can view them. The caller passes the landing URL and several arrays of
 * tracking URLs as intent extras. onCreate copies them into fields, and doTracking fires the
 * matching array as each stage is reached: deep link opened, download started, download finished
 * and install started. When the landing URL itself contains ".apk", the page is never loaded and
 * the activity closes as soon as the download begins.
 */
package com.seldeno.sdk.ads.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.pi.OnDownloadListener;
import com.seldeno.sdk.core.util.AndroidUtil;

public class WebViewActivity extends Activity {
    /**
     * Intent extra holding the landing page URL; if it is absent, onCreate finishes the activity
     * before anything loads.
     */
    public static final String URL_KEY = "agg_open_url";

    /**
     * Keys for String[] extras of tracking URLs. Any extra that is not supplied reads back as
     * null, and doTracking skips a null array, so every stage is optional.
     */
    public static final String START_DOWNLOAD_URL_KEY = "agg_start_download_urls";
    public static final String END_DOWNLOAD_URL_KEY = "agg_end_download_urls";
    public static final String START_DEEP_LINK_URL_KEY = "agg_deep_link_urls";
    public static final String START_INSTALL_URL_KEY = "agg_install_urls";
    public static final String END_INSTALL_URL_KEY = "agg_installed_urls";

    private String landview_url;
    private String[] start_download_urls;
    private String[] end_download_urls;
    private String[] deeplink_urls;
    private String[] install_urls;
    private String[] installed_urls;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_web_view);

        Intent intent = getIntent();
        landview_url = intent.getStringExtra(URL_KEY);
        start_download_urls = intent.getStringArrayExtra(START_DOWNLOAD_URL_KEY);
        end_download_urls = intent.getStringArrayExtra(END_DOWNLOAD_URL_KEY);
        deeplink_urls = intent.getStringArrayExtra(START_DEEP_LINK_URL_KEY);
        install_urls = intent.getStringArrayExtra(START_INSTALL_URL_KEY);
        installed_urls = intent.getStringArrayExtra(END_INSTALL_URL_KEY);

        // Before Jelly Bean the window flag gives fullscreen. From Jelly Bean on, the status bar
        // is hidden through the decor view's system UI flags, and the action bar is hidden too
        // when one exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (null != actionBar) {
                actionBar.hide();
            }
        }

        // Must come before setWebViewClient below, because this is where webView is assigned;
        // reversing the order would throw a NullPointerException.
        initView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL not starting with "http" is treated as an app link; "https" also passes
                // this test. The link is launched only if some activity resolves it, and only then
                // are the deep-link trackers fired. An unresolvable link is dropped without
                // notice.
                if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        doTracking(deeplink_urls);
                        startActivity(intent);
                    }
                } else {
                    // The test matches ".apk" anywhere in the URL, query string included, so a
                    // page URL ending in "?file=a.apk" is downloaded rather than shown.
                    if (url.contains(".apk")) {
                        downloadApk(url);
                    } else {
                        webView.loadUrl(url);
                    }
                }
                // Every branch returns true, so the WebView never navigates on its own; only the
                // loadUrl call above changes the page.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the load on any certificate error, so such a page stays blank
                // instead of proceeding.
                handler.cancel();
            }
        });

        // Checked after the client is set but before any load, since there is nothing to show
        // without a URL.
        if (landview_url == null) {
            finish();
            return;
        }

        if (landview_url.contains(".apk")) {
            downloadApk(landview_url);
        } else {
            webView.loadUrl(landview_url);
        }
    }

    /**
     * Fires the start-download trackers, hands the URL to FileDownloader and then finishes the
     * activity at once, without waiting for the result. On success, the end-download and install
     * trackers are fired and installation is requested through the application context, with the
     * installed-tracking URLs passed along. The start, progress and failure callbacks do nothing.
     */
    private void downloadApk(String url) {
        Toast.makeText(this, "开始下载……", Toast.LENGTH_SHORT).show();
        doTracking(start_download_urls);
        FileDownloader.download(getApplicationContext(), url, new OnDownloadListener() {
            @Override
            public void onDownloadStart(String path) {

            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadSuccess(String path) {
                doTracking(end_download_urls);
                doTracking(install_urls);
                AndroidUtil.installAPK(getApplicationContext(), path, installed_urls);
            }

            @Override
            public void onDownloadFailed() {

            }
        }, 0);
        finish();
    }

    /**
     * Sends one GET with an empty body for each URL through the shared request executor. A null
     * array sends nothing, and a URL listed twice is sent twice.
     */
    public void doTracking(String[] tracking_urls) {
        if (null != tracking_urls) {
            for (String tracking_url : tracking_urls) {
                ReqManager.getExecutor().send(tracking_url, MethodName.GET, "");
            }
        }
    }

    /**
     * Finds the WebView in the layout and turns on JavaScript, DOM storage, file and content
     * access, caching and the wide-viewport overview layout, so pages scale to fit the screen.
     */
    public void initView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // 设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        // 设置WebView运行高速缓存。
        webView.getSettings().setAppCacheEnabled(true);
        // 设置在Android内调用自定义的Dom存储API
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().supportMultipleWindows();
        // 网页内容可以被访问
        webView.getSettings().setAllowContentAccess(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }
}

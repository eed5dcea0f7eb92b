package com.seldeno.sdk.comm.util;

import android.content.Context;

import com.seldeno.sdk.comm.net.NetHelper;
import com.seldeno.sdk.core.pi.OnDownloadListener;
import com.seldeno.sdk.core.util.AndroidUtil;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class FileDownloader {

	public static void download(final Context context, String url, final OnDownloadListener listener, final int type){
		Request request = NetHelper.buildGetRequest(url);
		NetHelper.getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.d("download onFailure " + e.getLocalizedMessage());
				listener.onDownloadFailed();
			}

			@Override
			public void onResponse(Call call, Response response) {
				call.request();
				HttpUrl reqUrl = response.request().url();
				final String fileName = StringUtil.pathToIntMD5(reqUrl.toString());
				listener.onDownloadStart(fileName);
				LogUtil.d("real download path : " + reqUrl);
				if (response.code() == HttpURLConnection.HTTP_OK) {
					int len;
					byte[] buf = new byte[2048];
					File file = null;
					File apk;
					InputStream is = null;
					FileOutputStream out = null;
					String pathFile = "";
					String ext = "";
					String apkName = "";
					switch (type) {
						case 0:
							ext = ".apk";
							apkName = "true.apk";
							pathFile = AndroidUtil.getOrCreateDir(context, "/aggsdk_down/");
							break;

						case 1:
							pathFile = AndroidUtil.getOrCreateDir(context, "/aggsdk_video/cache");
							break;
						case 2:
							break;
					}
					try {
						is = response.body().byteStream();
						long total = response.body().contentLength();
						//判断完整缓存 && 防止apk下载转换失败
						file = new File(pathFile, fileName + ext);
						if(file.exists() && file.length() == total) {
							listener.onDownloading(100);
							listener.onDownloadSuccess(file.getPath());
							LogUtil.d("use cache file");
							return;
						}
						apk = new File(pathFile, fileName + apkName);
						if(apk.exists() && apk.length() == total) {
							listener.onDownloading(100);
							listener.onDownloadSuccess(apk.getPath());
							LogUtil.d("use cache file apk ");
							return;
						}
						out = new FileOutputStream(file);
						long sum = 0;
						while ((len = is.read(buf)) != -1) {
							out.write(buf, 0, len);
							sum += len;
							int progress = (int) (sum * 1.0f / total * 100);
							if (total > 0) {
								listener.onDownloading(progress);
							}
						}
						out.flush();
						switch (type) {
							case 0:
								if(!apk.exists() || apk.delete()) {
									file.renameTo(apk);
									listener.onDownloadSuccess(apk.getPath());
								}
								break;
							case 1:
								listener.onDownloadSuccess(file.getPath());
								break;
							case 2:
								break;
						}
					} catch (Exception e) {
						LogUtil.d("Exception onFailure  " + e.getLocalizedMessage());
						listener.onDownloadFailed();
						//缓存错误文件删除
						if(file != null) {
							file.delete();
						}
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							LogUtil.e("download end with error : " + e.toString());
						}
					}
				} else {
					response.close();
					listener.onDownloadFailed();
				}
			}
		});
	}

}

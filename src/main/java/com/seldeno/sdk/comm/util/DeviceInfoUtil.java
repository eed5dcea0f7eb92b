package com.seldeno.sdk.comm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.seldeno.sdk.comm.constants.ChannelConstants;
import com.seldeno.sdk.ads.models.ClickEvent;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * In order to identify the device information
 */
@SuppressLint("MissingPermission")
public final class DeviceInfoUtil {

	/**
	 * Preferences that hold the request and show counters per channel and ad type.
	 */
	public static final String COUNTS = "agg_counts";

	public static String getChannelName(Context context){
		String channel = "";
		String pckName = context.getPackageName();
		String clsName = context.getClass().getName();
		// from activity attribute
		PackageManager pm = context.getPackageManager();
		try {
			ActivityInfo actinfo = pm.getActivityInfo(new ComponentName(pckName, clsName), PackageManager.GET_META_DATA);
			Bundle bundle = actinfo.metaData;
			if (bundle != null) {
				channel = bundle.getString("AGG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getChannelName find in activity e = " + e.toString());
		}

		// from applicaton attribute
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pckName, PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				channel = bundle.getString("AGG_CHANNEL", channel);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
		}

		if (channel == null || channel.length() == 0) {
			channel = "OTHER";
		} else {
			int i = 0;
			for (; i < ChannelConstants.channels.length; i++) {
				if (channel.compareTo(ChannelConstants.channels[i]) == 0) {
					break;
				}
			}
			if (i == ChannelConstants.channels.length) {
				channel = "OTHER";
			}
		}
		return channel;
	}

    public static List<String> getMetaDataValues(Context context, String nameSubStr) {
		String pckName = context.getPackageName();
		String clsName = context.getClass().getName();
		// from application attribute
		PackageManager pm = context.getPackageManager();

		List<String> r = new ArrayList<String>();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pckName, PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				for (String nm : bundle.keySet()) {
					if (nm.contains(nameSubStr)) {
						r.add(bundle.getString(nm));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
		}

		return r;
	}

    public static void saveIntPref(Context context, String spName, String name, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putInt(name, value);
		e.apply();
	}

    public static int getIntPref(Context context, String spName, String name, int dft) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(name, dft);
    }

	public static List<String> getNonSystemPackages(Context context) {
		List<String> packageLists = new ArrayList<>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++) {
			PackageInfo packageInfo = list.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packageLists.add(packageInfo.packageName);
			}
		}
		return packageLists;
	}

    /**
     * Determine if there is network
     */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isAvailable();
		}
		return false;
	}

    public static String getEncodedAppLabel(String packageName, Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) //should not happen here
        {
            // package not installed: no label
        }

        if(applicationInfo == null) return null;

        String appLabel = null;
        try {
            appLabel = URLEncoder.encode((String)packageManager.getApplicationLabel(applicationInfo),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e.toString());
        }

        return appLabel;
    }

	public synchronized static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
			return context.getResources().getString(packageinfo.applicationInfo.labelRes);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get Device id
	 */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null || androidId.equals("9774d56d682e549c") || androidId.equals("0000000000000000")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			androidId = prefs.getString("Agg_device_id", null);
			if(androidId == null) {
				try {
					String tmStr = UUID.randomUUID().toString();
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(tmStr.getBytes(), 0, tmStr.length());
					androidId = String.format("%032X", new BigInteger(1, md.digest())).substring(0, 16);
				} catch(Exception e) {
					LogUtil.e("Could not generate pseudo unique id " + e);
					androidId = "9774d56d682e549c";
				}
				SharedPreferences.Editor e = prefs.edit();
				e.putString("Agg_device_id", androidId).apply();
			}
			if(Log.isLoggable("agg_sdk", Log.DEBUG)) {
				LogUtil.d("Unknown Android ID using pseudo unique id:" + androidId);
			}
		}
		return androidId;
	}

	/**
	 * get operator
	 */
	public static String getOperatorType(TelephonyManager tm) {
		String operatorString = tm.getSimOperator();
		if(operatorString != null) {
			 if (operatorString.equals("46000") || operatorString.equals("46002") || operatorString.startsWith("46007") || operatorString.startsWith("46004")) {
				 //因为移动网络编号46000下的IMSI已经用完
				 //所以虚拟了一个46002编号，134/159号段使用了此编号 中国移动
				 return "1";
			 } else if (operatorString.equals("46001")  || operatorString.startsWith("46006") || operatorString.startsWith("46009")) {
			 	 // 中国联通
				 return "2";
			 } else if (operatorString.equals("46003") || operatorString.startsWith("46005") || operatorString.startsWith("46011")) {
				 // 中国电信
				 return "3";
			 } else {
			 	// 其他
			 	return "4";
			 }
		}
		return null;
	}

	/**
	 *
	 * @return MAC address
	 */
   public static String getWifiMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
    }

    public static String getBluetoothAddress() {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
			mServiceField.setAccessible(true);
			Object mServiceObject = mServiceField.get(bluetoothAdapter);
			if (mServiceObject == null) {
				return null;
			}
			Method getAddressMethod = mServiceObject.getClass().getMethod("getAddress");
			Object o = getAddressMethod.invoke(mServiceObject);
			if (o != null && o instanceof String) {
				return (String) o;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }

	public static String getNetworkType(Context context, TelephonyManager telephonyManager) {
		String type = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			// All wifi networks: use 4
			String connType = activeNetworkInfo.getTypeName();
			if (connType.equalsIgnoreCase("wifi")) {
				type = "4";
			} else if (connType.equalsIgnoreCase("MOBILE")) {
			    // Determine proxy networks: use 6
				String defaultHost = Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(defaultHost)) {
					type = "6";
				} else {
					type = mapNetworkType(telephonyManager);
				}
			} else {
				type = "6";
			}
		}
		return type;
	}

	private static String mapNetworkType(TelephonyManager telephonyManager) {
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: // unknown
				return "6";
			case TelephonyManager.NETWORK_TYPE_1xRTT: // 1xRTT (2G)
			case TelephonyManager.NETWORK_TYPE_CDMA: // cdma (2G)
			case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE (2G)
			case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS (2G)
			case TelephonyManager.NETWORK_TYPE_IDEN: // iden (2G)
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "1";
			case TelephonyManager.NETWORK_TYPE_EHRPD: // ehrpd (3G)
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO_0 (3G)
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO_A (3G)
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO_B (3G)
			case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA (3G)
			case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA (3G)
			case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPAP (3G)
			case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA (3G)
			case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS (3G)
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "2";
			case TelephonyManager.NETWORK_TYPE_LTE: // LTE (4G)
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "3";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "0";
			default:
				return "1";
		}
	}

	/**
	 * Checks the package among the installed non-system apps when given,
	 * otherwise whether some activity can open the url.
	 */
	public static boolean isAppAvailable(Context context, String packageName, String url) {
		if (context == null) {
			return false;
		}
		if (!TextUtils.isEmpty(packageName)) {
			return getNonSystemPackages(context).contains(packageName);
		}
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			return intent.resolveActivity(context.getPackageManager()) != null;
		}
		return false;
	}

    public static List<String> replaceMacrosAll(String[] urls, ClickEvent clickEvent){
		List<String> replaced = new ArrayList<>();
		for (String url : urls) {
			replaced.add(replaceMacros(url, clickEvent));
		}
		return replaced;
	}

    public static String replaceMacros(String url, ClickEvent clickEvent) {
        return url.replace("__ABZMX__", clickEvent.getEndPoint().getX() + "")
                .replace("__ABZMY__", clickEvent.getEndPoint().getY() + "")
                .replace("__ABZCX__", clickEvent.getStartPoint().getX() + "")
                .replace("__ABZCY__", clickEvent.getStartPoint().getY() + "")
                .replace("__OFFSET_X__", clickEvent.getActionPoint().getX() + "")
                .replace("__OFFSET_Y__", clickEvent.getActionPoint().getY() + "")
                .replace("__EVENT_TIME_START__", clickEvent.getStartTime() + "")
                .replace("__EVENT_TIME_END__", clickEvent.getEndTime() + "")
                .replace("__VIDEO_DURATION__", clickEvent.getVideo_duration() + "");
	}

	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static String getVersionName(Context ctx) {
		String versionName = "";
		try {
			versionName = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return versionName;
	}

	@SuppressLint("MissingPermission")
	public static String getImei(Context context) {
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return getFallbackId(context);
		}
		String imei = "";
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (telephonyManager.getImei() == null) {
					return getFallbackId(context);
				}
				imei = telephonyManager.getImei();
			} else {
				if (telephonyManager.getDeviceId() == null) {
					return getFallbackId(context);
				}
				imei = telephonyManager.getDeviceId();
			}
		} else {
			return getFallbackId(context);
		}
		return imei;
	}

	private static String getFallbackId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "8" + StringUtil.pathToIntMD5(androidId + android.os.Build.SERIAL + android.os.Build.MODEL).substring(1);
	}

	public static String getMacAddressOfInterface(String interfaceName){
		try {
			Log.e("xsbkfs",interfaceName);
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if(intf.getName().equalsIgnoreCase(interfaceName)){
					byte[] mac = intf.getHardwareAddress();
					if (mac==null) return "";
					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
					Log.e("xsbkfs",buf.toString());
					if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
					return buf.toString();
				}
			}
		} catch (Throwable ignored) { }
		return "";
	}
}

package com.solreren.workerhomemanager.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solreren.workerhomemanager.MainApplication;

public class AppUtil {

	/**
	 * The phone's device id when the app may read it, else the stable Android id of the device;
	 * never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		Context context = MainApplication.getContext();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// no READ_PHONE_STATE, or not allowed for this app: use the Android id
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id != null ? id : "";
	}

	/** The package name of the app. */
	public static String getPackageInfo() {
		return MainApplication.getContext().getPackageName();
	}

	public static String getVersionName() {
		Context context = MainApplication.getContext();
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

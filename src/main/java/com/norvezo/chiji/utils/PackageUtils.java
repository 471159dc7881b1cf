package com.norvezo.chiji.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {
	/** The input method whose skins the app opens; MainActivity's receiver names it too. */
	private static final String INPUT_PKG_NAME = "com.tencent.qqpinyin";

	public static boolean isInstallInput(Context context) {
		try {
			context.getPackageManager().getPackageInfo(INPUT_PKG_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The system installer's view intent for the apk at the path. */
	public static Intent getInstallApkIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installApk(Context context, String path) {
		context.startActivity(getInstallApkIntent(path));
	}
}

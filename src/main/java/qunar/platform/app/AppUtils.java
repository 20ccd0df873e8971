/*
 * Static helpers for the platform app: storage checks, handing APKs to the system installer or
 * uninstaller, launching apps and activities of the qunar.platform.kit package, writing private
 * files and showing a wireless-settings prompt. The screen helpers read the shared static metrics,
 * which initDisplayMetrics fills from an Activity's display. Call it before getScreenWidth,
 * getScreenHeight, getScreenWidthScale or dpToPx. showWirelessDialog relies on
 * ServiceBootstrap.context through isAppInForeground.
 */
package qunar.platform.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import qunar.platform.kit.R;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.UpdateGroup;

public class AppUtils {

	/**
	 * Shared by all screen helpers and holds whatever initDisplayMetrics last stored.
	 */
	static DisplayMetrics metrics = new DisplayMetrics();

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount reports a different state and yields false.
		return Environment.MEDIA_MOUNTED.equals(state) ? true : false;
	}

	public static String getSdCardPath() {
		// Null when external storage is not mounted; otherwise the path ends with a slash, ready
		// for file names to be appended.
		String path = null;

		if (isSdCardMounted()) {
			path = Environment.getExternalStorageDirectory() + "/appvendor/wplatform/";
		}

		return path;
	}

	public static long getSdCardAvailableSize() {
		// -1 signals that no card is mounted, which is distinct from 0 free bytes.
		long size = -1;
		File sdCardFile;

		if (isSdCardMounted()) {
			sdCardFile = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(sdCardFile.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();

			// Both factors are long, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without
			// int overflow.
			size = blocks * blockSize;
		}
		return size;
	}

	public static long getDataAvailableSize() {
		long blockSize = 0;
		long blocks = 0;

		// Free bytes on the internal data partition, computed the same way as for the card.
		File data = Environment.getDataDirectory();
		StatFs statFs = new StatFs(data.getPath());

		blockSize = statFs.getBlockSize();
		blocks = statFs.getAvailableBlocks();
		return (blocks * blockSize);
	}

	// 安装应用程序
	public static boolean installApk(Context context, String path) {

		// True as soon as startActivity returns; installation happens in the system UI and its
		// outcome is not observed here. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
		// it.
		boolean isInstalled = true;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return isInstalled;

	}

	// 卸载应用程序
	public static boolean uninstallApp(Context context, String packageName) {
		boolean isUninstalled = true;
		// The package: URI names what the system uninstaller should remove; as with install, the
		// result is not observed.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
		return isUninstalled;
	}

	public static void initDisplayMetrics(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static float getScreenWidthScale() {
		// Width relative to a 480-pixel baseline, so a 720-pixel screen gives 1.5.
		return metrics.widthPixels / 480f;
	}

	public static float dpToPx(int dp) {
		// Density times dp, so density 2.0 and 10 dp give 20.0 pixels.
		return metrics.density * dp;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static void openWebView(Context context, final String url, boolean needTitle, boolean isNativeLoad) {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("qunar.platform.kit", "qunar.platform.kit.webview.QWebActivity");
		intent.setComponent(cn);

		// The flags are added only when true, so the web activity sees a missing extra for false;
		// the URL is always sent.
		if (needTitle) {
			intent.putExtra("Key_ShowTitle", needTitle);
		}

		if (isNativeLoad) {
			intent.putExtra("Key_NativeLoadUrl", isNativeLoad);
		}

		intent.putExtra("Key_OpenUrl", url);

		context.startActivity(intent);
	}

	public static boolean launchApp(Context context, String packName) {
		boolean isstartact = false;

		final PackageManager packageManager = context.getPackageManager();
		PackageInfo pinfo;
		try {
			// Throws NameNotFoundException for a package that is not installed, which is caught
			// below and reported as false.
			pinfo = packageManager.getPackageInfo(packName, 0);

			final Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pinfo.packageName);

			List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
			// Only the first launcher activity found is started; a package without one returns
			// false.
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

			if (ri != null) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageName, className);

				intent.setComponent(cn);
				context.startActivity(intent);
				isstartact = true;

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isstartact = false;
		}

		return isstartact;
	}

	public static void writeFile(Context context, String fileName, String text) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file; the text is encoded with the platform
			// default charset, and failures are only printed.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(text.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean openFolder(Context context, String folderName) {
		boolean enable = false;
		AppFolderManager manager = AppFolderManager.getInstance();
		UpdateGroup group = manager.findFolder(context, folderName);
		if (group != null) {

			int folderID = group.position;
			// An empty folder is not opened and returns false; folderID comes from the group's
			// position field.
			if (!group.isEmpty()) {

				Intent intent = new Intent();
				ComponentName cn = new ComponentName("qunar.platform.kit", "qunar.platform.kit.mine.FolderAppsActivity");
				intent.setComponent(cn);

				intent.putExtra("Key_OpenFolderID", folderID);
				intent.putExtra("Key_OpenFolderName", folderName);

				context.startActivity(intent);

				enable = true;
			}
		}
		return enable;
	}

	/**
	 * True only when a process named qunar.platform.kit is at foreground importance; a null
	 * process list gives false.
	 */
	private static boolean isAppInForeground() {

		ActivityManager am = (ActivityManager) ServiceBootstrap.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procs) {
				if (runningAppProcessInfo.processName.equals("qunar.platform.kit")) {
					if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;

	}

	public static void showWirelessDialog(Context context) {
		// The dialog is skipped entirely unless that process is in the foreground.
		if (!isAppInForeground()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.wireless_info);
		builder.setTitle(R.string.wireless_title);

		// The positive button opens wireless settings; the negative one just dismisses.
		builder.setPositiveButton(R.string.wireless_view, new WirelessSettingsListener());
		builder.setNegativeButton(R.string.cancel, new DismissListener());

		AlertDialog alert = builder.create();
		alert.show();

	}

}

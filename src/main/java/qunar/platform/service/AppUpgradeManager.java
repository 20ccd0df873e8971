/*
 * Reads a cached upgrade descriptor from the private file update.data, refreshes it over the
 * network when it is over a day old, and decides whether to offer or force an upgrade.
 * readUpdateFile fills the shared fields needUpgrade, forceUpgrade, latestVersionCode,
 * upgradeInfo, apkUrl and md5, which the query, download, install and dialog methods then read.
 * init must run first because every path uses the stored context.
 */
package qunar.platform.service;

import qunar.platform.kit.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import qunar.platform.app.AppUtils;
import qunar.platform.app.DownloadManager;
import qunar.platform.app.DownloadResult;
import qunar.platform.app.ServiceBootstrap;
import qunar.platform.kit.DownloadErrorCode;

public class AppUpgradeManager {

	private static AppUpgradeManager instance;
	Context context;
	private boolean initialized = false;

	private boolean needUpgrade = false;
	private boolean forceUpgrade = false;
	int latestVersionCode;
	private String upgradeInfo;
	private String apkUrl;
	private String md5;
	
	public static synchronized AppUpgradeManager getInstance() {
		if (instance == null) {
			instance = new AppUpgradeManager();
		}

		return instance;
	}
	
	Handler handler = null;
	
	/**
	 * Only the first call after construction or release stores the context and handler; every call
	 * still runs the age check, which may start a background refresh.
	 */
	public void init(Context ctx, Handler h) {
		if (!initialized) {
			initialized = true;
			context = ctx;
			handler = h;
		}
		
		checkUpdateFileAge();
	}
	
	public void release()
	{
		initialized = false;
		handler = null;
	}
	

	/**
	 * Re-reads update.data on each call. The result is true only when the latest version code is
	 * strictly above the SettingsPrefs minimum, so latest 120 with minimum 120 gives false
	 * whatever needUpgrade holds.
	 */
	public boolean needsUpgrade() {
		readUpdateFile();
		int minVer =SettingsPrefs.getMinUpdateVerCode(context);
		if(latestVersionCode<=minVer)
			return false;
		else
			return needUpgrade;
	}
	
	/**
	 * latestVersionCode is 0 until update.data has been read, so this is false before then.
	 */
	public boolean isCurrentVersionOld() {
		int cur = ServiceBootstrap.getVersionCode();
		return cur < latestVersionCode;  
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}
	
	boolean upgrading = false;

	public void startUpgrade(boolean forceUpg) {
		ActionItem item = new ActionItem(this, apkUrl, md5, forceUpg);
		ApkDownloadTask task = new ApkDownloadTask(this);
		task.execute(new ActionItem[] { item });
		upgrading = true;
		NotificationHelper.getInstance().showNotice();
	}

	private void readUpdateFile() {
		InputStream in = null;
		boolean suc = false;
		try {
			in = context.openFileInput("update.data");
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] cbuff = new byte[1024];
			int count = -1;

			// read returns -1 at end of stream, so an exit with count below zero means the whole
			// file was copied.
			while ((count = in.read(cbuff)) > 0) {
				buff.write(cbuff, 0, count);
			}

			if (count < 0) {
				String res = buff.toString("utf-8");
				JSONObject jobj = new JSONObject(res);
				needUpgrade = jobj.getString("needUpgrade").equalsIgnoreCase(
						"true");
				suc = true;

				// suc is already true here, so a failure in this block keeps the file. The apk
				// value is read as a string and parsed again as its own object, and its fields
				// default to empty or 0.
				if (needUpgrade) {
					String apk = jobj.getString("apk");
					JSONObject jobj3 = new JSONObject(apk);
					apkUrl = jobj3.optString("url");
					upgradeInfo = jobj3.optString("upgradeInfo");
					md5 = jobj3.optString("md5");
					latestVersionCode = jobj3.optInt("pkgVerCode");
					forceUpgrade = jobj.getString("forceUpgrade").equalsIgnoreCase("true");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// a file that could not be parsed is dropped
			if (!suc) {
				context.deleteFile("update.data");
			}
		}
	}

	private void checkUpdateFileAge() {
		File file = context.getFileStreamPath("update.data");
		// lastModified is 0 when the file is missing, so a missing file always counts as stale;
		// 24*3600*1000 is one day in milliseconds.
		long age = file.lastModified();
		if (System.currentTimeMillis() - age > 24*3600*1000) {
			requestUpdateInfo(false);
		}
	}

	

	/**
	 * Sends the installed version code and saves the reply as update.data; the code sent is 0 if
	 * the package lookup fails. Only sync passes an UpdateListener.
	 */
	public void requestUpdateInfo(boolean sync) {
		PackageManager pm = context.getPackageManager();
		int ver = 0;
		if (pm != null) {
			try {
				ver = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		UpdateListener listener = null;
		if (sync) {
			listener = new UpdateListener(this);
		}

		String updateUrl = String.format("http://client.updates.example/app/upgrade?pkgVerCode=%s", ver);
		DownloadManager.startDownload(
				updateUrl,
				"update.data", listener, true);
	}
	
	void reportUpdateResult(boolean downloaded, String path) {
		NotificationHelper.getInstance().showUpdateNotice(downloaded, path);
	}	
	
	void onUpgradeProgressUpdate(int progress) {
		NotificationHelper.getInstance().showCountNotice(progress);
	}
	
	/**
	 * Only for forced upgrades: shows a toast while a download runs, otherwise installs
	 * selfupdate_<md5> when it exists and its MD5 matches. Returns false when nothing was shown or
	 * installed.
	 */
	public boolean installSelfUpdate() {
		if (forceUpgrade) {
			if (upgrading) {
				Toast.makeText(context, "正在升级", Toast.LENGTH_LONG).show();
				return true;
			}
			
			String path = "selfupdate_" + md5;
			
			DownloadResult dresult = DownloadManager.checkFile(context, path);
			if (dresult.error == DownloadErrorCode.DownErr_Exist
					&& md5.equalsIgnoreCase(DownloadManager
							.md5OfFile(dresult.path))) {
				AppUtils.installApk(context, dresult.path);
				NotificationHelper.getInstance().showUpdateNotice(true, dresult.path);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * needsUpgrade runs first so the fields reflect the file. A non-cancelable forced dialog
	 * appears when the build is older and forceUpgrade is set; otherwise an optional dialog
	 * appears when an upgrade is offered and hints are on, or the build is older and forceReboot
	 * is set. hasNewVersion only picks the button text.
	 */
	public void showUpgradeDialog(Context ctx, boolean hasNewVersion, final boolean forceReboot) {
		boolean ok = needsUpgrade();
		int resId = hasNewVersion?R.string.Service_Infinstall:R.string.Service_InfAskInstall;
		boolean force = isCurrentVersionOld();
		if (!force && forceReboot)
			Toast.makeText(this.context,R.string.Dialog_NoNewVersion,
					Toast.LENGTH_LONG).show();
		if (force && forceUpgrade) {
			AlertDialog.Builder b2 = new AlertDialog.Builder(
					ctx);
			b2.setMessage(R.string.Dialog_ForceUpgradeInformation);
			b2.setTitle(R.string.Dialog_NewVersionFound);
			b2.setCancelable(false);
			b2.setPositiveButton(R.string.Dialog_NowDownload,
					new ConfirmClickListener(this));
			b2.setNegativeButton(R.string.Dialog_Later,
					new LaterClickListener(this));
			AlertDialog dialog = b2.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else if ((ok && SettingsPrefs.isHintUpdate(ctx)) ||( force && forceReboot)) {
			AlertDialog.Builder b2 = new AlertDialog.Builder(
					ctx);
			b2.setMessage(getUpgradeInfo());
			b2.setTitle(R.string.Dialog_NewVersionFound);
			b2.setCancelable(false);
			b2.setPositiveButton(resId,
					new UpgradeClickListener(this));
			b2.setNegativeButton(R.string.Dialog_Later,
					new SkipVersionClickListener(this));
			AlertDialog dialog = b2.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

}

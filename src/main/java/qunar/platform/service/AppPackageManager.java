/*
 * Singleton cache of installed non-system packages, keyed by package name and kept current by
 * package broadcast callbacks. init stores the context once and starts InstalledAppsLoadTask in
 * the background. While installedPackages is null, getPackageInfo returns null and the onPackage
 * handlers do nothing. Each addition, replacement or removal updates the map, informs
 * AppFolderManager and DownloadAppService, and then notifies every registered PkgChangeListener
 * with the bare package name.
 */
package qunar.platform.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import qunar.platform.app.Logger;

public class AppPackageManager {
	private static AppPackageManager instance = null;

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized AppPackageManager getInstance() {
		if (instance == null) {
			instance = new AppPackageManager();
		}
		return instance;
	}

	private Context context;
	HashMap installedPackages = null;

	private boolean initialized = false; // 是否初始化完毕

	/**
	 * A HashSet, so adding the same listener twice registers it once, and the notification order
	 * is unspecified.
	 */
	private HashSet listeners = new HashSet();

	public void addListener(PkgChangeListener list) {
		listeners.add(list);
	}

	public void removeListener(PkgChangeListener list) {
		listeners.remove(list);
	}

	void notifyListeners(String package_name) {
		Iterator itor;
		PkgChangeListener list;
		Logger.verbose("AppPackageMgr", "---------NotifyAppPkgChange Enter----------");
		for (itor = listeners.iterator(); itor.hasNext(); ) {
			list = (PkgChangeListener) itor.next(); // get items
			list.NotifyPkgChange(package_name);
		}

	}

	public void init(Context context) {
		// The flag makes init run once: later calls, even with a different context, neither
		// replace the context nor reload.
		if (!initialized) {
			this.context = context;
			initialized = true;
			loadPackages(context);
		}
	}

	public HashMap getInstalledPackages() {
		return installedPackages;
	}

	public PackageInfo getPackageInfo(String packageName) {
		return installedPackages != null ? (PackageInfo) installedPackages
				.get(packageName) : null;
	}

	/**
	 * Loads the installed packages in the background.
	 *
	 * @param context context used to query the packages.
	 */
	private void loadPackages(Context context) {
		(new InstalledAppsLoadTask(this)).execute(new Context[]{context});
	}

	HashMap queryInstalledApps(Context context) {
		HashMap installedPackages = new HashMap();
		Logger.verbose("AppPackageMgr", "-----begin get all apps -----");
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			// Keeps only packages without FLAG_SYSTEM, so preinstalled system apps never enter the
			// map.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				installedPackages.put(packageInfo.packageName, packageInfo);
			}
		}

		Logger.verbose("AppPackageMgr", "-----end get all apps -----");
		return installedPackages;
	}

	/**
	 * Broadcast data strings look like package:com.example.app; splitting on the colon gives two
	 * parts and the second is returned. Any other shape gives null.
	 */
	public String extractPackageName(String s) {
		String[] sPackge = s.split(":");
		if (sPackge.length == 2) {
			return sPackge[1];
		} else {
			return null;
		}
	}

	public void onPackageAdded(String s) {
		String pName = extractPackageName(s);
		if (installedPackages != null) {
			PackageManager pm = context.getPackageManager();
			try {
				// If the package is not found, the exception is printed and the map is unchanged,
				// but the folder, download and listener updates still run.
				PackageInfo pInfo = pm.getPackageInfo(pName, 0);
				installedPackages.put(pName, pInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			AppFolderManager.getInstance().onFolderUpdated(pName);
			DownloadAppService.getInstance().clearDownloadFile(pName);

			notifyListeners(pName);
		}
	}


	public void onPackageRemoved(String s) {
		String pName = extractPackageName(s);
		if (installedPackages != null) {
			installedPackages.remove(pName);
			AppFolderManager.getInstance().onFolderDeleted(pName);
			DownloadAppService.getInstance().removeTask(pName);
			notifyListeners(pName);
		}
	}

	/**
	 * A replacement refreshes the stored PackageInfo exactly as an addition does.
	 */
	public void onPackageReplaced(String s) {
		onPackageAdded(s);
	}
}

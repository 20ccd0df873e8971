/*
 * Keeps app download tasks in memory, saves each through DownloadTaskDbHelper, and starts a new
 * download only when no task is in Down_Ing. taskList keeps insertion order and taskMap indexes
 * the same objects by package name, so both must change together. Adding, pausing, resuming and
 * finishing a task update its DownloadState, write it to the database, notify the registered
 * listener holders, and then start the next waiting task, so downloads run one after another. init
 * must run once with a context before the other methods.
 */
package qunar.platform.service;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import qunar.platform.app.FileUtil;
import qunar.platform.app.Logger;
import qunar.platform.app.Md5Util;

public class DownloadAppService {
	private static DownloadAppService instance;
	Context context=null;
	private Toast toast;
	/**
	 * Insertion order; startNextWaiting and getPendingTasks scan tasks in this order.
	 */
	private ArrayList taskList = new ArrayList(4);
	private HashMap taskMap = new HashMap();

	/**
	 * DownloadListenerHolder entries; addListener checks identity, so each listener is held at
	 * most once.
	 */
	private ArrayList listeners = new ArrayList(4);
	public DownloadTaskDbHelper dbHelper = null;
	private boolean initialized = false;

	DownloadAppService() {

	}

	synchronized public static DownloadAppService getInstance() {
		if (DownloadAppService.instance == null) {
			DownloadAppService.instance = new DownloadAppService();
		}

		return DownloadAppService.instance;
	}

	/**
	 * Runs once. Tasks saved as Down_Ing are reset to Down_Init because nothing is downloading
	 * right after loading.
	 */
	public void init(Context ctx) {
		if (initialized) {
			return;
		}

		initialized = true;
		context=ctx;
		dbHelper = new DownloadTaskDbHelper(ctx);
		ArrayList tasks = dbHelper.loadAllTasks();
		for (Iterator iter = tasks.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			if (item.getState() == DownloadState.Down_Ing) {
				item.setState(DownloadState.Down_Init);
			}
			taskList.add(item);
			taskMap.put(item.packageName, item);
		}
	}

	public void addListener(DownloadListener listener, boolean wantsProgress) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			DownloadListenerHolder holder = (DownloadListenerHolder) iter.next();
			if (holder.listener == listener) {
				return;
			}
		}

		listeners.add(new DownloadListenerHolder(this, listener, wantsProgress));
	}

	public void removeListener(DownloadListener listener) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			DownloadListenerHolder holder = (DownloadListenerHolder) iter.next();
			if (holder.listener == listener) {
				listeners.remove(holder);
				return;
			}
		}
	}
	
	/**
	 * One Toast object is reused, so a new message replaces the text on screen instead of queueing
	 * behind it.
	 */
	public void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

		} else {
			toast.setText(message);
		}

		toast.show();
	}


	/**
	 * Deletes the saved APK but keeps the task in memory and in the database.
	 */
	public void clearDownloadFile(String packageName) {
		if (taskMap.containsKey(packageName)) {
			DownloadTaskItem item = (DownloadTaskItem) taskMap.get(packageName);
			if (item != null) {
				FileUtil.deleteFile(item.savePath);
			}

			notifyListChange(packageName, true, false);
		}
	}

	/**
	 * Only downloaded or installed tasks are deleted and taken out of their folder; in other
	 * states the task stays and is just rewritten to the database.
	 */
	public void removeTask(String packageName) {
		if (taskMap.containsKey(packageName)) {
			DownloadTaskItem item = (DownloadTaskItem) taskMap.get(packageName);
			if (item.getState() == DownloadState.Down_OK
					|| item.getState() == DownloadState.Down_Setuped) {
				deleteTask(packageName);
				AppFolderManager.getInstance().removeApp(packageName);
			}

			dbHelper.updateTask(item);
			notifyListChange(packageName, true, false);
		}
	}

	/**
	 * Returns 0 when the package is known and downloading, 1 when it is known in any other state,
	 * and 3 when it is unknown; callers treat any non-zero value as addable.
	 */
	protected int getTaskStatus(DownloadTaskItem item) {
		int result = 0;

		if (taskMap.containsKey(item.packageName)) {
			if (((DownloadTaskItem) taskMap.get(item.packageName)).getState() == DownloadState.Down_Ing) {
				result = 0;
			} else {
				result = 1;
			}
		} else {
			result = 3;
		}

		return result;
	}

	/**
	 * Status 3 registers the item in memory, while for a known package the existing entry is kept.
	 * The row is saved as Down_Ing0, which getPendingTasks treats as queued after a reload;
	 * callers then set Down_Waiting in memory.
	 */
	protected boolean enqueueTask(DownloadTaskItem item, int status) {
		item.setState(DownloadState.Down_Waiting);

		if (3 == status) {
			if (!taskMap.containsKey(item.packageName)) {
				taskMap.put(item.packageName, item);
				taskList.add(item);
			}
		}

		// Icon file names come from the package md5 and from an MD5 of the folder background URL.
		item.targetPath = (new StringBuilder("appicon_"))
				.append(item.md5).toString();
		item.folderIconPath = (new StringBuilder(
				"appfolderbk_")).append(
				(new Md5Util()).md5(item.folderUrl)).toString();
		item.setState(DownloadState.Down_Ing0);

		return dbHelper.insertTask(item);
	}

	/**
	 * Registers an app that is already installed, saved as Down_Setuped so it is not downloaded.
	 */
	public boolean addSetupedTask(DownloadTaskItem task) {
		if (!taskMap.containsKey(task.packageName)) {
			taskMap.put(task.packageName, task);
			taskList.add(task);
		}

		task.targetPath = (new StringBuilder("appicon_"))
				.append(task.md5).toString();
		task.folderIconPath = (new StringBuilder(
				"appfolderbk_")).append(
				(new Md5Util()).md5(task.folderUrl)).toString();
		task.setState(DownloadState.Down_Setuped);

		return dbHelper.insertTask(task);
	}

	/**
	 * Starts the item only when no task is Down_Ing; otherwise it waits until startNextWaiting
	 * resumes it.
	 */
	protected void startDownload(DownloadTaskItem item) {
		boolean needStart = false;

		if (countActive(false) < 1) {
			item.setState(DownloadState.Down_Ing);
			needStart = true;
		}

		if (needStart) {
			item.downloadTask = new DownloadTask(this);
			DownloadTask task = item.downloadTask;
			task.item = item;
			DownloadTaskItem ainfos[] = {
				item
			};
			task.execute(ainfos);
		}
	}

	/**
	 * Returns 0 when the item was queued or started, and 1 when that package is already
	 * downloading; the toast is shown in both cases.
	 */
	public int tryAddTask(DownloadTaskItem item) {
		showToast(context.getString(R.string.Service_WillDownload, item.label));
		int status = getTaskStatus(item);

		if (status != 0) {
			AppFolderManager.getInstance().addApp(item, false);

			enqueueTask(item, status);
			item.setState(DownloadState.Down_Waiting);

			notifyListChange(item.packageName, true, false);
			startDownload(item);
			return 0;
		}

		return 1;
	}

	public void enqueueTasks(ArrayList list) {
		if (list == null) {
			return;
		}

		if (list.size() == 0) {
			return;
		}

		ArrayList adds = new ArrayList();

		// All inserts share one transaction, and endTransaction always marks it successful.
		dbHelper.beginTransaction();

		// 数据库插入
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			int status = getTaskStatus(item);

			if (status != 0) {
				enqueueTask(item, status);
				item.setState(DownloadState.Down_Waiting);

				adds.add(item);
			}
		}

		AppFolderManager.getInstance().addApps(adds);
		dbHelper.endTransaction();

		// 统一驱动下载
		for (Iterator iter = adds.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			startDownload(item);
		}

		// 统一通知更新UI
		for (Iterator iter = adds.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			notifyListChange(item.packageName, false, false);
		}

		NotificationHelper.getInstance().refreshNotifications();
	}

	/**
	 * pauseTask runs first to cancel the download and start the next waiting task. The map is
	 * keyed exactly, while the list match ignores case.
	 */
	public void deleteTask(String packageName) {
		pauseTask(packageName);

		DownloadTaskItem item = (DownloadTaskItem) taskMap.get(packageName);
		taskMap.remove(packageName);

		for (int i = 0; i < taskList.size(); i++) {

			if ((((DownloadTaskItem) taskList.get(i)).packageName)
					.equalsIgnoreCase(packageName)) {
				taskList.remove(i);
				break;
			}
		}

		if (item != null) {
			item.setState(DownloadState.Down_Init);
			dbHelper.deleteTask(packageName);
			FileUtil.deleteFile(item.savePath);
		}
		notifyListChange(packageName, true, false);
	}

	/**
	 * An unknown package does nothing. The cancelled task reference is cleared from the item.
	 */
	public void pauseTask(String packageName) {
		DownloadTaskItem item = (DownloadTaskItem) taskMap.get(packageName);
		if (item != null) {
			item.setState(DownloadState.Down_Pause);
			dbHelper.updateTask(item);

			if (item.downloadTask != null) {
				item.downloadTask.cancel(true);
				item.downloadTask = null;
			}

			notifyListChange(packageName, true, false);
			startNextWaiting();
		}
	}

	/**
	 * The package must be in taskMap. Writes Down_Ing0 so the task is pending after a reload, then
	 * sets Down_Waiting in memory and starts it only when nothing is Down_Ing.
	 */
	public void resumeTask(String packageName) {
		DownloadTaskItem item = (DownloadTaskItem) taskMap.get(packageName);
		item.targetPath = (new StringBuilder("appicon_"))
				.append(item.md5).toString();
		item.folderIconPath = (new StringBuilder(
				"appfolderbk_")).append(
				(new Md5Util()).md5(item.folderUrl)).toString();
		item.setState(DownloadState.Down_Ing0);
		dbHelper.updateTask(item);
		item.setState(DownloadState.Down_Waiting);

		boolean needStart = false;
		if (countActive(false) < 1) {
			item.setState(DownloadState.Down_Ing);
			needStart = true;
		}

		if (needStart) {
			item.downloadTask = new DownloadTask(this);
			DownloadTask task = item.downloadTask;
			task.item = item;
			DownloadTaskItem ainfos[] = {
				item
			};
			task.execute(ainfos);
		}
		notifyListChange(packageName, true, false);
	}

	void updateProgress(DownloadTaskItem task, int pro) {
		task.progress = pro;
		Logger.verbose("DownloadAppSv", "UpdatePro " + task.packageName + " pro= " + pro);
		notifyListChange(task.packageName, false, true);
	}

	/**
	 * Saves the final state and shows a toast for a disk or network failure, then starts the next
	 * waiting task so the queue advances.
	 */
	void onDownloadFinished(boolean result, DownloadTaskItem task) {
		task.downloadTask = null;
		dbHelper.updateTask(task);

		DownloadState err = task.getState();
		if (err == DownloadState.Down_DiskFail
				|| err == DownloadState.Down_NetFail) {
			String text = (err == DownloadState.Down_DiskFail) ? context
					.getString(R.string.Service_DownTaskFail_DiskFail, task.label)
					: ((err == DownloadState.Down_NetFail) ? context
							.getString(R.string.Service_DownTaskFail_NetFail, task.label)
							: context.getString(R.string.Service_DownTaskFail,
									task.label));
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}

		notifyListChange(task.packageName, true, false);

		startNextWaiting();
	}

	/**
	 * Progress-only notices reach only the holders that asked for progress, and all other notices
	 * reach every holder. bLocalRefresh also refreshes the notifications.
	 */
	void notifyListChange(String appName, boolean bLocalRefresh,
			boolean bProgressOnly) {
		Logger.verbose("DownloadAppSv", "---------NotifyListChange Enter----------");
		Iterator iter = listeners.iterator();

		do {

			if (!iter.hasNext()) {
				break;
			}

			DownloadListenerHolder holder = (DownloadListenerHolder) iter.next();
			if (!bProgressOnly || holder.wantsProgress) {
				holder.listener.NotifyDownChange(appName, bProgressOnly);
			}

		} while (true);

		if (bLocalRefresh) {
			NotificationHelper.getInstance().refreshNotifications();
		}
	}

	void updateTaskInDb(DownloadTaskItem info) {
		dbHelper.updateTask(info);
	}

	public DownloadTaskItem getTask(String packageName) {
		if (taskMap != null) {
			return (DownloadTaskItem) taskMap.get(packageName);
		}

		return null;
	}

	/**
	 * Returns a snapshot of the Down_Ing0 tasks, so resumeAll and pauseAll can change states
	 * without disturbing the scan.
	 */
	public ArrayList getPendingTasks() {
		ArrayList pendings = new ArrayList(4);

		for (Iterator iter = taskList.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			if (item.getState() == DownloadState.Down_Ing0) {
				pendings.add(item);
			}
		}

		return pendings;
	}

	public void resumeAll() {
		ArrayList pendings = getPendingTasks();

		for (Iterator iter = pendings.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			resumeTask(item.packageName);
		}

	}

	public void pauseAll() {
		ArrayList pendings = getPendingTasks();

		for (Iterator iter = pendings.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			pauseTask(item.packageName);
		}

	}

	public void attachContext(Context context) {
		
	}

	/**
	 * Down_Ing always counts, and Down_Waiting counts only with the flag: one downloading and two
	 * waiting give 1 with false and 3 with true.
	 */
	public int countActive(boolean bRegardWaitingAsActive) {
		int count = 0;

		for (Iterator iter = taskList.iterator(); iter.hasNext();) {
			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			if (item.getState() == DownloadState.Down_Ing) {
				count++;
			} else if (item.getState() == DownloadState.Down_Waiting
					&& bRegardWaitingAsActive) {
				count++;
			}

		}

		return count;
	}

	/**
	 * Resumes only the first Down_Waiting task in list order; resumeTask starts it only if nothing
	 * is still Down_Ing.
	 */
	public void startNextWaiting() {
		Iterator iter = taskList.iterator();

		do {
			if (!iter.hasNext()) {
				break;
			}

			DownloadTaskItem item = (DownloadTaskItem) iter.next();
			if (item.getState() == DownloadState.Down_Waiting) {
				resumeTask(item.packageName);
				break;
			}
		} while (true);
	}

	/**
	 * If the item's folder exists, the item is added as installed and listeners get a
	 * progress-only notice; otherwise it is added once to the folder manager's pending apps.
	 */
	public void loadExistingApp(DownloadTaskItem item) {
		Log.d("DownloadAppSv", "load1ExistApp");
		if (AppFolderManager.getInstance().findFolderByName(item.folderName) != null) {
			AppFolderManager.getInstance().addApp(item, false);
			addSetupedTask(item);

			notifyListChange(item.packageName, false, true);
		} else {
			if (!AppFolderManager.getInstance().getPendingApps().contains(item)) {
				AppFolderManager.getInstance().getPendingApps().add(item);
			}
		}
	}
}

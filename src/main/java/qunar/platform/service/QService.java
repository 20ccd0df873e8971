/*
 * Service that registers itself with DownloadAppService on creation and unregisters on
 * destruction. On every download notification it asks ServiceBootstrap to stop when idle, whatever
 * the message type or result. Binding returns null.
 */
package qunar.platform.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import qunar.platform.app.Logger;
import qunar.platform.app.ServiceBootstrap;

public class QService extends Service implements DownloadListener {

	public QService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.verbose("QService", "ONBIND");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadAppService.getInstance().addListener(this,false);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		DownloadAppService.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void NotifyDownChange(String msg_type, boolean result) {
		ServiceBootstrap.stopIfIdle();
	}

}

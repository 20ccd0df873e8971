package qunar.platform.kit.webview;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import qunar.platform.R;
import qunar.platform.app.Logger;
import qunar.platform.app.NetworkUtil;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;

public final class QWebView$JSInterface{
	final QWebView webView;

	QWebView$JSInterface(QWebView webView, QWebView view) {
		this.webView = webView;
		mstrJsCode = "$.app.changeSoftState";
	}
	
	//log 接口
	public final void log(String str){
		Logger.verbose("QWebView web log ", "web log--:" + str);
	}

	
	String mstrJsCode;
	
	public final void softRegister(final String strTemp,String strTempJs){
		Logger.verbose("QWebView softRegister ", strTemp + " --- " + strTempJs);
		webView.mbRegister = true;
		mstrJsCode = strTempJs;
		DownloadTaskItem item = AppWebViewClient.parseAppInfo(strTemp);
		item = AppWebViewClient.addAppItem(item);
		ChangeBtnStat(item.packageName,item.versionCode,item);
	}
	
	void ChangeBtnStat(String appsign, int downvercode, DownloadTaskItem item2){
		
		DownloadTaskItem dti = DownloadAppService.getInstance().getTask(appsign);
		int downstat = -1;
		PackageInfo pi = AppPackageManager.getInstance().getPackageInfo(appsign);
		
		if (dti!=null){
			
			DownloadState ds = dti.checkDownloadState();
			
			String strTemp = "javascript:";
			switch(ds){
			case Down_Init:
				downstat = 0;
				break;
			case Down_Ing:
			case Down_Waiting:
				downstat = 1;
				strTemp +="$.app.showDownloadProcess('" + appsign + "','" + dti.fileSize + "%')";
				webView.loadJsUrl(strTemp);
				break;
			case Down_OK:
				downstat = 3;
				break;
			case Down_Setuped:
				if (pi!=null && downvercode > pi.versionCode){
					downstat = 4;										
				}else{
					downstat = 6;
				}
				if (webView.mQWebviewClient!=null&&item2!=null)
					webView.mQWebviewClient.addAppItem(item2);
				break;
			case Down_NetFail:
			case Down_DiskFail:
			case Down_Pause:
				downstat = 7;
				break;
			default:
				downstat = -1;
				break;
			}
			
			if(downstat!=-1 && downstat!=1){//非下载中，且正常情况下
				strTemp += mstrJsCode + "('" + appsign + "','" + downstat + "')";								
				webView.loadJsUrl(strTemp);
			}

		}else if (pi!=null){//安装了
			String strTemp = "javascript:";
			if (downvercode > pi.versionCode){
				downstat = 4;
			}else{
				downstat = 6;
			}
			strTemp += mstrJsCode + "('" + appsign + "','" + downstat + "')";								
			webView.loadJsUrl(strTemp);	
			if (webView.mQWebviewClient!=null&&item2!=null)
				webView.mQWebviewClient.addAppItem(item2);
		}else{
			
			String strTemp = "javascript:";
			downstat = 0;
			strTemp += mstrJsCode + "('" + appsign + "','" + downstat + "')";								
			webView.loadJsUrl(strTemp);	
			}
		}
	
	public final void download_app(String appsign) {
		Logger.verbose("QWebView", "download_app:" + appsign);
		if (webView.mQWebviewClient!=null)
		{
			Runnable runnable = new DownloadRunnable(this, appsign);
			webView.mHandler.post(runnable);
		}
	}

	
	public final void download_all(String appsigns){
		AlertDialog.Builder b3 = new AlertDialog.Builder(webView.getContext());
		b3.setMessage(R.string.app_confirm_dl);
		b3.setTitle(R.string.app_privileges_title);
		b3.setPositiveButton(R.string.app_confirm,new DownloadAllClickListener(this, appsigns));
		b3.setNegativeButton(R.string.app_cancel, new DismissClickListener(this));
		if (!NetworkUtil.isWifi(webView.getContext()))
		{
			b3.create().show();
		}
		else
		{
			download_all_ex(appsigns);
		}
	}
	final void download_all_ex(String appsigns) {
		Logger.verbose("QWebView", "download_all:" + appsigns);
		if (webView.mQWebviewClient!=null){
			Runnable runnable = new DownloadAllRunnable(this, appsigns);
			webView.mHandler.post(runnable);
		}
	}
	
	public final void install_app(final String appsign) {
		Logger.verbose("QWebView", "install_app:" + appsign);
		if (webView.mQWebviewClient!=null){
			webView.mHandler.post(new InstallRunnable(this, appsign));
		}
	}
	
	public final void open_app(String appsign) {
		Logger.verbose("QWebView", "open_app:#packagename="+appsign);
		
		if (webView.mQWebviewClient!=null)
		{
			Runnable runnable = new OpenAppRunnable(this, appsign);
			webView.mHandler.post(runnable);
		}
	}

}

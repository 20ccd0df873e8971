/*
 * Hosts the app's web pages and a JavaScript bridge named "appclient" through which they query and
 * drive app downloads. Each load resets the bridge registration and shows a waiting overlay.
 * Client callbacks hide the overlay once content has height, or when a load is forced or fails.
 * The view listens to the download service and package manager; once a page has registered, it
 * pushes app states back into the page as javascript: URLs. MyDestroy must be called to remove
 * these listeners.
 */
package qunar.platform.kit.webview;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import qunar.platform.app.NetworkUtil;
import qunar.platform.kit.R;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import qunar.platform.app.DeviceInfo;
import qunar.platform.app.Logger;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadListener;
import qunar.platform.service.PkgChangeListener;

public class QWebView extends WebView implements View.OnLongClickListener,WebPageListener,PkgChangeListener,DownloadListener{
	/**
	 * URL treated as the history root; canGoBack answers false while it is shown.
	 */
	private String mstrFirstUrl;
	// the page shown, and the hosts of the app's own pages: only those may call the bridge
	volatile String pageUrl;
	static final List APP_HOSTS = Arrays.asList(new String[] { "client.travel.example", "api.search.example", "service.example" });
	private WaitingCamel mWaitingLayout;
	Handler mHandler = new Handler();
	/**
	 * Becomes true only after an app page calls softRegister, and is cleared on every load. State
	 * pushes are sent only while it is set.
	 */
	boolean mbRegister = false;
	private JSInterface mlocalJSInterface;
	ProgressChromeClient mChromeClient = new ProgressChromeClient(this);
	private static final String TAG = "QWebView";
	private static final boolean DEBUG = false;
	private QWebViewJsListener mListener ;
	AppWebViewClient mQWebviewClient;
	
	public QWebView(Context context,  AttributeSet attrs) {
		super(context, attrs);
	 Init(context);
	}
	
	public QWebView(Context context) {
		super(context);
		Init(context);
	}

	private void Init(Context context) {
		
		this.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);		
		
		mQWebviewClient = new AppWebViewClient(this,context);
		setWebViewClient(mQWebviewClient);
		setWebChromeClient(mChromeClient);
		mlocalJSInterface = new JSInterface(this, this);
		// Exposed to page script as window.appclient; any loaded page can call its public methods,
		// so each action checks fromAppPage.
		addJavascriptInterface(mlocalJSInterface, "appclient");
		// These singletons keep a reference to the view until MyDestroy removes it.
		DownloadAppService.getInstance().addListener(this,true);
		AppPackageManager.getInstance().addListener(this);
		mWaitingLayout = new WaitingCamel(context);
		addView(mWaitingLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		mQWebviewClient.setPageListener(this);
		setOnLongClickListener(this);
	}
	// override canGoBack
	@Override
	public boolean canGoBack(){
		
		// Back is refused whenever the current URL equals the root, ignoring case, even if history
		// holds pages loaded before it.
		boolean bRet = super.canGoBack();
		
		if (bRet){
			String tempurl = getUrl();
			if (mstrFirstUrl!=null && mstrFirstUrl.equalsIgnoreCase(tempurl)){
				bRet = false;
			}
		}
		return bRet;
	}
	
	
	
	@Override
	public void loadUrl(String url){
		// A plain load never changes the history root.
		loadUrl(url,false);
	}
	
	
	public void loadUrl(String url,boolean mbFirstLoadPage ){
		mbRegister = false;
		this.clearView();
		this.pageUp(true);
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
		// Device parameters are appended, and both stored URLs keep the appended form.
		String urlNotNull = DeviceInfo.appendParams(url);
		if (mbFirstLoadPage){
			mstrFirstUrl = urlNotNull;
		}
		// Set before the load starts, so bridge checks use the new host from this point on.
		pageUrl = urlNotNull;
		super.loadUrl(urlNotNull);
	}

	/**
	 * Loads the URL as given and always makes it the history root.
	 */
	public void loadUrlNative(String url ){
		
		mbRegister = false;
		clearView();
		pageUp(true);
		
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
		mstrFirstUrl = url;		
		pageUrl = url;
		super.loadUrl(url);
	}
	
	
	/**
	 * Runs javascript: URLs through the base load, skipping the reset, overlay and URL
	 * bookkeeping, so pageUrl and registration survive.
	 */
	public void loadJsUrl(String url) {
		try {
			super.loadUrl(url);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			if(!this.isFocused()){
				requestFocus();
			}
		return super.onTouchEvent(event);
	}

	@Override
	public void NotifyDownChange(String appsign, boolean packagename) {
		
		if (mbRegister)
		{
			// Version 0 means an installed app reports 6 rather than the upgrade state 4.
			mlocalJSInterface.ChangeBtnStat(appsign, 0, null);
		}
		
	}

	@Override
	public void NotifyPkgChange(String packageName) {
		Logger.verbose(TAG, "test NotifyPkgChange.............................");
		if (mbRegister)
		{
			mlocalJSInterface.ChangeBtnStat(packageName, 0, null);
		}
	}
	
	public void SetPageEventListener(QWebViewJsListener listener){
		mListener = listener;
	}
	
	@Override
	public void notifyPageBeginLoad() {
		
		// Navigations reported by the client reset registration too, so each new page must call
		// softRegister again.
		mbRegister = false;
		clearView();
		Logger.verbose(TAG, "test notifyPageBeginLoad.............................");
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
	}

	@Override
	public void notifyPageDelayFinished(boolean mbForce ) {
		
		// A forced finish skips the height check; otherwise the overlay stays up while content
		// height is 0.
		if (mbForce || getContentHeight() > 0){
			
			if (mWaitingLayout!=null)
				mWaitingLayout.setShow(false);
			if (mListener != null ){
				mListener.notifyPageFinished();				
			}
		}	
		
	}	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void notifyPageErr() {
		if (mWaitingLayout!=null)
		{
			mWaitingLayout.setShow(false);			
		}
	}	
	/**
	 * Hiding also stops loading; showing does not resume it.
	 */
	public void setShow(boolean bShow){
		
		if(bShow==true){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
			stopLoading();
		}
	}	
	
	/**
	 * Must be the last call on the view. Afterwards the client field is null, so the bridge's
	 * download, install and open actions do nothing.
	 */
	public void MyDestroy() {
		
		if (mQWebviewClient!=null)
		{
			mQWebviewClient.release();
		}
		
		mQWebviewClient = null;
		mlocalJSInterface = null;
		Logger.verbose(TAG, "=========MyDestroy========");
		DownloadAppService.getInstance().removeListener(this);
		AppPackageManager.getInstance().removeListener(this);
		mWaitingLayout.removeAllViews();
		mWaitingLayout.destroyDrawingCache();
		super.destroy();
	}
	
	@Override
	protected void finalize(){
		
		Logger.verbose(TAG, "finalize");
	}
	
	/**
	 * loadUrlNative would make the current page the root, so the saved root is put back
	 * afterwards.
	 */
	public void reloadWithNoUa(){
		String url = this.getUrl();
		String firstUrl = mstrFirstUrl;
		loadUrlNative(url);
		mstrFirstUrl = firstUrl;
	}
	
	public ImageView getCancelImageView(){
		return mWaitingLayout.getCamelImage();
	}
	
	public void startCamelAnim(){
		mWaitingLayout.startAnimation();
	}
	public void stopCamelAnim(){
		mWaitingLayout.stopAnimation();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Consuming every long click keeps the WebView's default long-press handling from running.
		return true;
	}


	/**
	 *  上层扩展的 JS 解析接口
	 *
	 */
	public  interface  QWebViewJsListener{
		void notifyPageFinished ();
	}

	/**
	 * Bridge object called from page script. mstrJsCode holds the name of the page function that
	 * receives state codes; softRegister replaces it.
	 */
	public static final class JSInterface{
		final QWebView webView;

		JSInterface(QWebView webView, QWebView view) {
			this.webView = webView;
			mstrJsCode = "$.app.changeSoftState";
		}
	
		//log 接口
		public final void log(String str){
			Logger.verbose("QWebView web log ", "web log--:" + str);
		}

	
		String mstrJsCode;

		private boolean fromAppPage() {
			// A null pageUrl becomes the text "null", which parses with no host, so no page passes
			// before the first load.
			String host = Uri.parse(String.valueOf(webView.pageUrl)).getHost();
			return host != null && APP_HOSTS.contains(host);
		}
	
		/**
		 * strTemp is an app description parsed by the client's helpers, and strTempJs is the page
		 * callback used for all later pushes. The app's state is sent right away.
		 */
		public final void softRegister(final String strTemp,String strTempJs){
			Logger.verbose("QWebView softRegister ", strTemp + " --- " + strTempJs);
			if (!fromAppPage()) return;
			webView.mbRegister = true;
			mstrJsCode = strTempJs;
			DownloadTaskItem item = AppWebViewClient.buildAppItem(AppWebViewClient.parseAppInfo(strTemp));
			ChangeBtnStat(item.packageName,item.versionCode,item);
		}
	
		/**
		 * Maps the task state to a code: Init 0, downloading or waiting 1, OK 3, installed 4 or 6,
		 * net, disk failure or pause 7, anything else -1. Installed gives 4 when downvercode
		 * exceeds the installed versionCode (12 against 10) and 6 otherwise (12 against 12).
		 */
		void ChangeBtnStat(String appsign, int downvercode, DownloadTaskItem item){
		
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
					// Progress is sent as showDownloadProcess(appsign, "45%"), for example; code 1
					// then skips the state call below.
					strTemp +="$.app.showDownloadProcess('" + appsign + "','" + dti.progress + "%')";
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
					// item is non-null only when called from softRegister, so only registrations
					// add the app to the client.
					if (webView.mQWebviewClient!=null&&item!=null)
						webView.mQWebviewClient.addAppItem(item);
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
				if (webView.mQWebviewClient!=null&&item!=null)
					webView.mQWebviewClient.addAppItem(item);
				strTemp += mstrJsCode + "('" + appsign + "','" + downstat + "')";								
				webView.loadJsUrl(strTemp);	
			}else{
			
				String strTemp = "javascript:";
				// Neither a task nor an installed package reports 0.
				downstat = 0;
				strTemp += mstrJsCode + "('" + appsign + "','" + downstat + "')";								
				webView.loadJsUrl(strTemp);	
				}
			}
	
		public final void download_app(String appsign) {
			Logger.verbose("QWebView", "download_app:" + appsign);
			if (webView.mQWebviewClient!=null && fromAppPage())
			{
				// Bridge calls arrive off the UI thread; posting to mHandler runs the action on
				// the thread that created the view.
				Runnable runnable = new DownloadRunnable(this, appsign);
				webView.mHandler.post(runnable);
			}
		}

	
		public final void download_all(String appsigns){
			if (!fromAppPage()) return;
			AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
			builder.setMessage(R.string.app_confirm_dl);
			builder.setTitle(R.string.app_privileges_title);
			builder.setPositiveButton(R.string.app_confirm,new DownloadAllClickListener(this, appsigns));
			builder.setNegativeButton(R.string.app_cancel, new DismissClickListener(this));
			// Off Wi-Fi, the user confirms through the dialog first and the positive button's
			// listener takes over. On Wi-Fi the download starts without asking.
			if (!NetworkUtil.isWifi(webView.getContext()))
			{
				builder.create().show();
			}
			else
			{
				download_all_ex(appsigns);
			}
		}
		/**
		 * Has no host check of its own and relies on its callers for it.
		 */
		final void download_all_ex(String appsigns) {
			Logger.verbose("QWebView", "download_all:" + appsigns);
			if (webView.mQWebviewClient!=null){
				Runnable runnable = new DownloadAllRunnable(this, appsigns);
				webView.mHandler.post(runnable);
			}
		}
	
		public final void install_app(final String appsign) {
			Logger.verbose("QWebView", "install_app:" + appsign);
			if (webView.mQWebviewClient!=null && fromAppPage()){
				webView.mHandler.post(new InstallRunnable(this, appsign));
			}
		}
	
		public final void open_app(String appsign) {
			Logger.verbose("QWebView", "open_app:#packagename="+appsign);
		
			if (webView.mQWebviewClient!=null && fromAppPage())
			{
				Runnable runnable = new OpenAppRunnable(this, appsign);
				webView.mHandler.post(runnable);
			}
		}

	}
}

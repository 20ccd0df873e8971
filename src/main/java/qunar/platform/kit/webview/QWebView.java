package qunar.platform.kit.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import qunar.platform.app.DeviceInfo;
import qunar.platform.app.Logger;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadListener;
import qunar.platform.service.PkgChangeListener;

public class QWebView extends WebView implements View.OnLongClickListener,WebPageListener,PkgChangeListener,DownloadListener{
	private String mstrFirstUrl;
	private WaitingCamel mWaitingLayout;
	Handler mHandler = new Handler();
	boolean mbRegister = false;
	private QWebView$JSInterface mlocalJSInterface;
	ProgressChromeClient mcb = new ProgressChromeClient(this);
	private static final String TAG = "QWebView";
	private static final boolean DEBUG = false;
	private QWebView$QWebViewJsListener mListener ;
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
		setWebChromeClient(mcb);
		mlocalJSInterface = new QWebView$JSInterface(this, this);
		addJavascriptInterface(mlocalJSInterface, "appclient");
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
		loadUrl(url,false);
	}
	
	
	public void loadUrl(String url,boolean mbFirstLoadPage ){
		mbRegister = false;
		this.clearView();
		this.pageUp(true);
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
		String urlNotNull = DeviceInfo.appendParams(url);
		if (mbFirstLoadPage){
			mstrFirstUrl = urlNotNull;
		}
		super.loadUrl(urlNotNull);
	}

	public void loadUrlNative(String url ){
		
		mbRegister = false;
		clearView();
		pageUp(true);
		
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
		mstrFirstUrl = url;		
		super.loadUrl(url);
	}
	
	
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
	
	public void SetPageEventListener(QWebView$QWebViewJsListener listener){
		mListener = listener;
	}
	
	@Override
	public void notifyPageBeginLoad() {
		
		mbRegister = false;
		clearView();
		Logger.verbose(TAG, "test notifyPageBeginLoad.............................");
		if (mWaitingLayout!=null)
			mWaitingLayout.setShow(true);
	}

	@Override
	public void notifyPageDelayFinished(boolean mbForce ) {
		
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
	public void setShow(boolean bShow){
		
		if(bShow==true){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
			stopLoading();
		}
	}	
	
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
	
	public void reloadWithNoUa(){
		String url = this.getUrl();
		loadUrlNative(url);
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
		return true;
	}

}

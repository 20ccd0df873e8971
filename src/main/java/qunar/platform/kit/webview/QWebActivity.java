/*
 * Hosts a full-screen web page. Its starting intent says whether to show the title bar, which URL
 * to open, and whether to load it unchanged or through the view's parameter-appending load. The
 * back key and back button both walk page history first and close the activity only when there is
 * none. Lifecycle calls drive the loading animation and analytics sessions, and onDestroy tears
 * down the view's listeners.
 */
package qunar.platform.kit.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import qunar.platform.kit.R;
import qunar.platform.app.MenuHelper;

public class QWebActivity extends Activity implements View.OnClickListener{
	protected QWebView webView;
	protected LinearLayout titleBar;
	protected Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (QWebView) findViewById(R.id.web_qweb);
		titleBar = (LinearLayout) findViewById(R.id.view_titlebar);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// The loading overlay's image shares this click handler, so tapping it acts as back.
		webView.getCancelImageView().setOnClickListener(this);
		Intent intent = getIntent();
		if (intent!=null){
			boolean isShowTitle = intent.getBooleanExtra("Key_ShowTitle", false);
			boolean isNativeLoadUrl = intent.getBooleanExtra("Key_NativeLoadUrl", false);
			titleBar.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
			// With the native flag the URL loads unchanged. Without it, device parameters are
			// appended and the page is marked as the history root, where canGoBack stops.
			loadStartUrl(intent.getStringExtra("Key_OpenUrl"),isNativeLoadUrl);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.SessionAnalytics.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Restarts the animation on every focus change, whether focus is gained or lost.
		webView.startCamelAnim();
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStop() {
		webView.stopCamelAnim();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		webView.MyDestroy();
		super.onDestroy();
	}
	protected void loadStartUrl(String startUrl,boolean mbNativeLoadUrl){
		if (webView!=null){
			if (mbNativeLoadUrl)
				webView.loadUrlNative(startUrl);
			else
				webView.loadUrl(startUrl,true);			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Uses the view's canGoBack override, so back never returns past the first page. From
		// there the key falls to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){ 
			webView.goBack();
			bRet= true;											
		}
		else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return MenuHelper.createMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		// Item id 2 reloads the current page without device parameters and keeps the history root.
		// Other items go to the shared menu helper.
		case 2:
			webView.reloadWithNoUa();
			bRet= true;			
			break;
		default:
			bRet= MenuHelper.onMenuItemSelected(this, item);
			break;
		}
		return bRet;
	}
	
	@Override
	public void onClick(View v) {
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			finish();
		}
	}
	
}

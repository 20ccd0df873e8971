package qunar.platform.kit.webview;

/**
 *  上层扩展的 JS 解析接口
 *
 */
public  interface  QWebView$QWebViewJsListener{
	void notifyPageFinished ();
}

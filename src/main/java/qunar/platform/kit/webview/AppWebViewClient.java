/*
 * Handles page events and link clicks for a QWebView, and runs the app download and install
 * commands passed to it as strings. Page callbacks forward load progress and errors to an optional
 * WebPageListener, record the current URL on the host view, and swap in a bundled error page on
 * failure. Command strings are parsed into key/value maps, turned into DownloadTaskItem objects,
 * and handed to the DownloadAppService singleton, which keeps one task per package name. Call
 * release() only after the WebView stops calling back, because most methods use the fields it
 * clears.
 */
package qunar.platform.kit.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import qunar.platform.app.AppUtils;
import qunar.platform.app.DeviceInfo;
import qunar.platform.app.FileUtil;
import qunar.platform.app.Logger;
import qunar.platform.app.NetworkUtil;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.ClientLogger;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;

/**
 * 加载网页的监听器
 * <p/>
 * <pre>
 *  webview 中 url 拦截处理
 *  下载app
 *  网络检查
 *
 *  QWebViewClient
 * </pre>
 */
public final class AppWebViewClient extends WebViewClient {
	/**
	 * Stays null until setPageListener is called, so every callback checks it before notifying.
	 */
	private WebPageListener pageListener;
	private final boolean disabled = false;
	private final String ERROR_PAGE_PATH = "error/sorry.html";

	/**
	 * Serves as the base URL of the bundled error page and as the guard that keeps a failure of
	 * that page from reloading it again.
	 */
	private final String ERROR_PAGE_URL = "file:///android_asset/"
			+ ERROR_PAGE_PATH;
	/**
	 * Only an exact match of a clicked URL triggers reloadWithNoUa on the host view.
	 */
	private final String COMMAND_URL = "http://qunar_cmd/";
	private Context context;
	private QWebView webView;

	/**
	 * 构造方法
	 * 
	 * @param webV
	 * @param context
	 */
	AppWebViewClient(QWebView webV, Context context) {
		webView = webV;
		this.context = context;
	}

	/**
	 * 加载资源的监听
	 * 
	 * @param webView
	 * @param str
	 */
	public final void onLoadResource(final WebView webView, final String str) {
		super.onLoadResource(webView, str);
		if (pageListener != null)
			pageListener.notifyPageDelayFinished(false);
	}

	/**
	 * 网页加载结束监听
	 * 
	 * @param webView
	 * @param str
	 */
	public final void onPageFinished(final WebView webView, final String str) {
		if (pageListener != null)
			pageListener.notifyPageDelayFinished(false);
		super.onPageFinished(webView, str);
	}

	/**
	 * 开始加载网页进行处理
	 * 
	 * @param webView
	 * @param url
	 * @param bitmap
	 */
	public final void onPageStarted(final WebView webView, final String url,
			final Bitmap bitmap) {
		super.onPageStarted(webView, url, bitmap);
		// Writes the URL into the host view's pageUrl as each page starts loading.
		this.webView.pageUrl = url;
	}

	/**
	 * 加载网页遇到错误
	 * 
	 * @param webView
	 * @param errorCode
	 * @param errorMsg
	 *            错误信息
	 * @param url
	 *            网页地址
	 */
	public final void onReceivedError(final WebView webView,
			final int errorCode, final String errorMsg, final String url) {
		super.onReceivedError(webView, errorCode, errorMsg, url);
		// Shows the error page first, then tells the listener, then checks the network.
		loadErrorPage(url);
		if (pageListener != null)
			pageListener.notifyPageErr();
		// The wireless settings dialog appears only when there is no network and the host view is
		// visible, so a hidden view fails without a prompt.
		if (!NetworkUtil.isNetworkAvailable(context)
				&& this.webView.getVisibility() == View.VISIBLE) {
			AppUtils.showWirelessDialog(context);
		}
	}

	/**
	 * 加载错误的页面
	 * 
	 * @param url
	 */
	private void loadErrorPage(String url) {
		// If the error page itself fails, the failing URL equals ERROR_PAGE_URL and nothing is
		// reloaded, which prevents an endless error loop.
		if (!url.equals(ERROR_PAGE_URL)) {
			// Turns JavaScript on before loading the asset HTML; the failing URL is passed as the
			// history URL.
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.loadDataWithBaseURL(ERROR_PAGE_URL, FileUtil
					.readAssetFile(context, ERROR_PAGE_PATH), "text/html",
					"utf-8", url);
		}
	}

	/**
	 * 安装app
	 * 
	 * @param appInfo
	 */
	public final void applyAppProps(String appInfo) {
		// Splits the string like parseAppProps but leaves downurl unchanged, and acts only when
		// the service already holds a task for the package; otherwise it does nothing.
		String split[] = appInfo.split("#");
		HashMap appMap = new HashMap();
		for (int index = 0; index < split.length; ++index) {
			String propStr = split[index];
			int sep = propStr.indexOf("=");
			if (sep > 0) {
				appMap.put(propStr.substring(0, sep), propStr.substring(
						sep + 1, propStr.length()));
			} else {
				Logger.error("QWebViewClient", "prop not 2");
			}
		}

		DownloadAppService downloadService = DownloadAppService.getInstance();
		if (downloadService != null) {
			String pkgName = (String) appMap.get("packagename");
			String versionCode = (String) appMap.get("versioncode");
			String searchKey = (String) appMap.get("searchkey");
			String folderIntro = (String) appMap.get("folderintro");
			String folerBg = (String) appMap.get("folderbg");
			String folderIcon = (String) appMap.get("foldericon");
			DownloadTaskItem existApp = downloadService.getTask(pkgName);
			if (existApp != null) {
				existApp.parseFolder(searchKey, folderIntro, folerBg,
						folderIcon);
				// Files the existing task under its folder, installs its saved APK, then reports
				// the click with code 2.
				AppFolderManager.getInstance().addApp(existApp, true);
				AppUtils.installApk(context, existApp.savePath);
				ClientLogger.getInstance().reportWebviewButtonClick(searchKey,
						pkgName, 2);
			}
		}
	}

	/**
	 * 解析 JSON 格式的应用信息
	 * 
	 * @param json
	 * @return
	 */
	public static HashMap parseAppInfo(String json) {
		// Only nextValue can throw JSONException here, since optString returns an empty string for
		// a missing key, so a parse failure returns an empty map.
		HashMap localHashMap = new HashMap();
		JSONObject localJSONObject;
		try {
			localJSONObject = (JSONObject) new JSONTokener(json).nextValue();
			localHashMap.put("packagename", localJSONObject
					.optString("packagename"));
			localHashMap.put("versioncode", localJSONObject
					.optString("versioncode"));
			localHashMap.put("signmd5", localJSONObject.optString("signmd5"));
			localHashMap.put("sname", localJSONObject.optString("sname"));
			// The JSON key vname is stored as versionname, the key that buildAppItem reads.
			localHashMap.put("versionname", localJSONObject.optString("vname"));
			localHashMap.put("downurl", localJSONObject.optString("downurl"));
			localHashMap.put("iconurl", localJSONObject.optString("iconurl"));
			localHashMap.put("pkgsize", localJSONObject.optString("pkgsize"));
			localHashMap.put("searchkey", localJSONObject
					.optString("searchkey"));
			localHashMap.put("apptype", localJSONObject.optString("apptype"));
			localHashMap.put("appscore", localJSONObject.optString("appscore"));
			localHashMap.put("folderbg", localJSONObject.optString("folderbg"));
			localHashMap.put("suggest", localJSONObject.optString("suggest"));
			localHashMap.put("foldericon", localJSONObject
					.optString("foldericon"));
			localHashMap.put("folderintro", localJSONObject
					.optString("folderintro"));
			Log.d("QWebViewClient", localHashMap.toString());
		} catch (JSONException localJSONException) {
		}

		return localHashMap;
	}

	/**
	 * 解析以 # 分隔的 key=value 应用属性
	 * 
	 * @param appInfo
	 * @return
	 */
	public static HashMap parseAppProps(String appInfo) {
		// Splits only at the first '=', so "packagename=a.b#k=x=y#bad" gives {packagename=a.b,
		// k=x=y}, and "bad" is logged as an error and skipped.
		String split[] = appInfo.split("#");
		HashMap appMap = new HashMap();
		for (int index = 0; index < split.length; ++index) {
			String propStr = split[index];
			int sep = propStr.indexOf("=");
			// sep must be above 0, so a segment with no key such as "=v" is rejected along with
			// one that has no '='.
			if (sep > 0) {
				String key = propStr.substring(0, sep);
				String value = propStr.substring(sep + 1, propStr.length());
				// The key match ignores case, and only the value of downurl is passed through
				// DeviceInfo.appendParams.
				if (key.equalsIgnoreCase("downurl")) {
					value = DeviceInfo.appendParams(value);
				}
				appMap.put(key, value);
			} else {
				Logger.error("QWebViewClient", "prop not 2");
			}
		}
		return appMap;
	}

	/**
	 * 根据属性构建下载任务项
	 * 
	 * @param appInfo
	 * @return
	 */
	public static DownloadTaskItem buildAppItem(HashMap appInfo) {
		// Returns null when the service is not available; otherwise it fills in a task, reusing
		// the one the service already holds for the package.
		DownloadAppService downloadService = DownloadAppService.getInstance();
		if (downloadService == null)
			return null;
		String sName = (String) appInfo.get("sname");
		String pkgName = (String) appInfo.get("packagename");
		String versionCode = (String) appInfo.get("versioncode");
		String versionName = (String) appInfo.get("versionname");
		String downUrl = (String) appInfo.get("downurl");
		String iconUrl = (String) appInfo.get("iconurl");
		String signMd5 = (String) appInfo.get("signmd5");
		String pkgSize = (String) appInfo.get("pkgsize");
		String appType = (String) appInfo.get("apptype");
		String appScore = (String) appInfo.get("appscore");
		String suggest = (String) appInfo.get("suggest");
		String searchKey = (String) appInfo.get("searchkey");
		String folderIntro = (String) appInfo.get("folderintro");
		String folerBg = (String) appInfo.get("folderbg");
		String folderIcon = (String) appInfo.get("foldericon");
		DownloadTaskItem existItem = downloadService.getTask(pkgName);
		if (existItem == null) {
			existItem = new DownloadTaskItem();
		}
		// Overwrites the details, extras and folder fields with the map's values, including null
		// for any missing key.
		existItem.parseDetails(sName, pkgName, pkgSize, signMd5, versionCode,
				versionName, downUrl, iconUrl);
		existItem.parseExtras(appType, appScore, suggest);
		existItem.parseFolder(searchKey, folderIntro, folerBg, folderIcon);
		return existItem;
	}

	/**
	 * 是否需要下载
	 * 
	 * @param state
	 * @param pkgName
	 * @param verCode
	 * @return
	 */
	protected boolean shouldDownload(DownloadState state, String pkgName,
			int verCode) {
		// Returns false when the task is running, waiting, installed or downloaded, or when
		// queryState reports the package and version as installed; returns true in every other
		// state.
		boolean inProgressOrDone = (state == DownloadState.Down_Ing)
				|| (state == DownloadState.Down_Waiting)
				|| (state == DownloadState.Down_Setuped)
				|| (state == DownloadState.Down_OK);
		if (!inProgressOrDone) {
			DownloadState appState = DownloadTaskItem.queryState(pkgName,
					verCode);
			inProgressOrDone = appState == DownloadState.Down_Setuped;
		}
		return !inProgressOrDone;
	}

	/**
	 * 下载 app
	 * 
	 * @param appInfo
	 * @param verify
	 */
	public final void downloadApp(String appInfo, boolean verify) {
		HashMap appMap = parseAppProps(appInfo);
		DownloadTaskItem item = buildAppItem(appMap);
		DownloadState state = item.checkDownloadState();
		String pkgName = (String) appMap.get("packagename");
		DownloadAppService downService = DownloadAppService.getInstance();
		// With verify set, a task is added only if shouldDownload allows it; without it, a click
		// toggles the task, pausing it when running or waiting and adding it otherwise.
		if (verify) {
			if (shouldDownload(state, pkgName, item.versionCode)) {
				downService.tryAddTask(item);
			}
		} else if ((state == DownloadState.Down_Ing)
				|| (state == DownloadState.Down_Waiting)) {
			downService.pauseTask(pkgName);
		} else {
			downService.tryAddTask(item);
			// The click is reported with code 4 when the app is already installed and with code 1
			// otherwise.
			if (state == DownloadState.Down_Setuped)
				ClientLogger.getInstance().reportWebviewButtonClick(
						(String) appMap.get("searchkey"), pkgName, 4);
			else {
				ClientLogger.getInstance().reportWebviewButtonClick(
						(String) appMap.get("searchkey"), pkgName, 1);
			}
		}
		Logger.verbose("QWebViewClient", "begin download app"
				+ appMap.get("sname"));
	}

	/**
	 * 解析以 $ 分隔的多个应用，返回需要下载的任务
	 * 
	 * @param appArray
	 * @return
	 */
	protected ArrayList buildAppList(String appArray) {
		ArrayList list = new ArrayList();
		// The escaped code point is a literal '$', which keeps it from being read as the regex end
		// anchor; each piece is then parsed by parseAppProps.
		String appInfos[] = appArray.split("\\u0024");
		for (int index = 0; index < appInfos.length; ++index) {
			HashMap appMap = parseAppProps(appInfos[index]);
			DownloadTaskItem app = buildAppItem(appMap);
			// Keeps only items that shouldDownload accepts, so apps that are installed or already
			// in progress are left out of the list.
			if (shouldDownload(app.checkDownloadState(), (String) appMap
					.get("packagename"), app.versionCode)) {
				list.add(app);
			}
			Logger.verbose("QWebViewClient", "convert a appItem"
					+ appMap.get("sname"));
		}
		return list;
	}

	/**
	 * 全部下载
	 * 
	 * @param appArray
	 */
	public final void downloadAll(String appArray) {
		ArrayList apps = buildAppList(appArray);
		// Hands the filtered list to the service in one enqueueTasks call instead of adding tasks
		// one at a time.
		DownloadAppService.getInstance().enqueueTasks(apps);
	}

	/**
	 * deal with url click
	 * 
	 * @param webView
	 * @param url
	 */
	public final boolean shouldOverrideUrlLoading(final WebView webView,
			final String url) {
		Logger.verbose("QWebViewClient", url);
		// URLs containing cli_newwin open in a new web view, the command URL reloads the host, and
		// any other URL loads in the calling view after the listener is told.
		if (url.contains("cli_newwin"))
			AppUtils.openWebView(context, url, false, false);
		else if (url.equals(COMMAND_URL)) {
			this.webView.reloadWithNoUa();
		} else {
			if (pageListener != null)
				pageListener.notifyPageBeginLoad();
			// Uses the callback's WebView parameter, which shadows the field, rather than the host
			// view.
			webView.loadUrl(url);
		}
		// Always returns true, so WebView never navigates on its own and every route above decides
		// what loads.
		return true;
	}

	public void setPageListener(WebPageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}

	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}

	public void release() {
		// Clears the context, listener and host view so they can be collected; callbacks that use
		// context or webView fail after this.
		context = null;
		pageListener = null;
		webView = null;
	}

	public void addAppItem(DownloadTaskItem app) {
		DownloadAppService loader = DownloadAppService.getInstance();
		// Passes the item to the service's loadExistingApp.
		loader.loadExistingApp(app);
	}

}

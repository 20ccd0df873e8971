package qunar.platform.kit.webview;

/**
 * 网页加载监听器
 */
public interface WebPageListener {

	/**
	 * 通知页面已经开始加载
	 */
	void notifyPageBeginLoad();

	/**
	 * 通知页面延迟完成后的回调
	 * 
	 * @param force
	 */
	void notifyPageDelayFinished(boolean force);

	/**
	 * 通知页面已经出错误了
	 */
	void notifyPageErr();

}

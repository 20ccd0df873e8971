/*
 * Runs the main three-tab screen (discover, search, mine) and decides how each launch is handled.
 * onCreate starts the background services and finishes at once if a self-update install begins. It
 * classifies the launch intent: an unrecognised launch goes to QStartActivity, and anything else
 * is reported, builds the views and then re-reads the intent to act on a notification or shortcut
 * payload. currentTab holds the string resource id of the selected tab. onTabSelected, onKeyDown,
 * onClick and the options menu all branch on it. onDestroy reports usage time in seconds, tears
 * down the three panels and stops the services.
 */
package qunar.platform.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import qunar.platform.app.AppUtils;
import qunar.platform.app.MenuHelper;
import qunar.platform.app.ServiceBootstrap;
import qunar.platform.controls.TabPanel;
import qunar.platform.controls.TabSelectListener;
import qunar.platform.kit.discover.DiscoverView;
import qunar.platform.kit.mine.MineFoldersView;
import qunar.platform.kit.search.SearchFrame;
import qunar.platform.service.AppUpgradeManager;
import qunar.platform.service.ClientLogger;
import qunar.platform.service.DownloadAppService;

public class MainActivity extends Activity implements View.OnClickListener, TabSelectListener {

	protected SearchFrame searchFrame;
	protected DiscoverView discoverView;
	protected MineFoldersView mineFoldersView;
	protected LinearLayout tabBackgroundLayout;

	/**
	 * Holds a tab's title string resource id, not an index. Resource ids are never 0, so the first
	 * onTabSelected call always counts as a change.
	 */
	protected int currentTab = 0;
	/**
	 * Time of the last Back press on the search tab that the double-press exit check looked at.
	 */
	protected long lastBackPressTime = 0;
	private TabPanel tabPanel;

	/**
	 * Set only once the views are built, so it stays 0 when onCreate returns early and onDestroy
	 * then skips the usage report.
	 */
	private long startTime = 0;
	private Handler uiHandler = new MainHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppUtils.initDisplayMetrics(this);

		// Services start before the early-exit checks. Finishing inside onCreate still leads to
		// onDestroy, which calls ServiceBootstrap.stop.
		ServiceBootstrap.start(this.getApplicationContext(), uiHandler);

		if (AppUpgradeManager.getInstance() != null && AppUpgradeManager.getInstance().installSelfUpdate()) {
			finish();
			return;
		}

		Intent intent = getIntent();
		// The first pass only classifies the launch. Payloads are acted on at the second call,
		// after initViews, because openTabForKeyword needs the tab panel and search frame.
		StartMode mode = resolveStartMode(intent, false);
		// A plain launcher start carries ACTION_MAIN with no type, so it lands here and goes to
		// the intro screen. That screen comes back with type "StartIn", which is classified as
		// Start_Start.
		if (mode == StartMode.Start_Init) {
			Intent startIntent = new Intent();
			startIntent.setComponent(new ComponentName("qunar.platform.kit", "qunar.platform.kit.QStartActivity"));
			startActivity(startIntent);

			finish();
			return;
		}

		ClientLogger.getInstance().reportStart(mode);

		initViews();

		resolveStartMode(intent, true);
		showPendingAlertDialog();
	}

	void showPendingAlertDialog() {
		// The raw list is only checked for size; the dialog is shown only when at least one task
		// is pending.
		ArrayList pendingAppTasks = DownloadAppService.getInstance().getPendingTasks();
		if (pendingAppTasks == null || pendingAppTasks.size() == 0) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.exit_confirm_hint));
		builder.setTitle(R.string.msg_dialog_title);
		builder.setPositiveButton(R.string.button_ok, new MainResumeAllListener(this));
		builder.setNegativeButton(R.string.button_cancel, new MainCancelListener(this));

		builder.create().show();
	}

	/**
	 * First tries to open a folder named by the keyword. Otherwise the discover title, compared
	 * ignoring case, selects tab 0, and any other word selects the search tab and searches for it.
	 * For example, "hotels" opens the search tab and runs a search for "hotels".
	 */
	private void openTabForKeyword(String keyword) {
		if (!AppUtils.openFolder(this, keyword)) {
			if (keyword.compareToIgnoreCase(getString(R.string.tab_discover_title)) == 0) {
				tabPanel.setTabByIndex(0);
			} else {
				tabPanel.setTabByIndex(1);

				if (searchFrame != null) {
					searchFrame.searchFor(keyword);
				}
			}
		}
	}

	/**
	 * Maps the intent type, ignoring case: "StartIn" gives Start_Start, "START_NOTIFY" with extras
	 * gives Start_Notify, "START_SHORTCUT" with extras gives Start_Shortcut. Everything else,
	 * including a null intent, action or type, stays Start_Init. Side effects run only when active
	 * is true.
	 */
	private StartMode resolveStartMode(Intent intent, boolean active) {
		StartMode mode = StartMode.Start_Init;
		if (intent == null) {
			return mode;
		}

		String action = intent.getAction();
		if (action == null) {
			return mode;
		}

		if (Intent.ACTION_MAIN.equals(action)) {
			String type = intent.getType();
			if (type == null) {
				return mode;
			}

			if (type.equalsIgnoreCase("StartIn")) {
				mode = StartMode.Start_Start;
			} else if (type.equalsIgnoreCase("START_NOTIFY")) {
				Bundle bundle = intent.getExtras();
				// Without extras the mode stays Start_Init, so onCreate sends such a launch to the
				// intro screen.
				if (bundle != null) {
					mode = StartMode.Start_Notify;
					String startAction = bundle.getString("startAction");
					if (startAction.equals("open_folder")) {
						if (active) {
							// The folder or search keyword comes from the extra that is also named
							// "START_NOTIFY".
							openTabForKeyword(bundle.getString("START_NOTIFY"));
						}
					} else if (startAction.equals("update_error")) {
						if (active) {
							AppUpgradeManager.getInstance().showUpgradeDialog(this, true, true);
						}
					}
				}
			} else if (type.equalsIgnoreCase("START_SHORTCUT")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					mode = StartMode.Start_Shortcut;
					String key = bundle.getString("START_SHORTCUT");
					if (active) {
						openTabForKeyword(key);
					}
				}
			}
		}

		return mode;
	}

	private void initViews() {
		searchFrame = (SearchFrame) findViewById(R.id.search_frame);
		discoverView = (DiscoverView) findViewById(R.id.discover_view);
		mineFoldersView = (MineFoldersView) findViewById(R.id.mine_folders_view);

		initTabPanel();
		// Index 1 is the search tab, the second one added in initTabPanel.
		tabPanel.setTabByIndex(1);

		discoverView.setParentPanel(tabPanel);
		searchFrame.showSearchView();

		initServices();

		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused activity handles the new intent directly in active mode. The returned mode is
		// ignored here, so an unrecognised intent causes no redirect, and getIntent still returns
		// the launch intent.
		resolveStartMode(intent, true);
	}

	private void initTabPanel() {
		tabPanel = (TabPanel) findViewById(R.id.tabpanel);
		tabPanel.setup(this);
		tabPanel.setDelegate(this);
		tabPanel.setFocusable(false);
		tabPanel.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabPanel.setLayoutParams(params);

		// The order of these calls fixes the indexes 0 discover, 1 search and 2 mine that
		// setTabByIndex relies on elsewhere.
		tabPanel.addTabWithIcons(R.string.tab_discover_title, R.drawable.tab_book_image, R.drawable.tab_book_image_s);
		tabPanel.addTabWithIcons(R.string.tab_search_title, R.drawable.tab_book_image, R.drawable.tab_book_image);
		tabPanel.addTabWithIcons(R.string.tab_mine_title, R.drawable.tab_hotel_image, R.drawable.tab_hotel_image_s);
		tabPanel.setTabHinted(2, true);

		tabBackgroundLayout = (LinearLayout) findViewById(R.id.tab_bg_layout);
		// Taps on the tab background go to onClick.
		tabBackgroundLayout.setOnClickListener(this);

		tabPanel.populate(1);
	}

	/**
	 * Returns the logging tag for a tab id, or null for any other value, such as the initial 0.
	 * The first change is therefore reported with a null previous tag.
	 */
	private String tabTagFor(int tabId) {
		String tag = null;
		switch (tabId) {
		case R.string.tab_discover_title:
			tag = "tab_find";
			break;
		case R.string.tab_search_title:
			tag = "tab_search";
			break;
		case R.string.tab_mine_title:
			tag = "tab_mine";
			break;
		}

		return tag;
	}

	@Override
	public void onTabSelected(int tabId) {
		// Selecting the already current tab does nothing and logs nothing.
		if (currentTab != tabId) {

			String lastTag = tabTagFor(currentTab);
			String nextTag = tabTagFor(tabId);
			ClientLogger.getInstance().reportViewChange(lastTag, nextTag);

			currentTab = tabId;

			// Each case shows its own panel, hides the other two, sets the matching background and
			// reports the tab's index 0, 1 or 2.
			switch (tabId) {
			case R.string.tab_discover_title:
				discoverView.setShown(true);
				searchFrame.setShown(false);
				mineFoldersView.setExpanded(false);
				tabBackgroundLayout.setBackgroundResource(R.drawable.bg_tab_left);

				ClientLogger.getInstance().reportDxTabChange(0);
				break;

			case R.string.tab_search_title:
				searchFrame.setShown(true);
				discoverView.setShown(false);
				mineFoldersView.setExpanded(false);
				tabBackgroundLayout.setBackgroundResource(R.drawable.bg_tab_center);

				ClientLogger.getInstance().reportDxTabChange(1);
				break;

			case R.string.tab_mine_title:
				mineFoldersView.setExpanded(true);
				searchFrame.setShown(false);
				discoverView.setShown(false);
				tabBackgroundLayout.setBackgroundResource(R.drawable.bg_tab_right);

				ClientLogger.getInstance().reportDxTabChange(2);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (searchFrame != null) {
			searchFrame.showSearchView();
		}

		if (discoverView != null) {
			discoverView.resume();
		}

		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (searchFrame != null) {
			searchFrame.hideSearchView();
		}

		com.umeng.a.SessionAnalytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Elapsed milliseconds are truncated to whole seconds: 125900 ms is reported as 125.
		if (startTime > 0) {
			long useTime = System.currentTimeMillis() - startTime;
			ClientLogger.getInstance().reportUseTime(useTime / 1000);
		}

		// Each panel is null-checked because the early-finish paths in onCreate never assign them.
		if (mineFoldersView != null) {
			mineFoldersView.removeAllViews();
			mineFoldersView.onRefresh();
			mineFoldersView = null;
		}

		if (discoverView != null) {
			discoverView.removeAllViews();
			discoverView.destroy();
			discoverView = null;
		}

		if (searchFrame != null) {
			searchFrame.removeAllViews();
			searchFrame.release();
			searchFrame = null;
		}

		// Stops the services started in onCreate before the framework's own teardown.
		ServiceBootstrap.stop();
		super.onDestroy();
	}

	/**
	 * On the search tab, Back goes to the search frame first; if it declines, two presses within
	 * 3000 ms are needed to exit. On the discover and mine tabs, Back is always consumed: the
	 * panel or overlay handles it if it can, otherwise the app switches to the search tab.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean willReturn;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentTab == R.string.tab_search_title) {
				if (searchFrame.onKeyDown(keyCode, event)) {
					willReturn = true;
				} else {
					// back pressed twice within 3 sec to confirm quit
					long currentTime = System.currentTimeMillis();
					// For example, a press at 0 ms shows the hint and a press at 2000 ms exits. A
					// press at 5000 ms after one at 0 ms only shows the hint again.
					if (currentTime - lastBackPressTime > 3000) {
						lastBackPressTime = currentTime;
						Toast.makeText(this, R.string.back_exit_hint, Toast.LENGTH_SHORT).show();
						willReturn = true;
					} else {
						// The time is stored here as well, although the default Back handling that
						// follows normally closes the activity.
						lastBackPressTime = currentTime;
						willReturn = super.onKeyDown(keyCode, event);
					}

				}
			} else if (currentTab == R.string.tab_discover_title) {
				if (discoverView.onKeyDown(keyCode, event)) {
					willReturn = true;
				} else {
					tabPanel.setTabByIndex(1);
					willReturn = true;
				}
			} else {
				// The mine tab's overlay is hidden first, if it is visible, before Back switches
				// tabs.
				if (mineFoldersView.overlayView.getVisibility() == View.VISIBLE) {
					mineFoldersView.overlayView.setVisibility(View.GONE);
					willReturn = true;
				} else {
					tabPanel.setTabByIndex(1);
					willReturn = true;
				}
			}
		} else {
			willReturn = super.onKeyDown(keyCode, event);
		}

		return willReturn;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_bg_layout:
			// A tap on the background on the search tab returns to the search view; on other tabs
			// it switches to the search tab.
			if (currentTab == R.string.tab_search_title) {
				searchFrame.backToSearch();
			} else {
				tabPanel.setTabByIndex(1);
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MenuHelper.createMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean willReturn = true;
		switch (item.getItemId()) {
		// Item 2 refreshes the current tab's content and does nothing on the mine tab; every other
		// item is passed to MenuHelper.
		case 2:
			if (currentTab == R.string.tab_discover_title) {
				discoverView.reload();
			} else if (currentTab == R.string.tab_search_title) {
				searchFrame.refreshResults();
			}
			break;

		default:
			willReturn = MenuHelper.onMenuItemSelected(this, item);
		}

		return willReturn;
	}

	private void initServices() {
		AppUpgradeManager.getInstance().showUpgradeDialog(this, false, false);
		// The download service is given this activity as its context, which initServices can do
		// only once the views exist.
		DownloadAppService.getInstance().attachContext(this);
	}
}

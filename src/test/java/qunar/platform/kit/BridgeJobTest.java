/*
 * Robolectric tests that call a QWebView's client and its `appclient` interface the way a page
 * would, then check what the app does. The inherited helpers read each JavaScript callback the app
 * sends to the page as the last URL the view loaded. The first test takes one package through
 * register, download, install and open. It then moves the view to a page on another host and
 * checks that the same calls have no effect there. The second test checks link handling: opening
 * in a new window, a command URL and the error page.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qunar.platform.kit.webview.QWebActivity;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadTaskItem;
import stubs.server.StubServer;

/** J7: a page in a QWebView reaching the app through `appclient`, and the page's links. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobTest extends StoreTestBase {
    /**
     * Topic query shared with DownloadJobTest.topicPage. Loading it through the client adds "&ua="
     * and more to the URL, so tests compare loaded URLs with startsWith.
     */
    static final String TOPIC = "http://client.travel.example/app/querySpecialApp?types=&pos=zt&queryKey=%E4%B8%89%E4%BA%9A";

    @Test
    public void pageButtonFollowsDownloadInstallAndOpen() throws Exception {
        QWebView web = discoverPage(launch().get());
        // Passing the URL to the client's shouldOverrideUrlLoading is how the test follows a link.
        // The app's handler then loads the URL itself with the added parameters.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TOPIC);
        assertTrue(lastUrl(web).startsWith(TOPIC + "&ua="));
        QWebView.JSInterface page = appclient(web);

        // softRegister answers through the callback straight away, so the page's first state call
        // for the package is the last URL.
        page.softRegister(StubServer.softRegisterJson(SANYA), StubServer.STATE_CALLBACK);
        assertEquals(stateCall(SANYA, 0), lastUrl(web));

        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        DownloadTaskItem task = DownloadAppService.getInstance().getTask(SANYA);
        // The task is fetched before the wait. A null downloadTask shows that the app has handled
        // the end of the download.
        waitUntil("download", () -> task.downloadTask == null);
        assertEquals(stateCall(SANYA, 3), lastUrl(web));
        // A second registration after the download gets state 3 again. This shows the state is
        // looked up for each package, not only pushed once when the download ends.
        page.softRegister(StubServer.softRegisterJson(SANYA), StubServer.STATE_CALLBACK);
        assertEquals(stateCall(SANYA, 3), lastUrl(web));

        page.install_app(StubServer.installCommand(SANYA));
        idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(task.savePath, install.getData().getPath());

        // Installing the package in the shadow package manager and sending the ADDED broadcast
        // moves the page's state for it to 6.
        installPackage(SANYA, 12);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, SANYA);
        assertEquals(stateCall(SANYA, 6), lastUrl(web));
        page.open_app(StubServer.openCommand(SANYA));
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SANYA, open.getComponent().getPackageName());

        // A link to another site: its page can't reach the app.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The loop above drains every activity started so far. The final assertNull therefore only
        // sees starts caused by calls from the other host's page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://weibo.cn/travelhub");
        page.softRegister(StubServer.softRegisterJson(HOTEL), StubServer.STATE_CALLBACK);
        page.download_app(StubServer.downloadCommand(HOTEL));
        page.open_app(StubServer.openCommand(SANYA));
        idle();
        // The last URL is still the other host's page, so no callback was loaded into it.
        assertTrue(lastUrl(web).startsWith("http://weibo.cn/travelhub"));
        assertNull(DownloadAppService.getInstance().getTask(HOTEL));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linksOpenNewWindowReloadOrShowErrorPage() {
        QWebView web = discoverPage(launch().get());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, TOPIC);
        // The topic's URL after the client added its parameters. Later steps compare against it to
        // show the view did not navigate.
        String topicLoaded = lastUrl(web);

        String detail = StubServer.pageUrl(StubServer.app(SANYA)) + "&cli_newwin=1";
        // A link carrying cli_newwin=1 is opened in a new QWebActivity and not in this view.
        client.shouldOverrideUrlLoading(web, detail);
        Intent newWin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QWebActivity.class.getName(), newWin.getComponent().getClassName());
        // Building the started activity from its intent shows that the new window loads the same
        // link with "&ua=" added.
        QWebActivity act = Robolectric.buildActivity(QWebActivity.class, newWin).setup().get();
        assertTrue(lastUrl(act.findViewById(R.id.web_qweb)).startsWith(detail + "&ua="));
        assertEquals(topicLoaded, lastUrl(web));

        // The command URL is handled by the client without loading anything into the view.
        client.shouldOverrideUrlLoading(web, "http://qunar_cmd/");
        assertEquals(topicLoaded, lastUrl(web));

        // A host-lookup error makes the view load the bundled error page's data, using the asset's
        // path as the base URL.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", topicLoaded);
        assertEquals("file:///android_asset/error/sorry.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("页面加载失败"));
    }
}

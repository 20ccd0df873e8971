/*
 * Robolectric tests of the app's download queue, driven by `appclient` calls from a topic page.
 * AsyncTask work can be held in a list and released later onto the serial executor. This lets a
 * test check queued and paused state before any bytes move. Transfers come from the stub server
 * or, in one test, a local HttpServer that ignores Range and stalls partway through an APK until a
 * latch opens. Results are checked through task state, file MD5s, the page's callbacks,
 * notifications, dialogs and toasts. freshProcess together with resetting the AsyncTask shadow
 * acts as a process restart, for checking that tasks persist.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import stubs.server.StubServer;

/** J8: downloads started from a page, queued one at a time, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends StoreTestBase {

    @Test
    public void downloadAllRunsOneAtATimeWithFolderNotification() throws Exception {
        QWebView web = topicPage();
        List<Runnable> held = holdBackgroundWork();
        downloadAllConfirmed(web);
        DownloadTaskItem sanya = task(SANYA), hotel = task(HOTEL);
        // With the work held, the first task is marked as downloading and the second as waiting.
        // This is the queue running one at a time.
        assertEquals(DownloadState.Down_Ing, sanya.getState());
        assertEquals(DownloadState.Down_Waiting, hotel.getState());
        int folder = AppFolderManager.getInstance().findFolderByName("三亚").position;
        // The notification's id is the folder's position. Its number and text count the folder's
        // two downloads.
        Notification n = shadowOf(notifications()).getNotification(folder);
        assertEquals(2, n.number);
        assertEquals("正在下载2个应用，点击查看", shadowOf(n).getContentText());
        assertEquals(folder, shadowOf(n.contentIntent).getRequestCode());     // a tap opens this folder

        release(held);
        List<String> pageCalls = new ArrayList<>();
        // add() returns true, so the condition also records each last URL while it polls. This
        // catches progress callbacks that later state calls overwrite.
        waitUntil("downloads", () -> pageCalls.add(lastUrl(web)) && finished(sanya) && finished(hotel));
        assertTrue(pageCalls.stream().anyMatch(u -> u.startsWith("javascript:$.app.showDownloadProcess('" + SANYA + "',")));
        // The hotel finishes last, so its state call is the page's final URL.
        assertEquals(stateCall(HOTEL, 3), lastUrl(web));
        for (DownloadTaskItem t : List.of(sanya, hotel)) {
            assertEquals(DownloadState.Down_OK, t.getState());
            // The file on disk matches the server's APK byte for byte by MD5, and the row's icon
            // was saved too.
            assertEquals(StubServer.apkMd5(t.packageName), md5(t.savePath));
            assertTrue(new File(t.iconPath).exists());
        }
        // The folder's notification is cancelled once both downloads end.
        assertNull(shadowOf(notifications()).getNotification(folder));
    }

    @Test
    public void pauseBeforeTheDownloadRunsThenResumeFromPartialFile() throws Exception {
        QWebView web = topicPage();
        QWebView.JSInterface page = appclient(web);
        List<Runnable> held = holdBackgroundWork();
        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        // A second download_app for the same package, before its work ran, toggles it to pause.
        // The page is told state 7.
        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        assertEquals(stateCall(SANYA, 7), lastUrl(web));
        release(held);

        // An earlier session left the first part of the APK.
        byte[] apk = StubServer.file(java.net.URI.create(StubServer.apkUrl(StubServer.app(SANYA))).getPath());
        File part = RuntimeEnvironment.getApplication().getFileStreamPath("appapk_" + StubServer.apkMd5(SANYA));
        // The first 10000 bytes are written at the path the app uses for a partial APK: the files
        // directory, "appapk_", then the APK's MD5.
        Files.write(part.toPath(), Arrays.copyOf(apk, 10000));
        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        DownloadTaskItem sanya = task(SANYA);
        waitUntil("download", () -> sanya.downloadTask == null);
        assertEquals(stateCall(SANYA, 3), lastUrl(web));
        // The resumed download finishes into the partial file's path, and its MD5 matches the
        // whole APK.
        assertEquals(part.getPath(), sanya.savePath);
        assertEquals(StubServer.apkMd5(SANYA), md5(sanya.savePath));
    }

    @Test
    public void pauseWhileDownloadingStaysPausedAndAWholeReplyToTheRangeReplacesThePart() throws Exception {
        QWebView.JSInterface page = appclient(topicPage());
        // The latch holds the server's APK reply after its first 2 KB, so the pause lands
        // mid-transfer.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer plain = plainServer(gate);
        try {
            // The app's HTTP goes through the proxy port, so it reaches the plain server.
            withProxyPort(plain.getAddress().getPort(), () -> {
                page.download_app(StubServer.downloadCommand(SANYA));
                idle();
                DownloadTaskItem sanya = task(SANYA);
                // Kept before the pause, because the item's downloadTask field may be cleared
                // afterwards.
                AsyncTask<?, ?, ?> running = sanya.downloadTask;
                File part = RuntimeEnvironment.getApplication().getFileStreamPath("appapk_" + StubServer.apkMd5(SANYA));
                waitUntil("the APK's first part", () -> part.length() > 0);
                page.download_app(StubServer.downloadCommand(SANYA));   // the page's button again: pause
                idle();
                // Opening the gate lets the stalled reply end, so the paused task can finish. The
                // state must stay Down_Pause afterwards.
                gate.countDown();
                waitUntil("the download's end", () -> running.getStatus() == AsyncTask.Status.FINISHED);
                assertEquals(DownloadState.Down_Pause, sanya.getState());

                page.download_app(StubServer.downloadCommand(SANYA));   // resumed; the server ignores the range
                idle();
                waitUntil("download", () -> finished(sanya));
                // The server answered the range request with the whole file. A matching MD5 shows
                // the reply replaced the part and was not added after it.
                assertEquals(StubServer.apkMd5(SANYA), md5(sanya.savePath));
            });
        } finally {
            plain.stop(0);
        }
    }

    /** A file server that ignores Range, as some servers do; an APK's reply waits after its first 2 KB until the gate opens. */
    static HttpServer plainServer(CountDownLatch gate) throws Exception {
        // Port 0 asks the OS for a free port. The cached pool lets other requests be served while
        // an APK handler waits on the gate.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.setExecutor(Executors.newCachedThreadPool());
        plain.createContext("/", ex -> {
            byte[] f = StubServer.file(ex.getRequestURI().getPath());
            // For 404, a length of -1 sends no body. For 200, the length is fixed to the whole
            // file.
            ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
            if (f != null) {
                // Only ".apk" paths are split at 2048 bytes. Other files go out whole, so the wait
                // below is skipped.
                int first = ex.getRequestURI().getPath().endsWith(".apk") ? 2048 : f.length;
                ex.getResponseBody().write(f, 0, first);
                ex.getResponseBody().flush();
                try {
                    // The wait lasts at most 10 s. After a timeout the rest is written anyway.
                    if (first < f.length) gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                ex.getResponseBody().write(f, first, f.length - first);
            }
            ex.close();
        });
        plain.start();
        return plain;
    }

    @Test
    public void tasksSurviveRestartAndStartAsksToResumeThem() throws Exception {
        QWebView web = topicPage();
        // The held list is dropped, because this work never runs in this process.
        holdBackgroundWork();
        downloadAllConfirmed(web);
        ListView rows = (ListView) ((ViewGroup) FolderJobsTest.openFolder((MainActivity) web.getContext(), "三亚")
                .findViewById(R.id.folder_list_view_group)).getChildAt(0);
        // The second row of the folder's list is the hotel's. Its button toggles between pause and
        // waiting.
        View waiting = rows.getChildAt(1).findViewById(R.id.btn_update_layout);   // the hotel's row, 暂停
        waiting.performClick();
        assertEquals(DownloadState.Down_Pause, task(HOTEL).getState());
        waiting.performClick();
        assertEquals(DownloadState.Down_Waiting, task(HOTEL).getState());
        // The process dies before its downloads ran.
        freshProcess();
        // Resetting the shadow brings back the default executor, so work in the new process runs
        // normally.
        ShadowPausedAsyncTask.reset();

        launch();
        // At launch the new process asks whether to resume the tasks it restored.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exit_confirm_hint), shadowOf(ask).getMessage());
        DownloadTaskItem sanya = task(SANYA), hotel = task(HOTEL);
        // The label is restored with the task from saved data.
        assertEquals("三亚酒店通", hotel.label);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("downloads", () -> finished(sanya) && finished(hotel));
        assertEquals(StubServer.apkMd5(HOTEL), md5(hotel.savePath));

        freshProcess();
        launch();
        // After both downloads ended, the next restart's latest dialog is not the resume question.
        // The hotel task comes back as Down_OK.
        assertNotEquals(shadowOf(ask).getMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(DownloadState.Down_OK, task(HOTEL).getState());
    }

    @Test
    public void failedDownloadToastsItsCause() throws Exception {
        QWebView web = topicPage();
        QWebView.JSInterface page = appclient(web);
        // The data directory reports only 10 free blocks, too few for the APK, so the download
        // fails with the storage toast. The page is told state 7.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        waitUntil("failed download", () -> task(SANYA).downloadTask == null);
        assertEquals("三亚自由行下载失败：存储空间不足或SD卡不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(stateCall(SANYA, 7), lastUrl(web));

        // Mounted external storage with the same small space fails the same way. The storage state
        // is then set back to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        ShadowToast.reset();
        page.download_app(StubServer.downloadCommand(SANYA));
        idle();
        waitUntil("failed download", () -> task(SANYA).downloadTask == null);
        assertEquals("三亚自由行下载失败：存储空间不足或SD卡不可用", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        // With enough internal space and proxy port 0, the failure is the connection, so the toast
        // names a network error.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        withProxyPort(0, () -> {
            page.download_app(StubServer.downloadCommand(HOTEL));
            idle();
            waitUntil("failed download", () -> task(HOTEL).downloadTask == null);
        });
        assertEquals("三亚酒店通下载失败：网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    static QWebView topicPage() {
        QWebView web = discoverPage(launch().get());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeJobTest.TOPIC);
        // Registering the hotel package with the state callback sends its state calls to the page
        // too. Later checks expect them, such as the hotel's final state call.
        appclient(web).softRegister(StubServer.softRegisterJson(HOTEL), StubServer.STATE_CALLBACK);
        return web;
    }

    /** The page's "download all" off wifi: the app asks, the user confirms. */
    static void downloadAllConfirmed(QWebView web) {
        appclient(web).download_all(StubServer.downloadAllCommand(List.of(SANYA, HOTEL)));
        // Off wifi, download_all asks for confirmation with app_confirm_dl. The positive button
        // starts the queue.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_confirm_dl), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Background work (AsyncTask) waits until released, as when the device's executor is busy. */
    static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask the app starts is added to the list, not run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void release(List<Runnable> held) {
        // The default executor is restored first. The held tasks then run on the serial executor
        // in the order they were queued.
        ShadowPausedAsyncTask.reset();
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
    }

    static DownloadTaskItem task(String pkg) {
        return DownloadAppService.getInstance().getTask(pkg);
    }

    /** Downloaded, and the app has taken the result on its main thread. */
    static boolean finished(DownloadTaskItem t) {
        return t.getState() == DownloadState.Down_OK && t.downloadTask == null;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

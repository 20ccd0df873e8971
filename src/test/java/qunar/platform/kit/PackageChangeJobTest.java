package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeJobTest extends StoreJobsBase {

    /** J12: PACKAGE_ADDED, PACKAGE_REPLACED and PACKAGE_REMOVED update the installed list, task, folder and page. */
    @Test
    public void packageBroadcastsUpdateInstalledListTaskFolderAndPage() {
        launchStore();
        QWebView page = download(SANYA);
        DownloadTaskItem task = DownloadAppService.getInstance().getTask(SANYA);
        String apk = task.savePath;
        assertTrue(new File(apk).exists());

        hostInstalls(SANYA, 12);            // the installer put the downloaded version on the device
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, SANYA);
        assertEquals(12, AppPackageManager.getInstance().getPackageInfo(SANYA).versionCode);
        assertEquals(DownloadState.Down_Setuped, task.checkDownloadState());
        assertFalse(new File(apk).exists());
        assertEquals(js(SANYA, 6), shadowOf((WebView) page).getLastLoadedUrl());

        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, SANYA);
        assertEquals(js(SANYA, 6), shadowOf((WebView) page).getLastLoadedUrl());

        shadowOf(app.getPackageManager()).deletePackage(SANYA);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, SANYA);
        assertNotNull(AppPackageManager.getInstance().getPackageInfo(SANYA));   // removals wait 2 s for a following add
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(AppPackageManager.getInstance().getPackageInfo(SANYA));
        assertNull(DownloadAppService.getInstance().getTask(SANYA));
        assertNull(AppFolderManager.getInstance().findFolderByName("三亚"));
        assertEquals(js(SANYA, 0), shadowOf((WebView) page).getLastLoadedUrl());
    }

    static String js(String pkg, int state) {
        return "javascript:" + StubServer.STATE_CALLBACK + "('" + pkg + "','" + state + "')";
    }
}

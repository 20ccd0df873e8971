/*
 * Checks how package broadcasts reach the store. SANYA starts installed at version 5, and both
 * SANYA and HOTEL are downloaded through their pages. Then an add of HOTEL, a replace of SANYA and
 * a removal of HOTEL each update the AppPackageManager version, the task's DownloadState, the
 * saved APK and the URL last loaded into that app's page. The removal applies only after two
 * seconds on the main looper. After it, HOTEL's task is dropped and the shared folder keeps only
 * SANYA. The install, download, broadcast and stateCall helpers come from StoreTestBase.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import qunar.platform.service.UpdateGroup;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeJobTest extends StoreTestBase {

    /** J12: PACKAGE_ADDED, PACKAGE_REPLACED and PACKAGE_REMOVED update the installed list, tasks, folder and pages. */
    @Test
    public void packageBroadcastsUpdateInstalledListTasksFolderAndPages() {
        installPackage(SANYA, 5);
        launchStore();
        QWebView sanyaPage = download(SANYA);       // version 12, over the installed 5
        QWebView hotelPage = download(HOTEL);
        DownloadTaskItem sanya = DownloadAppService.getInstance().getTask(SANYA);
        DownloadTaskItem hotel = DownloadAppService.getInstance().getTask(HOTEL);
        // The APK paths are captured before any broadcast, because a finished install is asserted
        // to delete these files.
        String sanyaApk = sanya.savePath, hotelApk = hotel.savePath;
        assertEquals(DownloadState.Down_OK, sanya.checkDownloadState());

        installPackage(HOTEL, 21);                  // a new install
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, HOTEL);
        assertEquals(21, AppPackageManager.getInstance().getPackageInfo(HOTEL).versionCode);
        assertEquals(DownloadState.Down_Setuped, hotel.checkDownloadState());
        assertFalse(new File(hotelApk).exists());
        // An install is pushed to the open page as a new load carrying 6, the same value seen
        // after the replace at 191; the removal at 202 carries 0.
        assertEquals(stateCall(HOTEL, 6), shadowOf((WebView) hotelPage).getLastLoadedUrl());

        installPackage(SANYA, 12);                  // an update of the installed one
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, SANYA);
        assertEquals(12, AppPackageManager.getInstance().getPackageInfo(SANYA).versionCode);
        assertEquals(DownloadState.Down_Setuped, sanya.checkDownloadState());
        assertFalse(new File(sanyaApk).exists());
        assertEquals(stateCall(SANYA, 6), shadowOf((WebView) sanyaPage).getLastLoadedUrl());

        shadowOf(app.getPackageManager()).deletePackage(HOTEL);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, HOTEL);
        assertNotNull(AppPackageManager.getInstance().getPackageInfo(HOTEL));   // a removal waits 2 s for a following add
        // Advancing the main looper's clock by the full 2 s lets the deferred removal run; the
        // assert just before shows the info is still held until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(AppPackageManager.getInstance().getPackageInfo(HOTEL));
        assertNull(DownloadAppService.getInstance().getTask(HOTEL));
        // Both downloads went into this one folder, so after the removal its count drops to 1 and
        // the remaining task is SANYA's.
        UpdateGroup folder = AppFolderManager.getInstance().findFolderByName("三亚");
        assertEquals(1, folder.taskCount());
        assertEquals(SANYA, folder.getTask(0).packageName);
        assertEquals(stateCall(HOTEL, 0), shadowOf((WebView) hotelPage).getLastLoadedUrl());
    }
}

package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qunar.platform.kit.mine.FolderAppsActivity;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppUpdateManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest extends StoreTestBase {

    /** J11: the installed packages go to appupgrade once a day; the newer version is badged and downloaded. */
    @Test
    public void installedAppWithNewerVersionIsBadgedAndItsUpdateDownloads() throws Exception {
        installPackage(SANYA, 5);           // the stand-in has version 12
        launchStore();
        waitUntil("update answer", () -> AppUpdateManager.getInstance().getUpdateInfo(SANYA) != null);
        assertEquals(1, StubServer.APP_UPGRADE_QUERIES.size());
        assertTrue(StubServer.APP_UPGRADE_QUERIES.get(0).contains("{\"pkgName\":\"" + SANYA + "\",\"pkgVerCode\":5}"));
        assertEquals(StubServer.appUpgrade(StubServer.APP_UPGRADE_QUERIES.get(0)),     // the answer is kept as sent
                new String(Files.readAllBytes(app.getFileStreamPath("updateapps.data").toPath()), StandardCharsets.UTF_8));
        download(HOTEL);                    // makes the folder 三亚
        QWebView page = openPage(SANYA);    // whose page files the installed app there, at the version it offers
        appclient(page).softRegister(StubServer.softRegisterJson(SANYA), StubServer.STATE_CALLBACK);
        assertEquals(stateCall(SANYA, 4), lastUrl(page));
        assertEquals(DownloadState.Down_Setuped, DownloadAppService.getInstance().getTask(SANYA).getState());

        // Later the same day the app starts again: it reads the kept answer and posts nothing.
        freshProcess();
        StubServer.clearRecords();
        MainActivity main = launchStore();
        idle();
        assertTrue(StubServer.APP_UPGRADE_QUERIES.isEmpty());

        View folderCell = FolderJobsTest.cell((GridView) mineTab(main).findViewById(R.id.folderGride), "三亚");
        assertEquals(View.VISIBLE, folderCell.findViewById(R.id.imageUpBadge).getVisibility());
        FolderAppsActivity folder = FolderJobsTest.openFolder(main, "三亚");
        View check = folder.findViewById(R.id.buttonCheck);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        DownloadTaskItem task = DownloadAppService.getInstance().getTask(SANYA);
        waitUntil("update download", () -> task.getState() == DownloadState.Down_OK && DownloadAppService.getInstance().countActive(true) == 0);
        assertEquals(12, task.versionCode);
        assertEquals(40960, new File(task.savePath).length());
    }

    /** Installed as a system app, with no app of the user's: there is nothing to ask about. */
    @Test
    public void noUserAppAsksNothing() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        launchStore();
        idle();
        assertTrue(StubServer.APP_UPGRADE_QUERIES.isEmpty());
    }
}

/*
 * Checks the client's self-upgrade: the /app/upgrade query that writes update.data at start and
 * the Check update menu item. It also covers the dialog, the download with its notices and install
 * intent, the forced upgrade, reuse of an APK already downloaded, and the offline and failed
 * cases. hits reads StubServer's per-path request counters, and noticeText reads the one
 * notification kept under NOTICE. freshProcess between launches starts the app over while the
 * counters keep counting across runs.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** J13: the client's own upgrade, from the daily update.data and the Check update menu item. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest extends AppTestBase {
    /**
     * Id of the notification the upgrade notices are posted under; each later notice replaces the
     * earlier one, so noticeText shows the latest state.
     */
    static final int NOTICE = 1033;
    /**
     * Path of the client APK's URL, the key its fetches are counted under.
     */
    final String apkPath = java.net.URI.create(StubServer.clientApkUrl()).getPath();

    /**
     * A path never requested has no counter and counts as 0.
     */
    static int hits(String path) {
        AtomicInteger n = StubServer.HITS.get(path);
        return n == null ? 0 : n.get();
    }

    Notification notice() {
        return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(NOTICE);
    }

    String noticeText() {
        Notification n = notice();
        // Null when no notice is posted, so callers call equals on a constant string with this as
        // the argument.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    void awaitUpdateData() throws InterruptedException {
        waitUntil("update.data", () -> app.getFileStreamPath("update.data").exists());
    }

    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** Download-now on the latest dialog while the stand-in is out of reach: the failure notice comes. */
    void downloadFails() throws Exception {
        // The wait runs inside the same block, so the download has failed before the proxy setting
        // is put back.
        withProxyPort(0, () -> {
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            String failed = app.getString(R.string.notify_updateself_fail);
            waitUntil("failure notice", () -> failed.equals(noticeText()));
        });
    }

    @Test
    public void checkUpdateOffersTheNewClientAndDownloadsItWithProgressThenInstallNotice() throws Exception {
        ActivityController<MainActivity> main = launch();
        awaitUpdateData();
        assertEquals(1, hits("/app/upgrade"));
        // The start shows the dialog only when update.data came in time; the menu asks again.
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();

        // Check update shows the checking toast at once and queries /app/upgrade again.
        shadowOf(main.get()).clickMenuItem(6);
        assertEquals(app.getString(R.string.checkNewIng), ShadowToast.getTextOfLatestToast());
        // Compared by identity with the dialog from the start, which may be null, so the wait ends
        // only when a new dialog appears.
        waitUntil("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
        assertEquals(2, hits("/app/upgrade"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("2.0.0"));
        assertEquals(app.getString(R.string.Service_InfAskInstall), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // One task at a time, so the first notice is seen before the download's own ones.
        for (int i = 0; i < 200 && notice() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(app.getString(R.string.notify_updateself_downing, 0), noticeText());
        String done = app.getString(R.string.notify_updateself_compl);
        waitUntil("done notice", () -> done.equals(noticeText()));

        // The done notice's PendingIntent carries the install intent.
        Intent install = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String md5 = StubServer.md5Of(StubServer.clientApkUrl());
        File apk = new File(install.getData().getPath());
        // The file is named from the digest StubServer gives for the APK URL, and the file's own
        // digest must equal that same value.
        assertEquals("selfupdate_" + md5, apk.getName());
        assertEquals(md5, md5(apk.getPath()));
        assertEquals(1, hits(apkPath));
    }

    /** The next Activity start the app asked for that views a file, or null. */
    Intent nextInstall() {
        // Drains the started-activity queue until a start with ACTION_VIEW; the starts it skips
        // are consumed too.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void forcedUpgradeDownloadsAndInstallsThenInstallsTheKeptApkWithoutFetchingAgain() throws Exception {
        // With version code 5 installed, the third start below shows the forced-upgrade message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        launch();
        awaitUpdateData();

        freshProcess();
        launch();
        // The second run's download fails, so the third run must fetch the APK itself.
        downloadFails();
        assertNull(nextInstall());                                // a failed download installs nothing

        freshProcess();
        ActivityController<MainActivity> main = launch();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Dialog_ForceUpgradeInformation), shadowOf(forced).getMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String done = app.getString(R.string.notify_updateself_compl);
        waitUntil("done notice", () -> done.equals(noticeText()));
        // Once the forced download is done, the main screen finishes.
        assertTrue(main.get().isFinishing());
        Intent install = nextInstall();
        String md5 = StubServer.md5Of(StubServer.clientApkUrl());
        assertEquals(md5, md5(install.getData().getPath()));

        // The next process asks again, and download-now installs the kept APK.
        freshProcess();
        launch();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle();
        // Download-now installs again from the same file.
        assertEquals(install.getData(), nextInstall().getData());
        assertEquals(1, hits(apkPath));
        // Counted over all runs: the APK and /app/upgrade were each fetched once, so later starts
        // used what was kept.
        assertEquals(1, hits("/app/upgrade"));
    }

    @Test
    public void offlineCheckSaysSoAndAFailedDownloadsNoticeReopensTheDialogWhoseLaterStopsAsking() throws Exception {
        ActivityController<MainActivity> main = launch();
        awaitUpdateData();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService("connectivity");
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the check shows the err_9 string; the saved network info is put
        // back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main.get()).clickMenuItem(6);
        assertEquals(app.getString(R.string.err_9), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);

        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(main.get()).clickMenuItem(6);
        waitUntil("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
        downloadFails();

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Delivering the failure notice's intent to the open screen opens a new dialog offering to
        // download again.
        main.newIntent(shadowOf(notice().contentIntent).getSavedIntent());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, again);
        assertEquals(app.getString(R.string.Service_Infinstall), again.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        idle();
        main.newIntent(shadowOf(notice().contentIntent).getSavedIntent());   // the tapped notice asks even so
        AlertDialog afterLater = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(again, afterLater);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        idle();
        // A day later the next start fetches update.data again, and still does not ask.
        assertTrue(app.getFileStreamPath("update.data").setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // update.data was aged 25 hours above, so this start queries /app/upgrade a third time.
        freshProcess();
        launch();
        waitUntil("update.data again", () -> hits("/app/upgrade") == 3);
        // The latest dialog is still the one from before, so the new start did not ask.
        assertSame(afterLater, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkUpdateOnTheNewestClientSaysThereIsNoNewVersion() throws Exception {
        // With version code 20 the check ends in a toast, and no dialog is shown at any point.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;
        ActivityController<MainActivity> main = launch();
        awaitUpdateData();
        shadowOf(main.get()).clickMenuItem(6);
        String none = app.getString(R.string.Dialog_NoNewVersion);
        waitUntil("no-new-version toast", () -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

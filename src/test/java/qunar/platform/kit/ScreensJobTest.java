/*
 * Opens Settings, Feedback and About from the main screen's menu through openFromMenu and checks
 * each screen end to end. For Settings, two options start on and a change survives reopening. For
 * Feedback, submit follows the text, and a post shows a progress dialog and then an alert whose
 * message tells success or failure; StubServer.FEEDBACK records each delivered post. Back on the
 * progress dialog closes only the dialog, while the post still completes without a new alert. For
 * About, the test checks the version text, that clearing the cache waits for confirmation, and
 * that the weibo item opens QWebActivity.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import qunar.platform.controls.SettingCheckBox;
import qunar.platform.kit.webview.QWebActivity;
import stubs.server.StubServer;

/** J14 Settings, J15 Feedback and J16 About, each opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobTest extends AppTestBase {
    MainActivity main;

    @Before
    public void setUp() {
        // Each test starts from a freshly launched main screen.
        main = launch().get();
    }

    static boolean checked(SetActivity set, int id) {
        // The box is looked up on each call, so after reopening it reads the new activity's view,
        // not the old one.
        return ((SettingCheckBox) set.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowTheSavedValuesAndKeepAChange() {
        SetActivity set = openFromMenu(main, 3, SetActivity.class);
        assertEquals(app.getString(R.string.lay_set_auto_setup),
                ((TextView) set.findViewById(R.id.cb_push).findViewById(R.id.SettingString)).getText().toString());
        assertTrue(checked(set, R.id.cb_push));
        assertTrue(checked(set, R.id.cb_sound));
        // Clicking the row's inner back view unchecks sound; reopening then shows the change was
        // stored while push kept its default.
        set.findViewById(R.id.cb_sound).findViewById(R.id.back).performClick();

        set = openFromMenu(main, 3, SetActivity.class);
        assertTrue(checked(set, R.id.cb_push));
        assertFalse(checked(set, R.id.cb_sound));
    }

    /**
     * Set by each feedback test before content() or submit() is used; those helpers read it and
     * fail if it is unset.
     */
    FeedbackActivity feedback;

    EditText content() {
        return (EditText) feedback.findViewById(R.id.content);
    }

    Button submit() {
        return (Button) feedback.findViewById(R.id.submit);
    }

    AlertDialog awaitAnswer(AlertDialog before) {
        // An answer is recognised as a different AlertDialog instance from the one captured before
        // the action, since the latest dialog can be an older alert; the poll is needed because
        // the answer arrives later.
        waitUntil("feedback answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackCountsDownAndPostsTheTextThenConfirms() throws Exception {
        feedback = openFromMenu(main, 4, FeedbackActivity.class);
        assertFalse(submit().isEnabled());
        // Whitespace alone does not count as content.
        content().setText("   ");
        assertFalse(submit().isEnabled());
        content().setText("酒店太贵");
        assertTrue(submit().isEnabled());
        // Four characters typed against 196 left means a 200-character limit: 200 - 4 = 196.
        assertEquals(app.getString(R.string.feedback_left_chars, 196),
                ((TextView) feedback.findViewById(R.id.left_char)).getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit().performClick();
        // The progress dialog is up straight after the click, before any answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AlertDialog answer = awaitAnswer(before);
        assertEquals(app.getString(R.string.feedback_success), shadowOf(answer).getMessage());
        assertEquals(1, StubServer.FEEDBACK.size());
        // The recorded body holds the UTF-8 encoded content, the advice category label and type
        // advice, the category used when none is picked.
        assertEquals("&content=" + URLEncoder.encode("酒店太贵", StandardCharsets.UTF_8) + "&categories="
                + URLEncoder.encode(app.getString(R.string.feedback_type_advice), StandardCharsets.UTF_8) + "&type=advice",
                StubServer.FEEDBACK.get(0));
        // After a success the input is cleared and submit is disabled again.
        assertEquals("", content().getText().toString());
        assertFalse(submit().isEnabled());
    }

    @Test
    public void aFailedSendOffersToSendAgainAndBackCancelsASend() throws Exception {
        feedback = openFromMenu(main, 4, FeedbackActivity.class);
        content().setText("退款");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The click and the wait both happen while the port is 0, so the post fails and its answer
        // arrives before normal routing returns; the server records nothing.
        withProxyPort(0, () -> {
            submit().performClick();
            awaitAnswer(before);
        });
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.feedback_failed), shadowOf(failed).getMessage());
        assertEquals(0, StubServer.FEEDBACK.size());

        // The positive button on the failure alert sends the same text again, now reaching the
        // server.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog sent = awaitAnswer(failed);
        assertEquals(app.getString(R.string.feedback_success), shadowOf(sent).getMessage());
        assertEquals(1, StubServer.FEEDBACK.size());

        content().setText("再来一次");
        // The post is held back until release, so Back can be pressed while the progress dialog is
        // still showing.
        List<Runnable> held = DownloadJobTest.holdBackgroundWork();     // the reply comes after Back
        submit().performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.onBackPressed();                                 // Back goes to the dialog in front
        idle();
        assertFalse(progress.isShowing());
        // Back closes only the dialog; the feedback screen stays.
        assertFalse(feedback.isFinishing());
        DownloadJobTest.release(held);
        // After the held post drains, a second recorded post shows that closing the dialog did not
        // stop the send, and the unchanged latest alert shows no answer dialog appeared.
        settle();
        assertEquals(2, StubServer.FEEDBACK.size());
        assertSame(sent, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Waits until the app's queued AsyncTasks have run, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch counts down only after
        // every AsyncTask queued before it; the 20 s bound fails the test instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        idle();
    }

    @Test
    public void aboutShowsTheVersionClearsTheCacheOnOkAndOpensTheWeiboPage() throws Exception {
        AboutActivity about = openFromMenu(main, 5, AboutActivity.class);
        assertEquals(app.getString(R.string.version_hint, "1.0"),
                ((TextView) about.findViewById(R.id.version)).getText().toString());

        // A nested folder with its own file makes the clear remove directory contents, not just
        // top-level files.
        File cached = new File(about.getCacheDir(), "page.cache"), folder = new File(about.getCacheDir(), "webviewCache");
        assertTrue(cached.createNewFile() && folder.mkdir() && new File(folder, "page.cache").createNewFile());
        about.findViewById(R.id.viewclear).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.about_delete_cache_hint), shadowOf(ask).getMessage());
        // Nothing is deleted until OK is pressed; idle() lets the deletion run.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cached.exists() || folder.exists());

        about.findViewById(R.id.about_weibo_item).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertNotNull(web);
        QWebActivity page = Robolectric.buildActivity(QWebActivity.class, web).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_titlebar).getVisibility());
        assertEquals("http://weibo.cn/travelhub", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_qweb)).getLastLoadedUrl());
    }
}

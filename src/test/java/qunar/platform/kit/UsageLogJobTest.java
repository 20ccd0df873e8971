package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qunar.platform.service.AppDatabase;
import qunar.platform.service.ClientLogger;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UsageLogJobTest extends AppTestBase {

    /** The rows of statics_info as "MARK name" strings, oldest first. */
    static List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        Cursor c = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT MARK, INFO FROM statics_info ORDER BY rowid", null);
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + new JSONObject(c.getString(1)).getString("name"));
        }
        c.close();
        return rows;
    }

    /** Waits until the log service has had the given number of uploads and the app took its reply. */
    static void awaitUploads(int count) throws Exception {
        waitUntil("uploads", () -> StubServer.LOGS.size() >= count);
        waitUntil("the reply", () -> {
            try {
                return !rows().stream().anyMatch(r -> r.startsWith("1 "));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(count, StubServer.LOGS.size());
    }

    @Test
    public void eventsAreSavedUploadedWithDeviceInfoAndDeletedOnceSent() throws Exception {
        // The first start is the activation: it is uploaded at once, with the device info.
        ActivityController<MainActivity> c = launch();
        awaitUploads(1);
        JSONObject upload = new JSONObject(StubServer.LOGS.get(0));
        JSONObject ua = upload.getJSONObject("ua");
        assertEquals("1.0", ua.getString("clientver"));
        assertEquals(10, ua.getInt("vcode"));
        assertEquals("local", ua.getString("channel"));
        JSONArray logs = upload.getJSONArray("logs");
        assertEquals("active", logs.getJSONObject(logs.length() - 1).getString("name"));
        // Sent rows are gone; the tab events logged after the upload began wait for the next one.
        assertEquals(List.of("0 view_change", "0 dx_tab_change"), rows());

        ((RadioGroup) c.get().findViewById(R.id.tab_radiogroup)).getChildAt(0).performClick();
        c.pause().stop().destroy();
        assertEquals(List.of("0 view_change", "0 dx_tab_change", "0 view_change", "0 view_change",
                "0 dx_tab_change", "0 client_usetime"), rows());
        assertEquals(1, StubServer.LOGS.size());

        // The analytics stand-in recorded the intro's session, then the main screen's, each from
        // onResume to onPause.
        String lengths = c.get().getSharedPreferences("analytics_stand_in", 0).getString("session_lengths", "");
        assertTrue(lengths, lengths.matches("\\d+,\\d+"));
    }

    @Test
    public void hundredEventsAreUploadedAndAFailedUploadKeepsThemForTheNext() throws Exception {
        launch();
        awaitUploads(1);

        // 99 events after the last reply are kept; the 100th is sent, here while the log service
        // can't be reached (a closed port), so the rows stay.
        ClientLogger logger = ClientLogger.getInstance();
        for (int i = 0; i < 99; i++) {
            logger.reportLampca();
        }
        idle();
        assertEquals(1, StubServer.LOGS.size());
        withProxyPort(0, logger::reportLampca);

        // Once the failure is back, the next event sends them all again, and the reply deletes them.
        waitUntil("the second upload", () -> {
            logger.reportLampca();
            return StubServer.LOGS.size() == 2;
        });
        awaitUploads(2);
        JSONArray logs = new JSONObject(StubServer.LOGS.get(1)).getJSONArray("logs");
        assertTrue(logs.length() > 100);
        assertTrue(rows().size() < 100);
    }
}

package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.main.SplashActivity;
import com.ui.MainActivity;
import com.ui.timeLineSec.DialogueDetails;
import com.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Dialogue details: reading a timeline, replies, attachments and push notifications. */
@Config(qualifiers = "w411dp-h2000dp")
public class DialogueTest extends ScreenTestBase {

    private static final String JANE_GUID = "6F1C2A9E-3B4D-4E8F-9A10-2B3C4D5E6F70";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String string(int id) {
        return app().getString(id);
    }

    /** Stores Jane as a previous log in on this device did. */
    private static void storeJane() {
        prefs().putBoolean("ForFirstTime", false);
        prefs().putInt("CustomerID", 43);
        prefs().putInt("SignUpType", 3);
        prefs().putString("Email", "jane.parent@example.com");
        prefs().putString("SecurityKeyGUID", Utils.encrypt(JANE_GUID));
        prefs().putBoolean("GuidEncrypted", true);
    }

    /** Jane opens the app (Splash logs her in silently) and sees her inbox. */
    private static Activity home() {
        storeJane();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = waitForStarted(MainActivity.class);
        return launch(main);
    }

    /** Waits for the app to start that activity, passing over others it started before. */
    private static Intent waitForStarted(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Waits for the activity to start that screen for a result. */
    private static IntentForResult waitForStartedForResult(Activity activity, Class<? extends Activity> type) {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> {
            IntentForResult r;
            while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = r;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Taps the inbox row with that title and opens the details screen it starts. */
    private static DialogueDetails open(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.rv_inbox);
        View[] row = new View[1];
        waitFor(() -> (row[0] = rowWithText(list, R.id.dialogue_title, title)) != null);
        assertTrue(row[0].findViewById(R.id.foregroundContainer).performClick());
        IntentForResult details = waitForStartedForResult(main, DialogueDetails.class);
        return (DialogueDetails) launch(details.intent);
    }

    private static View rowWithText(RecyclerView list, int id, String text) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The timeline rows on screen, once the given number has loaded. */
    private static List<View> timeline(Activity details, int count) {
        RecyclerView list = details.findViewById(R.id.rv_timeLineListRecycler);
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The html a timeline row's WebView shows. */
    private static String message(View row) {
        WebView web = row.findViewById(R.id.htmtv_description);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Texts of the Snackbars an activity shows now. */
    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Calls the stand-in server as the app does (JSON in, JSON out). */
    private JsonObject call(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Jane's inbox or archive page 1 as the server has it: the titles. */
    private List<String> serverTitles(boolean archived) throws Exception {
        JsonObject reply = call("GetInbox", "{\"objGetInboxInputVO\":{\"CustomerID\":43,\"IsArchive\":" + archived
                + ",\"PageNo\":1,\"GUID\":\"" + JANE_GUID + "\",\"OS\":1}}");
        List<String> titles = new ArrayList<>();
        for (com.google.gson.JsonElement e : reply.getAsJsonArray("lstInbox")) {
            titles.add(e.getAsJsonObject().get("Title").getAsString());
        }
        return titles;
    }

    // ------------------------------------------------------------------ 1. read a dialogue

    @Test
    public void readDialogueShowsTheTimelineAndArchivesFromTheFooter() throws Exception {
        long t0 = System.currentTimeMillis();
        Activity main = home();
        System.err.println("TIMING home " + (System.currentTimeMillis() - t0));
        DialogueDetails bus = open(main, "Bus 14 was late again");
        assertEquals("Bus 14 was late again", text(bus, R.id.titlebar_title_textview));
        System.err.println("TIMING open " + (System.currentTimeMillis() - t0));
        List<View> rows = timeline(bus, 3);
        System.err.println("TIMING timeline " + (System.currentTimeMillis() - t0));
        // her own message, the district's answer with its file, the landing page's automatic answer
        assertEquals("You", text(rows.get(0), R.id.tv_userName));
        assertTrue(message(rows.get(0)).contains("Bus 14 arrived 25 minutes late"));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tv_ViewAttachments).getVisibility());
        assertEquals("Marcus Lee", text(rows.get(1), R.id.tv_userName));
        assertTrue(message(rows.get(1)).contains("the updated route is attached"));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tv_ViewAttachments).getVisibility());
        assertEquals(string(R.string.lets_talk), text(rows.get(2), R.id.tv_userName));
        assertTrue(message(rows.get(2)).contains("<i>(Automatic Response)</i>"));
        for (View row : rows) {
            assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_userImage)).getDrawable());
        }
        assertEquals(View.GONE, bus.findViewById(R.id.feedback_accesiblity_layout).getVisibility());

        // a resolved dialogue with a score shows it; one without asks for feedback
        bus.onBackPressed();
        DialogueDetails guard = open(main, "Crossing guard at Elm St");
        List<View> guardRows = timeline(guard, 3);
        View score = guardRows.get(2);
        assertEquals(View.VISIBLE, score.findViewById(R.id.htmtv_feedbackscore).getVisibility());
        assertEquals("Cx Score: 9", text(score, R.id.htmtv_feedbackscore));
        assertEquals("Cx Comment: Quick and clear answer.", text(score, R.id.htmtv_feedbackDescp));
        assertEquals(View.GONE, guard.findViewById(R.id.feedback_accesiblity_layout).getVisibility());
        guard.onBackPressed();
        DialogueDetails cafeteria = open(main, "Thank you, cafeteria team");
        timeline(cafeteria, 2);
        assertEquals(View.VISIBLE, cafeteria.findViewById(R.id.feedback_accesiblity_layout).getVisibility());

        // Archive from the footer: back home, and the server moved it
        assertTrue(cafeteria.findViewById(R.id.tv_ArchiveCloseBtn).performClick());
        waitForStarted(MainActivity.class);
        assertTrue(cafeteria.isFinishing());
        assertTrue(serverTitles(true).contains("Thank you, cafeteria team"));
        assertFalse(serverTitles(false).contains("Thank you, cafeteria team"));
    }
}

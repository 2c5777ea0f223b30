package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.commons.ApplicationData;
import com.galbeRen.DialogueResendEmail;
import com.galbeRen.DialogueVerifyEmail;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.main.SplashActivity;
import com.tordavex.InboxObject;
import com.ui.LeaveFeedbackActivity;
import com.ui.MainActivity;
import com.ui.SearchActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.ui.timeLineSec.DialogueDetails;
import com.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home jobs: home screen, inbox and archive tabs, archiving by swipe, search. */
public class HomeTest extends ScreenTestBase {

    static final String JANE = "jane.parent@example.com", JANE_GUID = "6F1C2A9E-3B4D-4E8F-9A10-2B3C4D5E6F70";
    static final List<String> JANE_INBOX = Arrays.asList("Bus 14 was late again", "Science fair deadline",
            "Thank you, cafeteria team", "Scheduling the IEP meeting", "Crossing guard at Elm St",
            "Gluten-free lunch options", "Soccer tryout dates", "Library hours over summer");
    static final List<String> JANE_ARCHIVE = Arrays.asList("Pickup line congestion", "Praise for Ms. Lee", "New bus stop");
    static final List<String> SECTIONS = Arrays.asList("# Today", "# Yesterday", "# Earlier This Week", "# Last Week",
            "# Earlier This Month", "# Last Month", "# Earlier This Year", "# A Long Time Ago");

    @Before
    public void freshProcess() {
        // the app keeps these in statics; a new process starts with them unset
        ApplicationData.isupdateInbox = false;
        ApplicationData.isupdateArchive = false;
        ApplicationData.isMainActivityLoader = false;
        ApplicationData.isInboxVisible = false;
        ApplicationData.inbxCnt = 0;
        ApplicationData.archiveCnt = 0;
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls a method of the stand-in server directly (as another device of the customer would). */
    private JsonObject call(String method, Object... keyValues) throws Exception {
        JsonObject in = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                in.addProperty((String) keyValues[i], (Number) v);
            } else {
                in.addProperty((String) keyValues[i], String.valueOf(v));
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(in.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream body = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(method + " " + reply, reply.get("Success").getAsBoolean());
            return reply;
        }
    }

    private JsonObject stub(String hook) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/stub/" + hook).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A new customer who signed up on the server, chose a type and opened several dialogues. */
    private Object[] newUser(String email, boolean verified, int dialogues) throws Exception {
        JsonObject account = call("CreateAccount", "Email", email, "Password", "Secret#1", "Name", "Nia New", "SignUpType", 3);
        int id = account.get("CustomerID").getAsInt();
        String guid = account.get("GUID").getAsString();
        call("SaveCustomerInfo", "CustomerID", id, "GUID", guid, "TypeOfCustomer", "1");
        if (verified) {
            stub("verify?CustomerID=" + id);
        }
        for (int i = 1; i <= dialogues; i++) {
            call("CreateDialogue", "CustomerID", id, "GUID", guid, "DeptID", 2101, "Title", "Question " + i,
                    "Message", "Question number " + i);
        }
        return new Object[]{id, guid};
    }

    /** Logs the customer in through Splash's silent login and opens the home screen it routes to. */
    static MainActivity home(int customerId, String email, String guid) {
        prefs().putBoolean("ForFirstTime", false);
        prefs().putInt("CustomerID", customerId);
        prefs().putInt("SignUpType", 3);
        prefs().putString("Email", email);
        prefs().putString("SecurityKeyGUID", Utils.encrypt(guid));
        prefs().putBoolean("GuidEncrypted", true);
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = waitForStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return (MainActivity) launch(main);
    }

    static MainActivity jane() {
        return home(43, JANE, JANE_GUID);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The list of the page the user sees: the inbox (0) or the archive (1). */
    private static RecyclerView list(MainActivity main, int page) {
        return main.findViewById(page == 0 ? R.id.rv_inbox : R.id.rv_archive);
    }

    /** Waits until the list shows a dialogue row. */
    private static RecyclerView loaded(MainActivity main, int page) {
        waitFor(() -> list(main, page) != null && list(main, page).getAdapter() != null
                && list(main, page).getAdapter().getItemCount() > 2 && !anyDialogShowing());
        return list(main, page);
    }

    /** The rows a list shows from top to bottom: "# Section" for headers, else the dialogue title. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = rowAt(list, i);
            TextView header = v.findViewById(R.id.tv_inbox_section);
            TextView title = v.findViewById(R.id.dialogue_title);
            if (header != null) {
                out.add("# " + header.getText());
            } else if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    private static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row showing that dialogue title. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = rowAt(list, i);
            TextView t = v.findViewById(R.id.dialogue_title);
            if (t != null && t.getText().toString().equals(title)) {
                return v;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    /** Swipes the row open and taps the action it reveals. */
    private static void swipeAndTap(RecyclerView list, String title) {
        View row = row(list, title);
        ((SwipeRevealLayout) row.findViewById(R.id.swipe_layout)).open(false);
        assertTrue(row.findViewById(R.id.delete_layout).performClick());
    }

    private static void waitForRows(RecyclerView[] list, java.util.function.Predicate<List<String>> shown) {
        waitFor(() -> !anyDialogShowing() && shown.test(rows(list[0])));
    }

    private static int badge(MainActivity main, int tab) {
        BadgeDrawable b = main.tabLayout.getTabAt(tab).getBadge();
        return b == null || !b.isVisible() ? 0 : b.getNumber();
    }

    private static void selectTab(MainActivity main, int tab) {
        assertTrue(main.tabLayout.getTabAt(tab).view.performClick());
        idle();
    }

    /** Checks that every row stands under a section header and headers come in their date order. */
    private static void assertSectioned(List<String> rows, List<String> titles) {
        assertTrue(rows.toString(), rows.get(0).startsWith("# "));
        int last = -1;
        List<String> seen = new ArrayList<>();
        for (String r : rows) {
            if (r.startsWith("# ")) {
                int section = SECTIONS.indexOf(r);
                assertTrue(rows.toString(), section > last);
                last = section;
            } else {
                seen.add(r);
            }
        }
        assertEquals(rows.toString(), titles.size(), seen.size());
        assertTrue(rows.toString(), seen.containsAll(titles));
    }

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

    private static void waitForSnackbar(Activity activity, int text) {
        waitFor(() -> snackbars(activity).contains(activity.getString(text)));
    }

    private static boolean anyDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    private static IntentForResult startedForResult(Activity activity, Class<? extends Activity> type) {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", r);
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private static int caseOf(Intent intent) {
        return ((InboxObject) intent.getSerializableExtra("DIALOGUE_OBJECT")).getCaseID();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void probe() {
        MainActivity main = jane();
        RecyclerView inbox = loaded(main, 0);
        System.out.println("ROWS " + rows(inbox));
        System.out.println("BADGES " + badge(main, 0) + " " + badge(main, 1));
        selectTab(main, 1);
        System.out.println("ARCHIVE " + rows(loaded(main, 1)));
    }
}

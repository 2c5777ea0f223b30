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

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.commons.ApplicationData;
import com.dorviVel.menuDialogues.ArchiveFragment;
import com.dorviVel.menuDialogues.InboxFragment;
import com.galbeRen.DialogueResendEmail;
import com.galbeRen.DialogueVerifyEmail;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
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
        ReflectionHelpers.setStaticField(InboxFragment.class, "displayedposition", 0);
        ReflectionHelpers.setStaticField(ArchiveFragment.class, "displayedposition", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "mLastClickTime", 0L);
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

    // ------------------------------------------------------------------ tests

    /** Job 1: a new customer must verify the e-mail address before the create button opens interest areas. */
    @Test
    public void newCustomerVerifiesEmailBeforeCreating() throws Exception {
        Object[] user = newUser("nia.new@example.com", false, 0);
        MainActivity main = home((Integer) user[0], "nia.new@example.com", (String) user[1]);
        waitFor(() -> !anyDialogShowing());
        assertEquals("Dialogues", ((TextView) main.findViewById(R.id.titlebar_title_textview)).getText().toString());

        assertTrue(main.findViewById(R.id.iv_createBtn).performClick());
        DialogueVerifyEmail verify = waitForDialog(DialogueVerifyEmail.class);
        assertEquals("nia.new@example.com", ((TextView) verify.findViewById(R.id.tv_emailID)).getText().toString());
        assertTrue(verify.findViewById(R.id.tv_ResendEmail).performClick());
        waitForSnackbar(main, R.string.resendEmailSuccess);
        assertFalse(verify.isShowing());

        // "Not your email?": a wrong address is refused on the device, a right one is sent and kept
        assertTrue(main.findViewById(R.id.iv_createBtn).performClick());
        verify = waitForDialog(DialogueVerifyEmail.class);
        assertTrue(verify.findViewById(R.id.tv_NotYourEmail).performClick());
        DialogueResendEmail resend = waitForDialog(DialogueResendEmail.class);
        EditText email = resend.findViewById(R.id.et_emailID);
        assertEquals("nia.new@example.com", email.getText().toString());
        email.setText("nia.new@example");
        assertTrue(resend.findViewById(R.id.tv_Resend).performClick());
        waitForSnackbar(main, R.string.enter_validEmail);
        assertTrue(resend.isShowing());
        email.setText("nia.lee@example.com");
        assertTrue(resend.findViewById(R.id.tv_Resend).performClick());
        waitForSnackbar(main, R.string.resendEmailSuccess);
        assertFalse(resend.isShowing());
        assertEquals("nia.lee@example.com", prefs().getString("Email"));
        JsonObject account = null;
        for (JsonElement a : stub("log").getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("CustomerID").getAsInt() == (Integer) user[0]) {
                account = a.getAsJsonObject();
            }
        }
        assertEquals("nia.lee@example.com", account.get("Email").getAsString());
        assertFalse(account.get("IsEmailVerified").getAsBoolean());
        assertEquals(3, account.get("VerificationMails").getAsInt());

        // once the link in the mail was opened, the next start lets the customer create
        stub("verify?CustomerID=" + user[0]);
        main = home((Integer) user[0], "nia.lee@example.com", (String) user[1]);
        waitFor(() -> !anyDialogShowing());
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(main.findViewById(R.id.iv_createBtn).performClick());
        assertEquals(CreateDialogSelectInterestAreaActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    /** Job 2: the inbox shows each dialogue once under its date section, with badges, times and icons. */
    @Test
    public void inboxShowsDialoguesUnderDateSections() {
        MainActivity main = jane();
        RecyclerView inbox = loaded(main, 0);
        List<String> rows = rows(inbox);
        assertEquals("# Today", rows.get(0));
        assertTrue(rows.toString(), rows.subList(1, 3).containsAll(Arrays.asList("Bus 14 was late again", "Science fair deadline")));
        assertEquals(Arrays.asList("# Yesterday", "Thank you, cafeteria team"), rows.subList(3, 5));
        assertSectioned(rows, JANE_INBOX);
        assertEquals(Arrays.asList("# A Long Time Ago", "Library hours over summer"), rows.subList(rows.size() - 2, rows.size()));

        assertEquals("Inbox", main.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Archive", main.tabLayout.getTabAt(1).getText().toString());
        assertEquals(2, badge(main, 0));
        assertEquals(1, badge(main, 1));

        View bus = row(inbox, "Bus 14 was late again");
        assertEquals(View.VISIBLE, bus.findViewById(R.id.iv_unreadCircle).getVisibility());
        assertNotNull(((ImageView) bus.findViewById(R.id.iv_profilePicture)).getDrawable());
        assertTrue(((TextView) bus.findViewById(R.id.tv_time)).getText().toString().matches("\\d{1,2}:\\d\\d [AP]M"));
        View thanks = row(inbox, "Thank you, cafeteria team");
        assertEquals(View.INVISIBLE, thanks.findViewById(R.id.iv_unreadCircle).getVisibility());
        assertEquals("Leave feedback", ((TextView) thanks.findViewById(R.id.tv_feedbackScore)).getText().toString());
        assertEquals(View.VISIBLE, row(inbox, "Crossing guard at Elm St").findViewById(R.id.iv_thumb).getVisibility());
    }

    /** Job 2: a row opens its dialogue (reading it lowers the badge); "Leave feedback" opens the feedback form. */
    @Test
    public void rowOpensDialogueAndLeaveFeedbackOpensForm() throws Exception {
        MainActivity main = jane();
        RecyclerView inbox = loaded(main, 0);
        assertTrue(row(inbox, "Bus 14 was late again").findViewById(R.id.foregroundContainer).performClick());
        IntentForResult details = startedForResult(main, DialogueDetails.class);
        assertEquals("Bus 14 was late again", ((InboxObject) details.intent.getSerializableExtra("DIALOGUE_OBJECT")).getDialogTitle());
        shadowOf(main).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, badge(main, 0));
        assertEquals(View.INVISIBLE, row(inbox, "Bus 14 was late again").findViewById(R.id.iv_unreadCircle).getVisibility());

        assertTrue(row(inbox, "Thank you, cafeteria team").findViewById(R.id.ll_LeaveFeedback).performClick());
        IntentForResult feedback = startedForResult(main, LeaveFeedbackActivity.class);
        InboxObject asked = (InboxObject) feedback.intent.getSerializableExtra("DIALOGUE_OBJECT");
        assertEquals("Thank you, cafeteria team", asked.getDialogTitle());
        // the form sent a score: the list reloads and the row shows the score instead of the request
        call("SendFeedback", "CustomerID", 43, "GUID", JANE_GUID, "CaseId", asked.getCaseID(), "FeedBackScore", 8);
        shadowOf(main).receiveResult(feedback.intent, Activity.RESULT_OK,
                new Intent().putExtra("CaseId", asked.getCaseID()).putExtra("FeedBackScore", 8));
        waitFor(() -> !anyDialogShowing() && rows(inbox).indexOf("Thank you, cafeteria team") == 1);
        assertFalse(rows(inbox).contains("# Yesterday"));
        View scored = row(inbox, "Thank you, cafeteria team");
        assertEquals(View.GONE, scored.findViewById(R.id.tv_feedbackScore).getVisibility());
        assertEquals(View.VISIBLE, scored.findViewById(R.id.iv_thumb).getVisibility());
        // a row without a feedback request opens the dialogue from the same place
        assertTrue(row(inbox, "Science fair deadline").findViewById(R.id.ll_LeaveFeedback).performClick());
        startedForResult(main, DialogueDetails.class);
    }

    /** Job 2: pages of 15, more on scrolling to the end, new dialogues on a pull, the empty layout. */
    @Test
    public void newCustomerPagesThroughDialoguesAndRefreshes() throws Exception {
        Object[] user = newUser("nia.new@example.com", true, 16);
        MainActivity main = home((Integer) user[0], "nia.new@example.com", (String) user[1]);
        RecyclerView inbox = loaded(main, 0);
        // page 1: the Today header, 15 dialogues and the load-more footer
        assertEquals(17, inbox.getAdapter().getItemCount());
        inbox.smoothScrollToPosition(16);
        waitFor(() -> inbox.getAdapter().getItemCount() == 18 && !anyDialogShowing());
        List<String> expected = new ArrayList<>();
        expected.add("# Today");
        for (int i = 16; i >= 1; i--) {
            expected.add("Question " + i);
        }
        assertEquals(expected, rows(inbox));

        call("CreateDialogue", "CustomerID", user[0], "GUID", user[1], "DeptID", 2101, "Title", "Question 17", "Message", "One more");
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> !pull.isRefreshing());
        expected.add(1, "Question 17");
        assertEquals(expected.subList(0, 16), rows(inbox).subList(0, 16));

        // a customer without dialogues sees the empty layouts
        Object[] other = newUser("omar.empty@example.com", true, 0);
        MainActivity empty = home((Integer) other[0], "omar.empty@example.com", (String) other[1]);
        View inboxEmpty = ((View) empty.findViewById(R.id.rv_inbox).getParent().getParent()).findViewById(R.id.rl_emptyLayout);
        waitFor(() -> inboxEmpty.getVisibility() == View.VISIBLE && !anyDialogShowing());
        selectTab(empty, 1);
        View archiveEmpty = ((View) empty.findViewById(R.id.rv_archive).getParent().getParent()).findViewById(R.id.rl_emptyLayout);
        waitFor(() -> archiveEmpty.isShown());
    }

    /** Job 3: swiping a row and tapping Archive moves it to the Archive tab. */
    @Test
    public void swipeArchivesDialogueIntoArchiveTab() {
        MainActivity main = jane();
        RecyclerView inbox = loaded(main, 0);
        swipeAndTap(inbox, "Science fair deadline");
        waitFor(() -> !anyDialogShowing() && !rows(inbox).contains("Science fair deadline"));
        List<String> left = new ArrayList<>(JANE_INBOX);
        left.remove("Science fair deadline");
        assertSectioned(rows(inbox), left);

        selectTab(main, 1);
        RecyclerView archive = list(main, 1);
        waitFor(() -> !anyDialogShowing() && rows(archive).contains("Science fair deadline"));
        List<String> archived = new ArrayList<>(JANE_ARCHIVE);
        archived.add("Science fair deadline");
        assertSectioned(rows(archive), archived);
        assertEquals(Arrays.asList("# Today", "Science fair deadline"), rows(archive).subList(0, 2));
    }

    /** Job 4: the Archive tab lists archived dialogues; swiping one and tapping Unarchive returns it to the inbox. */
    @Test
    public void archiveTabUnarchivesDialogueBackToInbox() {
        MainActivity main = jane();
        loaded(main, 0);
        selectTab(main, 1);
        RecyclerView archive = loaded(main, 1);
        List<String> rows = rows(archive);
        assertSectioned(rows, JANE_ARCHIVE);
        assertEquals(Arrays.asList("# A Long Time Ago", "New bus stop"), rows.subList(rows.size() - 2, rows.size()));
        assertEquals(1, badge(main, 1));

        swipeAndTap(archive, "Pickup line congestion");
        waitFor(() -> !anyDialogShowing() && !rows(archive).contains("Pickup line congestion"));
        assertEquals(0, badge(main, 1));
        assertEquals(3, badge(main, 0));

        selectTab(main, 0);
        RecyclerView inbox = list(main, 0);
        waitFor(() -> !anyDialogShowing() && rows(inbox).contains("Pickup line congestion"));
        List<String> all = new ArrayList<>(JANE_INBOX);
        all.add("Pickup line congestion");
        assertSectioned(rows(inbox), all);
    }

    /** Job 5: search by text (also an empty text and one that finds nothing), archive from a result, back. */
    @Test
    public void searchFindsDialoguesAndArchivesFromAResult() {
        MainActivity main = jane();
        loaded(main, 0);
        assertNotNull(((TextView) main.findViewById(R.id.action)).getCompoundDrawables()[0]);
        assertTrue(main.findViewById(R.id.action).performClick());
        SearchActivity search = (SearchActivity) launch(startedForResult(main, SearchActivity.class).intent);
        EditText text = search.findViewById(R.id.et_Search);
        RecyclerView results = search.findViewById(R.id.rv_Search);

        text.setText("   ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForSnackbar(search, R.string.enterSearchText);

        text.setText("zebra");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.rl_emptyLayout).isShown() && !anyDialogShowing());

        text.setText("bus");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.isShown() && !anyDialogShowing() && results.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Bus 14 was late again", "New bus stop"), rows(results));
        assertEquals("Archive", ((TextView) row(results, "Bus 14 was late again").findViewById(R.id.tv_Archive)).getText().toString());
        assertEquals("UnArchive", ((TextView) row(results, "New bus stop").findViewById(R.id.tv_Archive)).getText().toString());

        swipeAndTap(results, "Bus 14 was late again");
        waitFor(() -> !anyDialogShowing()
                && "UnArchive".contentEquals(((TextView) row(results, "Bus 14 was late again").findViewById(R.id.tv_Archive)).getText()));

        // Back with a change while the inbox shows: the home screen starts again with fresh lists
        shadowOf(app()).clearNextStartedActivities();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        MainActivity again = (MainActivity) launch(waitForStarted());
        RecyclerView inbox = loaded(again, 0);
        List<String> left = new ArrayList<>(JANE_INBOX);
        left.remove("Bus 14 was late again");
        assertSectioned(rows(inbox), left);
    }

    /** Job 5: unarchive from a result while the Archive tab shows; Back returns and that list refreshes. */
    @Test
    public void searchUnarchiveRefreshesArchiveTabOnBack() {
        MainActivity main = jane();
        loaded(main, 0);
        selectTab(main, 1);
        RecyclerView archive = loaded(main, 1);
        assertTrue(main.findViewById(R.id.action).performClick());
        IntentForResult request = startedForResult(main, SearchActivity.class);
        SearchActivity search = (SearchActivity) launch(request.intent);
        EditText text = search.findViewById(R.id.et_Search);
        RecyclerView results = search.findViewById(R.id.rv_Search);
        text.setText("Ms. Lee");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !anyDialogShowing() && results.getAdapter().getItemCount() == 1);
        swipeAndTap(results, "Praise for Ms. Lee");
        waitFor(() -> !anyDialogShowing()
                && "Archive".contentEquals(((TextView) row(results, "Praise for Ms. Lee").findViewById(R.id.tv_Archive)).getText()));

        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> !anyDialogShowing() && !rows(archive).contains("Praise for Ms. Lee"));
        assertEquals(Arrays.asList("Pickup line congestion", "New bus stop"),
                rows(archive).stream().filter(r -> !r.startsWith("# ")).collect(java.util.stream.Collectors.toList()));
        selectTab(main, 0);
        RecyclerView inbox = list(main, 0);
        waitFor(() -> !anyDialogShowing() && rows(inbox).contains("Praise for Ms. Lee"));
    }

    /** Home → Settings → Home shows the Inbox and Archive pages again (they are the tab fragment's children). */
    @Test
    public void homeTabsShowAgainAfterSettings() {
        MainActivity main = jane();
        loaded(main, 0);
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationMenu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nav.setSelectedItemId(R.id.navigation_dashboard);
        waitFor(() -> main.findViewById(R.id.rv_inbox) == null);
        assertEquals("Settings", ((TextView) main.findViewById(R.id.titlebar_title_textview)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nav.setSelectedItemId(R.id.navigation_home);
        RecyclerView inbox = loaded(main, 0);
        assertEquals("Dialogues", ((TextView) main.findViewById(R.id.titlebar_title_textview)).getText().toString());
        assertTrue(inbox.isShown());
        assertSectioned(rows(inbox), JANE_INBOX);
        selectTab(main, 1);
        RecyclerView archive = loaded(main, 1);
        assertTrue(archive.isShown());
        assertSectioned(rows(archive), JANE_ARCHIVE);
    }

    /** Refusals: the server refuses an address in use; a session no longer valid cannot load the lists. */
    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Object[] user = newUser("nia.new@example.com", false, 0);
        MainActivity main = home((Integer) user[0], "nia.new@example.com", (String) user[1]);
        waitFor(() -> !anyDialogShowing());
        assertTrue(main.findViewById(R.id.iv_createBtn).performClick());
        assertTrue(waitForDialog(DialogueVerifyEmail.class).findViewById(R.id.tv_NotYourEmail).performClick());
        DialogueResendEmail resend = waitForDialog(DialogueResendEmail.class);
        ((EditText) resend.findViewById(R.id.et_emailID)).setText(JANE);
        assertTrue(resend.findViewById(R.id.tv_Resend).performClick());
        waitForSnackbar(main, R.string.resendEmailFail);
        assertEquals("nia.new@example.com", prefs().getString("Email"));

        // the key stored on this device no longer matches the account
        MainActivity jane = jane();
        loaded(jane, 0);
        prefs().putString("SecurityKeyGUID", Utils.encrypt("00000000-0000-0000-0000-000000000000"));
        SwipeRefreshLayout pull = jane.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitForSnackbar(jane, R.string.inbox_failed);
        assertFalse(pull.isRefreshing());
        assertSectioned(rows(list(jane, 0)), JANE_INBOX);
    }
}

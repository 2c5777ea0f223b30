/*
 * Tests the home screen against a test server. A seeded customer, or one signed up through the
 * server helpers, opens home, and the tests drive the inbox and archive tabs, swipe actions,
 * badges, paging, pull to refresh and the search screen. The row helpers give visible rows as
 * strings in which section headers start with "# ", so assertSectioned can check grouping and
 * header order without fixing dates. To force failures, some tests point the base URL system
 * property at an address nothing answers, go offline, or replace the stored key.
 * pageOnAfterFailures restores the base URL before it continues.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.galbeRen.DialogueResendEmail;
import com.galbeRen.DialogueVerifyEmail;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.tordavex.InboxObject;
import com.ui.MainActivity;
import com.ui.SearchActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.ui.timeLineSec.DialogueDetails;
import com.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home jobs: home screen, inbox and archive tabs, archiving by swipe, search. */
public class HomeTest extends ScreenTestBase {

    /**
     * The seeded customer's inbox titles. Tests compare them as a set, with header order checked
     * through assertSectioned, and check fixed positions only where a row's section is known.
     */
    static final List<String> JANE_INBOX = Arrays.asList("Bus 14 was late again", "Science fair deadline",
            "Thank you, cafeteria team", "Scheduling the IEP meeting", "Crossing guard at Elm St",
            "Gluten-free lunch options", "Soccer tryout dates", "Library hours over summer");
    /**
     * The same customer's archived titles.
     */
    static final List<String> JANE_ARCHIVE = Arrays.asList("Pickup line congestion", "Praise for Ms. Lee", "New bus stop");
    /**
     * Headers in the order they must appear, newest first. assertSectioned uses the index here as
     * each header's rank.
     */
    static final List<String> SECTIONS = Arrays.asList("# Today", "# Yesterday", "# Earlier This Week", "# Last Week",
            "# Earlier This Month", "# Last Month", "# Earlier This Year", "# A Long Time Ago");

    // ------------------------------------------------------------------ helpers

    /** Opens a dialogue on the server, as another device of the customer would; returns its case id. */
    private int createDialogueOnServer(Customer customer, String title, String message) throws Exception {
        // The reply must report Success, and its CaseID is returned so tests can archive the
        // dialogue or read its timeline.
        JsonObject reply = callServer("CreateDialogue", json("CustomerID", customer.id, "GUID", customer.guid, "DeptID", 2101,
                "Title", title, "Message", message));
        assertTrue(reply.toString(), reply.get("Success").getAsBoolean());
        return reply.get("CaseID").getAsInt();
    }

    /** A new customer who signed up on the server, chose a type and opened several dialogues. */
    private Customer newUser(String email, boolean verified, int dialogues) throws Exception {
        Customer customer = signUpOnServer(email, verified);
        // Dialogues are created from 1 to n, so the highest number is the newest. Lists shown
        // newest first therefore read Question n down to Question 1.
        for (int i = 1; i <= dialogues; i++) {
            createDialogueOnServer(customer, "Question " + i, "Question number " + i);
        }
        return customer;
    }

    /** Swipes the row open and taps the action it reveals. */
    private static void swipeAndTap(RecyclerView list, String title) {
        View row = dialogueRow(list, title);
        ((SwipeRevealLayout) row.findViewById(R.id.swipe_layout)).open(false);
        click(row, R.id.delete_layout);
    }

    private static int badge(MainActivity main, int tab) {
        BadgeDrawable b = main.tabLayout.getTabAt(tab).getBadge();
        // A missing or hidden badge counts as 0, so a test can assert zero after the last unread
        // dialogue leaves a tab.
        return b == null || !b.isVisible() ? 0 : b.getNumber();
    }

    private static void selectTab(MainActivity main, int tab) {
        click(main.tabLayout.getTabAt(tab).view);
        // Gives the main looper 20 ms after the tab click before the next lookup.
        runMainLooper(20);
    }

    /** Searches for the text on the search screen and waits for that many results; returns the list. */
    private static RecyclerView searchFor(SearchActivity search, String query, int count) {
        EditText text = search.findViewById(R.id.et_Search);
        RecyclerView results = search.findViewById(R.id.rv_Search);
        text.setText(query);
        // Fires the keyboard search action as the keyboard would. The wait needs the result list
        // shown, no dialog, and exactly count results, so fewer or more results make it time out.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.isShown() && !anyDialogShowing() && results.getAdapter().getItemCount() == count);
        return results;
    }

    /** "Question from" down to "Question to". */
    private static List<String> questions(int from, int to) {
        List<String> titles = new ArrayList<>();
        // Counts down. questions(32, 17) gives 16 titles, from Question 32 to Question 17. A from
        // below to gives an empty list.
        for (int i = from; i >= to; i--) {
            titles.add("Question " + i);
        }
        return titles;
    }

    /**
     * On a page of 15 dialogues of 16: while the server cannot be reached a pull and the next page
     * fail and the rows stay; once it answers again the next page comes. Returns the rows then.
     */
    private List<String> pageOnAfterFailures(MainActivity main, int page) {
        RecyclerView list = loadedDialogueList(main, page);
        // 17 items make the first page: header, 15 rows and footer. The count must still be 17
        // after both failed attempts.
        assertEquals(17, list.getAdapter().getItemCount());
        System.setProperty("syvonex.baseUrl", "http://127.0.0.1:1/"); // nothing answers there
        // The pull listener is read by reflection and called directly, which starts the same
        // refresh a pull gesture would.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitForSnackbar(main, string(R.string.server_conn_lost));
        runMainLooper(4000);
        // Scrolling to position 16, the footer, asks for the next page, and that request fails
        // too.
        list.smoothScrollToPosition(16);
        waitForSnackbar(main, string(R.string.server_conn_lost));
        runMainLooper(4000);
        assertEquals(17, list.getAdapter().getItemCount());

        // Restores the test server's address, which the later requests in this helper and test
        // use.
        System.setProperty("syvonex.baseUrl", server.baseUrl());
        // Scrolling to the top and back down brings the footer into view again, so the next page
        // is asked for once more.
        list.smoothScrollToPosition(0);
        runMainLooper(500);
        list.smoothScrollToPosition(16);
        // A count above 17 means the second page arrived. No dialog may still be showing.
        waitFor(() -> list.getAdapter().getItemCount() >= 18 && !anyDialogShowing());
        return dialogueRows(list);
    }

    /** Checks that every row stands under a section header and headers come in their date order. */
    private static void assertSectioned(List<String> rows, List<String> titles) {
        // The first row must be a header, so no dialogue stands outside a section.
        assertTrue(rows.toString(), rows.get(0).startsWith("# "));
        int last = -1;
        List<String> seen = new ArrayList<>();
        for (String r : rows) {
            if (r.startsWith("# ")) {
                int section = SECTIONS.indexOf(r);
                // Ranks must grow strictly, so a repeated header or one out of date order fails.
                // An unknown header gets -1, which never exceeds last, so it fails wherever it
                // stands.
                assertTrue(rows.toString(), section > last);
                last = section;
            } else {
                seen.add(r);
            }
        }
        // Equal size together with containsAll means a missing title or an extra row fails.
        assertEquals(rows.toString(), titles.size(), seen.size());
        assertTrue(rows.toString(), seen.containsAll(titles));
    }

    // ------------------------------------------------------------------ tests

    /** Job 1: a new customer must verify the e-mail address before the create button opens interest areas. */
    @Test
    public void newCustomerVerifiesEmailBeforeCreating() throws Exception {
        Customer user = newUser("nia.new@example.com", false, 0);
        MainActivity main = openHome(user);
        // Waits for the loader to close so the create click reaches the home screen.
        waitFor(() -> !anyDialogShowing());
        assertEquals("Dialogues", text(main, R.id.titlebar_title_textview));

        click(main, R.id.iv_createBtn);
        DialogueVerifyEmail verify = waitForDialog(DialogueVerifyEmail.class);
        assertEquals("nia.new@example.com", text(verify, R.id.tv_emailID));
        click(verify, R.id.tv_ResendEmail);
        waitForSnackbar(main, string(R.string.resendEmailSuccess));
        // After a successful resend the verify dialog has closed.
        assertFalse(verify.isShowing());

        // "Not your email?": a wrong address is refused on the device, a right one is sent and kept
        click(main, R.id.iv_createBtn);
        verify = waitForDialog(DialogueVerifyEmail.class);
        click(verify, R.id.tv_NotYourEmail);
        DialogueResendEmail resend = waitForDialog(DialogueResendEmail.class);
        EditText email = resend.findViewById(R.id.et_emailID);
        assertEquals("nia.new@example.com", email.getText().toString());
        email.setText("nia.new@example");
        click(resend, R.id.tv_Resend);
        waitForSnackbar(main, string(R.string.enter_validEmail));
        // The refused address leaves the dialog open for a correction.
        assertTrue(resend.isShowing());
        email.setText("nia.lee@example.com");
        click(resend, R.id.tv_Resend);
        waitForSnackbar(main, string(R.string.resendEmailSuccess));
        assertFalse(resend.isShowing());
        // The accepted address is saved locally and on the server, still unverified. After the two
        // resends in this test the server counts 3 verification mails.
        assertEquals("nia.lee@example.com", prefs().getString("Email"));
        JsonObject account = accountOnServer(user.id);
        assertEquals("nia.lee@example.com", account.get("Email").getAsString());
        assertFalse(account.get("IsEmailVerified").getAsBoolean());
        assertEquals(3, account.get("VerificationMails").getAsInt());

        // once the link in the mail was opened, the next start lets the customer create
        stubHook("verify?CustomerID=" + user.id);
        MainActivity verified = openHome(user.withEmail("nia.lee@example.com"));
        // Reads the private isCustomerVerified flag by reflection, so the create click happens
        // only after the start-up check has finished.
        waitFor(() -> (Boolean) ReflectionHelpers.getField(verified, "isCustomerVerified") && !anyDialogShowing());
        // Clearing earlier started activities makes waitForStarted return the one the create
        // button starts.
        shadowOf(app()).clearNextStartedActivities();
        click(verified, R.id.iv_createBtn);
        assertEquals(CreateDialogSelectInterestAreaActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    /** Job 2: the inbox shows each dialogue once under its date section, with badges, times and icons. */
    @Test
    public void inboxShowsDialoguesUnderDateSections() {
        MainActivity main = openHome(JANE);
        RecyclerView inbox = loadedDialogueList(main, 0);
        List<String> rows = dialogueRows(inbox);
        assertEquals("# Today", rows.get(0));
        // The two newest dialogues sit under Today in either order. Yesterday then holds only the
        // cafeteria dialogue.
        assertTrue(rows.toString(), rows.subList(1, 3).containsAll(Arrays.asList("Bus 14 was late again", "Science fair deadline")));
        assertEquals(Arrays.asList("# Yesterday", "Thank you, cafeteria team"), rows.subList(3, 5));
        assertSectioned(rows, JANE_INBOX);
        assertEquals(Arrays.asList("# A Long Time Ago", "Library hours over summer"), rows.subList(rows.size() - 2, rows.size()));

        assertEquals("Inbox", main.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Archive", main.tabLayout.getTabAt(1).getText().toString());
        // The seeded data gives 2 unread dialogues in the inbox and 1 in the archive.
        assertEquals(2, badge(main, 0));
        assertEquals(1, badge(main, 1));

        View bus = dialogueRow(inbox, "Bus 14 was late again");
        assertEquals(View.VISIBLE, bus.findViewById(R.id.iv_unreadCircle).getVisibility());
        assertNotNull(((ImageView) bus.findViewById(R.id.iv_profilePicture)).getDrawable());
        // Today's rows show a clock time, such as 9:05 AM.
        assertTrue(text(bus, R.id.tv_time).matches("\\d{1,2}:\\d\\d [AP]M"));
        View thanks = dialogueRow(inbox, "Thank you, cafeteria team");
        // A read row hides its unread dot as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, thanks.findViewById(R.id.iv_unreadCircle).getVisibility());
        // A row that asks for feedback shows the Leave feedback label. A row that already has a
        // score shows the thumb image instead.
        assertEquals("Leave feedback", text(thanks, R.id.tv_feedbackScore));
        assertEquals(View.VISIBLE, dialogueRow(inbox, "Crossing guard at Elm St").findViewById(R.id.iv_thumb).getVisibility());
    }

    /** Job 2: a row opens its dialogue and reading it lowers the badge (the feedback form's return: FeedbackTest). */
    @Test
    public void rowOpensItsDialogueAndReadingItLowersTheBadge() {
        MainActivity main = openHome(JANE);
        RecyclerView inbox = loadedDialogueList(main, 0);
        click(dialogueRow(inbox, "Bus 14 was late again"), R.id.foregroundContainer);
        IntentForResult details = waitForStartedForResult(main, DialogueDetails.class);
        assertEquals("Bus 14 was late again", ((InboxObject) details.intent.getSerializableExtra("DIALOGUE_OBJECT")).getDialogTitle());
        // The details screen's result is delivered by hand. On RESULT_OK the home screen marks the
        // row read, and the inbox badge drops from 2 to 1.
        shadowOf(main).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
        runMainLooper(20);
        assertEquals(1, badge(main, 0));
        assertEquals(View.INVISIBLE, dialogueRow(inbox, "Bus 14 was late again").findViewById(R.id.iv_unreadCircle).getVisibility());

        // a row without a feedback request opens the dialogue from the place where others ask for feedback
        click(dialogueRow(inbox, "Science fair deadline"), R.id.ll_LeaveFeedback);
        // The wait shows that this click starts the details screen, not the feedback form.
        waitForStartedForResult(main, DialogueDetails.class);
    }

    /** Job 2: pages of 15, more on scrolling to the end, new dialogues on a pull, the empty layout. */
    @Test
    public void newCustomerPagesThroughDialoguesAndRefreshes() throws Exception {
        // 16 dialogues are one more than a page of 15, so the second page holds only Question 1.
        Customer user = newUser("nia.new@example.com", true, 16);
        MainActivity main = openHome(user);
        RecyclerView inbox = loadedDialogueList(main, 0);
        // page 1: the Today header, 15 dialogues and the load-more footer
        assertEquals(17, inbox.getAdapter().getItemCount());
        inbox.smoothScrollToPosition(16);
        // After the second page there are 18 items, and the rows read Today, then Question 16 down
        // to Question 1.
        waitFor(() -> inbox.getAdapter().getItemCount() == 18 && !anyDialogShowing());
        List<String> expected = new ArrayList<>();
        expected.add("# Today");
        for (int i = 16; i >= 1; i--) {
            expected.add("Question " + i);
        }
        assertEquals(expected, dialogueRows(inbox));

        createDialogueOnServer(user, "Question 17", "One more");
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Waits until the refresh spinner stops.
        waitFor(() -> !pull.isRefreshing());
        // Question 17 is the newest, so it goes in just under Today. Only the first 16 rows are
        // compared.
        expected.add(1, "Question 17");
        assertEquals(expected.subList(0, 16), dialogueRows(inbox).subList(0, 16));

        // a customer without dialogues sees the empty layouts
        MainActivity empty = openHome(newUser("omar.empty@example.com", true, 0));
        // The empty layout is found through the list's grandparent view, not inside the list.
        View inboxEmpty = ((View) empty.findViewById(R.id.rv_inbox).getParent().getParent()).findViewById(R.id.rl_emptyLayout);
        waitFor(() -> inboxEmpty.getVisibility() == View.VISIBLE && !anyDialogShowing());
        selectTab(empty, 1);
        View archiveEmpty = ((View) empty.findViewById(R.id.rv_archive).getParent().getParent()).findViewById(R.id.rl_emptyLayout);
        waitFor(() -> archiveEmpty.isShown());
    }

    /** Job 2: after a pull and a next page failed on an unreachable server, both lists page on in order. */
    @Test
    public void listsPageOnAfterTheServerWasUnreachable() throws Exception {
        Customer user = signUpOnServer("nia.new@example.com", true);
        // Questions 1 to 16 are archived as they are created, so the inbox holds 17 to 32 and the
        // archive 1 to 16. Each tab has one full page plus one more.
        for (int i = 1; i <= 32; i++) {
            int caseId = createDialogueOnServer(user, "Question " + i, "Question number " + i);
            if (i <= 16) {
                callServer("ArchiveDialogue", json("CustomerID", user.id, "GUID", user.guid, "CaseId", caseId, "isArchived", true));
            }
        }
        MainActivity main = openHome(user);
        List<String> inbox = new ArrayList<>(questions(32, 17));
        inbox.add(0, "# Today");
        assertEquals(inbox, pageOnAfterFailures(main, 0));
        selectTab(main, 1);
        List<String> archive = new ArrayList<>(questions(16, 1));
        archive.add(0, "# Today");
        assertEquals(archive, pageOnAfterFailures(main, 1));
    }

    /** Job 3: swiping a row and tapping Archive moves it to the Archive tab. */
    @Test
    public void swipeArchivesDialogueIntoArchiveTab() {
        MainActivity main = openHome(JANE);
        RecyclerView inbox = loadedDialogueList(main, 0);
        swipeAndTap(inbox, "Science fair deadline");
        waitFor(() -> !anyDialogShowing() && !dialogueRows(inbox).contains("Science fair deadline"));
        List<String> left = new ArrayList<>(JANE_INBOX);
        left.remove("Science fair deadline");
        // The remaining rows must still stand under their headers in date order.
        assertSectioned(dialogueRows(inbox), left);

        selectTab(main, 1);
        RecyclerView archive = dialogueList(main, 1);
        waitFor(() -> !anyDialogShowing() && dialogueRows(archive).contains("Science fair deadline"));
        List<String> archived = new ArrayList<>(JANE_ARCHIVE);
        archived.add("Science fair deadline");
        assertSectioned(dialogueRows(archive), archived);
        // The newly archived dialogue is the first row of the archive, under Today.
        assertEquals(Arrays.asList("# Today", "Science fair deadline"), dialogueRows(archive).subList(0, 2));
    }

    /** Job 4: the Archive tab lists archived dialogues; swiping one and tapping Unarchive returns it to the inbox. */
    @Test
    public void archiveTabUnarchivesDialogueBackToInbox() {
        MainActivity main = openHome(JANE);
        loadedDialogueList(main, 0);
        selectTab(main, 1);
        RecyclerView archive = loadedDialogueList(main, 1);
        List<String> rows = dialogueRows(archive);
        assertSectioned(rows, JANE_ARCHIVE);
        assertEquals(Arrays.asList("# A Long Time Ago", "New bus stop"), rows.subList(rows.size() - 2, rows.size()));
        assertEquals(1, badge(main, 1));

        swipeAndTap(archive, "Pickup line congestion");
        waitFor(() -> !anyDialogShowing() && !dialogueRows(archive).contains("Pickup line congestion"));
        // Unarchiving an unread dialogue moves its badge count: the archive drops from 1 to 0 and
        // the inbox rises from 2 to 3.
        assertEquals(0, badge(main, 1));
        assertEquals(3, badge(main, 0));

        selectTab(main, 0);
        RecyclerView inbox = dialogueList(main, 0);
        waitFor(() -> !anyDialogShowing() && dialogueRows(inbox).contains("Pickup line congestion"));
        List<String> all = new ArrayList<>(JANE_INBOX);
        all.add("Pickup line congestion");
        assertSectioned(dialogueRows(inbox), all);
    }

    /** Job 5: search by text (also an empty text and one that finds nothing), archive from a result, back. */
    @Test
    public void searchFindsDialoguesAndArchivesFromAResult() {
        MainActivity main = openHome(JANE);
        loadedDialogueList(main, 0);
        // The title bar action carries a left compound drawable on the home screen. Clicking it
        // starts the search screen for a result.
        assertNotNull(((TextView) main.findViewById(R.id.action)).getCompoundDrawables()[0]);
        click(main, R.id.action);
        SearchActivity search = (SearchActivity) launch(waitForStartedForResult(main, SearchActivity.class).intent);
        EditText text = search.findViewById(R.id.et_Search);
        RecyclerView results = search.findViewById(R.id.rv_Search);

        text.setText("   ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Blank text is refused with a snackbar asking for search text.
        waitForSnackbar(search, string(R.string.enterSearchText));

        text.setText("zebra");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Text that matches nothing shows the empty layout.
        waitFor(() -> search.findViewById(R.id.rl_emptyLayout).isShown() && !anyDialogShowing());

        searchFor(search, "bus", 2);
        // The lowercase "bus" matches titles in both tabs, one in the inbox and one in the
        // archive. Each row's action label tells which.
        assertEquals(Arrays.asList("Bus 14 was late again", "New bus stop"), dialogueRows(results));
        assertEquals("Archive", text(dialogueRow(results, "Bus 14 was late again"), R.id.tv_Archive));
        assertEquals("UnArchive", text(dialogueRow(results, "New bus stop"), R.id.tv_Archive));

        swipeAndTap(results, "Bus 14 was late again");
        // Archiving from a result flips that row's label to UnArchive in place, without removing
        // the row.
        waitFor(() -> !anyDialogShowing()
                && "UnArchive".equals(text(dialogueRow(results, "Bus 14 was late again"), R.id.tv_Archive)));

        // Back with a change while the inbox shows: the home screen starts again with fresh lists
        shadowOf(app()).clearNextStartedActivities();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        // The home screen is started anew instead of receiving a result. The test launches it and
        // expects the archived dialogue to be gone from the inbox.
        MainActivity again = (MainActivity) launch(waitForStarted());
        RecyclerView inbox = loadedDialogueList(again, 0);
        List<String> left = new ArrayList<>(JANE_INBOX);
        left.remove("Bus 14 was late again");
        assertSectioned(dialogueRows(inbox), left);
    }

    /** Job 5: unarchive from a result while the Archive tab shows; Back returns and that list refreshes. */
    @Test
    public void searchUnarchiveRefreshesArchiveTabOnBack() {
        MainActivity main = openHome(JANE);
        loadedDialogueList(main, 0);
        selectTab(main, 1);
        RecyclerView archive = loadedDialogueList(main, 1);
        click(main, R.id.action);
        IntentForResult request = waitForStartedForResult(main, SearchActivity.class);
        SearchActivity search = (SearchActivity) launch(request.intent);
        RecyclerView results = searchFor(search, "Ms. Lee", 1);
        swipeAndTap(results, "Praise for Ms. Lee");
        waitFor(() -> !anyDialogShowing()
                && "Archive".equals(text(dialogueRow(results, "Praise for Ms. Lee"), R.id.tv_Archive)));

        search.onBackPressed();
        assertTrue(search.isFinishing());
        // Back after a change returns RESULT_OK. Passing it to the home screen reloads the archive
        // tab it was showing.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        returnResult(main, request, search);
        waitFor(() -> !anyDialogShowing() && !dialogueRows(archive).contains("Praise for Ms. Lee"));
        // Only the titles are compared here, so the headers in between are filtered out.
        assertEquals(Arrays.asList("Pickup line congestion", "New bus stop"),
                dialogueRows(archive).stream().filter(r -> !r.startsWith("# ")).collect(java.util.stream.Collectors.toList()));
        selectTab(main, 0);
        RecyclerView inbox = dialogueList(main, 0);
        waitFor(() -> !anyDialogShowing() && dialogueRows(inbox).contains("Praise for Ms. Lee"));
    }

    /** Job 5: archive and unarchive from a result offline are done by RETRY; a refusal closes the loader. */
    @Test
    public void searchRetriesArchivingAndShowsRefusals() {
        MainActivity main = openHome(JANE);
        loadedDialogueList(main, 0);
        click(main, R.id.action);
        SearchActivity search = (SearchActivity) launch(waitForStartedForResult(main, SearchActivity.class).intent);
        RecyclerView results = searchFor(search, "bus", 2);

        // goOffline returns the network state so goOnline can restore it. The swipe action fails
        // with a no-internet snackbar, and its action, clicked once online, redoes the change.
        NetworkInfo network = goOffline();
        swipeAndTap(results, "Bus 14 was late again");
        waitForSnackbar(search, string(R.string.no_internet));
        goOnline(network);
        click(search, R.id.snackbar_action);
        waitFor(() -> !anyDialogShowing()
                && "UnArchive".equals(text(dialogueRow(results, "Bus 14 was late again"), R.id.tv_Archive)));
        goOffline();
        swipeAndTap(results, "New bus stop");
        waitForSnackbar(search, string(R.string.no_internet));
        goOnline(network);
        click(search, R.id.snackbar_action);
        waitFor(() -> !anyDialogShowing() && "Archive".equals(text(dialogueRow(results, "New bus stop"), R.id.tv_Archive)));

        // the key this device holds no longer matches the account
        appData().keyGUID = Utils.encrypt("00000000-0000-0000-0000-000000000000");
        swipeAndTap(results, "Bus 14 was late again");
        // The first attempt shows the session message. The second only closes its loader. Neither
        // row's label changes.
        waitForSnackbar(search, "Your session is not valid. Please log in again.");
        waitFor(() -> !anyDialogShowing());
        swipeAndTap(results, "New bus stop");
        waitFor(() -> !anyDialogShowing());
        assertEquals("UnArchive", text(dialogueRow(results, "Bus 14 was late again"), R.id.tv_Archive));
        assertEquals("Archive", text(dialogueRow(results, "New bus stop"), R.id.tv_Archive));
    }

    /** Home → Settings → Home shows the Inbox and Archive pages again (they are the tab fragment's children). */
    @Test
    public void homeTabsShowAgainAfterSettings() {
        MainActivity main = openHome(JANE);
        loadedDialogueList(main, 0);
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationMenu);
        runMainLooper(2000);
        nav.setSelectedItemId(R.id.navigation_dashboard);
        // The inbox list leaves the view tree while Settings shows. After switching back it is
        // looked up afresh.
        waitFor(() -> main.findViewById(R.id.rv_inbox) == null);
        assertEquals("Settings", text(main, R.id.titlebar_title_textview));
        runMainLooper(2000);
        nav.setSelectedItemId(R.id.navigation_home);
        RecyclerView inbox = loadedDialogueList(main, 0);
        assertEquals("Dialogues", text(main, R.id.titlebar_title_textview));
        assertTrue(inbox.isShown());
        assertSectioned(dialogueRows(inbox), JANE_INBOX);
        selectTab(main, 1);
        RecyclerView archive = loadedDialogueList(main, 1);
        assertTrue(archive.isShown());
        assertSectioned(dialogueRows(archive), JANE_ARCHIVE);
    }

    /** Refusals: the server refuses an address in use; a session no longer valid cannot load the lists. */
    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Customer user = newUser("nia.new@example.com", false, 0);
        MainActivity main = openHome(user);
        waitFor(() -> !anyDialogShowing());
        click(main, R.id.iv_createBtn);
        click(waitForDialog(DialogueVerifyEmail.class), R.id.tv_NotYourEmail);
        DialogueResendEmail resend = waitForDialog(DialogueResendEmail.class);
        ((EditText) resend.findViewById(R.id.et_emailID)).setText(JANE.email);
        click(resend, R.id.tv_Resend);
        // The server refuses an address already held by another account, and the stored address
        // stays the old one.
        waitForSnackbar(main, string(R.string.resendEmailFail));
        assertEquals("nia.new@example.com", prefs().getString("Email"));

        // the key stored on this device no longer matches the account
        MainActivity jane = openHome(JANE);
        loadedDialogueList(jane, 0);
        // The key in prefs changes only after the lists have loaded, so the next pull is the first
        // request to use it.
        prefs().putString("SecurityKeyGUID", Utils.encrypt("00000000-0000-0000-0000-000000000000"));
        SwipeRefreshLayout pull = jane.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitForSnackbar(jane, string(R.string.inbox_failed));
        // The failed pull stops the spinner and keeps the rows already shown.
        assertFalse(pull.isRefreshing());
        assertSectioned(dialogueRows(dialogueList(jane, 0)), JANE_INBOX);
        selectTab(jane, 1);
        RecyclerView archive = dialogueList(jane, 1);
        waitFor(() -> !anyDialogShowing());
        swipeAndTap(archive, "Pickup line congestion");
        waitFor(() -> !anyDialogShowing());
        // Unarchiving with the changed key closes the loader and leaves the archive as it was.
        assertSectioned(dialogueRows(archive), JANE_ARCHIVE);
    }
}

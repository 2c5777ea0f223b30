/*
 * Robolectric tests drive the dialogue details screen, its reply box, the reply-with-attachments
 * screen, the attachment viewer and the push messaging service, then compare what each screen
 * shows with what the test server returns for the same dialogue. The helpers at the top open a
 * dialogue by tapping its inbox row, and read timeline rows and the HTML each row's WebView was
 * given. serverInbox, serverRow and serverTimeline query the server directly, so assertions check
 * stored state and not only the UI. Dialogue titles are the keys that tie inbox rows, UI screens
 * and server rows together. Attachment tests register a viewer activity and hand back files as
 * FileProvider content Uris from the app's cache.
 */
package com.syvonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordavex.InboxObject;
import com.ui.LeaveFeedbackActivity;
import com.ui.MainActivity;
import com.ui.account.WelcomeActivity;
import com.ui.timeLineSec.DialogueDetails;
import com.ui.timeLineSec.DisplayAttachmentActivity;
import com.ui.timeLineSec.ReplyDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dialogue details: reading a timeline, replies, attachments and push notifications. */
@Config(qualifiers = "w411dp-h2000dp")
public class DialogueTest extends ScreenTestBase {

    /** Taps the inbox row with that title and opens the details screen it starts. */
    private static DialogueDetails open(MainActivity main, String title) {
        // Taps the row's foreground container in the loaded list passed index 0, then waits for
        // the details screen to be started for a result. Launching that captured intent gives the
        // returned activity exactly the extras the inbox sent.
        click(dialogueRow(loadedDialogueList(main, 0), title), R.id.foregroundContainer);
        return (DialogueDetails) launch(waitForStartedForResult(main, DialogueDetails.class).intent);
    }

    /** The timeline rows on screen, once the given number has loaded. */
    private static List<View> timeline(Activity details, int count) {
        RecyclerView list = details.findViewById(R.id.rv_timeLineListRecycler);
        // Both counts must match because the adapter can report its items before the RecyclerView
        // has laid out child views. Reading children earlier would return a short or empty list.
        // For example, timeline(bus, 3) returns only once the adapter reports 3 items and 3 row
        // views exist.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        // Only laid-out children are collected, so every row must fit on screen at once; the
        // class's tall screen qualifier provides that room.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The html a timeline row's WebView shows. */
    private static String message(View row) {
        WebView web = row.findViewById(R.id.htmtv_description);
        // Robolectric does not render WebView content; the shadow records the last
        // loadDataWithBaseURL call, so tests match substrings of the HTML markup the row passed
        // in.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Jane's inbox (or archive) page 1 as the server has it. */
    private JsonArray serverInbox(boolean archived) throws Exception {
        // Asks for page 1 only, so a dialogue on a later page would not be found by serverTitles
        // or serverRow.
        return callServer("GetInbox", json("objGetInboxInputVO", json("CustomerID", JANE.id, "IsArchive", archived, "PageNo", 1,
                "GUID", JANE.guid, "OS", 1))).getAsJsonArray("lstInbox");
    }

    /**
     * Titles of the page-1 inbox or archive in the order the server returns them; used to check
     * that archiving moved a dialogue.
     */
    private List<String> serverTitles(boolean archived) throws Exception {
        List<String> titles = new ArrayList<>();
        for (JsonElement e : serverInbox(archived)) {
            titles.add(e.getAsJsonObject().get("Title").getAsString());
        }
        return titles;
    }

    /** Jane's dialogue with that title, as the server has it. */
    private JsonObject serverRow(String title) throws Exception {
        // Searches the inbox first, then the archive, so a title that was just archived still
        // resolves; if titles repeat, the first match wins.
        for (boolean archived : new boolean[]{false, true}) {
            for (JsonElement e : serverInbox(archived)) {
                if (e.getAsJsonObject().get("Title").getAsString().equals(title)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Failing here names the missing title, rather than returning null and failing later on a
        // get("CaseID").
        throw new AssertionError("no dialogue " + title);
    }

    // ------------------------------------------------------------------ 1. read a dialogue

    @Test
    public void readDialogueShowsTheTimelineAndArchivesFromTheFooter() throws Exception {
        MainActivity main = openHome(JANE);
        DialogueDetails bus = open(main, "Bus 14 was late again");
        assertEquals("Bus 14 was late again", text(bus, R.id.titlebar_title_textview));
        // This dialogue has three entries, checked in timeline order.
        List<View> rows = timeline(bus, 3);
        // her own message, the district's answer with its file, the landing page's automatic answer
        assertEquals("You", text(rows.get(0), R.id.tv_userName));
        assertTrue(message(rows.get(0)).contains("Bus 14 arrived 25 minutes late"));
        // The attachments link is hidden on entries that carry no files and shown on the entry
        // that does.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tv_ViewAttachments).getVisibility());
        assertEquals("Marcus Lee", text(rows.get(1), R.id.tv_userName));
        assertTrue(message(rows.get(1)).contains("the updated route is attached"));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tv_ViewAttachments).getVisibility());
        // The automatic answer is labelled with the app's lets_talk string instead of a sender
        // name.
        assertEquals(string(R.string.lets_talk), text(rows.get(2), R.id.tv_userName));
        assertTrue(message(rows.get(2)).contains("<i>(Automatic Response)</i>"));
        for (View row : rows) {
            // Avatars load asynchronously, so each row waits until its ImageView has a drawable;
            // the loop variable is final per iteration, which lets the lambda capture it.
            waitFor(() -> ((ImageView) row.findViewById(R.id.iv_userImage)).getDrawable() != null);
        }
        assertEquals(View.GONE, bus.findViewById(R.id.feedback_accesiblity_layout).getVisibility());

        // a resolved dialogue with a score shows it; one without asks for feedback
        bus.onBackPressed();
        DialogueDetails guard = open(main, "Crossing guard at Elm St");
        List<View> guardRows = timeline(guard, 3);
        // The third entry of this resolved dialogue carries its score and comment.
        View score = guardRows.get(2);
        assertEquals(View.VISIBLE, score.findViewById(R.id.htmtv_feedbackscore).getVisibility());
        assertEquals("Cx Score: 9", text(score, R.id.htmtv_feedbackscore));
        assertEquals("Cx Comment: Quick and clear answer.", text(score, R.id.htmtv_feedbackDescp));
        assertEquals(View.GONE, guard.findViewById(R.id.feedback_accesiblity_layout).getVisibility());
        guard.onBackPressed();
        DialogueDetails cafeteria = open(main, "Thank you, cafeteria team");
        timeline(cafeteria, 2);
        // A resolved dialogue without a score shows the feedback bar; tapping it starts the
        // feedback screen for a result.
        assertEquals(View.VISIBLE, cafeteria.findViewById(R.id.feedback_accesiblity_layout).getVisibility());
        click(cafeteria, R.id.feedback_accesiblity_layout);
        IntentForResult feedback = waitForStartedForResult(cafeteria, LeaveFeedbackActivity.class);
        // The feedback screen receives the whole dialogue as a serializable InboxObject; its case
        // id must equal the server's CaseID for the same title.
        assertEquals(serverRow("Thank you, cafeteria team").get("CaseID").getAsInt(),
                ((InboxObject) feedback.intent.getSerializableExtra("DIALOGUE_OBJECT")).getCaseID());

        // Archive from the footer: back home, and the server moved it
        click(cafeteria, R.id.tv_ArchiveCloseBtn);
        // Archiving returns to the home screen and finishes the details screen; the two server
        // lists then show the dialogue in the archive and gone from the inbox.
        waitForStarted(MainActivity.class);
        assertTrue(cafeteria.isFinishing());
        assertTrue(serverTitles(true).contains("Thank you, cafeteria team"));
        assertFalse(serverTitles(false).contains("Thank you, cafeteria team"));
    }

    // ------------------------------------------------------------------ 2. reply with text

    /** Taps Reply and waits for the reply box (it clears and focuses itself 100 ms later). */
    private static EditText openReplyBox(DialogueDetails details) {
        click(details, R.id.tv_ReplyBtn);
        // The box clears and focuses itself on a 100 ms delay, so the main looper is advanced 200
        // ms. Without that, text the caller sets could be wiped by the delayed clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The reply area replaces the footer while the box is open.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_BottomViewReply).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.rl_BottomViewFooterlayout).getVisibility());
        return details.findViewById(R.id.et_ReplySend);
    }

    /** The entries of a dialogue as the server's GetTimeline gives them. */
    private JsonArray serverTimeline(JsonObject row) throws Exception {
        // Passes the row's MainCorpNo, CaseID and CaseCommunicationId elements through unchanged,
        // so the request carries the same JSON types the inbox returned.
        return callServer("GetTimeline", json("objGetTimelineInputVO", json("MainCorpNo", row.get("MainCorpNo"), "CaseId", row.get("CaseID"),
                "CustomerID", JANE.id, "GUID", JANE.guid, "OS", 1, "CaseCommunicationId", row.get("CaseCommunicationId"))))
                .getAsJsonArray("lstTimeline");
    }

    private static String lastMessage(JsonArray timeline) {
        // Treats the last entry as the newest reply; an empty timeline makes get(-1) throw.
        return timeline.get(timeline.size() - 1).getAsJsonObject().get("Message").getAsString();
    }

    @Test
    public void replyWithTextAddsItToTheTimeline() throws Exception {
        MainActivity main = openHome(JANE);
        DialogueDetails iep = open(main, "Scheduling the IEP meeting");
        timeline(iep, 2);
        EditText box = openReplyBox(iep);
        TextView send = iep.findViewById(R.id.tv_SendReplyBtn);
        // Send starts disabled while the box is empty.
        assertFalse(send.isEnabled());

        // only blanks: refused, nothing sent
        box.setText("   ");
        // Any text enables Send, blanks included; the emptiness check happens only when Send is
        // tapped.
        assertTrue(send.isEnabled());
        click(send);
        waitForSnackbar(iep, string(R.string.message_cannot_be_empty));
        // The server still has two entries, so the blank reply never reached it.
        assertEquals(2, serverTimeline(serverRow("Scheduling the IEP meeting")).size());
        // only a wide space: the server refuses it; the box keeps it and an error shows
        box.setText("\u3000");
        // This failed send keeps the text and the open reply box for a retry, and the server
        // timeline stays at two entries.
        click(send);
        waitForSnackbar(iep, string(R.string.something_went_wrong));
        assertEquals("\u3000", box.getText().toString());
        assertEquals(View.VISIBLE, iep.findViewById(R.id.rl_BottomViewReply).getVisibility());
        assertEquals(2, serverTimeline(serverRow("Scheduling the IEP meeting")).size());

        // Text that looks like HTML checks how a reply is shown and how it is stored.
        box.setText("Thursday works, <b>thank you</b>!");
        click(send);
        List<View> rows = timeline(iep, 3);
        assertEquals("You", text(rows.get(2), R.id.tv_userName));
        assertTrue(message(rows.get(2)).contains("Thursday works, <b>thank you</b>!"));
        // After a successful send, the footer returns and the box is emptied for the next reply.
        assertEquals(View.VISIBLE, iep.findViewById(R.id.rl_BottomViewFooterlayout).getVisibility());
        assertEquals("", box.getText().toString());
        // sent as the code builds it: angle brackets as entities
        assertEquals("Thursday works, &lt;b&gt;thank you&lt;/b&gt;!", lastMessage(serverTimeline(serverRow("Scheduling the IEP meeting"))));
        iep.onBackPressed();
        // Going back after a sent reply sets updateInbox to true in the result, so the inbox knows
        // to refresh.
        assertTrue(shadowOf(iep).getResultIntent().getBooleanExtra("updateInbox", false));

        DialogueDetails fair = open(main, "Science fair deadline");
        timeline(fair, 1);
        // Leading and trailing spaces check that the reply is trimmed before sending.
        openReplyBox(fair).setText("  Is it the same date for 4th grade?  ");
        click(fair, R.id.tv_SendReplyBtn);
        // The '>' and '<' right against the text prove the row shows it with no surrounding
        // spaces.
        assertTrue(message(timeline(fair, 2).get(1)).contains(">Is it the same date for 4th grade?<"));
        assertEquals("Is it the same date for 4th grade?", lastMessage(serverTimeline(serverRow("Science fair deadline"))));
    }

    // ------------------------------------------------------------------ 3. reply with attachments

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A file in a folder of the app's cache, as the content Uri a picker hands back. */
    private static Uri picked(String name, byte[] data) throws Exception {
        // The file goes in a picked folder under the cache. getUriForFile throws
        // IllegalArgumentException if the authority's provider does not cover that path.
        File dir = new File(app().getCacheDir(), "picked");
        // The boolean result is ignored; mkdirs returns false when an earlier pick already created
        // the folder.
        dir.mkdirs();
        File file = new File(dir, name);
        // Files.write replaces an existing file of the same name, so repeated names in one test
        // are overwritten.
        Files.write(file.toPath(), data);
        return FileProvider.getUriForFile(app(), "com.syvonex.provider", file);
    }

    /** Taps a button that opens a picker and hands back the file. */
    private static void pick(Activity screen, int button, Uri file) {
        click(screen, button);
        // The Uri is handed back to the screen as the picker's result right after the tap.
        handBackFromPicker(screen, file);
    }

    private static List<String> attachmentNames(Activity reply) {
        RecyclerView list = reply.findViewById(R.id.rv_ReplyAttachments);
        // Idles the main looper so rows for the latest picks are bound before their names are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the name each row shows, which the app generates by type, such as img_1.png,
            // and not the picked file name.
            names.add(text(list.getChildAt(i), R.id.attachment_imagename));
        }
        return names;
    }

    @Test
    public void replyWithAttachmentsSendsTheFiles() throws Exception {
        MainActivity main = openHome(JANE);
        DialogueDetails iep = open(main, "Scheduling the IEP meeting");
        timeline(iep, 2);
        openReplyBox(iep).setText("The signed forms are attached.");
        click(iep, R.id.iv_Attachment);
        // The attachment button starts ReplyDetailsActivity for a result, carrying the typed text
        // as REPLY_TEXT.
        IntentForResult request = waitForStartedForResult(iep, ReplyDetailsActivity.class);
        assertEquals("The signed forms are attached.", request.intent.getStringExtra("REPLY_TEXT"));
        // The reply screen is built from the captured intent so it gets the same extras; setup
        // runs it through create, start and resume.
        Activity reply = Robolectric.buildActivity(ReplyDetailsActivity.class, request.intent).setup().get();
        assertEquals("The signed forms are attached.", text(reply, R.id.et_ReplyDetailsText));

        pick(reply, R.id.tv_AddPhoto, picked("teacher-email.png", PNG));
        pick(reply, R.id.tv_AddDocument, picked("consent.pdf", "%PDF-1.4 consent".getBytes(StandardCharsets.UTF_8)));
        pick(reply, R.id.tv_AddVideo, picked("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // Each type is numbered on its own with the picked file's extension: the first photo, PDF
        // and video become img_1.png, pdf_1.pdf and vid_1.mp4.
        assertEquals(Arrays.asList("img_1.png", "pdf_1.pdf", "vid_1.mp4"), attachmentNames(reply));

        // the video was a mistake: remove it
        RecyclerView list = reply.findViewById(R.id.rv_ReplyAttachments);
        // The third row is the video; its close button asks for confirmation before removing it.
        click(list.getChildAt(2), R.id.attachment_close);
        assertEquals(string(R.string.delete_attachment_text), confirmLatestAlert());
        assertEquals(Arrays.asList("img_1.png", "pdf_1.pdf"), attachmentNames(reply));

        // Sending finishes the reply screen with RESULT_OK.
        click(reply, R.id.action);
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // Delivers the reply screen's result to the details screen for the original request, as
        // the system would on return.
        returnResult(iep, request, reply);

        List<View> rows = timeline(iep, 3);
        assertTrue(message(rows.get(2)).contains("The signed forms are attached."));
        assertEquals(View.VISIBLE, iep.findViewById(R.id.rl_BottomViewFooterlayout).getVisibility());
        // The third server entry is the new reply. Its attachments keep the original file names in
        // the order picked, not the generated img_1 and pdf_1 names.
        JsonArray files = serverTimeline(serverRow("Scheduling the IEP meeting")).get(2).getAsJsonObject().getAsJsonArray("lstAttachment");
        assertEquals(2, files.size());
        assertEquals("teacher-email.png", files.get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals("consent.pdf", files.get(1).getAsJsonObject().get("Name").getAsString());

        // the photo (of an e-mail, so shown as one) comes back from the server as it was sent, through "View attachments"
        viewer("image/*");
        click(rows.get(2), R.id.tv_ViewAttachments);
        // The controller is kept so the screen's lifecycle can be driven to destroy at the end.
        ActivityController<DisplayAttachmentActivity> shown =
                Robolectric.buildActivity(DisplayAttachmentActivity.class, waitForStarted(DisplayAttachmentActivity.class)).setup();
        Activity attachments = shown.get();
        // The photo's row is labelled View Email rather than with its file name.
        Intent view = tapAttachment(attachments, "View Email");
        assertEquals("image/png", view.getType());
        assertArrayEquals(PNG, read(view.getData()));

        // the form: each tap downloads it once, the e-mail among the files aside; the screen listens
        // for its downloads once, and no longer once closed
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Each tap enqueues a new DownloadManager request: one request after the first tap, two
        // after the second.
        click(attachmentRow(attachments, "consent.pdf"));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        click(attachmentRow(attachments, "consent.pdf"));
        assertEquals(2, shadowOf(downloads).getRequestCount());
        // Only one download-complete receiver is registered, however many taps there were.
        assertEquals(1, downloadListeners());
        // After destroy, no download-complete receiver remains registered on the application.
        shown.pause().stop().destroy();
        assertEquals(0, downloadListeners());
    }

    private static long downloadListeners() {
        // Counts receivers registered on the application whose filter includes
        // ACTION_DOWNLOAD_COMPLETE; receivers for other actions are ignored.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    // ------------------------------------------------------------------ 4. view attachments

    /** Installs an app that views files of that type. */
    private static void viewer(String type) throws Exception {
        // the user allowed what the attachment screen asks for
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // The same component is added once; a later call with another type only adds a further
        // filter for it.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would
        // never match the app's view intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Rows of the attachment screen: file name shown -> row. */
    private static View attachmentRow(Activity attachments, String name) {
        // Matches the exact name shown and returns the first such row.
        LinearLayout list = attachments.findViewById(R.id.ll_attachmentLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.dialog_detail_timeline_attchment_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no attachment " + name);
    }

    /** Taps a file and returns the viewer intent the app starts once it has downloaded it. */
    private static Intent tapAttachment(Activity attachments, String name) {
        // Clears earlier starts, so the next started activity read below is the one this tap
        // caused.
        shadowOf(app()).clearNextStartedActivities();
        click(attachmentRow(attachments, name));
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] view = new Intent[1];
        // Polls until an activity start is recorded, which happens only after the download has
        // finished.
        waitFor(() -> (view[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The file is shared through the app's provider as a content Uri with a read grant, so the
        // viewer can open it without file access of its own.
        assertEquals("content", view[0].getData().getScheme());
        assertEquals("com.syvonex.provider", view[0].getData().getAuthority());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return view[0];
    }

    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            // Reads the whole stream; try-with-resources closes it even if an assertion in the
            // caller later fails.
            return in.readAllBytes();
        }
    }

    @Test
    public void viewAttachmentsDownloadsFilesAndShowsEmailsInline() throws Exception {
        viewer("text/plain");
        MainActivity main = openHome(JANE);
        DialogueDetails bus = open(main, "Bus 14 was late again");
        click(timeline(bus, 3).get(1), R.id.tv_ViewAttachments);
        Activity attachments = launch(waitForStarted(DisplayAttachmentActivity.class));
        assertEquals("Attachments", text(attachments, R.id.titlebar_title_textview));
        // This entry has exactly one attachment row.
        assertEquals(1, ((LinearLayout) attachments.findViewById(R.id.ll_attachmentLayout)).getChildCount());
        Intent view = tapAttachment(attachments, "route14-schedule.txt");
        assertEquals("text/plain", view.getType());
        // The viewed file's bytes, decoded as UTF-8, must equal the server's file exactly, line
        // breaks included.
        assertEquals("Route 14 (temporary)\nElm St 7:05\nOak Ave 7:12\nRiverside Elementary 7:30\n",
                new String(read(view.getData()), StandardCharsets.UTF_8));
        bus.onBackPressed();

        DialogueDetails lunch = open(main, "Gluten-free lunch options");
        click(timeline(lunch, 3).get(1), R.id.tv_ViewAttachments);
        Activity email = launch(waitForStarted(DisplayAttachmentActivity.class));
        // An HTML attachment opens inline in the screen's WebView and hides the attachment list,
        // with no viewer app started.
        click(attachmentRow(email, "menu.html"));
        WebView web = email.findViewById(R.id.email_WebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, email.findViewById(R.id.ll_attachmentLayout).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the failure message so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        // Fetches that URL from the test server to confirm it serves the menu page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Gluten-free menu</h2>"));
        }
    }

    @Test
    public void attachmentThatCannotBeDownloadedShowsAnError() throws Exception {
        viewer("text/plain");
        DialogueDetails bus = open(openHome(JANE), "Bus 14 was late again");
        click(timeline(bus, 3).get(1), R.id.tv_ViewAttachments);
        Activity attachments = launch(waitForStarted(DisplayAttachmentActivity.class));
        // the connection is gone before the file comes
        server.stop();
        shadowOf(app()).clearNextStartedActivities();
        click(attachmentRow(attachments, "route14-schedule.txt"));
        waitFor(() -> string(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // No viewer is started after the failed download.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ 6. push notifications

    private static Map<String, String> push(String message, JsonObject row) {
        // Builds the push data payload. The title, Goto target and NotificationID are fixed, and
        // the ids come from the server row as strings. UniqueId is built from the case id, so case
        // 42 gives u-42.
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("Title", "Let's Talk");
        data.put("CaseId", row.get("CaseID").getAsString());
        data.put("CaseCommId", row.get("CaseCommunicationId").getAsString());
        data.put("MainCorpNo", row.get("MainCorpNo").getAsString());
        data.put("Goto", "DialogueDetails");
        data.put("NotificationID", "7");
        data.put("UniqueId", "u-" + row.get("CaseID").getAsString());
        return data;
    }

    /** The push service hands the message to the app's messaging service. */
    private static void deliver(Intent intent) {
        assertNotNull(intent);
        // Builds the service, creates it, then calls startCommand with flags 0 and start id 1 so
        // it handles the delivered intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        // Every notification posted during the test, read through the shadow of the notification
        // manager.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification notification(String text) {
        for (Notification n : notifications()) {
            // Matches on the exact EXTRA_TEXT; the first match wins.
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void pushNotificationOpensTheDialogue() throws Exception {
        // The customer is stored so the service finds someone signed in without the home screen
        // ever being opened.
        storeCustomer(JANE);
        JsonObject bus = serverRow("Bus 14 was late again");
        deliver(FirebaseMessagingService.deliver(app(), push("Marcus Lee replied: We&#39;ve changed the route.", bus)));
        assertEquals(1, notifications().size());
        Notification shown = notification("Marcus Lee replied: We've changed the route.");

        // tapping it opens the dialogue, loaded from the server
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DialogueDetails.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notification", tap.getStringExtra("type"));
        DialogueDetails details = (DialogueDetails) launch(tap);
        // The title arrives only after the server load, so the test waits for it.
        waitFor(() -> text(details, R.id.titlebar_title_textview).equals("Bus 14 was late again"));
        List<View> rows = timeline(details, 3);
        assertTrue(message(rows.get(1)).contains("the updated route is attached"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_ArchiveCloseBtn).getVisibility());
        assertTrue(details.findViewById(R.id.tv_ReplyBtn).isEnabled());
        // a reply from here is sent as the stored customer (this process logged in nowhere), with the
        // dialogue's communication id from the notification
        openReplyBox(details).setText("Thanks, that helps.");
        click(details, R.id.tv_SendReplyBtn);
        timeline(details, 4);
        // Searches the serialized timeline for the exact Message field of the new reply.
        assertTrue(serverTimeline(bus).toString().contains("\"Message\":\"Thanks, that helps.\""));
        details.onBackPressed();
        // Going back from a dialogue opened by a notification starts the home screen.
        assertEquals(MainActivity.class.getName(), waitForStarted(MainActivity.class).getComponent().getClassName());

        // "Message Resolved" asks for feedback instead
        JsonObject cafeteria = serverRow("Thank you, cafeteria team");
        // A message beginning Message Resolved routes the tap to the feedback screen, with the
        // case id as a string extra and isFeedback set to true.
        deliver(FirebaseMessagingService.deliver(app(), push("Message Resolved:\r\nHow did we do?", cafeteria)));
        assertEquals(2, notifications().size());
        Intent feedback = shadowOf(notification("Message Resolved:\r\nHow did we do?").contentIntent).getSavedIntent();
        assertEquals(LeaveFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(cafeteria.get("CaseID").getAsString(), feedback.getStringExtra("caseId"));
        assertTrue(feedback.getBooleanExtra("isFeedback", false));
        assertFalse(launch(feedback).isFinishing());

        // signed out: no notification, the welcome screen
        prefs().putInt("CustomerID", 0);
        deliver(FirebaseMessagingService.deliver(app(), push("Dana Ortiz replied.", bus)));
        assertEquals(2, notifications().size());
        assertEquals(WelcomeActivity.class.getName(), waitForStarted(WelcomeActivity.class).getComponent().getClassName());
    }

    @Test
    public void newPushTokenIsStored() {
        // A refreshed token is stored both in preferences and in the application object's field.
        deliver(FirebaseMessagingService.deliverNewToken(app(), "token-abc-123"));
        assertEquals("token-abc-123", prefs().getString("FCMToken"));
        assertEquals("token-abc-123", ((ApplicationData) app()).fcmToken);
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void repliesAreRefusedWhereTheyCannotGo() throws Exception {
        MainActivity main = openHome(JANE);
        DialogueDetails cafeteria = open(main, "Thank you, cafeteria team");
        timeline(cafeteria, 2);
        // Reply is disabled on this resolved dialogue.
        assertFalse(cafeteria.findViewById(R.id.tv_ReplyBtn).isEnabled());
        cafeteria.onBackPressed();

        DialogueDetails fair = open(main, "Science fair deadline");
        timeline(fair, 1);
        openReplyBox(fair);
        click(fair, R.id.iv_Attachment);
        IntentForResult request = waitForStartedForResult(fair, ReplyDetailsActivity.class);
        Activity reply = Robolectric.buildActivity(ReplyDetailsActivity.class, request.intent).setup().get();

        // a file over 25 MiB is not attached
        pick(reply, R.id.tv_AddDocument, picked("scan.pdf", new byte[25 * 1024 * 1024 + 2048]));
        waitForSnackbar(reply, string(R.string.attachment_limit));
        // After the refusal the attachment list stays empty.
        assertEquals(new ArrayList<String>(), attachmentNames(reply));
        // two spreadsheets: each row shows its name
        pick(reply, R.id.tv_AddDocument, picked("budget.xlsx", new byte[]{'P', 'K', 3, 4}));
        pick(reply, R.id.tv_AddDocument, picked("budget-2025.xlsx", new byte[]{'P', 'K', 3, 4}));
        // Files of the same type are numbered in the order picked, 1 then 2, whatever their names.
        assertEquals(Arrays.asList("xls_1.xlsx", "xls_2.xlsx"), attachmentNames(reply));

        // nothing written: not sent
        click(reply, R.id.action);
        // Attachments alone are not enough; with no text, sending is refused and the screen stays
        // open.
        waitForSnackbar(reply, string(R.string.reply_cannot_be_empty));
        assertFalse(reply.isFinishing());

        // Back: nothing sent, the details screen shows its footer again
        reply.onBackPressed();
        assertTrue(reply.isFinishing());
        // Back finishes the reply screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reply).getResultCode());
        returnResult(fair, request, reply);
        // After the cancelled result the footer is back and the reply box hidden; the server still
        // has one entry.
        assertEquals(View.VISIBLE, fair.findViewById(R.id.rl_BottomViewFooterlayout).getVisibility());
        assertEquals(View.GONE, fair.findViewById(R.id.rl_BottomViewReply).getVisibility());
        assertEquals(1, serverTimeline(serverRow("Science fair deadline")).size());
    }

    @Test
    public void pushForADialogueTheServerDoesNotKnowShowsAnError() throws Exception {
        storeCustomer(JANE);
        // deepCopy keeps the edits off the original row; 999999 is used as a case and
        // communication id the server does not have.
        JsonObject gone = serverRow("Bus 14 was late again").deepCopy();
        gone.addProperty("CaseID", 999999);
        gone.addProperty("CaseCommunicationId", 999999);
        deliver(FirebaseMessagingService.deliver(app(), push("Marcus Lee replied.", gone)));
        DialogueDetails details = (DialogueDetails) launch(shadowOf(notification("Marcus Lee replied.").contentIntent).getSavedIntent());
        try {
            // Either error snackbar is accepted.
            waitFor(() -> snackbars(details).contains(string(R.string.timeline_failed))
                    || snackbars(details).contains("This dialogue was not found."));
        } catch (AssertionError e) {
            // Rethrows with the list of snackbars shown, so a failure reports what did appear.
            throw new AssertionError("snackbars " + snackbars(details));
        }
        // Idles one more second so any late load would show up before the empty state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No entries are loaded and the title stays empty.
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.rv_timeLineListRecycler)).getAdapter().getItemCount());
        assertEquals("", text(details, R.id.titlebar_title_textview));
    }
}

/*
 * Tests the create-dialogue flow under Robolectric, combining calls to a live server with screens
 * built by hand. The helpers run in a chain: newUser makes a customer on the server and connects
 * it to two landing pages, home waits until that customer may create, pickScreen taps create and
 * launches the interest-area screen, loaded waits until its list is fully bound, and choose
 * expands a category and taps an area. The app starts activities through intents that the tests
 * catch with waitForStarted or waitForStartedForResult, then launch or build by hand, and feed
 * results back with returnResult. For that reason the started-activity queue is cleared before
 * each click that should start a screen, so a leftover intent is not taken for the new one. Server
 * checks through GetInbox and GetTimeline confirm what the user interface sent.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ui.MainActivity;
import com.ui.createDialog.CreateDialogActivity;
import com.ui.createDialog.CreateDialogCustomActivity;
import com.ui.createDialog.CreateDialogInterestAreaSearchActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.ui.createDialog.DisplayWelcomeNoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creating a dialogue: pick or search an interest area, write, attach, submit; custom interest areas. */
@Config(qualifiers = "w411dp-h2000dp")
public class CreateDialogueTest extends ScreenTestBase {

    /** A customer who just signed up, chose a type, verified the address and connected to two landing pages. */
    private Customer newUser(String email) throws Exception {
        Customer customer = signUpOnServer(email, true);
        for (String landingPage : new String[]{"RIVER1", "LAKE22"}) {
            // Each landing page is connected in its own server call with IsDelete false. A refused
            // connection stops the test, and the assertion message is the server's whole reply, so
            // the cause shows in the failure.
            JsonObject r = callServer("ConnectDisconnectLetsTalkIDs", json("objConnectDisconnectLetsTalkIDsInputVO",
                    json("CustomerID", customer.id, "GUID", customer.guid, "OS", 1, "LetsTalkId", landingPage, "IsDelete", false)));
            // A missing Success field would throw here rather than fail the assertion, which is
            // still enough to stop the test.
            assertTrue(r.toString(), r.get("Success").getAsBoolean());
        }
        return customer;
    }

    /** Opens the app (Splash logs in silently) and waits on home until the customer may create and no loader covers it. */
    private static MainActivity home(Customer customer) {
        MainActivity main = openHome(customer);
        // isCustomerVerified is read by reflection because home exposes no getter for it. The wait
        // also needs every dialog closed, so a login or loading dialog can no longer swallow the
        // create tap.
        waitFor(() -> (Boolean) ReflectionHelpers.getField(main, "isCustomerVerified") && !anyDialogShowing());
        return main;
    }

    /** Taps the create button on home and opens the interest-area screen it starts. */
    private static CreateDialogSelectInterestAreaActivity pickScreen(MainActivity main) {
        // Clearing the queue first means the activity caught below can only be the one this tap
        // starts.
        shadowOf(app()).clearNextStartedActivities();
        click(main, R.id.iv_createBtn);
        return loaded((CreateDialogSelectInterestAreaActivity) launch(waitForStarted(CreateDialogSelectInterestAreaActivity.class)));
    }

    /** Waits until the interest-area screen lists the landing pages. */
    private static CreateDialogSelectInterestAreaActivity loaded(CreateDialogSelectInterestAreaActivity screen) {
        RecyclerView list = screen.findViewById(R.id.district_recycler);
        // The wait holds only once every adapter item has a laid-out row and no loader dialog is
        // up. After that, the text lookups in choose and shownTexts see all landing pages and
        // categories.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount() && !anyDialogShowing());
        return screen;
    }

    /** Opens a category of the landing page list and taps one of its interest areas. */
    private static void choose(CreateDialogSelectInterestAreaActivity screen, String category, String interestArea) {
        View list = screen.findViewById(R.id.district_recycler);
        TextView cat = findTextView(list, R.id.landing_page_name, category);
        assertNotNull(category, cat);
        // The area must be hidden before the tap. Otherwise the later visibility wait would pass
        // even if the category never expanded.
        assertFalse(interestArea + " shown before expanding", findTextView(list, 0, interestArea).isShown());
        // The tap goes to the category row, which is the text view's parent, not to the label
        // itself.
        click((View) cat.getParent());
        waitFor(() -> findTextView(list, 0, interestArea).isShown());
        click(findTextView(list, 0, interestArea));
    }

    /** Picks a photo or video from the gallery: the file a gallery app hands back. */
    private static void pickFromGallery(Activity create, int button, String name, int size) throws Exception {
        // The file holds size zero bytes in the app's cache directory. Only its name and its
        // existence matter to the form, not its content.
        File file = new File(create.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Any result request still queued from an earlier pick is dropped, so handBackFromPicker
        // answers the one that this button starts.
        shadowOf(create).getNextStartedActivityForResult();
        click(create, button);
        // The request must be a gallery pick intent, and the file's Uri is returned to the form as
        // the picked item.
        assertEquals(Intent.ACTION_PICK, handBackFromPicker(create, Uri.fromFile(file)).intent.getAction());
    }

    private static List<String> attachments(Activity create) {
        RecyclerView list = create.findViewById(R.id.rv_attachments);
        // The wait until every row is bound keeps the list of names from being read while the
        // adapter is only part laid out.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return shownTexts(list, R.id.attachment_text);
    }

    /** The server's dialogues of this customer: titles of the inbox. */
    private JsonArray inbox(Customer customer) throws Exception {
        // Only the first page of non-archived dialogues is fetched, which is enough for a customer
        // with at most one dialogue.
        return callServer("GetInbox", json("objGetInboxInputVO", json("CustomerID", customer.id, "GUID", customer.guid, "OS", 1,
                "IsArchive", false, "PageNo", 1))).getAsJsonArray("lstInbox");
    }

    // ------------------------------------------------------------------ 1. pick an interest area

    /** Job 1: a new customer's connected landing pages list their categories; an interest area opens the form; X goes home. */
    @Test
    public void newCustomerPicksAnInterestAreaOfEitherConnectedPage() throws Exception {
        Customer user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        assertEquals(string(R.string.selectInterestAreaTitle), text(pick, R.id.titlebar_title_textview));
        View list = pick.findViewById(R.id.district_recycler);
        // Each of the two connected landing pages appears once, in this order.
        assertEquals(Arrays.asList("Riverside Parent Line", "Lakeview Let's Talk"), shownTexts(list, R.id.district_name));
        // The categories of both landing pages are listed together in one sequence beneath them.
        assertEquals(Arrays.asList("Academics", "Operations", "General"), shownTexts(list, R.id.landing_page_name));

        shadowOf(app()).clearNextStartedActivities();
        // The area is chosen from the first category, which belongs to the first landing page.
        choose(pick, "Academics", "Homework & Grades");
        Intent form = waitForStarted(CreateDialogActivity.class);
        assertEquals("Homework & Grades", form.getStringExtra("selectedInterestArea"));
        // Department, landing-page and corp numbers travel to the form as int extras. The default
        // of 0 makes a missing extra fail the assertion.
        assertEquals(2101, form.getIntExtra("selectedDeptID", 0));
        assertEquals(501, form.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12317, form.getIntExtra("selectedMainCorpNo", 0));
        assertTrue(form.getStringExtra("selectedIntroMessage").contains("Questions about homework"));

        // The pick screen stays open after the first choice. So an area of the second landing page
        // can be chosen from the same screen, and its extras carry different numbers.
        choose(pick, "General", "Athletics");
        form = waitForStarted(CreateDialogActivity.class);
        assertEquals("Athletics", form.getStringExtra("selectedInterestArea"));
        assertEquals(2202, form.getIntExtra("selectedDeptID", 0));
        assertEquals(503, form.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12420, form.getIntExtra("selectedMainCorpNo", 0));

        // The title bar's X opens home and finishes the pick screen, rather than only going back.
        click(pick, R.id.titlebar_back_Image);
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());
    }

    /** Job 1, error path: the server's refusal shows in the error dialog and OK goes home; so does Back. */
    @Test
    public void landingPageErrorShowsInADialogAndLeavesForHome() {
        // The stored customer gets a different GUID. The checks below expect the landing-page
        // request to be refused with a session error.
        storeCustomer(JANE.withGuid("00000000-0000-0000-0000-000000000000"));
        CreateDialogSelectInterestAreaActivity pick =
                Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get();
        Dialog[] error = new Dialog[1];
        // The one-slot array lets the lambda keep the dialog it found. The wait needs that dialog
        // to be the error layout, showing, and the only dialog up, so a loader cannot be mistaken
        // for it.
        waitFor(() -> (error[0] = ShadowDialog.getLatestDialog()) != null && error[0].findViewById(R.id.tv_errorMsg) != null
                && error[0].isShowing() && showingDialogs() == 1);
        assertEquals("Invalid Session", text(error[0], R.id.tv_errMsgTitle));
        assertEquals("Your session is not valid. Please log in again.",
                text(error[0], R.id.tv_errorMsg));
        // A refused request leaves the list with no rows.
        assertEquals(0, ((RecyclerView) pick.findViewById(R.id.district_recycler)).getChildCount());
        shadowOf(app()).clearNextStartedActivities();
        click(error[0], R.id.tv_OK);
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());

        // With the right customer stored again, a fresh screen loads normally, and then Back is
        // checked to lead home as the OK button did.
        storeCustomer(JANE);
        CreateDialogSelectInterestAreaActivity again =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        shadowOf(app()).clearNextStartedActivities();
        again.onBackPressed();
        waitForStarted(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ 2. search

    /** Job 2: the search narrows the categories as the user types; the chosen interest area opens the form. */
    @Test
    public void searchFiltersInterestAreasAndOpensTheChosenOne() {
        storeCustomer(JANE);
        CreateDialogSelectInterestAreaActivity pick =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        click(pick, R.id.action);
        IntentForResult request = waitForStartedForResult(pick, CreateDialogInterestAreaSearchActivity.class);
        CreateDialogInterestAreaSearchActivity search = (CreateDialogInterestAreaSearchActivity)
                Robolectric.buildActivity(CreateDialogInterestAreaSearchActivity.class, request.intent).setup().get();
        ExpandableListView list = search.findViewById(R.id.elv_interestAreas);
        EditText query = search.findViewById(R.id.et_searchInterestArea);
        View none = search.findViewById(R.id.tv_noInterestArea);
        // The three children are the three category rows, all collapsed, so no interest-area rows
        // show yet.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Academics", "Operations", "General"), shownTexts(list, R.id.tv_categoryName));
        assertTrue(shownTexts(list, R.id.tv_interestAreaname).isEmpty());

        // A partial word narrows the list to the one category holding a match, expanded. That
        // gives 2 children: Operations plus Transportation.
        query.setText("trans");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Operations"), shownTexts(list, R.id.tv_categoryName));
        assertEquals(Arrays.asList("Transportation"), shownTexts(list, R.id.tv_interestAreaname));
        assertFalse(none.isShown());

        // Matching a category name keeps all of that category's areas. That gives 3 children:
        // Academics plus its two areas.
        query.setText("academics");
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Homework & Grades", "Special Education"), shownTexts(list, R.id.tv_interestAreaname));

        // No match at all empties the list and shows the "no interest area" text instead.
        query.setText("zzz");
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(none.isShown());

        // Clearing the query brings back the three collapsed categories and hides that text.
        query.setText("");
        waitFor(() -> list.getChildCount() == 3);
        assertFalse(none.isShown());

        query.setText("security");
        // The wait is on the exact list of shown areas, so the tap comes only after filtering has
        // finished.
        waitFor(() -> shownTexts(list, R.id.tv_interestAreaname).equals(Arrays.asList("Safety & Security")));
        shadowOf(app()).clearNextStartedActivities();
        click(findTextView(list, R.id.tv_interestAreaname, "Safety & Security"));
        // A tap finishes the search screen at once with RESULT_OK. It does not open the form
        // itself.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Safety & Security", result.getStringExtra("selectedInterestArea"));
        assertEquals(2201, result.getIntExtra("selectedDeptID", 0));
        assertEquals(503, result.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12420, result.getIntExtra("selectedMainCorpNo", 0));
        // The default of true makes the assertion fail if the isCustom extra is missing
        // altogether.
        assertFalse(result.getBooleanExtra("isCustom", true));

        // Passing the search result back to the pick screen makes it start the form, with the same
        // numbers plus the area's intro message.
        returnResult(pick, request, search);
        Intent form = waitForStarted(CreateDialogActivity.class);
        assertEquals("Safety & Security", form.getStringExtra("selectedInterestArea"));
        assertEquals(2201, form.getIntExtra("selectedDeptID", 0));
        assertTrue(form.getStringExtra("selectedIntroMessage").contains("Report a safety concern"));
        assertEquals(503, form.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12420, form.getIntExtra("selectedMainCorpNo", 0));
    }

    // ------------------------------------------------------------------ 3. write and submit

    /** Job 3: read the welcome note, change the interest area, write, add and remove files, submit; home shows it. */
    @Test
    public void newCustomerWritesAndSubmitsADialogueWithFiles() throws Exception {
        Customer user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        shadowOf(app()).clearNextStartedActivities();
        choose(pick, "Academics", "Homework & Grades");
        // The form shows the chosen area and its intro message from the extras it was started
        // with.
        CreateDialogActivity create = (CreateDialogActivity) launch(waitForStarted(CreateDialogActivity.class));
        assertEquals("Homework & Grades", text(create, R.id.tv_interestArea));
        TextView intro = create.findViewById(R.id.tv_introMessage);
        assertTrue(intro.isShown() && intro.getText().toString().startsWith("Questions about homework"));

        // the welcome note
        click(create, R.id.tv_welcomeNote);
        Activity note = launch(waitForStarted(DisplayWelcomeNoteActivity.class));
        assertEquals("Welcome Note", text(note, R.id.titlebar_title_textview));
        WebView page = note.findViewById(R.id.timeline_display);
        // The welcome note is loaded into the WebView as data, not from a URL, and it contains the
        // area's intro text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Questions about homework"));
        click(note, R.id.titlebar_back_Image);
        assertTrue(note.isFinishing());

        // another interest area
        click(create, R.id.tv_changeInterestArea);
        IntentForResult change = waitForStartedForResult(create, CreateDialogSelectInterestAreaActivity.class);
        // The extra marks that the pick screen was opened from the form, so it returns a result
        // instead of starting a new form.
        assertTrue(change.intent.getBooleanExtra("backFromCreateDialog", false));
        CreateDialogSelectInterestAreaActivity again = loaded((CreateDialogSelectInterestAreaActivity)
                Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class, change.intent).setup().get());
        choose(again, "General", "Athletics");
        // The result updates the open form in place: both the area name and its intro message
        // change without a new form.
        returnResult(create, change, again);
        assertEquals("Athletics", text(create, R.id.tv_interestArea));
        assertTrue(intro.getText().toString().startsWith("Tryouts, schedules"));

        // the message and files: a photo, a video, another photo; the first photo is removed again
        String message = "Is there a spring tryout for soccer?\nMy son is in grade 7.";
        ((EditText) create.findViewById(R.id.et_message)).setText(message);
        pickFromGallery(create, R.id.tv_addPhoto, "beach.jpg", 2048);
        pickFromGallery(create, R.id.tv_addVideo, "clip.mp4", 4096);
        pickFromGallery(create, R.id.tv_addPhoto, "team.png", 1024);
        // Picked files are renamed with a per-type prefix and number, keeping only the extension.
        // Photos are numbered separately from videos.
        assertEquals(Arrays.asList("img_1.jpg", "vid_1.mp4", "img_2.png"), attachments(create));
        RecyclerView files = create.findViewById(R.id.rv_attachments);
        // Deleting asks for confirmation first. confirmLatestAlert returns the alert's message and
        // accepts it.
        click(files.getChildAt(0), R.id.attachment_delete);
        assertEquals("Are you sure you want to delete the attachment?", confirmLatestAlert());
        // The wait needs both the shorter list and the closed alert before the names are read
        // again.
        waitFor(() -> files.getAdapter().getItemCount() == 2 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("vid_1.mp4", "img_2.png"), attachments(create));
        // two more photos: each takes the lowest number free, so no two files share a name
        pickFromGallery(create, R.id.tv_addPhoto, "bus.jpg", 512);
        pickFromGallery(create, R.id.tv_addPhoto, "note.jpg", 256);
        // Worked example: after img_1 is deleted, the free photo numbers start at 1. bus.jpg takes
        // img_1, and note.jpg skips the taken 2 and becomes img_3, so names never clash.
        assertEquals(Arrays.asList("vid_1.mp4", "img_2.png", "img_1.jpg", "img_3.jpg"), attachments(create));

        shadowOf(app()).clearNextStartedActivities();
        // Submitting finishes the form, opens home, and confirms with a toast.
        click(create, R.id.action);
        Intent home = waitForStarted(MainActivity.class);
        assertTrue(create.isFinishing());
        assertEquals("Your dialogue has been submitted.", ShadowToast.getTextOfLatestToast());

        // the server has it, with its files, under the chosen interest area
        JsonArray rows = inbox(user);
        // Exactly one dialogue proves that the submit was sent once.
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        // The dialogue's title is the message's first line. It sits under the area and landing
        // page from the changed choice, not the first choice.
        assertEquals("Is there a spring tryout for soccer?", row.get("Title").getAsString());
        assertEquals("Athletics", row.get("DeptName").getAsString());
        assertEquals("Lakeview Let's Talk", row.get("LandingPageName").getAsString());
        JsonObject timeline = callServer("GetTimeline", json("objGetTimelineInputVO", json("CustomerID", user.id, "GUID", user.guid,
                "OS", 1, "CaseId", row.get("CaseID").getAsInt())));
        JsonObject first = timeline.getAsJsonArray("lstTimeline").get(0).getAsJsonObject();
        // The first timeline entry keeps the whole message, line break included, and the
        // attachments keep the order they had on screen.
        assertEquals(message, first.get("Message").getAsString());
        List<String> names = new ArrayList<>();
        for (JsonElement a : first.getAsJsonArray("lstAttachment")) {
            names.add(a.getAsJsonObject().get("Name").getAsString());
        }
        assertEquals(Arrays.asList("vid_1.mp4", "img_2.png", "img_1.jpg", "img_3.jpg"), names);

        // home's inbox lists it
        MainActivity main = (MainActivity) launch(home);
        waitFor(() -> main.findViewById(R.id.rv_inbox) != null
                && findTextView(main.findViewById(R.id.rv_inbox), R.id.dialogue_title, "Is there a spring tryout for soccer?") != null);
    }

    /** Job 3, refusals: an empty message is refused on the device; the server's refusal shows and nothing is sent. */
    @Test
    public void emptyMessageAndServerRefusalKeepTheForm() throws Exception {
        Customer user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        shadowOf(app()).clearNextStartedActivities();
        choose(pick, "Operations", "Transportation");
        CreateDialogActivity create = (CreateDialogActivity) launch(waitForStarted(CreateDialogActivity.class));
        EditText text = create.findViewById(R.id.et_message);

        shadowOf(app()).clearNextStartedActivities();
        // An empty message and one of only spaces and line breaks are both refused on the device,
        // each with the same snackbar.
        for (String blank : new String[]{"", "   \n  "}) {
            text.setText(blank);
            click(create, R.id.action);
            waitForSnackbar(create, "Please write your message.");
        }
        // Neither refusal starts any activity or reaches the server, as the empty inbox confirms.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, inbox(user).size());

        // the address changed on another device and is not verified yet: the server refuses
        callServer("SaveCustomerInfo", json("CustomerID", user.id, "GUID", user.guid, "OS", 1, "customerEmail", "nia.other@example.com"));
        text.setText("The bus was 20 minutes late.");
        click(create, R.id.action);
        waitForSnackbar(create, "Please verify your e-mail address before starting a dialogue.");
        // After the server refuses, the form stays open with the typed text intact, so the user
        // can try again.
        assertFalse(create.isFinishing());
        assertEquals("The bus was 20 minutes late.", text.getText().toString());
        assertEquals(0, inbox(user).size());
    }

    // ------------------------------------------------------------------ 4. custom interest area

    /** Job 4: an interest area with its own page shows that page titled with its name; leaving goes home. */
    @Test
    public void customInterestAreaShowsItsPageThenGoesHome() {
        storeCustomer(JANE);
        CreateDialogSelectInterestAreaActivity pick =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        choose(pick, "Operations", "Enrollment Portal");
        // A custom area opens its own screen for a result instead of the form.
        IntentForResult request = waitForStartedForResult(pick, CreateDialogCustomActivity.class);
        CreateDialogCustomActivity custom = (CreateDialogCustomActivity)
                Robolectric.buildActivity(CreateDialogCustomActivity.class, request.intent).setup().get();
        assertEquals("Enrollment Portal", text(custom, R.id.titlebar_title_textview));
        WebView page = custom.findViewById(R.id.wv_customInterestArea);
        // The screen loads the area's own link as a URL and is titled with the area's name.
        assertEquals("https://enroll.example.org/riverside", shadowOf(page).getLastLoadedUrl());

        shadowOf(app()).clearNextStartedActivities();
        click(custom, R.id.titlebar_back_Image);
        // Returning the custom screen's result makes the pick screen go home and finish.
        returnResult(pick, request, custom);
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());

        // found through the search, it opens the same page
        CreateDialogSelectInterestAreaActivity again =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        click(again, R.id.action);
        IntentForResult searchRequest = waitForStartedForResult(again, CreateDialogInterestAreaSearchActivity.class);
        Activity search = Robolectric.buildActivity(CreateDialogInterestAreaSearchActivity.class, searchRequest.intent).setup().get();
        ExpandableListView list = search.findViewById(R.id.elv_interestAreas);
        ((EditText) search.findViewById(R.id.et_searchInterestArea)).setText("enroll");
        waitFor(() -> findTextView(list, R.id.tv_interestAreaname, "Enrollment Portal") != null);
        click(findTextView(list, R.id.tv_interestAreaname, "Enrollment Portal"));
        returnResult(again, searchRequest, search);
        // Chosen through the search, the custom area comes back to the pick screen, which then
        // starts the same custom screen with the name and link as extras.
        request = waitForStartedForResult(again, CreateDialogCustomActivity.class);
        assertEquals("Enrollment Portal", request.intent.getStringExtra("selectedInterestArea"));
        assertEquals("https://enroll.example.org/riverside", request.intent.getStringExtra("DepartmentLink"));
    }
}

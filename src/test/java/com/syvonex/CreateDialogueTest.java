package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.main.SplashActivity;
import com.ui.MainActivity;
import com.ui.createDialog.CreateDialogActivity;
import com.ui.createDialog.CreateDialogCustomActivity;
import com.ui.createDialog.CreateDialogInterestAreaSearchActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.ui.createDialog.DisplayWelcomeNoteActivity;
import com.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creating a dialogue: pick or search an interest area, write, attach, submit; custom interest areas. */
@Config(qualifiers = "w411dp-h2000dp")
public class CreateDialogueTest extends ScreenTestBase {

    private static final String JANE_GUID = "6F1C2A9E-3B4D-4E8F-9A10-2B3C4D5E6F70";

    @Before
    public void freshProcess() {
        // the app keeps these in statics; a new process starts with them unset
        ApplicationData.isupdateInbox = false;
        ApplicationData.isupdateArchive = false;
        ApplicationData.isMainActivityLoader = false;
        ApplicationData.isInboxVisible = false;
        CreateDialogSelectInterestAreaActivity.index = -1;
        CreateDialogSelectInterestAreaActivity.top = -1;
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls the stand-in server as another device of the customer would (JSON in, JSON out). */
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

    private static String auth(int id, String guid) {
        return "\"CustomerID\":" + id + ",\"GUID\":\"" + guid + "\",\"OS\":1";
    }

    /** A customer who just signed up, chose a type, verified the address and connected to two landing pages. */
    private Object[] newUser(String email) throws Exception {
        JsonObject account = call("CreateAccount", "{\"Email\":\"" + email + "\",\"Password\":\"Secret#1\",\"Name\":\"Nia New\",\"SignUpType\":3}");
        int id = account.get("CustomerID").getAsInt();
        String guid = account.get("GUID").getAsString();
        call("SaveCustomerInfo", "{" + auth(id, guid) + ",\"TypeOfCustomer\":\"1\"}");
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/stub/verify?CustomerID=" + id).openStream()) {
            in.readAllBytes();
        }
        for (String lt : new String[]{"RIVER1", "LAKE22"}) {
            JsonObject r = call("ConnectDisconnectLetsTalkIDs", "{\"objConnectDisconnectLetsTalkIDsInputVO\":{" + auth(id, guid)
                    + ",\"LetsTalkId\":\"" + lt + "\",\"IsDelete\":false}}");
            assertTrue(r.toString(), r.get("Success").getAsBoolean());
        }
        return new Object[]{id, email, guid};
    }

    private static void store(int id, String email, String guid) {
        prefs().putBoolean("ForFirstTime", false);
        prefs().putInt("CustomerID", id);
        prefs().putInt("SignUpType", 3);
        prefs().putString("Email", email);
        prefs().putString("SecurityKeyGUID", Utils.encrypt(guid));
        prefs().putBoolean("GuidEncrypted", true);
    }

    /** Opens the app (Splash logs in silently) and waits on home until the customer may create. */
    private static MainActivity home(Object[] user) {
        store((Integer) user[0], (String) user[1], (String) user[2]);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = (MainActivity) launch(waitForStarted(MainActivity.class));
        waitFor(() -> (Boolean) ReflectionHelpers.getField(main, "isCustomerVerified"));
        return main;
    }

    /** Taps the create button on home and opens the interest-area screen it starts. */
    private static CreateDialogSelectInterestAreaActivity pickScreen(MainActivity main) {
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(main.findViewById(R.id.iv_createBtn).performClick());
        return loaded((CreateDialogSelectInterestAreaActivity) launch(waitForStarted(CreateDialogSelectInterestAreaActivity.class)));
    }

    /** Waits until the interest-area screen lists the landing pages. */
    private static CreateDialogSelectInterestAreaActivity loaded(CreateDialogSelectInterestAreaActivity screen) {
        RecyclerView list = screen.findViewById(R.id.district_recycler);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount() && !anyDialogShowing());
        return screen;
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

    /** Waits for the activity to start something for a result (an activity, or the gallery). */
    private static IntentForResult waitForStartedForResult(Activity activity) {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Hands the result a screen finished with back to the activity that started it. */
    private static void returnResult(Activity caller, IntentForResult request, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static boolean anyDialogShowing() {
        return showingDialogs() > 0;
    }

    private static int showingDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                n++;
            }
        }
        return n;
    }

    /** The TextView with exactly that text under root, or null. */
    private static TextView find(View root, int id, String text) {
        if (root instanceof TextView && (id == 0 || root.getId() == id) && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), id, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Texts of the shown views with that id, top to bottom. */
    private static List<String> shown(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private static List<String> snackbars(Activity activity) {
        return shown(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titlebar_title_textview)).getText().toString();
    }

    /** Opens a category of the landing page list and taps one of its interest areas. */
    private static void choose(CreateDialogSelectInterestAreaActivity screen, String category, String interestArea) {
        View list = screen.findViewById(R.id.district_recycler);
        TextView cat = find(list, R.id.landing_page_name, category);
        assertNotNull(category, cat);
        assertFalse(interestArea + " shown before expanding", find(list, 0, interestArea).isShown());
        assertTrue(((View) cat.getParent()).performClick());
        waitFor(() -> find(list, 0, interestArea).isShown());
        assertTrue(find(list, 0, interestArea).performClick());
    }

    /** Picks a photo or video from the gallery: the file a gallery app hands back. */
    private static void pickFromGallery(Activity create, int button, String name, int size) throws Exception {
        shadowOf(create).getNextStartedActivityForResult();
        assertTrue(create.findViewById(button).performClick());
        IntentForResult pick = waitForStartedForResult(create);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(create.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static List<String> attachments(Activity create) {
        RecyclerView list = create.findViewById(R.id.rv_attachments);
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return shown(list, R.id.attachment_text);
    }

    /** The server's dialogues of this customer: titles of the inbox. */
    private JsonArray inbox(Object[] user) throws Exception {
        return call("GetInbox", "{\"objGetInboxInputVO\":{" + auth((Integer) user[0], (String) user[2])
                + ",\"IsArchive\":false,\"PageNo\":1}}").getAsJsonArray("lstInbox");
    }

    // ------------------------------------------------------------------ 1. pick an interest area

    /** Job 1: a new customer's connected landing pages list their categories; an interest area opens the form; X goes home. */
    @Test
    public void newCustomerPicksAnInterestAreaOfEitherConnectedPage() throws Exception {
        Object[] user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        assertEquals(app().getString(R.string.selectInterestAreaTitle), title(pick));
        View list = pick.findViewById(R.id.district_recycler);
        assertEquals(Arrays.asList("Riverside Parent Line", "Lakeview Let's Talk"), shown(list, R.id.district_name));
        assertEquals(Arrays.asList("Academics", "Operations", "General"), shown(list, R.id.landing_page_name));

        shadowOf(app()).clearNextStartedActivities();
        choose(pick, "Academics", "Homework & Grades");
        Intent form = waitForStarted(CreateDialogActivity.class);
        assertEquals("Homework & Grades", form.getStringExtra("selectedInterestArea"));
        assertEquals(2101, form.getIntExtra("selectedDeptID", 0));
        assertEquals(501, form.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12317, form.getIntExtra("selectedMainCorpNo", 0));
        assertTrue(form.getStringExtra("selectedIntroMessage").contains("Questions about homework"));

        choose(pick, "General", "Athletics");
        form = waitForStarted(CreateDialogActivity.class);
        assertEquals("Athletics", form.getStringExtra("selectedInterestArea"));
        assertEquals(2202, form.getIntExtra("selectedDeptID", 0));
        assertEquals(503, form.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12420, form.getIntExtra("selectedMainCorpNo", 0));

        assertTrue(pick.findViewById(R.id.titlebar_back_Image).performClick());
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());
    }

    /** Job 1, error path: the server's refusal shows in the error dialog and OK goes home; so does Back. */
    @Test
    public void landingPageErrorShowsInADialogAndLeavesForHome() {
        store(43, "jane.parent@example.com", "00000000-0000-0000-0000-000000000000");
        CreateDialogSelectInterestAreaActivity pick =
                Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get();
        Dialog[] error = new Dialog[1];
        waitFor(() -> (error[0] = ShadowDialog.getLatestDialog()) != null && error[0].findViewById(R.id.tv_errorMsg) != null
                && error[0].isShowing() && showingDialogs() == 1);
        assertEquals("Invalid Session", ((TextView) error[0].findViewById(R.id.tv_errMsgTitle)).getText().toString());
        assertEquals("Your session is not valid. Please log in again.",
                ((TextView) error[0].findViewById(R.id.tv_errorMsg)).getText().toString());
        assertEquals(0, ((RecyclerView) pick.findViewById(R.id.district_recycler)).getChildCount());
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(error[0].findViewById(R.id.tv_OK).performClick());
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());

        store(43, "jane.parent@example.com", JANE_GUID);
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
        store(43, "jane.parent@example.com", JANE_GUID);
        CreateDialogSelectInterestAreaActivity pick =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        assertTrue(pick.findViewById(R.id.action).performClick());
        IntentForResult request = waitForStartedForResult(pick);
        CreateDialogInterestAreaSearchActivity search = (CreateDialogInterestAreaSearchActivity)
                Robolectric.buildActivity(CreateDialogInterestAreaSearchActivity.class, request.intent).setup().get();
        ExpandableListView list = search.findViewById(R.id.elv_interestAreas);
        EditText query = search.findViewById(R.id.et_searchInterestArea);
        View none = search.findViewById(R.id.tv_noInterestArea);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Academics", "Operations", "General"), shown(list, R.id.tv_categoryName));
        assertTrue(shown(list, R.id.tv_interestAreaname).isEmpty());

        query.setText("trans");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Operations"), shown(list, R.id.tv_categoryName));
        assertEquals(Arrays.asList("Transportation"), shown(list, R.id.tv_interestAreaname));
        assertFalse(none.isShown());

        query.setText("academics");
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Homework & Grades", "Special Education"), shown(list, R.id.tv_interestAreaname));

        query.setText("zzz");
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(none.isShown());

        query.setText("");
        waitFor(() -> list.getChildCount() == 3);
        assertFalse(none.isShown());

        query.setText("security");
        waitFor(() -> shown(list, R.id.tv_interestAreaname).equals(Arrays.asList("Safety & Security")));
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(find(list, R.id.tv_interestAreaname, "Safety & Security").performClick());
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Safety & Security", result.getStringExtra("selectedInterestArea"));
        assertEquals(2201, result.getIntExtra("selectedDeptID", 0));
        assertEquals(503, result.getIntExtra("selectedLetsTalkID", 0));
        assertEquals(12420, result.getIntExtra("selectedMainCorpNo", 0));
        assertFalse(result.getBooleanExtra("isCustom", true));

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
        Object[] user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        shadowOf(app()).clearNextStartedActivities();
        choose(pick, "Academics", "Homework & Grades");
        CreateDialogActivity create = (CreateDialogActivity) launch(waitForStarted(CreateDialogActivity.class));
        assertEquals("Homework & Grades", ((TextView) create.findViewById(R.id.tv_interestArea)).getText().toString());
        TextView intro = create.findViewById(R.id.tv_introMessage);
        assertTrue(intro.isShown() && intro.getText().toString().startsWith("Questions about homework"));

        // the welcome note
        assertTrue(create.findViewById(R.id.tv_welcomeNote).performClick());
        Activity note = launch(waitForStarted(DisplayWelcomeNoteActivity.class));
        assertEquals("Welcome Note", title(note));
        WebView page = note.findViewById(R.id.timeline_display);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Questions about homework"));
        assertTrue(note.findViewById(R.id.titlebar_back_Image).performClick());
        assertTrue(note.isFinishing());

        // another interest area
        shadowOf(create).getNextStartedActivityForResult();
        assertTrue(create.findViewById(R.id.tv_changeInterestArea).performClick());
        IntentForResult change = waitForStartedForResult(create);
        assertTrue(change.intent.getBooleanExtra("backFromCreateDialog", false));
        CreateDialogSelectInterestAreaActivity again = loaded((CreateDialogSelectInterestAreaActivity)
                Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class, change.intent).setup().get());
        choose(again, "General", "Athletics");
        returnResult(create, change, again);
        assertEquals("Athletics", ((TextView) create.findViewById(R.id.tv_interestArea)).getText().toString());
        assertTrue(intro.getText().toString().startsWith("Tryouts, schedules"));

        // the message and files: a photo, a video, another photo; the first photo is removed again
        String message = "Is there a spring tryout for soccer?\nMy son is in grade 7.";
        ((EditText) create.findViewById(R.id.et_message)).setText(message);
        pickFromGallery(create, R.id.tv_addPhoto, "beach.jpg", 2048);
        pickFromGallery(create, R.id.tv_addVideo, "clip.mp4", 4096);
        pickFromGallery(create, R.id.tv_addPhoto, "team.png", 1024);
        assertEquals(Arrays.asList("img_1.jpg", "vid_1.mp4", "img_2.png"), attachments(create));
        RecyclerView files = create.findViewById(R.id.rv_attachments);
        assertTrue(files.getChildAt(0).findViewById(R.id.attachment_delete).performClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete the attachment?", shadowOf(confirm).getMessage().toString());
        assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> files.getAdapter().getItemCount() == 2 && !confirm.isShowing());
        assertEquals(Arrays.asList("vid_1.mp4", "img_2.png"), attachments(create));

        shadowOf(app()).clearNextStartedActivities();
        assertTrue(create.findViewById(R.id.action).performClick());
        Intent home = waitForStarted(MainActivity.class);
        assertTrue(create.isFinishing());
        assertEquals("Your dialogue has been submitted.", ShadowToast.getTextOfLatestToast());

        // the server has it, with its files, under the chosen interest area
        JsonArray rows = inbox(user);
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertEquals("Is there a spring tryout for soccer?", row.get("Title").getAsString());
        assertEquals("Athletics", row.get("DeptName").getAsString());
        assertEquals("Lakeview Let's Talk", row.get("LandingPageName").getAsString());
        JsonObject timeline = call("GetTimeline", "{\"objGetTimelineInputVO\":{" + auth((Integer) user[0], (String) user[2])
                + ",\"CaseId\":" + row.get("CaseID").getAsInt() + "}}");
        JsonObject first = timeline.getAsJsonArray("lstTimeline").get(0).getAsJsonObject();
        assertEquals(message, first.get("Message").getAsString());
        List<String> names = new ArrayList<>();
        for (JsonElement a : first.getAsJsonArray("lstAttachment")) {
            names.add(a.getAsJsonObject().get("Name").getAsString());
        }
        assertEquals(Arrays.asList("vid_1.mp4", "img_2.png"), names);

        // home's inbox lists it
        MainActivity main = (MainActivity) launch(home);
        waitFor(() -> main.findViewById(R.id.rv_inbox) != null
                && find(main.findViewById(R.id.rv_inbox), R.id.dialogue_title, "Is there a spring tryout for soccer?") != null);
    }

    /** Job 3, refusals: an empty message is refused on the device; the server's refusal shows and nothing is sent. */
    @Test
    public void emptyMessageAndServerRefusalKeepTheForm() throws Exception {
        Object[] user = newUser("nia.new@example.com");
        CreateDialogSelectInterestAreaActivity pick = pickScreen(home(user));
        shadowOf(app()).clearNextStartedActivities();
        choose(pick, "Operations", "Transportation");
        CreateDialogActivity create = (CreateDialogActivity) launch(waitForStarted(CreateDialogActivity.class));
        EditText text = create.findViewById(R.id.et_message);

        shadowOf(app()).clearNextStartedActivities();
        for (String blank : new String[]{"", "   \n  "}) {
            text.setText(blank);
            assertTrue(create.findViewById(R.id.action).performClick());
            waitFor(() -> snackbars(create).contains("Please write your message."));
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, inbox(user).size());

        // the address changed on another device and is not verified yet: the server refuses
        call("SaveCustomerInfo", "{" + auth((Integer) user[0], (String) user[2]) + ",\"customerEmail\":\"nia.other@example.com\"}");
        text.setText("The bus was 20 minutes late.");
        assertTrue(create.findViewById(R.id.action).performClick());
        waitFor(() -> snackbars(create).contains("Please verify your e-mail address before starting a dialogue."));
        assertFalse(create.isFinishing());
        assertEquals("The bus was 20 minutes late.", text.getText().toString());
        assertEquals(0, inbox(user).size());
    }

    // ------------------------------------------------------------------ 4. custom interest area

    /** Job 4: an interest area with its own page shows that page titled with its name; leaving goes home. */
    @Test
    public void customInterestAreaShowsItsPageThenGoesHome() {
        store(43, "jane.parent@example.com", JANE_GUID);
        CreateDialogSelectInterestAreaActivity pick =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        choose(pick, "Operations", "Enrollment Portal");
        IntentForResult request = waitForStartedForResult(pick);
        assertEquals(CreateDialogCustomActivity.class.getName(), request.intent.getComponent().getClassName());
        CreateDialogCustomActivity custom = (CreateDialogCustomActivity)
                Robolectric.buildActivity(CreateDialogCustomActivity.class, request.intent).setup().get();
        assertEquals("Enrollment Portal", title(custom));
        WebView page = custom.findViewById(R.id.wv_customInterestArea);
        assertEquals("https://enroll.example.org/riverside", shadowOf(page).getLastLoadedUrl());

        shadowOf(app()).clearNextStartedActivities();
        assertTrue(custom.findViewById(R.id.titlebar_back_Image).performClick());
        returnResult(pick, request, custom);
        waitForStarted(MainActivity.class);
        assertTrue(pick.isFinishing());

        // found through the search, it opens the same page
        CreateDialogSelectInterestAreaActivity again =
                loaded(Robolectric.buildActivity(CreateDialogSelectInterestAreaActivity.class).setup().get());
        assertTrue(again.findViewById(R.id.action).performClick());
        IntentForResult searchRequest = waitForStartedForResult(again);
        Activity search = Robolectric.buildActivity(CreateDialogInterestAreaSearchActivity.class, searchRequest.intent).setup().get();
        ExpandableListView list = search.findViewById(R.id.elv_interestAreas);
        ((EditText) search.findViewById(R.id.et_searchInterestArea)).setText("enroll");
        waitFor(() -> find(list, R.id.tv_interestAreaname, "Enrollment Portal") != null);
        assertTrue(find(list, R.id.tv_interestAreaname, "Enrollment Portal").performClick());
        returnResult(again, searchRequest, search);
        request = waitForStartedForResult(again);
        assertEquals(CreateDialogCustomActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("Enrollment Portal", request.intent.getStringExtra("selectedInterestArea"));
        assertEquals("https://enroll.example.org/riverside", request.intent.getStringExtra("DepartmentLink"));
    }
}

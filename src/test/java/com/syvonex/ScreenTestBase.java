package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.dorviVel.menuDialogues.ArchiveFragment;
import com.dorviVel.menuDialogues.InboxFragment;
import com.galbeRen.DialogLoadingIndicator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.main.SplashActivity;
import com.ui.MainActivity;
import com.ui.SearchActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.utils.BaseActivity;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Screens run in Robolectric, each test in a fresh app process against a fresh stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /** A customer account on the stand-in server. */
    protected static final class Customer {
        final int id;
        final String email;
        final String guid;

        Customer(int id, String email, String guid) {
            this.id = id;
            this.email = email;
            this.guid = guid;
        }

        Customer withEmail(String newEmail) {
            return new Customer(id, newEmail, guid);
        }

        Customer withGuid(String otherGuid) {
            return new Customer(id, email, otherGuid);
        }
    }

    /** Seeded: verified, types "1,3", zip 92501, connected to RIVER1 and LAKE22, 11 dialogues. */
    protected static final Customer JANE = new Customer(43, "jane.parent@example.com", "6F1C2A9E-3B4D-4E8F-9A10-2B3C4D5E6F70");
    /** Seeded: not verified, no customer type, no district. */
    protected static final Customer SAM = new Customer(44, "sam.student@example.com", "0A9B8C7D-6E5F-4A3B-8C2D-1E0F9A8B7C6D");

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("syvonex.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The app as a new process has it: the tests of a class share one Robolectric sandbox, so the
     * statics the app keeps between screens would otherwise carry over from the test before.
     */
    @Before
    public void freshProcess() throws Exception {
        ApplicationData.isupdateInbox = false;
        ApplicationData.isupdateArchive = false;
        ApplicationData.isMainActivityLoader = false;
        ApplicationData.isInboxVisible = false;
        ApplicationData.inbxCnt = 0;
        ApplicationData.archiveCnt = 0;
        ApplicationData.listInboxSectionDialogues.clear();
        ApplicationData.list_Language.clear();
        ApplicationData.landingPagesList.clear();
        ApplicationData.iamA_ArrayListProfile.clear();
        BaseActivity.mCurrentActivity.clear();
        DialogLoadingIndicator.mCShowProgress = null;
        // Material's snackbar queue: a snackbar still up when the test before ended would hold back every new one
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // the tabs' double-tap guard: the last tap lies long ago
        ReflectionHelpers.setStaticField(MainActivity.class, "mLastClickTime", 0L);
        // saved scroll positions and choices
        ReflectionHelpers.setStaticField(InboxFragment.class, "displayedposition", 0);
        ReflectionHelpers.setStaticField(ArchiveFragment.class, "displayedposition", 0);
        ReflectionHelpers.setStaticField(SearchActivity.class, "displayedPosition", 0);
        SearchActivity.index = -1;
        SearchActivity.top = -1;
        CreateDialogSelectInterestAreaActivity.index = -1;
        CreateDialogSelectInterestAreaActivity.top = -1;
        CreateDialogSelectInterestAreaActivity.languageText = "";
        CreateDialogSelectInterestAreaActivity.languageID = 0;
        // FileProvider keeps each authority's roots in a static cache, which would still point at an earlier test's folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // as on a device, the public folders (Pictures, DCIM ...) lie inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    // ------------------------------------------------------------------ the app

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ApplicationData appData() {
        return (ApplicationData) app();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    protected static StoreSharePreference prefs() {
        return StoreSharePreference.SSP();
    }

    /** Stores a customer as an earlier log in on this device did (the intro already seen). */
    protected static void storeCustomer(Customer customer) {
        prefs().putBoolean("ForFirstTime", false);
        prefs().putInt("CustomerID", customer.id);
        prefs().putInt("SignUpType", 3);
        prefs().putString("Email", customer.email);
        prefs().putString("SecurityKeyGUID", Utils.encrypt(customer.guid));
        prefs().putBoolean("GuidEncrypted", true);
    }

    /** Starts the app at its splash screen; returns the intent of the screen it routes to (taken off the started list). */
    protected static Intent startAtSplash() {
        shadowOf(app()).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.rl_rootLayout));
        Intent route = waitForStarted();
        shadowOf(app()).clearNextStartedActivities();
        return route;
    }

    /** Starts the app at its splash screen; returns the class name of the screen it routes to. */
    protected static String routeFromSplash() {
        return startAtSplash().getComponent().getClassName();
    }

    /** A customer stored by an earlier log in: the splash logs in silently; returns the screen it routes to. */
    protected static Intent logInThroughSplash(Customer customer) {
        storeCustomer(customer);
        return startAtSplash();
    }

    /**
     * Logs the customer in through the splash's silent login and opens the home screen it routes to;
     * returns once its loaders are gone (they cover the screen: a user can tap nothing before).
     */
    protected static MainActivity openHome(Customer customer) {
        Intent route = logInThroughSplash(customer);
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity home = (MainActivity) launch(route);
        waitFor(() -> !anyDialogShowing());
        return home;
    }

    // ------------------------------------------------------------------ time and started screens

    /**
     * Runs the main looper, 100 ms of its clock a step, until the condition holds; it gives up once
     * both 30 s of the looper's clock and 15 s of real time have passed, so a busy machine has time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step >= 300 && System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that many milliseconds of its clock. */
    protected static void runMainLooper(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Waits for the app to start its next activity and returns that intent. */
    public static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the app to start that activity, passing over others it started before. */
    protected static Intent waitForStarted(Class<? extends Activity> type) {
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

    /** Waits for the activity to start something for a result (an activity, or a picker of another app). */
    protected static IntentForResult waitForStartedForResult(Activity activity) {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Waits for the activity to start that screen for a result, passing over other starts. */
    protected static IntentForResult waitForStartedForResult(Activity activity, Class<? extends Activity> type) {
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

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen to finish and hands its result back to the screen that started it. */
    protected static void returnResult(Activity caller, IntentForResult request, Activity screen) {
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The app the screen just started for a result (a gallery, a file picker) hands back that file; returns its request. */
    protected static IntentForResult handBackFromPicker(Activity screen, Uri file) {
        IntentForResult picker = waitForStartedForResult(screen);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    // ------------------------------------------------------------------ views

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Taps a view the user sees. */
    protected static void click(View view) {
        assertNotNull(view);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
    }

    /** The TextView under root with exactly that text (and that id, unless 0), or null. */
    protected static TextView findTextView(View root, int id, String text) {
        if (root instanceof TextView && (id == 0 || root.getId() == id) && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts of the shown views with that id under root, top to bottom. */
    protected static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collectShownTexts(root, id, texts);
        return texts;
    }

    private static void collectShownTexts(View view, int id, List<String> texts) {
        if (view.getId() == id && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownTexts(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** Texts of the Snackbars an activity shows now. */
    protected static List<String> snackbars(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }

    protected static void waitForSnackbar(Activity activity, String text) {
        try {
            waitFor(() -> snackbars(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("snackbars " + snackbars(activity) + ", expected " + text);
        }
    }

    /** Checks the dot of a password rule (length, capital, small letter, digit or sign) that the screen lights. */
    protected static void assertPasswordRuleMet(Activity activity, int dotId, boolean met) {
        int drawn = shadowOf(((ImageView) activity.findViewById(dotId)).getBackground()).getCreatedFromResId();
        assertEquals(met ? R.drawable.ic_active_circle : R.drawable.ic_not_active_circle, drawn);
    }

    /** On the customer-type screen: ticks or unticks the row with that label. */
    protected static void tapCustomerType(Activity types, String label) {
        RecyclerView list = types.findViewById(R.id.rv_IamList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.user_type).equals(label)) {
                click(row, R.id.ll_im_container);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    // ------------------------------------------------------------------ dialogs and the network

    protected static int showingDialogs() {
        int showing = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing++;
            }
        }
        return showing;
    }

    protected static boolean anyDialogShowing() {
        return showingDialogs() > 0;
    }

    /** Waits for a dialog of that class to show and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T waitForDialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Answers the alert shown last with its positive button; returns the alert's message. */
    protected static String confirmLatestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(alert).getMessage());
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        return message;
    }

    /** Takes the device offline; returns the network to restore with goOnline. */
    protected static NetworkInfo goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    protected static void goOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    // ------------------------------------------------------------------ the stand-in server

    /** A JSON object of keys and values (numbers, booleans and JSON elements as such, anything else as a string). */
    protected static JsonObject json(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else {
                object.addProperty(key, String.valueOf(value));
            }
        }
        return object;
    }

    /** Calls a method of the stand-in server directly, as the app or another device of the customer would. */
    protected JsonObject callServer(String method, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Calls a test hook of the stand-in server: "log", "verify?CustomerID=44" ... */
    protected JsonObject stubHook(String hook) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/stub/" + hook).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The stand-in server's record of accounts, password resets, support mails ... */
    protected JsonObject stubLog() throws Exception {
        return stubHook("log");
    }

    /** A customer's account as the stand-in server's record holds it. */
    protected JsonObject accountOnServer(int customerId) throws Exception {
        for (JsonElement account : stubLog().getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("CustomerID").getAsInt() == customerId) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + customerId);
    }

    /** A new customer who signed up on the server and chose a type (Student); verified the address if so. */
    protected Customer signUpOnServer(String email, boolean verified) throws Exception {
        JsonObject account = callServer("CreateAccount", json("Email", email, "Password", "Secret#1", "Name", "Nia New", "SignUpType", 3));
        assertTrue(account.toString(), account.get("Success").getAsBoolean());
        Customer customer = new Customer(account.get("CustomerID").getAsInt(), email, account.get("GUID").getAsString());
        JsonObject typeSaved = callServer("SaveCustomerInfo", json("CustomerID", customer.id, "GUID", customer.guid, "TypeOfCustomer", "1"));
        assertTrue(typeSaved.toString(), typeSaved.get("Success").getAsBoolean());
        if (verified) {
            stubHook("verify?CustomerID=" + customer.id);
        }
        return customer;
    }

    // ------------------------------------------------------------------ the home screen's dialogue lists

    /** The list of the page the user sees on home: the inbox (0) or the archive (1). */
    protected static RecyclerView dialogueList(MainActivity main, int page) {
        return main.findViewById(page == 0 ? R.id.rv_inbox : R.id.rv_archive);
    }

    /** Waits until the page's list shows a dialogue row. */
    protected static RecyclerView loadedDialogueList(MainActivity main, int page) {
        waitFor(() -> dialogueList(main, page) != null && dialogueList(main, page).getAdapter() != null
                && dialogueList(main, page).getAdapter().getItemCount() > 2 && !anyDialogShowing());
        return dialogueList(main, page);
    }

    /** The rows a list shows from top to bottom: "# Section" for headers, else the dialogue title. */
    protected static List<String> dialogueRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            TextView header = row.findViewById(R.id.tv_inbox_section);
            TextView title = row.findViewById(R.id.dialogue_title);
            if (header != null) {
                rows.add("# " + header.getText());
            } else if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /** The row showing that dialogue title. */
    protected static View dialogueRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            TextView shown = row.findViewById(R.id.dialogue_title);
            if (shown != null && shown.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + dialogueRows(list));
    }

    private static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        runMainLooper(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

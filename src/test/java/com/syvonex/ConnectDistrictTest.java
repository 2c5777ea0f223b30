/*
 * Robolectric tests that drive the connect-district screens while the app talks to a `StubServer`.
 * They check which screens start, the `viaSettings` flag each one passes on, the rows shown after
 * a search, and the comma-joined "Connected" list the server ends up holding. The helpers read the
 * visible `RecyclerView` children as strings and poll until they match an expected list with no
 * dialog open. This gives each asynchronous request time to finish before an assertion runs.
 * `reseed` replaces the shared `server` field and the `syvonex.baseUrl` property, so the tests
 * that use it call it before `logInThroughSplash`.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.app.akplacepicker.utilities.PlacePickerActivity;
import com.galbeRen.DialogueDeleteLtID;
import com.galbeRen.DialogueEnableLocnSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ui.MainActivity;
import com.ui.connectDistrict.ConnectToDistrict;
import com.ui.connectDistrict.SearchByIDActivity;
import com.ui.connectDistrict.SearchByLocationActivity;
import com.ui.connectDistrict.SearchByZipCodeActivity;
import com.ui.connectDistrict.SuccessConnectActivity;
import com.ui.connectDistrict.ViewConnectedDistricts;
import com.ui.connectDistrict.WhatIsThisActivity;
import com.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The connect-district jobs: the hub, the searches by ID, zip code and location, the toggle, the district IDs list. */
@Config(qualifiers = "w411dp-h2000dp")
public class ConnectDistrictTest extends ScreenTestBase {

    /**
     * Both location permissions together: `deviceLocation` and the permission test grant them as a
     * pair, and the refusal test answers the hub's request with one result per entry, two in all.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // ------------------------------------------------------------------ helpers

    static Activity hub(boolean viaSettings) {
        // `true` acts as if the district IDs list opened the hub. The tests then expect every
        // search the hub starts to carry the same value.
        return launch(new Intent(app(), ConnectToDistrict.class).putExtra("viaSettings", viaSettings));
    }

    /** Taps an option and returns the screen it started for a result. */
    static IntentForResult choose(Activity screen, int option, Class<? extends Activity> type) {
        // The click must come first, because the wait looks for an activity started for a result
        // after it. The returned request keeps its intent and request code, so a caller can launch
        // the search or feed a result back to `screen`.
        click(screen, option);
        return waitForStartedForResult(screen, type);
    }

    static boolean shown(Activity activity, int id) {
        // Only `VISIBLE` counts, so `INVISIBLE` and `GONE` both give false. An id missing from the
        // layout throws a `NullPointerException` instead.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types into the field and taps the keyboard's search key. */
    static void search(Activity activity, int field, String text) {
        EditText e = activity.findViewById(field);
        // The text is set before the action fires, so the screen's editor listener reads the new
        // value rather than the old one.
        e.setText(text);
        // Calls the field's editor-action handling directly with `IME_ACTION_SEARCH`, the same
        // path the keyboard's search key takes.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The result list as the user reads it: school names, and landing pages with their toggle's text. */
    static List<String> rows(Activity activity) {
        // `getChildCount` sees only rows that are laid out. The 2000dp-tall qualifier on the class
        // keeps every row of these short lists on screen, so none is missed.
        RecyclerView list = activity.findViewById(R.id.rv_schoolInfo);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView school = row.findViewById(R.id.tv_schoolName);
            // District header rows carry `tv_schoolName` and are listed by name. Landing-page rows
            // lack it and are read as "page: toggle text", for example "Riverside High School:
            // Connect".
            if (school != null) {
                out.add(school.getText().toString());
            } else {
                ToggleButton toggle = row.findViewById(R.id.toggle_connect);
                // A row with neither view would throw here, because `toggle` would be null.
                out.add(text(row, R.id.landing_page) + ": " + toggle.getText());
            }
        }
        return out;
    }

    static void waitForRows(Activity activity, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // The list must match exactly, in order and length; with no arguments it waits for an
            // empty list. Requiring no dialog keeps a refused toggle, whose rows look the same
            // before and after, from passing while its loader is still up.
            waitFor(() -> rows(activity).equals(want) && !anyDialogShowing());
        } catch (AssertionError e) {
            // Replaces the timeout's message with the rows actually shown, which is what a failing
            // run needs.
            throw new AssertionError("rows " + rows(activity) + ", expected " + want);
        }
    }

    static void tapToggle(Activity activity, String landingPage) {
        RecyclerView list = activity.findViewById(R.id.rv_schoolInfo);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows have no `landing_page` view and are skipped by the null check. The first
            // row whose text equals `landingPage` exactly gets the tap.
            TextView name = list.getChildAt(i).findViewById(R.id.landing_page);
            if (name != null && name.getText().toString().equals(landingPage)) {
                click(list.getChildAt(i).findViewById(R.id.toggle_connect));
                return;
            }
        }
        // Reached only when no row matched, so a misspelt page name fails loudly instead of
        // tapping nothing.
        throw new AssertionError("no row " + landingPage);
    }

    /** Names of the rows in the district IDs list. */
    static List<String> linkedIds(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_districtIDs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row in this list is expected to have `tv_schoolName`. Here it holds the
            // landing page's name, such as "Lakeview Let's Talk".
            out.add(text(list.getChildAt(i), R.id.tv_schoolName));
        }
        return out;
    }

    static void waitForLinkedIds(Activity activity, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // The same exact-match and no-dialog rule as `waitForRows`, so an empty argument list
            // waits for the list to be emptied.
            waitFor(() -> linkedIds(activity).equals(want) && !anyDialogShowing());
        } catch (AssertionError e) {
            throw new AssertionError("rows " + linkedIds(activity) + ", expected " + want);
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location allowed and on; the device last had a fix at the given place (or none). */
    static void deviceLocation(Double latitude, Double longitude) {
        shadowOf(app()).grantPermissions(LOCATION);
        // The location switch and the GPS provider are both turned on. The tests rely on the
        // screens then going on to request or read a position instead of showing the
        // enable-location prompt.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With a null latitude no last fix is set, so the location search has to wait for
        // `simulateLocation` or give up. A non-null latitude needs a non-null longitude, since
        // unboxing null throws in the call to `fix`.
        if (latitude != null) shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    static Location fix(double latitude, double longitude) {
        // The fix is reported by the GPS provider, the same one `deviceLocation` enables and
        // stores it under.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** In the picker the search screen opened: the place found has this postal code (or none); select it. */
    static void pickPlace(Activity byLocation, IntentForResult pick, String postalCode) {
        // The picker is built from the intent the location search started, so it receives that
        // screen's latitude and longitude extras.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick.intent).setup().get();
        Address place = new Address(Locale.US);
        // The address takes the coordinates from those extras, or 0 when an extra is missing, so
        // the chosen place sits where the picker opened.
        place.setLatitude(pick.intent.getDoubleExtra("latitude", 0));
        place.setLongitude(pick.intent.getDoubleExtra("longitude", 0));
        place.setPostalCode(postalCode);
        // The shadow geocoder answers every reverse lookup with this one address, so its postal
        // code, or null, is the one the location search receives.
        shadowOf(picker.getGeocoder()).setFromLocation(Collections.singletonList(place));
        click(findTextView(picker.getWindow().getDecorView(), 0, "Select this location"));
        // Delivers the picker's result to `byLocation` under the original request, just as
        // returning from the picker would.
        returnResult(byLocation, pick, picker);
    }

    /** The LetsTalkIDs the stand-in server holds for a customer, in order. */
    String connectedOnServer(Customer customer) throws Exception {
        // The value is a comma-joined string in connection order, such as "RIVER1,LAKE22", and an
        // empty string once nothing is connected.
        return accountOnServer(customer.id).get("Connected").getAsString();
    }

    /** Restarts the stand-in server on a changed copy of the seed. */
    void reseed(Consumer<JsonObject> change) throws Exception {
        // The seed path is relative to the working directory. The parsed object is changed in
        // place by `change` and then written out whole.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/seed.json"))).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed-connect", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, seed.toString());
        // The old server is stopped first, and the `server` field then points at the new one.
        server.stop();
        System.setProperty("stubserver.seed", file.toString());
        try {
            // Port 0 lets the server take any free port. The seed property is set only around this
            // start and cleared in `finally`, so a later start does not read this temporary seed.
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.seed");
        }
        // The port may differ on each start, so the base URL is reset here. The app only reaches
        // the new server if login happens after this point.
        System.setProperty("syvonex.baseUrl", server.baseUrl());
    }

    /** A third district with three landing pages (zip 94110), and these customers' connections. */
    static Consumer<JsonObject> thirdDistrict(Customer customer, String... connected) {
        // Returns a change rather than applying one, so nothing happens until `reseed` runs it
        // against the parsed seed.
        return seed -> {
            JsonArray pages = new JsonArray();
            // Makes pages 601 to 603, named "Hillcrest Campus 1" to "3", with IDs HILL01 to
            // HILL03, all under one district reachable by zip 94110.
            for (int i = 1; i <= 3; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("LandingPageId", 600 + i);
                p.addProperty("LandingPageName", "Hillcrest Campus " + i);
                p.addProperty("LetsTalkId", "HILL0" + i);
                pages.add(p);
            }
            JsonObject school = new JsonObject();
            school.addProperty("MainCorpNo", 12530);
            school.addProperty("SchoolName", "Hillcrest School District");
            school.addProperty("CorporateProfilePic", "");
            JsonArray zips = new JsonArray();
            zips.add("94110");
            school.add("zipCodes", zips);
            school.add("landingPages", pages);
            seed.getAsJsonArray("schools").add(school);
            for (JsonElement a : seed.getAsJsonArray("accounts")) {
                // Only the given customer's account is touched, and its `connected` array is
                // replaced rather than extended. If no account matches, no connections change.
                if (a.getAsJsonObject().get("CustomerID").getAsInt() != customer.id) continue;
                JsonArray ids = new JsonArray();
                // The IDs keep the order given. The limit test then expects `connectedOnServer` to
                // return them in that same order.
                for (String id : connected) ids.add(id);
                a.getAsJsonObject().add("connected", ids);
            }
        };
    }

    // ------------------------------------------------------------------ 1. choose how to connect

    @Test
    public void hubStartsEachSearchForAResultAndClosesWithOkForSettings() {
        logInThroughSplash(SAM);
        // Permission granted and location on, so choosing search-by-location starts that search
        // directly instead of asking first.
        deviceLocation(null, null);
        // after sign-up: each choice starts its search for a result, with viaSettings false
        Activity hub = hub(false);
        IntentForResult zip = choose(hub, R.id.tv_searchByZipCode, SearchByZipCodeActivity.class);
        // The default is `true`, so this passes only when the extra is present and false.
        assertFalse(zip.intent.getBooleanExtra("viaSettings", true));
        assertFalse(choose(hub, R.id.tv_enterID, SearchByIDActivity.class).intent.getBooleanExtra("viaSettings", true));
        assertFalse(choose(hub, R.id.tv_searchByLocation, SearchByLocationActivity.class).intent.getBooleanExtra("viaSettings", true));
        // A cancelled search returns to the hub, and the hub stays open when it was not opened
        // from settings.
        shadowOf(hub).receiveResult(zip.intent, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());

        // from the district IDs list: viaSettings is passed on, and the hub reports RESULT_OK once a search returns
        Activity fromSettings = hub(true);
        IntentForResult byIdRequest = choose(fromSettings, R.id.tv_enterID, SearchByIDActivity.class);
        // The default is `false` here, so only an explicit `true` passes.
        assertTrue(byIdRequest.intent.getBooleanExtra("viaSettings", false));
        Activity byId = launch(byIdRequest.intent);
        // The search is left with back, yet the hub opened from settings still finishes with
        // `RESULT_OK` once any search returns.
        byId.onBackPressed();
        returnResult(fromSettings, byIdRequest, byId);
        assertTrue(fromSettings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromSettings).getResultCode());
    }

    // ------------------------------------------------------------------ 2. search by ID

    @Test
    public void searchByIdFindsTheLandingPageAndWhatsThisExplainsTheId() {
        logInThroughSplash(SAM);
        Activity byId = launch(new Intent(app(), SearchByIDActivity.class));
        // Before any search, the action button offers the "what is this" help instead of Done.
        assertEquals(string(R.string.whats_this), text(byId, R.id.action));

        // A malformed ID gets the invalid-ID snackbar and no rows.
        search(byId, R.id.et_districtID, "riv12");
        waitForSnackbar(byId, string(R.string.landing_page_id_invalid));

        // While it reads "what is this", the action button opens the help screen for a result.
        click(byId, R.id.action);
        IntentForResult helpRequest = waitForStartedForResult(byId, WhatIsThisActivity.class);
        Activity help = launch(helpRequest.intent);
        help.onBackPressed();
        returnResult(byId, helpRequest, help);

        // A lower-case entry still finds the page whose ID the later tests write as RIVHS22.
        search(byId, R.id.et_districtID, "rivhs22");
        waitForRows(byId, "Riverside Unified School District", "Riverside High School: Connect");
        // A result hides the example text and turns the action into an enabled Done.
        assertFalse(shown(byId, R.id.tv_exampleID));
        assertEquals("Done", text(byId, R.id.action));
        assertTrue(byId.findViewById(R.id.action).isEnabled());

        // A second search replaces the rows of the first.
        search(byId, R.id.et_districtID, "LAKE22");
        waitForRows(byId, "Lakeview School District", "Lakeview Let's Talk: Connect");
    }

    // ------------------------------------------------------------------ 3. search by zip code

    @Test
    public void searchByZipCodeListsTheDistrictsOfThatZipCode() {
        logInThroughSplash(SAM);
        Activity byZip = launch(new Intent(app(), SearchByZipCodeActivity.class));
        search(byZip, R.id.et_zipCode, "92507");
        // A zip code can list more than one landing page of a district, each under the district's
        // header row.
        waitForRows(byZip, "Riverside Unified School District", "Riverside Parent Line: Connect", "Riverside High School: Connect");
        assertFalse(shown(byZip, R.id.tv_zeroResults));
        assertTrue(byZip.findViewById(R.id.action).isEnabled());
    }

    // ------------------------------------------------------------------ 4. search by location

    @Test
    public void searchByLocationPicksAPlaceAndSearchesItsPostalCode() {
        logInThroughSplash(SAM);
        // With this last fix, the location search can open the picker at once.
        deviceLocation(41.9484, -87.6553);
        Activity hub = hub(false);
        Activity byLocation = launch(choose(hub, R.id.tv_searchByLocation, SearchByLocationActivity.class).intent);
        // Unlike the ID search, this screen labels its action Done from the start.
        assertEquals("Done", text(byLocation, R.id.action));

        // the picker opens at the device's position
        IntentForResult pick = waitForStartedForResult(byLocation, PlacePickerActivity.class);
        assertEquals(41.9484, pick.intent.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(-87.6553, pick.intent.getDoubleExtra("longitude", 0), 1e-6);
        // The postal code of the chosen place, not its coordinates, is what gets searched; 60613
        // yields the Lakeview district.
        pickPlace(byLocation, pick, "60613");
        waitForRows(byLocation, "Lakeview School District", "Lakeview Let's Talk: Connect");
        assertTrue(byLocation.findViewById(R.id.action).isEnabled());

        // "try a zip code search" hands over to that search, with the same flag
        click(byLocation, R.id.tv_tryZipCodeSearch);
        // The zip search is started plainly, not for a result, and the location screen finishes in
        // its place.
        Intent next = waitForStarted();
        assertEquals(SearchByZipCodeActivity.class.getName(), next.getComponent().getClassName());
        // The default is `true`, so the carried flag must be present and false, as the hub set it.
        assertFalse(next.getBooleanExtra("viaSettings", true));
        assertTrue(byLocation.isFinishing());
    }

    // ------------------------------------------------------------------ 5. connect and disconnect

    @Test
    public void toggleConnectsAndDisconnectsThenDoneLeadsHome() throws Exception {
        logInThroughSplash(SAM);
        Activity byZip = launch(new Intent(app(), SearchByZipCodeActivity.class));
        // Done stays disabled until something is connected.
        assertFalse(byZip.findViewById(R.id.action).isEnabled());
        search(byZip, R.id.et_zipCode, "92501");
        waitForRows(byZip, "Riverside Unified School District", "Riverside Parent Line: Connect", "Riverside High School: Connect");
        tapToggle(byZip, "Riverside Parent Line");
        waitForRows(byZip, "Riverside Unified School District", "Riverside Parent Line: Connected", "Riverside High School: Connect");
        // Connecting "Riverside Parent Line" stores its ID, RIVER1, on the server at once.
        assertEquals("RIVER1", connectedOnServer(SAM));
        assertTrue(byZip.findViewById(R.id.action).isEnabled());

        search(byZip, R.id.et_zipCode, "60614");
        waitForRows(byZip, "Lakeview School District", "Lakeview Let's Talk: Connect");
        tapToggle(byZip, "Lakeview Let's Talk");
        waitForRows(byZip, "Lakeview School District", "Lakeview Let's Talk: Connected");
        // A connection made after a new search is appended after the earlier one.
        assertEquals("RIVER1,LAKE22", connectedOnServer(SAM));
        // A second tap disconnects, removing only that page's ID and keeping RIVER1.
        tapToggle(byZip, "Lakeview Let's Talk");
        waitForRows(byZip, "Lakeview School District", "Lakeview Let's Talk: Connect");
        assertEquals("RIVER1", connectedOnServer(SAM));

        // a later search shows what the server holds
        search(byZip, R.id.et_zipCode, "92503");
        // A fresh search for another Riverside zip code reads Connected from the server, not from
        // the screen's earlier rows.
        waitForRows(byZip, "Riverside Unified School District", "Riverside Parent Line: Connected", "Riverside High School: Connect");

        // Done starts the success screen and closes the search. That screen's button then goes to
        // `MainActivity` and closes too.
        click(byZip, R.id.action);
        Intent success = waitForStarted();
        assertEquals(SuccessConnectActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(byZip.isFinishing());
        Activity done = launch(success);
        click(done, R.id.btn_letsGo);
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    // ------------------------------------------------------------------ 6. district IDs from settings

    @Test
    public void districtIdsListRemovesAfterAskingAndReloadsAfterAdding() throws Exception {
        logInThroughSplash(JANE);
        Activity ids = launch(new Intent(app(), ViewConnectedDistricts.class));
        // JANE starts with two linked pages, listed in the server's order.
        waitForLinkedIds(ids, "Riverside Parent Line", "Lakeview Let's Talk");
        assertEquals(string(R.string.currently_linked), text(ids, R.id.tv_exampleID));

        // the delete icon asks first; Cancel keeps the row, Remove removes it
        RecyclerView list = ids.findViewById(R.id.rv_districtIDs);
        // The first row is "Riverside Parent Line", whose ID is RIVER1.
        click(list.getChildAt(0).findViewById(R.id.iv_delete));
        // The confirmation dialog reuses a layout whose title view is `tv_accessLocationTitle`.
        DialogueDeleteLtID ask = waitForDialog(DialogueDeleteLtID.class);
        assertEquals("Remove district ID", text(ask, R.id.tv_accessLocationTitle));
        // `tv_dont_allow` is Cancel: the dialog closes and the server keeps both IDs.
        click(ask.findViewById(R.id.tv_dont_allow));
        assertFalse(ask.isShowing());
        assertEquals("RIVER1,LAKE22", connectedOnServer(JANE));
        click(list.getChildAt(0).findViewById(R.id.iv_delete));
        // `tv_allow` is Remove, and the list reloads with the row gone.
        click(waitForDialog(DialogueDeleteLtID.class).findViewById(R.id.tv_allow));
        waitForLinkedIds(ids, "Lakeview Let's Talk");
        assertEquals("LAKE22", connectedOnServer(JANE));

        // the add icon opens the hub from settings; a page connected there shows when it returns
        click(ids, R.id.iv_add);
        IntentForResult addRequest = waitForStartedForResult(ids, ConnectToDistrict.class);
        // The add icon opens the hub with `viaSettings` true, so the hub reports back to this list
        // when it is done.
        assertTrue(addRequest.intent.getBooleanExtra("viaSettings", false));
        Activity hub = launch(addRequest.intent);
        IntentForResult byIdRequest = choose(hub, R.id.tv_enterID, SearchByIDActivity.class);
        Activity byId = launch(byIdRequest.intent);
        // An upper-case ID works as well as the lower-case one in the ID search test.
        search(byId, R.id.et_districtID, "RIVHS22");
        waitForRows(byId, "Riverside Unified School District", "Riverside High School: Connect");
        tapToggle(byId, "Riverside High School");
        waitForRows(byId, "Riverside Unified School District", "Riverside High School: Connected");
        byId.onBackPressed();
        // Results are handed back in order: search to hub, then hub to the list. The list shows
        // the new page after Lakeview, in the server's order.
        returnResult(hub, byIdRequest, byId);
        returnResult(ids, addRequest, hub);
        waitForLinkedIds(ids, "Lakeview Let's Talk", "Riverside High School");
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void locationSearchWaitsForThePermissionAndForLocationToBeOn() {
        logInThroughSplash(SAM);
        // Location is switched off, and the permission is not granted here, so both guards are
        // exercised.
        shadowOf(locationManager()).setLocationEnabled(false);
        Activity hub = hub(false);

        // the permission is asked first; refused, the search does not start
        click(hub, R.id.tv_searchByLocation);
        // Robolectric records a permission request as an activity started for a result with the
        // request-permissions action. Reading it here consumes it, so the later null checks see
        // only later starts.
        PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivityForResult().intent.getAction());
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The denial is delivered by calling `onRequestPermissionsResult` directly, with one
        // result per requested permission.
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForSnackbar(hub, "Location permission is needed to search by location.");
        assertNull(shadowOf(hub).getNextStartedActivityForResult());

        // allowed, but location is off: the prompt; "Not now" starts nothing
        shadowOf(app()).grantPermissions(LOCATION);
        // The same request code is answered again, now granted, to reach the check that location
        // is switched on.
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With the permission held but location off, the hub shows the enable-location prompt
        // instead of starting the search.
        DialogueEnableLocnSettings prompt = waitForDialog(DialogueEnableLocnSettings.class);
        click(prompt.findViewById(R.id.tv_dont_allow));
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(hub).getNextStartedActivityForResult());

        // "Settings" opens the location settings; back with location on, the search starts
        click(hub, R.id.tv_searchByLocation);
        click(waitForDialog(DialogueEnableLocnSettings.class).findViewById(R.id.tv_allow));
        IntentForResult settings = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Location is switched on before the settings screen returns. The hub starts the search
        // even though the result code is `RESULT_CANCELED`.
        deviceLocation(null, null);
        shadowOf(hub).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SearchByLocationActivity.class.getName(),
                shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void searchByIdRefusesAnEmptyIdAndSaysWhenNoneMatches() {
        logInThroughSplash(SAM);
        Activity byId = launch(new Intent(app(), SearchByIDActivity.class));
        // Whitespace alone counts as empty and gets the enter-search-text message.
        search(byId, R.id.et_districtID, "   ");
        waitForSnackbar(byId, string(R.string.enterSearchText));

        search(byId, R.id.et_districtID, "RIVER1");
        waitForRows(byId, "Riverside Unified School District", "Riverside Parent Line: Connect");
        // an ID nobody has: no rows, the zero-results text, Done off
        search(byId, R.id.et_districtID, "ZZZ999");
        // With no arguments, `waitForRows` waits until the earlier rows are cleared.
        waitForRows(byId);
        assertTrue(shown(byId, R.id.tv_exampleID));
        // The zero-results text appends the searched ID after a space, such as "… ZZZ999".
        assertEquals(string(R.string.showing_zero_results_for) + " ZZZ999", text(byId, R.id.tv_exampleID));
        assertFalse(byId.findViewById(R.id.action).isEnabled());
        // clearing the field brings the example back
        ((EditText) byId.findViewById(R.id.et_districtID)).setText("");
        assertEquals("Example ID - AB1234", text(byId, R.id.tv_exampleID));

        // a search the server refuses (the key on this device no longer matches): the earlier result goes, Done with it
        search(byId, R.id.et_districtID, "RIVER1");
        waitForRows(byId, "Riverside Unified School District", "Riverside Parent Line: Connect");
        appData().keyGUID = Utils.encrypt("00000000-0000-0000-0000-000000000000");
        search(byId, R.id.et_districtID, "RIVHS22");
        waitForSnackbar(byId, "Your session is not valid. Please log in again.");
        // The earlier Riverside rows must be cleared, not just left in place when the refused
        // request ends.
        waitForRows(byId);
        assertFalse(byId.findViewById(R.id.action).isEnabled());
    }

    @Test
    public void searchByZipCodeRefusesAnEmptyFieldAndClearsOldResultsWhenNoneMatch() {
        logInThroughSplash(SAM);
        Activity byZip = launch(new Intent(app(), SearchByZipCodeActivity.class));
        // As with the ID search, a field of spaces is refused before anything is listed.
        search(byZip, R.id.et_zipCode, "  ");
        waitForSnackbar(byZip, string(R.string.enterSearchText));

        search(byZip, R.id.et_zipCode, "60657");
        waitForRows(byZip, "Lakeview School District", "Lakeview Let's Talk: Connect");
        search(byZip, R.id.et_zipCode, "10001");
        // A zip code with no districts clears the earlier Lakeview rows.
        waitForRows(byZip);
        assertTrue(shown(byZip, R.id.tv_zeroResults));
        // This screen shows its zero-results text in `tv_zeroResults`, not in the example view the
        // ID search uses.
        assertEquals(string(R.string.showing_zero_results_for) + " 10001", text(byZip, R.id.tv_zeroResults));
        assertFalse(byZip.findViewById(R.id.action).isEnabled());
        // districts found again hide the zero-results text
        search(byZip, R.id.et_zipCode, "92507");
        waitForRows(byZip, "Riverside Unified School District", "Riverside Parent Line: Connect", "Riverside High School: Connect");
        assertFalse(shown(byZip, R.id.tv_zeroResults));
    }

    @Test
    public void locationSearchWaitsForAFixAndHandlesNoPostalCodeAndCancel() {
        logInThroughSplash(SAM);
        deviceLocation(null, null);   // no fix yet
        // The extra is `true` here, and the manual-ID hand-over below is expected to pass it on.
        Activity byLocation = launch(new Intent(app(), SearchByLocationActivity.class).putExtra("viaSettings", true));
        // While no fix has arrived, the action is hidden.
        assertFalse(shown(byLocation, R.id.action));
        // A location update arriving later is enough for the screen to open the picker at that
        // position.
        shadowOf(locationManager()).simulateLocation(fix(33.9533, -117.3962));
        IntentForResult pick = waitForStartedForResult(byLocation, PlacePickerActivity.class);
        assertEquals(33.9533, pick.intent.getDoubleExtra("latitude", 0), 1e-6);

        // a place without a postal code finds nothing
        pickPlace(byLocation, pick, null);
        waitForSnackbar(byLocation, "No postal code was found for this location.");
        assertTrue(shown(byLocation, R.id.tv_zeroSearchResults));
        assertEquals("Showing 0 districts within your location.", text(byLocation, R.id.tv_zeroSearchResults));

        // "enter a district ID" hands over with the settings flag
        click(byLocation, R.id.tv_tryManualID);
        Intent next = waitForStarted();
        assertEquals(SearchByIDActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("viaSettings", false));

        // leaving the picker without a place closes the location search
        deviceLocation(33.9533, -117.3962);
        Activity again = launch(new Intent(app(), SearchByLocationActivity.class));
        IntentForResult pickAgain = waitForStartedForResult(again, PlacePickerActivity.class);
        // Leaving the picker with `RESULT_CANCELED` ends the location search itself.
        shadowOf(again).receiveResult(pickAgain.intent, Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void locationSearchWithoutAFixTakesTheLoaderAway() {
        logInThroughSplash(SAM);
        deviceLocation(null, null);   // no fix comes within the request's 20 s
        Activity byLocation = launch(new Intent(app(), SearchByLocationActivity.class));
        // A loader shows while the location request is pending.
        assertTrue(anyDialogShowing());
        waitFor(() -> !anyDialogShowing());
        // Once the loader goes with no fix, no picker is started. The zip code link stays
        // available instead.
        assertNull(shadowOf(byLocation).getNextStartedActivityForResult());
        assertTrue(shown(byLocation, R.id.tv_tryZipCodeSearch));
    }

    @Test
    public void fiveConnectionsAreTheLimitAndAFailedToggleKeepsItsState() throws Exception {
        // The server must be reseeded before login, so JANE's session is opened on the server
        // holding five connections.
        reseed(thirdDistrict(JANE, "RIVER1", "RIVHS22", "LAKE22", "HILL01", "HILL02"));
        logInThroughSplash(JANE);

        // a sixth connection is refused and the toggle stays as it was
        Activity byZip = launch(new Intent(app(), SearchByZipCodeActivity.class));
        search(byZip, R.id.et_zipCode, "94110");
        // Campus 1 and 2 show Connected from the seed. Campus 3 would be a sixth connection.
        waitForRows(byZip, "Hillcrest School District", "Hillcrest Campus 1: Connected", "Hillcrest Campus 2: Connected",
                "Hillcrest Campus 3: Connect");
        tapToggle(byZip, "Hillcrest Campus 3");
        waitForSnackbar(byZip, "You can connect to at most 5 landing pages.");
        // The rows are unchanged after the refusal, and the no-dialog condition confirms the
        // refused request has finished.
        waitForRows(byZip, "Hillcrest School District", "Hillcrest Campus 1: Connected", "Hillcrest Campus 2: Connected",
                "Hillcrest Campus 3: Connect");
        assertEquals("RIVER1,RIVHS22,LAKE22,HILL01,HILL02", connectedOnServer(JANE));

        // the district IDs list does not open the hub at five
        Activity ids = launch(new Intent(app(), ViewConnectedDistricts.class));
        waitForLinkedIds(ids, "Riverside Parent Line", "Riverside High School", "Lakeview Let's Talk", "Hillcrest Campus 1",
                "Hillcrest Campus 2");
        // At five connections the add icon shows the limit message and starts no hub.
        click(ids, R.id.iv_add);
        waitForSnackbar(ids, string(R.string.ltid_LimitReached));
        assertNull(shadowOf(ids).getNextStartedActivityForResult());

        // with the server gone, a tap leaves the toggle as it was and takes the loader away
        stopServer();
        // `byZip` is still open from above. Tapping a connected page would disconnect it, but with
        // no server the request fails.
        tapToggle(byZip, "Hillcrest Campus 1");
        waitForSnackbar(byZip, string(R.string.server_conn_lost));
        // Campus 1 still reads Connected, so a failed request does not flip the toggle.
        waitForRows(byZip, "Hillcrest School District", "Hillcrest Campus 1: Connected", "Hillcrest Campus 2: Connected",
                "Hillcrest Campus 3: Connect");
    }

    @Test
    public void removingTheLastIdShowsTheEmptyText() throws Exception {
        // SAM is given a single connection, HILL03, so one removal empties the list.
        reseed(thirdDistrict(SAM, "HILL03"));
        logInThroughSplash(SAM);
        Activity ids = launch(new Intent(app(), ViewConnectedDistricts.class));
        waitForLinkedIds(ids, "Hillcrest Campus 3");
        click(((RecyclerView) ids.findViewById(R.id.rv_districtIDs)).getChildAt(0).findViewById(R.id.iv_delete));
        click(waitForDialog(DialogueDeleteLtID.class).findViewById(R.id.tv_allow));
        waitForLinkedIds(ids);
        // With no rows left, the header view shows the empty-list text in place of the linked-IDs
        // heading.
        assertEquals(string(R.string.tv_emptyLtId), text(ids, R.id.tv_exampleID));
        // The server's value is an empty string, not a missing field, once the last ID is removed.
        assertEquals("", connectedOnServer(SAM));
    }
}

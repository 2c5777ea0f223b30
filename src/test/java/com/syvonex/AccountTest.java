/*
 * Drives the account screens end to end under Robolectric: splash routing with its update,
 * maintenance and offline branches, the shared popups, the intro pager, sign-up, log-in, password
 * reset, social sign-in and the Welcome links. Each test launches a real activity, types and
 * clicks through ScreenTestBase helpers, then checks the next started intent, snackbar, dialog or
 * stored preference. Server answers are chosen through System properties named stubserver.*, which
 * each test clears in a finally block so later tests see the default. Server state is read back
 * through callServer and stubLog. A step that opens a screen for a result is finished by hand: the
 * test runs the child screen and passes its result to the parent with receiveResult.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galbeRen.AppUpdateDialog;
import com.galbeRen.CustomDialog;
import com.galbeRen.DialogAppMaintenance;
import com.galbeRen.DialogAppRegularUpdate;
import com.galbeRen.DialogueErrorMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanroFen.FragmentIntro1;
import com.lanroFen.FragmentIntro2;
import com.lanroFen.FragmentIntro3;
import com.lanroFen.IntroductionPageActivity;
import com.main.SplashActivity;
import com.stubs.DeviceSignInActivity;
import com.ui.MainActivity;
import com.ui.account.CreateAccountActivity;
import com.ui.account.ForgotPasswordActivity;
import com.ui.account.LoginActivity;
import com.ui.account.SuccessAccountCreatedActivity;
import com.ui.account.WelcomeActivity;
import com.ui.connectDistrict.ConnectToDistrict;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account jobs: launch dialogs, intro, sign up, log in, forgot password, social sign-in, welcome. */
public class AccountTest extends ScreenTestBase {

    /**
     * Exact data string the update button's view intent must carry.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.syvonex";

    /** Splash on a device where the intro was seen: returns the screen it routes to. */
    private static String routeOfNextLaunch() {
        // With the intro marked as seen, splash does not route to IntroductionPageActivity, so the
        // route returned reflects the login state.
        prefs().putBoolean("ForFirstTime", false);
        return routeFromSplash();
    }

    /** On the customer-type screen the intent opens: ticks the named types and saves. */
    private static Activity chooseTypes(Intent typeIntent, String... types) {
        // Both checks come before launch, so a wrong target screen or a missing IsCalledFromLogin
        // flag fails here instead of later inside the type screen.
        assertEquals(EditCustomerTypeActivity.class.getName(), typeIntent.getComponent().getClassName());
        assertTrue(typeIntent.getBooleanExtra("IsCalledFromLogin", false));
        Activity screen = launch(typeIntent);
        // Draining the main looper lets the new screen run its posted work before any type is
        // tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String type : types) {
            tapCustomerType(screen, type);
        }
        click(screen, R.id.btn_SaveEmail);
        // Saving completes asynchronously, so the result code is read only once the screen is
        // finishing.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    private static void addDeviceAccount(String name, String type, String displayName) {
        Bundle data = new Bundle();
        data.putString("name", displayName);
        // addAccountExplicitly returns false for an account that already exists, so each name and
        // type pair can be added once per test.
        assertTrue(AccountManager.get(app()).addAccountExplicitly(new Account(name, type), null, data));
    }

    /** Passes a sign-in request of the Welcome screen through the stand-in sign-in screen. */
    private static void signInOnDevice(Activity welcome) {
        IntentForResult request = waitForStartedForResult(welcome, DeviceSignInActivity.class);
        // The sign-in screen runs only its create step; its result code and intent are read from
        // its shadow and delivered to the Welcome screen the way the system would on return.
        Activity signIn = Robolectric.buildActivity(DeviceSignInActivity.class, request.intent).create().get();
        shadowOf(welcome).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    // ------------------------------------------------------------------ launch

    @Test
    public void optionalUpdateLaterGoesOnAndUpdateOpensTheStore() {
        prefs().putBoolean("ForFirstTime", false);
        // Setting stubserver.currentVersion to 210 makes splash show the regular update dialog
        // asserted below; the finally block clears it even when an assertion fails.
        System.setProperty("stubserver.currentVersion", "210");
        Activity splash;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            DialogAppRegularUpdate later = waitForDialog(DialogAppRegularUpdate.class);
            assertEquals("Update Available!", text(later, R.id.tv_regular_update_header));
            assertEquals("A new version of the app is available. Update now for the latest features.",
                    text(later, R.id.tv_regular_update_sub_text));
            // Later dismisses the dialog and lets splash continue to the Welcome screen, since the
            // intro is marked as seen.
            click(later, R.id.btn_later_regular_update);
            assertFalse(later.isShowing());
            waitForStarted(WelcomeActivity.class);

            // A second splash shows a fresh dialog; waiting for a showing dialog other than the
            // dismissed one keeps the click from landing on the old instance.
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != later && ShadowDialog.getLatestDialog().isShowing());
            click(ShadowDialog.getLatestDialog(), R.id.btn_update_regular_update);
        } finally {
            System.clearProperty("stubserver.currentVersion");
        }
        // With no class given, waitForStarted hands back the next started intent, here the store
        // page view.
        Intent store = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // Choosing update also finishes the splash, so the user does not come back to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceShowsItsMessageAndGoesNowhere() {
        prefs().putBoolean("ForFirstTime", false);
        // The maintenance flag is read during setup, so it is cleared as soon as the dialog
        // appears.
        System.setProperty("stubserver.maintenance", "true");
        DialogAppMaintenance dialog;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            dialog = waitForDialog(DialogAppMaintenance.class);
        } finally {
            System.clearProperty("stubserver.maintenance");
        }
        assertEquals("Maintenance", text(dialog, R.id.tv_response_force_update_header));
        assertEquals("The service is down for scheduled maintenance. Please try again later.",
                text(dialog, R.id.tv_response_force_update_sub_text));
        // No screen is started behind the maintenance dialog, so the launch stops there.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void offlineLaunchWaitsForRetry() {
        // The returned network state is kept so goOnline can restore it before the retry.
        NetworkInfo network = goOffline();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForSnackbar(splash, string(R.string.no_internet));
        TextView retry = splash.findViewById(R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        // While offline the splash starts nothing and only offers RETRY in its snackbar.
        assertNull(shadowOf(app()).getNextStartedActivity());

        goOnline(network);
        click(retry);
        // ForFirstTime is left unset in this test, so the retried launch routes to the intro
        // rather than the Welcome screen.
        waitForStarted(IntroductionPageActivity.class);
    }

    // ------------------------------------------------------------------ popups

    @Test
    public void popupsShowOnlyTheirPanelAndEnabledButtonsInFull() {
        Activity host = launch(new Intent(app(), WelcomeActivity.class));
        // Both popup classes are built on custom_dialog with the TitleNoMesg type, and each must
        // show the no-title panel while hiding the splash panel.
        CustomDialog custom = new CustomDialog(host, CustomDialog.Type.TitleNoMesg, R.layout.custom_dialog);
        AppUpdateDialog update = new AppUpdateDialog(host, AppUpdateDialog.Type.TitleNoMesg, R.layout.custom_dialog);
        custom.createDialog();
        update.createDialog();
        custom.setEnable(true, R.id.custom_text_notitle_ok);
        update.setEnable(true, R.id.custom_text_notitle_ok);
        for (Dialog popup : Arrays.asList(custom, update)) {
            popup.show();
            assertTrue(popup.findViewById(R.id.custom_relative_notitle_popup).isShown());
            assertFalse(popup.findViewById(R.id.custom_splash_relative_popup_splash).isShown());
            // An enabled button is drawn at full alpha; a delta of 0 demands exactly 1.
            assertEquals(1f, popup.findViewById(R.id.custom_text_notitle_ok).getAlpha(), 0f);
        }
        custom.setEnable(false, R.id.custom_text_notitle_ok);
        update.setEnable(false, R.id.custom_text_notitle_ok);
        for (Dialog popup : Arrays.asList(custom, update)) {
            float alpha = popup.findViewById(R.id.custom_text_notitle_ok).getAlpha();
            // A disabled button must stay readable, with alpha in [0.5, 1) rather than hidden.
            assertTrue("dimmed but readable: " + alpha, alpha >= 0.5f && alpha < 1f);
        }
    }

    @Test
    public void popupButtonsRunTheCallersListener() {
        Activity host = launch(new Intent(app(), WelcomeActivity.class));
        List<Integer> taps = new ArrayList<>();
        // Records the id of each tapped view so the order of the taps can be checked at the end.
        View.OnClickListener listener = v -> taps.add(v.getId());
        // The first round taps OK and the second Cancel, each on new popups, because a tap
        // dismisses the popup it lands on.
        for (int button : new int[] {R.id.custom_btn_ok, R.id.custom_btn_cancel}) {
            CustomDialog custom = new CustomDialog(host, CustomDialog.Type.MESSAGE, R.layout.custom_dialog);
            AppUpdateDialog update = new AppUpdateDialog(host, AppUpdateDialog.Type.MESSAGE, R.layout.custom_dialog);
            custom.createDialog();
            update.createDialog();
            custom.setPositiveButton("Yes", listener);
            custom.setNegativeButton("No", listener);
            update.setPositiveButton("Yes", listener);
            update.setNegativeButton("No", listener);
            for (Dialog popup : Arrays.asList(custom, update)) {
                popup.show();
                click(popup, button);
                assertFalse(popup.isShowing());
            }
        }
        // Four taps in order, OK from each popup and then Cancel from each, prove that the
        // caller's listener ran and that neither popup closed the host or started a screen.
        assertEquals(Arrays.asList(R.id.custom_btn_ok, R.id.custom_btn_ok, R.id.custom_btn_cancel, R.id.custom_btn_cancel), taps);
        assertFalse(host.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ intro

    private static View pageButton(FragmentActivity intro, Class<? extends Fragment> page, int id) {
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // The button is searched in that fragment's own view because more than one intro
                // page has a btn_next.
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static void assertPage(Activity intro, int index) {
        assertEquals(index, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
        // activeIndex is a private field of the page indicator, read through reflection to check
        // it follows the pager.
        assertEquals(index, (int) ReflectionHelpers.<Integer>getField(intro.findViewById(R.id.addnew_pageIndicator), "activeIndex"));
    }

    private static void swipe(View pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Down, move and up at mid height, 20 ms apart, form a swipe; from 90% to 10% of the width
        // it moves one page forward.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void introPagesLeadToWelcome() {
        FragmentActivity intro = (FragmentActivity) launch(new Intent(app(), IntroductionPageActivity.class));
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        assertPage(intro, 0);

        click(pageButton(intro, FragmentIntro1.class, R.id.btn_next));
        assertPage(intro, 1);
        click(pageButton(intro, FragmentIntro2.class, R.id.btn_next));
        assertPage(intro, 2);
        // Back on the last page returns to the previous page instead of finishing the intro.
        intro.onBackPressed();
        assertPage(intro, 1);
        assertFalse(intro.isFinishing());
        View pager = intro.findViewById(R.id.pager);
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertPage(intro, 2);

        click(pageButton(intro, FragmentIntro3.class, R.id.btn_createAccount));
        // The default true in getBoolean makes a missing key fail, so this proves the intro wrote
        // false.
        assertFalse(prefs().getBoolean("ForFirstTime", true));
        waitForStarted(WelcomeActivity.class);
        assertTrue(intro.isFinishing());
    }

    // ------------------------------------------------------------------ create account with email

    @Test
    public void createAccountWithEmailThenCustomerTypeThenConnect() {
        Activity create = launch(new Intent(app(), CreateAccountActivity.class));
        type(create, R.id.et_name, "Lee Park");
        type(create, R.id.et_email, "lee.park@example.com");
        type(create, R.id.et_password, "Sunrise#9");
        click(create, R.id.btn_create_account);

        // Creating the account opens the customer-type step for a result instead of finishing at
        // once.
        IntentForResult typeStep = waitForStartedForResult(create, EditCustomerTypeActivity.class);
        chooseTypes(typeStep.intent, "Student", "Community Member");
        // The type step's OK is handed back to the create screen, which then opens the success
        // screen and finishes.
        shadowOf(create).receiveResult(typeStep.intent, Activity.RESULT_OK, new Intent());
        Activity success = launch(waitForStarted(SuccessAccountCreatedActivity.class));
        assertTrue(create.isFinishing());
        assertEquals(string(R.string.success_accountCreatedTxt), text(success, R.id.tv_successText));
        click(success, R.id.btn_lets_connect);
        waitForStarted(ConnectToDistrict.class);

        // the next launch logs the new customer in silently, and the types chosen are on the server
        assertEquals(MainActivity.class.getName(), routeOfNextLaunch());
    }

    @Test
    public void createAccountChecksEachFieldAndThePassword() {
        Activity create = launch(new Intent(app(), CreateAccountActivity.class));
        // Each click adds one more field, so the messages must come in order: name, e-mail, e-mail
        // format, then password.
        click(create, R.id.btn_create_account);
        waitForSnackbar(create, string(R.string.enterName));

        type(create, R.id.et_name, "Jane Parent");
        click(create, R.id.btn_create_account);
        waitForSnackbar(create, string(R.string.enterEmail));
        type(create, R.id.et_email, "jane.parent@");
        click(create, R.id.btn_create_account);
        waitForSnackbar(create, string(R.string.invalidEmail));

        type(create, R.id.et_email, "jane.parent@example.com");
        click(create, R.id.btn_create_account);
        waitForSnackbar(create, string(R.string.enterPassword));

        // abcdefg1 has 8 characters and no capital, so of the four rules shown only the uppercase
        // rule is unmet, and the server is never asked.
        type(create, R.id.et_password, "abcdefg1");
        assertPasswordRuleMet(create, R.id.special_char_img, true);
        assertPasswordRuleMet(create, R.id.minimum_length_img, true);
        assertPasswordRuleMet(create, R.id.uppercase_img, false);
        assertPasswordRuleMet(create, R.id.lowercase_img, true);
        click(create, R.id.btn_create_account);
        waitForSnackbar(create, string(R.string.improperPassword));

        // Abcdef! has 7 characters, one short of the length rule that the 8-character passwords
        // around it meet.
        type(create, R.id.et_password, "Abcdef!");
        assertPasswordRuleMet(create, R.id.special_char_img, true);
        assertPasswordRuleMet(create, R.id.minimum_length_img, false);
        assertPasswordRuleMet(create, R.id.uppercase_img, true);

        // a strong password for an address the server already holds: the server's refusal
        type(create, R.id.et_password, "Abcdefg!");
        click(create, R.id.btn_create_account);
        // The server's refusal text appears as the snackbar, and no customer-type step is started.
        waitForSnackbar(create, "An account with this e-mail address already exists.");
        assertNull(shadowOf(create).getNextStartedActivityForResult());
        assertFalse(anyDialogShowing());
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void loginGoesHomeOrToTheCustomerTypeFirst() throws Exception {
        Activity login = launch(new Intent(app(), LoginActivity.class));
        type(login, R.id.et_username, JANE.email);
        type(login, R.id.et_password, "Passw0rd!");
        click(login, R.id.btn_signIn);
        waitForStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        // A successful log-in stores the account's CustomerID, 43 here.
        assertEquals(43, prefs().getInt("CustomerID"));

        // sam's phone and zip, saved from another device
        callServer("SaveCustomerInfo", json("CustomerID", SAM.id, "GUID", SAM.guid, "phone", "(555) 987-6543", "ZipCode", "92501"));
        // This customer's log-in goes through the type step before home, unlike the first one
        // above.
        Activity second = launch(new Intent(app(), LoginActivity.class));
        type(second, R.id.et_username, SAM.email);
        type(second, R.id.et_password, "Student#2");
        click(second, R.id.btn_signIn);
        IntentForResult typeStep = waitForStartedForResult(second, EditCustomerTypeActivity.class);
        chooseTypes(typeStep.intent, "Student");
        shadowOf(second).receiveResult(typeStep.intent, Activity.RESULT_OK, new Intent());
        waitForStarted(MainActivity.class);
        assertEquals(44, prefs().getInt("CustomerID"));
        // the type step saved the type alone
        JsonObject profile = callServer("CustomerProfileDetails", json("CustomerID", SAM.id, "GUID", SAM.guid));
        // TypeOfCustomer "1" alongside the name, phone and zip saved earlier shows that the type
        // step changed only the type.
        assertEquals(Arrays.asList("1", "Sam Student", "(555) 987-6543", "92501"), Arrays.asList(profile.get("TypeOfCustomer").getAsString(),
                profile.get("customerName").getAsString(), profile.get("phone").getAsString(), profile.get("zipCode").getAsString()));

        // the next launch finds sam's type on the server
        assertEquals(MainActivity.class.getName(), routeOfNextLaunch());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        Activity login = launch(new Intent(app(), LoginActivity.class));
        click(login, R.id.btn_signIn);
        waitForSnackbar(login, string(R.string.enterEmail));
        type(login, R.id.et_username, "jane.parent");
        click(login, R.id.btn_signIn);
        waitForSnackbar(login, string(R.string.invalidEmail));
        type(login, R.id.et_username, JANE.email);
        click(login, R.id.btn_signIn);
        waitForSnackbar(login, string(R.string.enterPassword));

        // This password is refused by the server, which answers with the error dialog rather than
        // a snackbar.
        type(login, R.id.et_password, "Passw0rd?");
        click(login, R.id.btn_signIn);
        DialogueErrorMsg error = waitForDialog(DialogueErrorMsg.class);
        assertEquals("Login Failed", text(error, R.id.tv_errMsgTitle));
        assertEquals("The e-mail address or password is incorrect.", text(error, R.id.tv_errorMsg));
        click(error, R.id.tv_OK);
        assertFalse(anyDialogShowing());
        assertFalse(login.isFinishing());
        // A refused log-in stores no customer; the preference reads 0.
        assertEquals(0, prefs().getInt("CustomerID"));
    }

    // ------------------------------------------------------------------ forgot password

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        Activity forgot = launch(new Intent(app(), ForgotPasswordActivity.class));
        type(forgot, R.id.et_ForgotPassword, SAM.email);
        click(forgot, R.id.btn_Reset);
        DialogueErrorMsg result = waitForDialog(DialogueErrorMsg.class);
        assertEquals("Reset Password", text(result, R.id.tv_errMsgTitle));
        assertEquals("Instructions to reset your password have been sent to " + SAM.email + ".", text(result, R.id.tv_errorMsg));
        click(result, R.id.tv_OK);
        assertTrue(forgot.isFinishing());
        // stubLog records the requests the server received; exactly one reset, for this customer's
        // ID, shows one mail was requested.
        JsonArray resets = stubLog().getAsJsonArray("passwordResets");
        assertEquals(1, resets.size());
        assertEquals(SAM.id, resets.get(0).getAsJsonObject().get("CustomerID").getAsInt());
    }

    @Test
    public void forgotPasswordRefusesEmptyInvalidAndUnknownAddresses() throws Exception {
        Activity forgot = launch(new Intent(app(), ForgotPasswordActivity.class));
        click(forgot, R.id.btn_Reset);
        waitForSnackbar(forgot, string(R.string.emailCannotBeBlank));
        type(forgot, R.id.et_ForgotPassword, "nobody@");
        click(forgot, R.id.btn_Reset);
        waitForSnackbar(forgot, string(R.string.invalidEmail));

        // A well-formed address with no account passes the local checks and is refused by the
        // server in a dialog.
        type(forgot, R.id.et_ForgotPassword, "nobody@example.com");
        click(forgot, R.id.btn_Reset);
        DialogueErrorMsg error = waitForDialog(DialogueErrorMsg.class);
        assertEquals("Reset Password", text(error, R.id.tv_errMsgTitle));
        assertEquals("No account was found for this e-mail address.", text(error, R.id.tv_errorMsg));
        click(error, R.id.tv_OK);
        assertFalse(forgot.isFinishing());
        // The unknown address must not record a reset, and the screen stays open for another try.
        assertEquals(0, stubLog().getAsJsonArray("passwordResets").size());
    }

    // ------------------------------------------------------------------ Google and Facebook

    @Test
    public void googleSignInCreatesAnAccount() {
        addDeviceAccount("ann.lee@example.com", "com.google", "Ann Lee");
        Activity welcome = launch(new Intent(app(), WelcomeActivity.class));
        click(welcome, R.id.layout_google_sign_in);
        // The device account added above is what the sign-in screen hands back to the Welcome
        // screen.
        signInOnDevice(welcome);

        IntentForResult typeStep = waitForStartedForResult(welcome, EditCustomerTypeActivity.class);
        // A new social account goes straight to the type step with no dialog in between.
        assertFalse(anyDialogShowing());
        chooseTypes(typeStep.intent, "Parent/Guardian");
        shadowOf(welcome).receiveResult(typeStep.intent, Activity.RESULT_OK, new Intent());
        Activity success = launch(waitForStarted(SuccessAccountCreatedActivity.class));
        // The social variant of the success text is shown, different from the e-mail sign-up one.
        assertEquals(string(R.string.success_accountCreatedTxt_SocialMedia), text(success, R.id.tv_successText));

        assertEquals(MainActivity.class.getName(), routeOfNextLaunch());
    }

    @Test
    public void googleAccountWithoutANameSignsUp() {
        Activity welcome = launch(new Intent(app(), WelcomeActivity.class));
        click(welcome, R.id.layout_google_sign_in);
        IntentForResult request = waitForStartedForResult(welcome, DeviceSignInActivity.class);
        // the account's profile holds no display name
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(request.intent)
                .putExtra(DeviceSignInActivity.EXTRA_PROFILE, "{\"id\":\"7\",\"email\":\"ann.lee@example.com\"}"));
        // A profile with only id and email still reaches the type step, so a missing display name
        // does not block sign-up.
        waitForStartedForResult(welcome, EditCustomerTypeActivity.class);
        assertFalse(anyDialogShowing());
    }

    @Test
    public void facebookSignInOfAKnownAccountGoesHome() {
        // This address already has an account, so sign-in goes straight home and stores CustomerID
        // 43 and SignUpType 1.
        addDeviceAccount("jane.parent@example.com", "com.facebook.auth.login", "Jane Parent");
        Activity welcome = launch(new Intent(app(), WelcomeActivity.class));
        click(welcome, R.id.facebook_button_layout);
        signInOnDevice(welcome);

        waitForStarted(MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals(43, prefs().getInt("CustomerID"));
        assertEquals(1, prefs().getInt("SignUpType"));
    }

    @Test
    public void socialSignInRefusalsLeaveTheWelcomeUsable() {
        Activity welcome = launch(new Intent(app(), WelcomeActivity.class));
        View google = welcome.findViewById(R.id.layout_google_sign_in);
        View facebook = welcome.findViewById(R.id.facebook_button_layout);

        // no account on the device: both sign-ins come back empty-handed
        click(google);
        // With no device account, each sign-in returns without a usable profile; both buttons must
        // stay clickable and nothing may start.
        signInOnDevice(welcome);
        click(facebook);
        signInOnDevice(welcome);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(google.isClickable());
        assertTrue(facebook.isClickable());
        assertFalse(anyDialogShowing());
        assertNull(shadowOf(welcome).getNextStartedActivityForResult());

        // an account the server refuses: its error shows and no spinner is left behind
        addDeviceAccount("ann.lee", "com.google", "Ann Lee");
        // The account name has no domain, so the server refuses it; its message shows as a
        // snackbar with no dialog left open.
        click(google);
        signInOnDevice(welcome);
        waitForSnackbar(welcome, "Please enter a valid e-mail address.");
        assertFalse(anyDialogShowing());
        assertTrue(google.isClickable());
        assertFalse(welcome.isFinishing());
    }

    // ------------------------------------------------------------------ welcome

    @Test
    public void welcomeLinksAndBack() {
        Activity welcome = launch(new Intent(app(), WelcomeActivity.class));
        click(welcome, R.id.tv_termsService);
        // The terms link opens a view intent whose data must equal the string resource.
        Intent terms = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(string(R.string.lets_talk_terms_of_service_link), terms.getDataString());
        click(welcome, R.id.tv_privacyPolicy);
        assertEquals(string(R.string.lets_talk_privacy_policy_link), waitForStarted().getDataString());
        // The e-mail sign-up and log-in links start their screens directly, checked by component
        // class name.
        click(welcome, R.id.sign_up_email);
        assertEquals(CreateAccountActivity.class.getName(), waitForStarted().getComponent().getClassName());
        click(welcome, R.id.tv_login);
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // Back on the Welcome screen finishes it.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }
}

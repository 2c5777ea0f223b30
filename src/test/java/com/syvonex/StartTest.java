/*
 * Checks where SplashActivity routes the user for several stored states, and what happens offline
 * and when the server demands a newer version. Each route test prepares preferences or a stored
 * customer with base-class helpers. It then compares routeFromSplash's result with the expected
 * activity's class name. JANE and SAM are fixtures from the base class.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lanroFen.IntroductionPageActivity;
import com.main.SplashActivity;
import com.ui.MainActivity;
import com.ui.account.WelcomeActivity;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start job: SplashActivity checks the version with the server and routes the user. */
public class StartTest extends ScreenTestBase {

    @Test
    public void firstStartShowsTheIntroThenWelcome() {
        // This intent is used first for its class name and is then launched, so the intro runs
        // once before the ForFirstTime flag is cleared by hand.
        Intent intro = new Intent(app(), IntroductionPageActivity.class);
        assertEquals(intro.getComponent().getClassName(), routeFromSplash());
        launch(intro);

        prefs().putBoolean("ForFirstTime", false);
        // Once ForFirstTime is false and no customer is stored, the same splash run is expected to
        // go to Welcome instead of the intro.
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void storedCustomerIsLoggedInSilently() {
        storeCustomer(JANE);
        assertEquals(MainActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void customerWithoutTypeChoosesItFirst() {
        storeCustomer(SAM);
        assertEquals(EditCustomerTypeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void storedCustomerWithAWrongGuidIsSentToWelcome() {
        // This is the same customer with only the guid changed, so the silent login is expected to
        // fail and fall back to Welcome.
        storeCustomer(JANE.withGuid("not-the-guid"));
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void homeOpensOffline() {
        storeCustomer(JANE);
        // Going offline before the launch makes the home screen start without the server; after
        // one second of looper time it must still be open and show its title.
        goOffline();
        MainActivity main = (MainActivity) launch(new Intent(app(), MainActivity.class));
        runMainLooper(1000);
        assertFalse(main.isFinishing());
        assertEquals("Dialogues", text(main, R.id.titlebar_title_textview));
    }

    @Test
    public void oldVersionMustUpdate() {
        System.setProperty("stubserver.minVersion", "300");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Clearing the property in finally keeps it from leaking into later tests in the same
            // JVM, even when waitFor fails.
            System.clearProperty("stubserver.minVersion");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available!", text(dialog, R.id.tv_response_force_update_header));
        // While the force-update dialog shows, the splash must not route anywhere.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}

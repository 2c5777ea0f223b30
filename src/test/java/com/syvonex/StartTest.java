package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanroFen.IntroductionPageActivity;
import com.main.SplashActivity;
import com.ui.MainActivity;
import com.ui.account.WelcomeActivity;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;
import com.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start job: SplashActivity checks the version with the server and routes the user. */
public class StartTest extends ScreenTestBase {

    private static String routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.rl_rootLayout));
        return waitForStarted().getComponent().getClassName();
    }

    /** Stores a customer as a previous log in on this device did. */
    private static void storeCustomer(int customerId, String email, String guid) {
        prefs().putBoolean("ForFirstTime", false);
        prefs().putInt("CustomerID", customerId);
        prefs().putInt("SignUpType", 3);
        prefs().putString("Email", email);
        prefs().putString("SecurityKeyGUID", Utils.encrypt(guid));
        prefs().putBoolean("GuidEncrypted", true);
    }

    @Test
    public void firstStartShowsTheIntroThenWelcome() {
        Intent intro = new Intent(RuntimeEnvironment.getApplication(), IntroductionPageActivity.class);
        assertEquals(intro.getComponent().getClassName(), routeFromSplash());
        launch(intro);

        prefs().putBoolean("ForFirstTime", false);
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void storedCustomerIsLoggedInSilently() {
        storeCustomer(43, "jane.parent@example.com", "6F1C2A9E-3B4D-4E8F-9A10-2B3C4D5E6F70");
        assertEquals(MainActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void customerWithoutTypeChoosesItFirst() {
        storeCustomer(44, "sam.student@example.com", "0A9B8C7D-6E5F-4A3B-8C2D-1E0F9A8B7C6D");
        assertEquals(EditCustomerTypeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void storedCustomerWithAWrongGuidIsSentToWelcome() {
        storeCustomer(43, "jane.parent@example.com", "not-the-guid");
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void oldVersionMustUpdate() {
        System.setProperty("stubserver.minVersion", "300");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.clearProperty("stubserver.minVersion");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available!", ((TextView) dialog.findViewById(R.id.tv_response_force_update_header)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

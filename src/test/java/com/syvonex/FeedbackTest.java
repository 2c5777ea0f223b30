/*
 * Drives the leave-feedback form against the test server. The inbox row's Leave feedback link
 * starts the form for a result, and each test launches the form with that intent, moves the
 * slider, taps keyword chips, types a message and submits or backs out. The result intent is
 * checked for score and case id, the server timeline for the stored score and message, and the
 * result is handed back to the home screen so the reloaded row can be checked. The static helpers
 * read the chip container and the face image, and open holds a test back until the keyword lists
 * read by reflection are filled.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavex.InboxObject;
import com.utils.Utils;
import com.ui.LeaveFeedbackActivity;
import com.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Leave feedback: keyword bands, the slider, the chips, SendFeedback and the result to the inbox. */
public class FeedbackTest extends ScreenTestBase {

    /**
     * Reads the text of each child of the chip container in layout order, so the list equals the
     * band currently drawn. It is empty while no band is drawn. Each child is cast to TextView, so
     * a child of another kind would throw ClassCastException.
     */
    private static List<String> chips(Activity form) {
        FlexboxLayout box = form.findViewById(R.id.v_container);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) words.add(((TextView) box.getChildAt(i)).getText().toString());
        return words;
    }

    /**
     * Clicks the first chip whose text equals the word exactly. When none matches it fails with
     * the current chip list in the message, so a band switch that did not happen shows up in the
     * failure text.
     */
    private static void tapChip(Activity form, String word) {
        FlexboxLayout box = form.findViewById(R.id.v_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (((TextView) box.getChildAt(i)).getText().toString().equals(word)) {
                click(box.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no chip " + word + " in " + chips(form));
    }

    /**
     * Returns the drawable resource id the face ImageView was created from, read through its
     * shadow. Tests compare it with R.drawable.ic_rating plus the score to see which face the
     * slider chose.
     */
    private static int face(Activity form) {
        return shadowOf(((ImageView) form.findViewById(R.id.iv_FeedbackImg)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the form with its three keyword lists loaded (the form draws a band whose list has not come yet empty). */
    private static Activity open(Intent intent) {
        Activity form = launch(intent);
        // The condition needs chips on screen, no dialog showing, and the private neutral and
        // positive lists non-empty. Later slider moves to 6 or 9 then find their bands ready.
        waitFor(() -> !chips(form).isEmpty() && !anyDialogShowing()
                && !((List<?>) ReflectionHelpers.getField(form, "feedbackKeyNeutral")).isEmpty()
                && !((List<?>) ReflectionHelpers.getField(form, "feedbackKeyPositive")).isEmpty());
        return form;
    }

    /** Taps Leave feedback on the cafeteria dialogue in the inbox; returns the form's start. */
    private static IntentForResult askForFeedback(MainActivity main) {
        // Clicks the Leave feedback area of the cafeteria row in the first list, the inbox, then
        // waits for the home screen to start the form for a result. The returned record holds the
        // intent that the tests launch themselves.
        click(dialogueRow(loadedDialogueList(main, 0), "Thank you, cafeteria team"), R.id.ll_LeaveFeedback);
        return waitForStartedForResult(main, LeaveFeedbackActivity.class);
    }

    @Test
    public void scoreKeywordsAndMessageAreSentAndTheInboxReloads() throws Exception {
        MainActivity main = openHome(JANE);
        View row = dialogueRow(loadedDialogueList(main, 0), "Thank you, cafeteria team");
        // Before feedback the row shows its score label. After the return the same view is
        // expected to be GONE, with the thumb image shown instead.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_feedbackScore).getVisibility());
        click(row, R.id.ll_LeaveFeedback);
        IntentForResult started = waitForStartedForResult(main, LeaveFeedbackActivity.class);
        // The form receives the whole InboxObject as a serializable extra. Its case id is kept to
        // match the result intent and to query the server timeline.
        InboxObject dialogue = (InboxObject) started.intent.getSerializableExtra("DIALOGUE_OBJECT");
        assertEquals("Thank you, cafeteria team", dialogue.getDialogTitle());
        int caseId = dialogue.getCaseID();

        Activity form = open(started.intent);
        assertEquals("Leave feedback", text(form, R.id.titlebar_title_textview));
        // With no score chosen, the keyword container is hidden and both the submit button and the
        // title bar action are disabled.
        assertEquals(View.GONE, form.findViewById(R.id.ll_feed_container).getVisibility());
        assertFalse(form.findViewById(R.id.btn_Submit).isEnabled());
        assertFalse(form.findViewById(R.id.action).isEnabled());

        SeekBar slider = form.findViewById(R.id.seekBar);
        // Progress 3 shows the third face and the five negative chips. Progress 6 swaps in the
        // four neutral chips and 9 the five positive ones. Each chips() comparison is against the
        // full list, so a band replaces the previous one rather than adding to it.
        slider.setProgress(3);
        assertEquals(R.drawable.ic_rating3, face(form));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_feed_container).getVisibility());
        assertTrue(form.findViewById(R.id.btn_Submit).isEnabled());
        assertEquals(List.of("Slow response", "Unhelpful", "Unclear", "Not resolved", "Impolite"), chips(form));
        // Unhelpful is tapped in the negative band, yet the message sent later holds only positive
        // words. A selection made in a band that is later replaced does not reach the server.
        tapChip(form, "Unhelpful");
        slider.setProgress(6);
        assertEquals(R.drawable.ic_rating6, face(form));
        assertEquals(List.of("Okay", "Could be faster", "Partly resolved", "Clear"), chips(form));
        slider.setProgress(9);
        assertEquals(R.drawable.ic_rating9, face(form));
        assertEquals(List.of("Fast", "Helpful", "Friendly", "Clear", "Resolved"), chips(form));
        tapChip(form, "Fast");
        tapChip(form, "Friendly");
        tapChip(form, "Resolved");
        // Resolved is tapped a second time, which toggles it off. The message sent later lists
        // only Fast and Friendly.
        tapChip(form, "Resolved");
        type(form, R.id.et_optMessage, " The lunch line moves quickly now. ");
        click(form, R.id.btn_Submit);
        // The form finishes once the submit call has returned, and only then is the result read
        // from the shadow activity.
        waitFor(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        // updateInbox asks the home screen to reload. CaseId and FeedBackScore carry the dialogue
        // and the chosen score, 9.
        assertTrue(result.getBooleanExtra("updateInbox", false));
        assertEquals(caseId, result.getIntExtra("CaseId", 0));
        assertEquals(9, result.getIntExtra("FeedBackScore", 0));

        JsonObject timeline = timeline(caseId);
        // The timeline holds the score twice: as a number on the dialogue, and as a string on its
        // newest entry, which also carries the composed message.
        assertEquals(9, timeline.get("FeedbackScore").getAsInt());
        JsonArray entries = timeline.getAsJsonArray("lstTimeline");
        JsonObject last = entries.get(entries.size() - 1).getAsJsonObject();
        assertEquals("9", last.get("FeedbackScore").getAsString());
        // Worked example: the typed " The lunch line moves quickly now. " is trimmed at both ends.
        // The selected Fast and Friendly follow in parentheses, separated by a comma and a space.
        assertEquals("The lunch line moves quickly now. (Fast, Friendly)", last.get("Message").getAsString());

        // the inbox reloads: the row shows the score instead of the request, as the newest under Today
        returnResult(main, started, form);
        // The wait ends once the row in the reloaded list shows its thumb image, the sign that the
        // new list has replaced the old one.
        waitFor(() -> dialogueRow(loadedDialogueList(main, 0), "Thank you, cafeteria team")
                .findViewById(R.id.iv_thumb).getVisibility() == View.VISIBLE);
        View scored = dialogueRow(loadedDialogueList(main, 0), "Thank you, cafeteria team");
        assertEquals(View.GONE, scored.findViewById(R.id.tv_feedbackScore).getVisibility());
        assertEquals(R.drawable.ic_rating9, shadowOf(((ImageView) scored.findViewById(R.id.iv_thumb)).getDrawable()).getCreatedFromResId());
        List<String> rows = dialogueRows(loadedDialogueList(main, 0));
        // rows.toString() is the failure message, so a wrong order prints the whole list. Index 0
        // is the Today header.
        assertEquals(rows.toString(), 1, rows.indexOf("Thank you, cafeteria team"));
        // The Yesterday header disappears once its only row has moved to Today.
        assertFalse(rows.contains("# Yesterday"));
    }

    @Test
    public void aScoreChosenBeforeTheNegativeKeywordsAreDrawnKeepsItsChips() throws Exception {
        MainActivity main = openHome(JANE);
        IntentForResult started = askForFeedback(main);
        int caseId = ((InboxObject) started.intent.getSerializableExtra("DIALOGUE_OBJECT")).getCaseID();
        // launch is used here instead of open, so nothing waits for the chips or the loader before
        // the slider moves.
        Activity form = launch(started.intent);
        // the lists come in with the clock standing still: the negative chips are drawn 100 ms later
        List<?> negative = ReflectionHelpers.getField(form, "feedbackKeyNegative");
        List<?> positive = ReflectionHelpers.getField(form, "feedbackKeyPositive");
        // Idles the main looper every 10 ms until both the negative and the positive list are
        // filled. The loop gives up after 15 s without failing.
        for (long end = System.currentTimeMillis() + 15000; (negative.isEmpty() || positive.isEmpty())
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        SeekBar slider = form.findViewById(R.id.seekBar);
        // The score is set and a chip tapped before the delayed negative draw runs.
        // runMainLooper(200) then lets that draw happen, and the assertion shows the positive
        // chips are still in place.
        slider.setProgress(9);
        tapChip(form, "Fast");
        runMainLooper(200);
        assertEquals(List.of("Fast", "Helpful", "Friendly", "Clear", "Resolved"), chips(form));
        click(form, R.id.btn_Submit);
        waitFor(form::isFinishing);
        JsonArray entries = timeline(caseId).getAsJsonArray("lstTimeline");
        // With no typed message, the stored message is only the selected word, with no
        // parentheses.
        assertEquals("Fast", entries.get(entries.size() - 1).getAsJsonObject().get("Message").getAsString());
    }

    @Test
    public void closingWithoutAScoreSendsNothingAndARefusalIsShown() throws Exception {
        MainActivity main = openHome(JANE);
        IntentForResult started = askForFeedback(main);
        int caseId = ((InboxObject) started.intent.getSerializableExtra("DIALOGUE_OBJECT")).getCaseID();
        Activity form = open(started.intent);
        SeekBar slider = form.findViewById(R.id.seekBar);
        // Moving to 4 and back to 0 shows that returning to zero restores the blank face, hides
        // the keywords and disables submit again.
        slider.setProgress(4);
        slider.setProgress(0);
        assertEquals(R.drawable.ic_rating, face(form));
        assertEquals(View.GONE, form.findViewById(R.id.ll_feed_container).getVisibility());
        assertFalse(form.findViewById(R.id.btn_Submit).isEnabled());
        click(form, R.id.titlebar_back_Image);
        // Back finishes the form at once. The defaults true and -1 in the reads below make the
        // checks fail if the extras are missing.
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        assertFalse(result.getBooleanExtra("updateInbox", true));
        assertEquals(0, result.getIntExtra("FeedBackScore", -1));
        // The server score is still 0, so nothing was sent.
        assertEquals(0, timeline(caseId).get("FeedbackScore").getAsInt());

        // from a push notification about a dialogue the server does not give this customer
        Intent push = new Intent(app(), LeaveFeedbackActivity.class).putExtra("type", "Notification")
                .putExtra("maincorp", "12317").putExtra("caseId", "999999").putExtra("case_commuId", "999999");
        // This form is started from notification extras given as strings, with no InboxObject. The
        // case ids name a dialogue this customer cannot reach.
        Activity other = open(push);
        ((SeekBar) other.findViewById(R.id.seekBar)).setProgress(7);
        // Sending through the title bar action brings back a not-found refusal. The form stays
        // open with submit still enabled.
        click(other, R.id.action);
        waitForSnackbar(other, "This dialogue was not found.");
        assertFalse(other.isFinishing());
        assertTrue(other.findViewById(R.id.btn_Submit).isEnabled());
        click(other, R.id.titlebar_back_Image);
        // Back from this form starts the home screen.
        assertNotNull(waitForStarted(MainActivity.class));

        // the key this device holds no longer matches the account: the keyword lists are refused, the loader closes
        prefs().putString("SecurityKeyGUID", Utils.encrypt("00000000-0000-0000-0000-000000000000"));
        // The changed key is written to prefs before this launch. The test only waits for the
        // loader dialog to close and makes no assertion on the form.
        launch(started.intent);
        waitFor(() -> !anyDialogShowing());
    }

    /**
     * Fetches the dialogue's timeline straight from the test server as the seeded customer,
     * independent of what the app shows.
     */
    private JsonObject timeline(int caseId) throws Exception {
        return callServer("GetTimeline", json("CustomerID", JANE.id, "GUID", JANE.guid, "CaseId", caseId));
    }
}

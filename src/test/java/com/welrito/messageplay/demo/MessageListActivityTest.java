/*
 * Robolectric tests that drive MessageListActivity through its views and options menu and inspect
 * the rows its list adapter builds. Font fetches run on real background threads against an HTTP
 * server, so the tests poll with waitFor, which sleeps and idles the main looper until a condition
 * holds or ten seconds pass. Settings changes are simulated: the tests write the shared
 * preferences directly and hand the activity an OK result, without showing PrefsActivity.
 */
package com.welrito.messageplay.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.welrito.messageplay.MessagePlayManagerGlobal;
import com.welrito.messageplay.MessageView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the message screen does, run against the font server stand-in (stubs/FontServer.java).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private MessageListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        // Each test gets a fresh activity that is created, resumed and visible. Several tests rely
        // on its start having begun fetching the font for user default.
        mActivity = Robolectric.buildActivity(MessageListActivity.class).setup().visible().get();
        mList = mActivity.findViewById(R.id.message_list);
    }

    @Test
    public void startShowsScreenAndPreparesTheDefaultUsersFont() throws Exception {
        assertNotNull(mActivity.findViewById(R.id.edit_text));
        Menu menu = shadowOf(mActivity).getOptionsMenu();
        // Only the first and last positions are pinned, so the two middle items may swap without
        // failing this test.
        assertEquals(4, menu.size());
        assertEquals(R.id.action_update_font, menu.getItem(0).getItemId());
        assertEquals(R.id.action_settings, menu.getItem(3).getItemId());

        // Passing null as the old value accepts the first typeface that appears.
        Typeface font = waitForTypeface("default", null);
        send("hello");
        // Not being DEFAULT shows that a fetched font was stored, not the fallback.
        assertNotSame(Typeface.DEFAULT, font);
        assertSame(font, row(0).getTypeface());
    }

    @Test
    public void sendAddsTheTypedTextAndClearsTheFieldButIgnoresAnEmptyOne() {
        // An empty field must add no row.
        send("");
        assertEquals(0, mList.getAdapter().getCount());
        send("hello");
        assertEquals(1, mList.getAdapter().getCount());
        MessageView row = row(0);
        assertEquals("hello", row.getText().toString());
        // 10 is the default size. At Robolectric's default density of 1, getTextSize reports it
        // unchanged.
        assertEquals(10f, row.getTextSize(), 0f);
        assertEquals(mList.getWidth(), row.getMaxWidth());
        assertEquals("", ((EditText) mActivity.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void updateFontDownloadsTheFontAgain() throws Exception {
        // Passing the first typeface as old makes the wait end only when the reload stores a new
        // Typeface object.
        Typeface first = waitForTypeface("default", null);
        shadowOf(mActivity).clickMenuItem(R.id.action_update_font);
        waitForTypeface("default", first);
    }

    @Test
    public void testMessagesAddsOneRowPerGlyphTest() throws Exception {
        shadowOf(mActivity).clickMenuItem(R.id.action_test_messages);
        // Test messages arrive later, so the test waits for exactly three rows, one for each
        // parsed message.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getCount() == 3;
            }
        });
        // Row 1 is the second parsed message. It checks that non-ASCII text survives parsing and
        // display.
        assertEquals("안녕하세요, 메시지 플레이", row(1).getText().toString());
    }

    @Test
    public void clearScreenEmptiesTheList() {
        send("hello");
        shadowOf(mActivity).clickMenuItem(R.id.action_clear_screen);
        // Clearing takes effect at once, so no wait is needed.
        assertEquals(0, mList.getAdapter().getCount());
    }

    @Test
    public void settingsResultAppliesTheNewUserAndFontSize() throws Exception {
        Typeface defaultFont = waitForTypeface("default", null);
        changeSettings("serif", "20");
        // The wait ends only when user serif has a typeface. Its font must be a different object
        // from the default user's.
        Typeface serif = waitForTypeface("serif", null);
        send("hello");
        assertNotSame(defaultFont, serif);
        assertSame(serif, row(0).getTypeface());
        // 20 from the settings becomes 20f at density 1.
        assertEquals(20f, row(0).getTextSize(), 0f);
        // an emptied size field falls back to the default size
        changeSettings("serif", "");
        send("hello");
        // row(1) was sent after the empty size was applied.
        assertEquals(10f, row(1).getTextSize(), 0f);
    }

    @Test
    public void aUserWithoutAFontIsLoggedAndKeepsTheDefaultTypeface() throws Exception {
        // User nobody has no font file on the server, so the fetch fails.
        changeSettings("nobody", "10");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any entry logged under MessageListActivity.TAG counts as the failure having been
                // handled.
                return !ShadowLog.getLogsForTag(MessageListActivity.TAG).isEmpty();
            }
        });
        send("hello");
        // DEFAULT shows that MessageView's fallback was used.
        assertSame(Typeface.DEFAULT, row(0).getTypeface());
    }

    @Test
    public void backClosesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        mActivity.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window by 100 ms, so the next press counts as a first
        // press again. Only the third press, right after it, closes the activity.
        Thread.sleep(2100);
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void parseTestMessagesMatchesTheTagInAnyCase() throws Exception {
        // The tag is matched in any case, other tags are skipped, and an element without data
        // gives null. So the three matching elements give a, b and null.
        assertEquals(Arrays.asList("a", "b", null), mActivity.parseTestMessages(xml(
                "<t><glyph-test data='a'/><GLYPH-Test data='b'/><other data='c'/><glyph-test/></t>")));
        // No matching element gives an empty list, not null.
        assertEquals(Collections.emptyList(), mActivity.parseTestMessages(xml("<t><other data='c'/></t>")));
    }

    private void send(String text) {
        ((EditText) mActivity.findViewById(R.id.edit_text)).setText(text);
        mActivity.findViewById(R.id.send_button).performClick();
        // Idling runs work posted to the main thread, such as adapter updates, before the caller
        // looks at the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MessageView row(int position) {
        // With no convertView, the adapter builds a fresh row that shows the current typeface and
        // size.
        return (MessageView) mList.getAdapter().getView(position, null, mList);
    }

    private void changeSettings(String userId, String fontSize) {
        shadowOf(mActivity).clickMenuItem(R.id.action_settings);
        // This also takes the intent off Robolectric's queue of started activities.
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
        // commit, not apply, so the values are stored before the activity gets the result and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(PrefsActivity.KEY_PREF_USER_ID, userId)
                .putString(PrefsActivity.KEY_PREF_FONT_SIZE, fontSize).commit();
        // receiveResult finds the request code for this intent and calls onActivityResult with
        // RESULT_OK.
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Waits for the session to hold a typeface for the user other than the given one.
     */
    private Typeface waitForTypeface(final String userId, final Typeface old) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Typeface font = MessagePlayManagerGlobal.getMessagePlaySession().getTypeface(userId);
                // Compares by identity, because each reload makes a new Typeface object even from
                // the same file.
                return font != null && font != old;
            }
        });
        return MessagePlayManagerGlobal.getMessagePlaySession().getTypeface(userId);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. fail throws, so a timeout ends the loop with a test
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Lets results posted to the main thread run between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Checks that PrefsActivity puts its preference fragment in the content container. Each summary
 * must start at the stored defaults, default and 10, and follow a change to the shared
 * preferences.
 */
package com.welrito.messageplay.demo;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    @Test
    public void summariesShowTheStoredValuesAndFollowAChange() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // Found by the id android.R.id.content, so PrefsActivity must add the fragment there.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("default", fragment.findPreference(PrefsActivity.KEY_PREF_USER_ID).getSummary());
        assertEquals("10", fragment.findPreference(PrefsActivity.KEY_PREF_FONT_SIZE).getSummary());

        // commit stores the values synchronously, so the summaries can be read again at once. The
        // fragment has to follow the change by itself, since no result or recreation is delivered.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(PrefsActivity.KEY_PREF_USER_ID, "serif")
                .putString(PrefsActivity.KEY_PREF_FONT_SIZE, "20").commit();
        assertEquals("serif", fragment.findPreference(PrefsActivity.KEY_PREF_USER_ID).getSummary());
        assertEquals("20", fragment.findPreference(PrefsActivity.KEY_PREF_FONT_SIZE).getSummary());
    }
}

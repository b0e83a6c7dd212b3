/*
 * Shows the settings screen by placing a PrefsFragment in the activity's content view, and keeps
 * each preference's summary showing its stored value. onResume fills in the user id and font size
 * summaries and only then registers for preference changes. onPause unregisters, so summaries
 * update only while the screen is in front. The keys and the defaults "default" and "10" match
 * those read by MessageListActivity.
 */
package com.welrito.messageplay.demo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

public class PrefsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_PREF_USER_ID = "user_id";
    public static final String KEY_PREF_FONT_SIZE = "font_size";
    private PrefsFragment mFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = new PrefsFragment();
        getFragmentManager().beginTransaction()
        .replace(android.R.id.content, mFragment)
        .commit();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("Prefs", "onSharedPreferenceChanged");
        // Only the two known keys update a summary; changes to any other key are logged and
        // otherwise ignored.
        if (key.equals(KEY_PREF_USER_ID)) {
            Preference pref = mFragment.getPreferenceManager().findPreference(KEY_PREF_USER_ID);
            // Set summary to be the user-description for the selected value
            pref.setSummary(sharedPreferences.getString(KEY_PREF_USER_ID, "default"));        
        } else if (key.equals(KEY_PREF_FONT_SIZE)) {
            Preference pref = mFragment.getPreferenceManager().findPreference(KEY_PREF_FONT_SIZE);
            // Set summary to be the user-description for the selected value
            pref.setSummary(sharedPreferences.getString(KEY_PREF_FONT_SIZE, "10")); 
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Summaries are refreshed here because values may have changed while the listener was
        // unregistered.
        SharedPreferences prefs = mFragment.getPreferenceManager().getSharedPreferences();
        Preference pref = mFragment.getPreferenceManager().findPreference(KEY_PREF_USER_ID);
        // Set summary to be the user-description for the selected value
        pref.setSummary(prefs.getString(KEY_PREF_USER_ID, "default"));
        pref = mFragment.getPreferenceManager().findPreference(KEY_PREF_FONT_SIZE);
        pref.setSummary(prefs.getString(KEY_PREF_FONT_SIZE, "10"));
        mFragment.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so no change callbacks arrive while paused.
        mFragment.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}

/*
 * Fills the screen from the R.xml.preferences resource. super.onCreate must run first, because it
 * creates the PreferenceManager that addPreferencesFromResource uses.
 */
package com.welrito.messageplay.demo;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the user id and font size preferences that PrefsActivity hosts.
 */
public class PrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Shows a settings screen built from the prefs XML resource; the preference framework saves each
 * change in the default shared preferences.
 */
package com.sellafen.jlev.goomba;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the preferences that WorldclockActivity reads in onStart.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}

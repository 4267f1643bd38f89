package com.bribevel.elm327.obd2.terminal;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It edits the default shared preferences that MainActivity.setUserSettings
 * reads: the terminal (Bluetooth or WiFi) and the WiFi adapter's address and port.
 */
public class MyPreferenceActivity2 extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

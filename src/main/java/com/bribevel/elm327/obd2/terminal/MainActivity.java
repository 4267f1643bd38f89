/*
 * Host activity that reads the saved preferences and places either the Bluetooth or the WiFi
 * terminal fragment in R.id.fragment. Both fragments report status text through
 * onFragmentInteraction; it becomes the action bar subtitle and sets the static connected flag.
 * The settings screen is refused while that flag is set, and settings are applied again whenever
 * it returns.
 */
package com.bribevel.elm327.obd2.terminal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity
        implements BluetoothFragment.OnFragmentInteractionListener, WiFiFragment.OnFragmentInteractionListener {
    private static final int SETTINGS_REQ_CODE = 1;
    /**
     * Derived only from the status text in onFragmentInteraction. Static, so it keeps its last
     * value across activity instances.
     */
    public static boolean isConnected2Adapter = false;
    /**
     * Filled from preferences by setUserSettings on every create and on every return from
     * settings.
     */
    public static String ipAddress;
    public static int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable theImage = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.action_bar_gnd2));
        getSupportActionBar().setBackgroundDrawable(theImage);
        getSupportActionBar().setIcon(R.drawable.app_logo);

        setUserSettings();
    }

    @Override
    public void onFragmentInteraction(String status) {
            getSupportActionBar().setSubtitle(status);
        // The check is a case-sensitive substring test: a status "Connected to adapter" sets the
        // flag, while "connected" or "Connecting" clears it.
        if (status.contains("Connected")) {
            isConnected2Adapter = true;
        } else {
            isConnected2Adapter = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Refused while connected because returning from settings runs setUserSettings, which
            // replaces the active fragment.
            if (isConnected2Adapter) {
                Snackbar.make(findViewById(R.id.fragment), getString(R.string.connect_notifycation), Snackbar.LENGTH_LONG).show();
            } else {
                Intent preferencesActivity = new Intent(getApplicationContext(), MyPreferenceActivity2.class);
                startActivityForResult(preferencesActivity, SETTINGS_REQ_CODE);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SETTINGS_REQ_CODE:
                // Applied whatever the result code, so each return from settings puts in a new
                // fragment even if nothing changed.
                setUserSettings();
                break;
        }
    }

    private void setUserSettings() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When the preference was never saved, the Bluetooth terminal is used.
        boolean isSelectedBluetooth = sharedPrefs.getBoolean("prefSelectBluetoothConnection", true);

        ipAddress = sharedPrefs.getString("prefEditIPAddress", "192.168.0.11");
        // The port is saved as a string. A value that is not a number makes Integer.parseInt throw
        // NumberFormatException here.
        port = Integer.parseInt(sharedPrefs.getString("prefEditPortNumber", "35000"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes the current fragment, so switching modes destroys the Bluetooth
        // fragment, whose onDestroy stops its chat service.
        if (!isSelectedBluetooth) {
            getSupportActionBar().setTitle(R.string.wifi_terminal);
            ft.replace(R.id.fragment, new WiFiFragment()).commit();
        } else {
            getSupportActionBar().setTitle(R.string.bluetooth_terminal);
            ft.replace(R.id.fragment, new BluetoothFragment()).commit();
        }
    }
}

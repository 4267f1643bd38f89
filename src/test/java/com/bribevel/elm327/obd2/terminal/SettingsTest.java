/*
 * Opens Settings from the terminal's menu, switches to WiFi with a new address and port, and
 * checks that returning rebuilds the terminal as a WiFi one that reads those values. It also
 * checks that the menu opens nothing while a link is up.
 */
package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.InputType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends TerminalTestBase {

    @Test
    public void choosingWiFiRebuildsTheTerminalWithTheNewAddress() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<MyPreferenceActivity2> screen = opened(MyPreferenceActivity2.class, started);
        MyPreferenceActivity2 settings = screen.get();
        // the defaults that MainActivity reads
        CheckBoxPreference bluetooth = (CheckBoxPreference) settings.findPreference("prefSelectBluetoothConnection");
        EditTextPreference address = (EditTextPreference) settings.findPreference("prefEditIPAddress");
        EditTextPreference port = (EditTextPreference) settings.findPreference("prefEditPortNumber");
        assertTrue(bluetooth.isChecked());
        assertEquals("192.168.0.11", address.getText());
        assertEquals("35000", port.getText());
        // The port field accepts only digits.
        assertEquals(InputType.TYPE_CLASS_NUMBER, port.getEditText().getInputType());

        bluetooth.setChecked(false);
        address.setText("127.0.0.1");
        port.setText("35001");
        settings.onBackPressed();
        // Handing the result back makes MainActivity reread the preferences and swap the fragment.
        handBack(started, settings);
        screen.pause().stop().destroy();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof WiFiFragment);
        assertEquals(activity.getString(R.string.wifi_terminal), activity.getSupportActionBar().getTitle());
        assertEquals("127.0.0.1", MainActivity.ipAddress);
        // The stored port text "35001" is read back as the int 35001.
        assertEquals(35001, MainActivity.port);
    }

    @Test
    public void settingsAreRefusedWhileConnected() {
        launch();
        // Passes the connected status text to MainActivity, which then counts itself as connected.
        activity.onFragmentInteraction(activity.getString(R.string.connect_to_obdii_adapter));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Nothing is started; the refusal is shown in a snackbar instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.connect_notifycation), snackbar());
    }
}

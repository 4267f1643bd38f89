/*
 * Drives the Bluetooth terminal end to end on Robolectric's Bluetooth shadows. There is one bonded
 * device named OBDII, picked through the device list that Connect opens, and the shadow socket's
 * output sink and input feeder act as the adapter's side. The tests cover a working link, a
 * refused connect, a dropped link, the list's discovery and Back, Bluetooth switched off at
 * launch, and no Bluetooth at all.
 */
package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bribevel.elm327.obd2.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

public class BluetoothTerminalTest extends TerminalTestBase {
    private BluetoothAdapter bluetooth;
    private BluetoothSocket socket;
    private FloatingActionButton fab;
    // the device list that Connect started, to hand its result back
    private ShadowActivity.IntentForResult started;

    @Before
    public void pairAdapter() throws Exception {
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        // The bonded set holds only this device, so it becomes row 0 of the device list.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
        // Robolectric hands every caller the same RFCOMM socket: this is the one the service gets
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Taps Connect, and opens the device list that it starts. */
    private ActivityController<DeviceListActivity> openDeviceList() {
        // A test that has already launched, such as the one that enables Bluetooth first, keeps
        // its activity instead of starting another.
        if (controller == null) {
            launch();
        }
        fab = view(R.id.fab);
        fab.performClick();
        assertTrue(fab.isProgressBackgroundShown());
        // Saved so that handBack can return the list's result under the request that started it.
        started = shadowOf(activity).getNextStartedActivityForResult();
        return opened(DeviceListActivity.class, started);
    }

    private void pickPairedDevice() {
        ActivityController<DeviceListActivity> list = openDeviceList();
        ListView devices = list.get().findViewById(R.id.listview);
        assertEquals("OBDII\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // Hands RESULT_OK and the picked address back to MainActivity; the callers then wait for
        // that pick to produce a link.
        handBack(started, list.get());
        // Destroying the list runs its onDestroy, which cancels discovery and unregisters its
        // receiver.
        list.pause().stop().destroy();
    }

    @Test
    public void connectsSendsAndListsTheAdapterReplies() throws Exception {
        pickPairedDevice();
        waitFor(() -> MainActivity.isConnected2Adapter);
        assertEquals(activity.getString(R.string.connect_to_obdii_adapter), subtitle());
        assertEquals("Connected to OBDII", snackbar());
        assertEquals(View.INVISIBLE, fab.getVisibility());

        send("010C");
        assertEquals("tx|010C||", row(0));
        InputStream written = shadowOf(socket).getOutputStreamSink();
        byte[] command = new byte[5];
        // The terminal writes the command followed by a carriage return, which makes five bytes
        // for "010C".
        assertEquals(5, written.read(command));
        assertEquals("010C\r", new String(command));

        OutputStream adapter = shadowOf(socket).getInputStreamFeeder();
        // The service's read loop keeps every byte up to the '>' prompt and posts that text as one
        // reply, so the row reads "010C\r41 0C 1A F8 \r\r" with the prompt gone.
        adapter.write("010C\r41 0C 1A F8 \r\r>".getBytes());
        adapter.flush();
        waitFor(() -> rowCount() == 2);
        assertEquals("rx|010C\r41 0C 1A F8 \r\r|OBD2 PID Data|", row(1));

        leaveTerminal();
        // Leaving the terminal closes the socket.
        assertFalse(socket.isConnected());
    }

    @Test
    public void deviceThatCannotBeConnectedShowsTheDialogAndSendingIsRefused() throws Exception {
        // Robolectric's socket refuses to connect once closed
        socket.close();
        // The socket is closed, so its connect throws; the link thread then reports "Unable to
        // connect device" and the state goes back to listening.
        pickPairedDevice();
        waitFor(() -> alert() != null);
        assertTrue(alert().startsWith("Unable to connect device"));
        assertEquals(activity.getString(R.string.title_not_connected), subtitle());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(fab.isProgressBackgroundShown());

        // The command is still listed as sent, although it cannot go out.
        send("ATZ");
        assertEquals("tx|ATZ||", row(0));
        assertEquals(activity.getString(R.string.can_not_send), snackbar());
    }

    @Test
    public void droppedLinkIsReportedAndTheStatusGoesBack() throws Exception {
        pickPairedDevice();
        waitFor(() -> MainActivity.isConnected2Adapter);
        // Closing the feeder gives the read loop end of stream, so the link thread closes the
        // socket and reports the lost connection.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> !MainActivity.isConnected2Adapter);
        assertEquals(activity.getString(R.string.title_not_connected), subtitle());
        assertEquals("Device connection was lost", snackbar());
    }

    @Test
    public void deviceListShowsFoundDevicesAndBackCancels() {
        ActivityController<DeviceListActivity> list = openDeviceList();
        assertTrue(bluetooth.isDiscovering());
        BluetoothDevice found = bluetooth.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Car kit");
        // Sends the same broadcast that discovery would, so the list's receiver adds this device
        // after the bonded one.
        list.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // The broadcast reaches the receiver only when the main looper runs.
        idle();
        ListView devices = list.get().findViewById(R.id.listview);
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("Car kit\n66:77:88:99:AA:BB", devices.getAdapter().getItem(1));

        // No row was tapped, so the list finishes with the cancel result that it set in onCreate.
        list.get().onBackPressed();
        handBack(started, list.get());
        list.pause().stop().destroy();
        assertFalse(bluetooth.isDiscovering());
        // A cancelled pick takes the progress ring off Connect.
        assertFalse(fab.isProgressBackgroundShown());
    }

    @Test
    public void bluetoothOffIsAskedToBeEnabledAndThenConnects() throws Exception {
        shadowOf(bluetooth).setEnabled(false);
        launch();
        // With Bluetooth off, launch first asks the system to enable it.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // the user turns Bluetooth on at the prompt, which covers the terminal meanwhile
        controller.pause();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        controller.resume();
        pickPairedDevice();
        waitFor(() -> MainActivity.isConnected2Adapter);
    }

    @Test
    public void withoutBluetoothTheTerminalCloses() {
        // Without a Bluetooth adapter, the terminal finishes itself on launch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertTrue(activity.isFinishing());
    }
}

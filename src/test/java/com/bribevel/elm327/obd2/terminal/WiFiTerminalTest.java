package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bribevel.elm327.obd2.FloatingActionButton;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;

import stubs.Elm327Adapter;

public class WiFiTerminalTest extends TerminalTestBase {
    private Elm327Adapter adapter;

    @After
    public void stopAdapter() throws Exception {
        if (adapter != null) {
            adapter.close();
        }
    }

    @Test
    public void connectsSendsAndListsTheAdapterReplies() throws Exception {
        // Port 0 is passed, and the port actually in use is read back for the settings.
        adapter = new Elm327Adapter(0).start();
        settings(false, "127.0.0.1", adapter.getPort());
        launch();
        // The adapter already counts one client after launch, before Connect is tapped.
        waitFor(() -> adapter.getClientCount() == 1);
        Thread.sleep(200);

        FloatingActionButton fab = view(R.id.fab);
        fab.performClick();
        assertEquals(activity.getString(R.string.title_connecting), subtitle());
        waitFor(() -> MainActivity.isConnected2Adapter);
        assertEquals(activity.getString(R.string.connect_to_obdii_adapter), subtitle());
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertEquals(0, rowCount());

        send("010C");
        assertEquals("tx|010C||", row(0));
        waitFor(() -> rowCount() == 2);
        // The reply row holds the adapter's text up to its prompt and is labelled with the
        // command's kind.
        assertEquals("rx|010C\r41 0C 1A F8\r\r|OBD2 PID Data|", row(1));
        send("ATI");
        // Each command adds its sent row and its reply row, so the reply to ATI is row 3.
        waitFor(() -> rowCount() == 4);
        assertEquals("rx|ATI\rELM327 v1.5\r\r|AT Config|", row(3));

        // the connect timeout was stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(alert());
        assertTrue(MainActivity.isConnected2Adapter);

        // a picker covers the terminal and returns: the link stays the only one
        controller.pause().stop().start().resume();
        leaveTerminal();
        waitFor(() -> adapter.getClientCount() == 0);
        Thread.sleep(300);
        // Checked again after a pause, so that a link opened late would still be caught.
        assertEquals(0, adapter.getClientCount());
    }

    @Test
    public void noAdapterAnsweringAlertsAfterFiveSeconds() throws Exception {
        // freePort gives a port that nothing listens on once its socket is closed, so the connect
        // cannot succeed.
        settings(false, "127.0.0.1", freePort());
        launch();
        FloatingActionButton fab = view(R.id.fab);
        fab.performClick();
        // 4900 ms passes with no alert, and 200 ms more crosses five seconds, which brackets the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(alert());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(alert().startsWith("Can not connect to OBD-II Adapter"));
        assertEquals(activity.getString(R.string.title_not_connected), subtitle());
        assertFalse(MainActivity.isConnected2Adapter);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(fab.isProgressBackgroundShown());
    }

    @Test
    public void leavingWhileConnectingStopsTheTimeout() {
        // Port 1 is not expected to answer, so the connect is still pending when the terminal is
        // replaced.
        settings(false, "127.0.0.1", 1);
        launch();
        view(R.id.fab).performClick();
        // Settings, back with Bluetooth chosen: the WiFi terminal is replaced
        settings(true, "127.0.0.1", 1);
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        idle();
        // Six seconds is past the five-second timeout, so any timer left running would show its
        // alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(alert());
        assertEquals(activity.getString(R.string.title_not_connected), subtitle());
    }

    @Test
    public void sendingWhileNotConnectedListsTheCommandAndRefuses() throws Exception {
        adapter = new Elm327Adapter(0).start();
        settings(false, "127.0.0.1", adapter.getPort());
        launch();
        // An empty command adds no row.
        send("");
        assertEquals(0, rowCount());
        send("0105");
        assertEquals("tx|0105||", row(0));
        assertEquals(activity.getString(R.string.can_not_send), snackbar());
        // Gives any reply time to arrive; the row count must stay at one.
        Thread.sleep(200);
        idle();
        assertEquals(1, rowCount());
    }

    private static int freePort() throws Exception {
        // try-with-resources closes the socket before the port is returned, which frees the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

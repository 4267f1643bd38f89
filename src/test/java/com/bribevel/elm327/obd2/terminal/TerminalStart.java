package com.bribevel.elm327.obd2.terminal;

import org.junit.Test;

import stubs.Elm327Adapter;

/**
 * The README's start, not part of the test suite: runs the app as a user does, with Robolectric as
 * its host and the adapter's stand-in from stubs/ on 127.0.0.1, and prints the terminal.
 * mvn -q test -Dtest=TerminalStart -Dcommands="ATZ,010C" [-Dport=35000]
 */
public class TerminalStart extends TerminalTestBase {

    @Test
    public void run() throws Exception {
        Elm327Adapter adapter = new Elm327Adapter(Integer.getInteger("port", 35000)).start();
        try {
            // what the Settings screen stores for WiFi, 127.0.0.1 and the stand-in's port
            settings(false, "127.0.0.1", adapter.getPort());
            launch();
            waitFor(() -> adapter.getClientCount() > 0);
            Thread.sleep(200);
            view(R.id.fab).performClick();
            waitFor(() -> MainActivity.isConnected2Adapter);
            for (String command : System.getProperty("commands", "ATZ,010C").split(",")) {
                int rows = rowCount();
                send(command);
                waitFor(() -> rowCount() > rows + 1);
            }
            for (int i = 0; i < rowCount(); i++) {
                System.out.println(row(i).replace("\r", "\\r"));
            }
            System.out.println("status: " + subtitle());
        } finally {
            leaveTerminal();
            adapter.close();
        }
    }
}
